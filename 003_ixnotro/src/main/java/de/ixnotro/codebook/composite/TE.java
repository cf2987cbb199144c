package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.TEFormatter;
import de.ixnotro.editor.property.TEPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A size of -1 means unset; getSize then reports 10.
 */
public class TE extends FormItem {
    private int size=-1;
    private String prefilled=null;

    /**
     * A TE (Text Entry) is a simple question with one answer to be entered as text
     */
    public TE() {
        super();
        // ok, right now we have to mgically know the formatter for the TE, so let's ask it now
        formatter=new TEFormatter();
    }

    /**
     * reads the parts into the TE from the XML version
     * @param n XMLNode
     */
    public void read(XMLNode n) {
        // A missing prefilled element resets the field to null.
        XMLNode pre = n.getFirst("prefilled");
        if (pre!=null)
            prefilled=pre.getContent();
        else prefilled=null;

        XMLNode si = n.getFirst("size");
        // Parsing throws NumberFormatException on non-numeric content. setSize fires a change
        // event with this item as the changer, and a negative value is ignored, leaving the
        // previous size.
        if (si!=null)
            setSize(Integer.parseInt(si.getContent()), this);
        else size=-1;

        super.read(n);
    }

    /**
     * write the parts of a TE as an XML version
     * @param n XMLNode
     */
    public void write(XMLNode n) {
        // An empty prefilled string is not written and reads back as null; getPrefilled gives ""
        // in both cases.
        if (prefilled!=null)
        if (prefilled.length()>0) n.append(new XMLNode("prefilled", prefilled));
        // A size of 0 is not written, so after a reload it reads as unset and getSize gives 10.
        if (size>0) {
            n.append(new XMLNode("size", Integer.toString(size)));
        }
        super.write(n);
    }

    /**
     * return the prefilled string or an empty one if null or not set
     * @return String
     */
    public String getPrefilled() {
        return prefilled!=null ? prefilled : "";
    }

    /**
     * set the prefilled string
     * @param s String
     * @param changer Object
     */
    public void setPrefilled(String s, Object changer) {
        prefilled=s;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"prefilled",s,null,changer));
    }

    /**
     * gets the size displayed in characters, the result is between 0..Integer.MAX_VALUE
     * @return int
     */
    public int getSize() {
        // Any negative size is treated as unset.
        if (size<0) return 10;
        return size;
    }

    /**
     * sets the size displayed for the text entry in characters
     * @param i int
     * @param changer Object
     */
    public void setSize(int i, Object changer) {
        // Negative sizes are dropped silently and fire no event.
        if (i<0) return;
        size=i;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"size",new Integer(i),null,changer));
    }

    public JPanel getPropertyDialog() {
        return new TEPropertyGUI(this);
    }

    public Icon getIcon() {
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/te.gif")
        );
    }

    public static TE createItem() {
        TE te = new TE();
        // The number is "X" plus the identity, e.g. identity 7 gives "X7".
        te.setNumber("X"+Integer.toString(te.getIdentity()), null);
        te.setText("Edit question text here", null);
        try {
            te.addVariable(te.createUniqueVariable(),"label", null);
        } catch (IllegalVariableNameException ivne) {}
        return te;
    }
}
