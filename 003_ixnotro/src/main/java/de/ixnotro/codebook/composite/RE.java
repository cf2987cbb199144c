package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.REFormatter;
import de.ixnotro.editor.property.RemarkPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.text.Element;

/**
 * A form item with text plus an optional remark node.
 */
public class RE extends FormItem {
    protected XMLNode remark=null;

    /**
     * A RE consists of remark and possibly more.
     */
    public RE() {
        super();
        // ok, right now we magically know the formatter for the RE, so let's go and assign it now (we do otherwise not need to know it; but it is needed when
        // saving the codebook)
        formatter=new REFormatter();
    }

    /**
     * recognizeChange checks whether anything in the contents of this HTML tree has changed and if so,
     * it changes the corresponding form variable. For the RE, this also includes the possible remark.
     * @param e Element     get changed content from this
     * @param content String    use already converted content string
     */
    public void recognizeChange(Element e, String content) {
        // get the attributes for this element
        if (e.getAttributes().isDefined("itemtype")) {
            // An element tagged as a remark updates the remark, with the element itself as the
            // changer. The superclass still receives the same change afterwards.
            String type = (String) e.getAttributes().getAttribute("itemtype");
            if (type.equals("remark"))
                setRemark(content,e);
        }
        super.recognizeChange(e, content);
    }

    /**
     * gets the remark of the RE
     * @return String
     */
    public String getRemark() {
        // Returns a single space rather than null when no remark exists.
        return remark!=null ? remark.getContent() : " " ;
    }

    /**
     * sets the remark of the RE
     * @param s String
     * @param changer Object
     */
    public void setRemark(String s, Object changer) {
        // The remark node is created on the first set, so write() emits it from then on.
        if (remark==null) remark=new XMLNode("remark");
        remark.setContent(s);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"remark",s,null,changer));
    }

    /**
     * reads the parts into the RE from the XML version
     * @param doc XMLNode
     */
    public void read(XMLNode doc) {
        // Replaces the remark with the document's first "remark" element.
        remark=doc.getFirst("remark");
        // call superclass for remaining common elements
        super.read(doc);
    }
    /**
     * writes the parts of the RE as an XML version
     * @param doc XMLNode
     */
    public void write(XMLNode doc) {
        if (remark!=null) doc.append(remark);
        // call superclass for remaining common elements
        super.write(doc);
    }

    public JPanel getPropertyDialog() {
        return new RemarkPropertyGUI(this);
    }

    public Icon getIcon() {
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/re.gif")
        );
    }

    /**
     * The placeholder text and remark are set with a null changer.
     */
    public static RE createItem() {
        RE re = new RE();
        re.setText("Edit layout text here",null);
        re.setRemark("Edit remark text here",null);
        return re;
    }
}
