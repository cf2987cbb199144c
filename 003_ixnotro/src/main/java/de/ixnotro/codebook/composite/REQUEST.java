/*
 * A FormItem subtype holding a private query node, initially null.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.util.xml.XMLNode;

public class REQUEST extends FormItem {
    private XMLNode query = null;

    public REQUEST() {
        super();
    }
}
