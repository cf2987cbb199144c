/*
 * A property panel for a plain form item that only adds a vertical filler to the inherited
 * container: 5 pixels minimum, 400 preferred and 600 maximum height.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;

import java.awt.Dimension;

import javax.swing.Box;

public class FormItemPropertyGUI extends PropertyGUI {
    
    public FormItemPropertyGUI(FormItem formItem) {
        super(formItem);
        container.add(new Box.Filler(new Dimension(10, 5), new Dimension(10, 400), new Dimension(10, 600)));
    }

}
