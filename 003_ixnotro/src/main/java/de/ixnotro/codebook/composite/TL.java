package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.TLFormatter;
import de.ixnotro.editor.property.TLPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A value of -1 means unset for both fields; the getters then return 20 and 5.
 */
public class TL extends FormItem {
    private int width=-1;
    private int height=-1;

    /**
     * TL (Text Line) is a question which can be answered with (a) line(s) full of text
     */
    public TL() {
        super();
        formatter=new TLFormatter();
    }

    /**
     * reads the parts into the TL from XML
     * @param doc XMLNode
     */
    public void read(XMLNode doc) {
        // parseInt throws NumberFormatException on non-numeric content.
        XMLNode widthn = doc.getFirst("width");
        if (widthn!=null) {
            width=Integer.parseInt(widthn.getContent());
         }
        else {
            width=-1;
        }
        XMLNode heightn = doc.getFirst("height");
        if (heightn!=null) {
            height=Integer.parseInt(heightn.getContent());
         }
        else {
            height=-1;
        }
        super.read(doc);

    }

    /**
     * writes parts of a TL into XML
     * @param doc XMLNode
     */
    public void write(XMLNode doc) {
        // Superclass content comes first and the sizes follow. Zero or negative sizes are not
        // written and read back as -1.
        super.write(doc);
        if (width>0) doc.append(new XMLNode("width",Integer.toString(width)));
        if (height>0) doc.append(new XMLNode("height",Integer.toString(height)));
    }

    /**
     * gets the width
     * @return int
     */
    public int getWidth() {
        // Only negative values fall back to 20; 0 is returned as 0.
        if (width<0)
            return 20;
        return width;
    }

    /**
     * sets the width
     * @param i int
     * @param changer Object
     */
    public void setWidth(int i, Object changer) {
        // Unlike TE.setSize, any int is accepted, including negatives, which later read as unset.
        width=i;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"width",new Integer(i),null,changer));
    }

    /**
     * gets the nr of lines which the blank will be
     * @return int
     */
    public int getHeight() {
        if (height<0)
            return 5;
        return height;
    }

    /**
     * sets the nr of lines which the blank will be
     * @param i int
     * @param changer Object
     */
    public void setHeight(int i, Object changer) {
        height=i;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"height",new Integer(i),null,changer));
    }

    public JPanel getPropertyDialog() {
        return new TLPropertyGUI(this);
    }

    public Icon getIcon() {
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/tl.gif")
        );
    }

    public static TL createItem() {
        TL tl = new TL();
        tl.setNumber("X"+Integer.toString(tl.getIdentity()),null);
        tl.setText("Edit question text here",null);
        try {
            tl.addVariable(tl.createUniqueVariable(),"label",null);
        } catch (IllegalVariableNameException ivne) {}
        return tl;
    }
}
