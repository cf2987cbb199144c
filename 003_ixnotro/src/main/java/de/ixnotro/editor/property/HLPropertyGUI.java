/*
 * A property panel that only adds a vertical filler to the inherited container: 100 pixels
 * minimum, 400 preferred and 600 maximum height.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;

import java.awt.Dimension;

import javax.swing.Box;

public class HLPropertyGUI extends PropertyGUI {

    public HLPropertyGUI(FormItem formItem) {
        super(formItem);
        container.add(new Box.Filler(new Dimension(10, 100), new Dimension(10, 400), new Dimension(10, 600)));
    }

}
