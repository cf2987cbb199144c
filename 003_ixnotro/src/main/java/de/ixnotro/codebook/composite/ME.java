package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.MEFormatter;
import de.ixnotro.editor.property.MEPropertyGUI;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The <B>Multiple numerical entry item</B>: an item with entry fields of a
 * configurable input length.
 */
public class ME extends FormItem {
    
    /**
     * Keeps the "size" node as it was read; write() appends that node back as it is.
     */
    private XMLNode length = null;
    
    /**
     * Creates a new ME item.
     */
    public ME() {
        formatter = new MEFormatter();
    }
    
    /**
     * This method reads the item's contents from an xml node.
     * @param doc The node containing information about the item
     */
    public void read(XMLNode doc) {
        // Taken before super.read. A missing node leaves null, which getLength() reports as 5.
        length = doc.getFirst("size");
        super.read(doc);
    }
    
    /**
     * This method writes the item's content into an xml node.
     * @param doc The node to write into
     */
    public void write(XMLNode doc) {
        // The size node goes after everything the superclass writes.
        super.write(doc);
        if (length != null) {
            doc.append(length);
        }
    }

    /**
     * Returns the maximum input length.
     * @return the maximum input length
     */
    public int getLength() {
      // Defaults to 5 when no size is stored or its content is not an integer; for example, "abc"
      // gives 5.
      if (length == null) {
          return 5;
      }
      if (StringUtil.isInteger(length.getContent())) {
          return Integer.parseInt(length.getContent());
      } else {
          return 5;
      }
    }
    
    /**
     * Changes the maximum input length.
     * @param newLength the new input length
     * @param changer the object that fired the change
     */
    public void setLength(int newLength, Object changer) {
        if (length == null) {
            // Created only when needed, so items never given a length write no size node.
            length = new XMLNode("size");
        }
        length.setContent(Integer.toString(newLength));
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "length", new Integer(newLength), null, changer));
    }
    
    /**
     * Returns the ME PropertyGUI.
     * @return the ME PropertyGUI
     */
    public JPanel getPropertyDialog () {
        return new MEPropertyGUI(this);
    }
    
    /**
     * @return the ME icon
     * @see de.ixnotro.codebook.composite.FormItem#getIcon()
     */
    public Icon getIcon() {
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/me.gif"));
    }
    
    /**
     * Creates an ME item with easily recognizable defaults.
     * @return the created item.
     */
    public static ME createItem() {
        ME me = new ME();
        me.setNumber("X" + Integer.toString(me.getIdentity()), null);
        me.setText("Edit question text here", null);
        try {
            // The exception is ignored, and the item is then returned without a variable.
            me.addVariable(me.createUniqueVariable(), "label", null);
        } catch (IllegalVariableNameException ivne) {
        }
        me.setBehind(0, "edit unit here", null);
        return me;
    }
}
