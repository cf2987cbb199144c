package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.RAWFormatter;
import de.ixnotro.util.xml.XMLNode;

/**
 * Holds raw XML under a "code" wrapper node, which is written back unchanged.
 */
public class RAW extends FormItem {
    private XMLNode code = null;

    /**
     * A RAW is a subtype of an FormItem
     * @see RE
     */
    public RAW() {
        super();
        // ok, right now we magically know the formatter for the RAW, so let's go and assign it now (we do otherwise not need to know it; but it is needed when
        // saving the codebook)
        formatter=new RAWFormatter();
    }

    /**
     * gets the raw code of the RAW
     * @return XMLNode
     */
    public XMLNode getCode() {
        return code;
    }

    /**
     * gets the code of the RAW as a string
     * @return String
     */
    public String getStringCode() {
        // Serializes only the wrapper's children, never the "code" element itself. No code gives
        // "".
        if (code==null) return "";
        StringBuffer codebuffer = new StringBuffer();
        for (int i=0; i<code.getChildCount(); i++) {
            XMLNode n = (XMLNode) code.getChildAt(i);
            n.serialize(codebuffer);
        }
        return codebuffer.toString();
    }

    /**
     * appends the given node to the code of the RAW
     * @param node XMLNode
     * @param changer Object
     */
    public void setCode(XMLNode node, Object changer) {
        // Appends rather than replaces: two calls leave both nodes inside the wrapper. The wrapper
        // is created on first use.
        if (code==null) code=new XMLNode("code");
        code.append(node);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"code",node,null,changer));
    }

    /**
     * reads the parts into the RAW from the XML version
     * @param doc XMLNode
     */
    public void read(XMLNode doc) {
        // Replaces any earlier code with the document's first "code" element.
        code=doc.getFirst("code");
        // call superclass for remaining common elements
        super.read(doc);
    }

    /**
     * writes the parts of the RAW as an XML version
     * @param doc XMLNode
     */
    public void write(XMLNode doc) {
        if (code!=null) doc.append(code);
        // call superclass for remaining common elements
        super.write(doc);
    }

    public static RAW createItem() {
        RAW rr = new RAW();
        // A new item starts with one h1 child inside the code wrapper.
        rr.setCode(new XMLNode("h1","Hello World"), null);
        return rr;
    }
}
