package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.XHTMLFormatter;
import de.ixnotro.util.xml.XMLNode;

/**
 * habit_as names the class that getHabitInstance converts this item into.
 */
public class XHTML extends CloseAnswerItem {
    private XMLNode code = null;
    private Class habit_as=CV.class;

    public XHTML() {
        super();
        formatter=new XHTMLFormatter();
    }

    /**
     * save the habit this XHTML behaves like (and create new XHTMLs from)
     * @param cl Class
     */
    public void setHabit(Class cl) {
        habit_as=cl;
    }

    /**
     * get the class of the saved habit this XHTML behaves like
     * @return Class
     */
    public Class getHabit() {
        return habit_as;
    }

    /**
     * return a new FormItem object instance of the class saved as habit
     * return that instance with the values of this XHTML
     * @return FormItem
     */
    public FormItem getHabitInstance() {
        // Round-trips through XML: only what write() emits reaches the new instance, and the new
        // class reads only the parts it understands.
        XMLNode n = new XMLNode("XHTML");
        this.write(n);
        FormItem h = FormFactory.create(habit_as.getSimpleName());
        h.read(n);
        return h;
    }

    /**
     * gets the raw code of the XHTML
     * @return XMLNode
     */
    public XMLNode getCode() {
        return code;
    }

    /**
     * gets the code of the XHTML as a string
     * @return String
     */
    public String getStringCode() {
        if (code==null) return "";
        StringBuffer codebuffer = new StringBuffer();
        // Serializes only the wrapper's children, never the wrapper itself. No code gives "".
        for (int i=0; i<code.getChildCount(); i++) {
            XMLNode n = (XMLNode) code.getChildAt(i);
            n.serialize(codebuffer);
        }
        return codebuffer.toString();
    }

    /**
     * sets the code node of the XHTML
     * @param node XMLNode
     * @param changer Object
     */
    public void setCode(XMLNode node, Object changer) {
        // Replaces rather than appends, unlike RAW.setCode. The node should be the "code" wrapper,
        // because write() appends it as is and getStringCode serializes its children.
        code=node;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"code",node,null,changer));
    }

    /**
     * reads the parts into the XHTML from the XML version
     * @param doc XMLNode
     */
    public void read(XMLNode doc) {
        // Replaces the code with the document's first "code" element.
        code=doc.getFirst("code");
        // call superclass for remaining common elements
        super.read(doc);
    }

    /**
     * writes the parts of the XHTML as an XML version
     * @param doc XMLNode
     */
    public void write(XMLNode doc) {
        if (code!=null) doc.append(code);
        // call superclass for remaining common elements
        super.write(doc);
    }

    public static XHTML createItem() {
        XHTML xhtml = new XHTML();
        xhtml.setNumber("X"+Integer.toString(xhtml.getIdentity()),null);
        xhtml.setText("Edit question text here",null);
        // The starter code is a one-row table: the first cell holds a qtafi:MD element and the
        // second holds plain text.
        XMLNode code = new XMLNode("code");

        XMLNode table = new XMLNode("table");
        XMLNode tr = new XMLNode("tr");
        XMLNode td = new XMLNode("td");
        td.append(new XMLNode("qtafi:MD"));
        tr.append(td);
        tr.append(new XMLNode("td","some text"));
        table.append(tr);
        code.append(table);

        xhtml.setCode(code,null);
        return xhtml;
    }
}
