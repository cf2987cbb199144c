package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.MDFormatter;
import de.ixnotro.editor.property.MDPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The <B>Multiple dichotomies answer item</B>: a closed answer item with
 * several statements, each answered by one of two values.
 */
public class MD extends CloseAnswerItem {

    /** Type constant: Dichotomy items are displayed as Checkboxes. */
    public static final int CHECKBOX = 1;
    /** Type constant: Dichotomy items are displayed as Yes/No radio buttons. */
    public static final int YES_NO = 2;
    
    private int type = CHECKBOX;
    
    /**
     * Creates a new MD item.
     */
    public MD() {
        formatter = new MDFormatter();
    }

    /**
     * Returns a new, empty MD item; no content is copied.
     * @return a new MD item
     */
    public Object clone() {
        // Type, variables and values are not carried over; callers get a fresh item.
        return new MD();
    }
    
    /**
     * This method reads the item's content from an xml node.
     * @param doc The node containing information about the item
     */
    public void read(XMLNode doc) {
        // Only "yes/no", in any case, selects YES_NO. A missing or other value resets to CHECKBOX,
        // so no earlier type survives a read.
        if (doc.hasAttribute("type")) {
            String t = doc.getAttribute("type");
            if (t.equalsIgnoreCase("yes/no")) {
                type = YES_NO;
            } else {
                type = CHECKBOX;
            }
        } else {
            type = CHECKBOX;
        }
        super.read(doc);
    }

    /**
     * This method writes the item's content into an xml node.
     * @param doc The node to write into
     */
    public void write(XMLNode doc) {
        // CHECKBOX is the default and is written by leaving the attribute out. Any other type
        // number is saved as "yes/no", so it reads back as YES_NO.
        if (type != CHECKBOX) {
            doc.setAttribute("type", "yes/no");
        }
        super.write(doc);
    }

    /**
     * Returns which display type is used for the item.
     * @return which display type is used for the item
     */
    public final int getType() {
        return type;
    }
    
    /**
     * Changes the item's display type.
     * @param newType the new display type
     * @param changer the object that fired the change
     */
    public void setType(int newType, Object changer) {
        this.type = newType;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "type", new Integer(newType), null, changer));
    }

    /**
     * @return the MD icon
     * @see de.ixnotro.codebook.composite.FormItem#getIcon()
     */
    public Icon getIcon() {
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/md.gif"));
    }
    
    /**
     * Returns the MD PropertyGUI.
     * @return the MD PropertyGUI
     */
    public JPanel getPropertyDialog () {
        return new MDPropertyGUI(this);
    }
    
    /**
     * Creates an MD item with easily recognizable defaults.
     * @return the created item.
     */
    public static MD createItem() {
        MD md = new MD();
        // The number uses the item's identity; for example, identity 7 gives "X7".
        md.setNumber("X" + Integer.toString(md.getIdentity()), null);
        md.setText("Edit question text here", null);
        try {
            String variable = md.createUniqueVariable();
            md.addVariable(variable, "edit statement one here", null);
            variable = md.createUniqueVariable();
            md.addVariable(variable, "edit statement two here", null);
            variable = md.createUniqueVariable();
            md.addVariable(variable, "edit statement three here", null);
        } catch (IllegalVariableNameException ivne) {
        }
        md.addValue("1", "Yes", null);
        md.addValue("2", "No", null);
        md.addValue("-9", "no answer", null);
        // 2 is the position of "-9" when the three values above are counted from zero.
        md.setMissing(2, true, null);
        return md;
    }
}
