package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.RAWFormatter;

/**
 * A RAW with no placeholder code: createItem yields an empty item, unlike RAW.createItem's h1.
 */
public class SNIPPET extends RAW {
    /**
     * A SNIPPET is a subtype of a RAW
     * @see RAW
     */
    public SNIPPET() {
        super();
        // ok, right now we magically know the formatter for the SNIPPET, so let's go and assign it now (we do otherwise not need to know it; but it is needed when
        // saving the codebook)
        formatter=new RAWFormatter();
    }

    public static SNIPPET createItem_2() {
        return new SNIPPET();
    }

    /**
     * Keeps RAW as the return type and delegates to the typed factory.
     */
    public static RAW createItem() {
        return createItem_2();
    }

}
