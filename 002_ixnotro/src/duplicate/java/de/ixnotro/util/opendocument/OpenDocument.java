package de.ixnotro.util.opendocument;

import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.util.opendocument.style.DocumentStyle;
import de.ixnotro.util.xml.XMLNode;

import java.util.Hashtable;

/** this class represents an Open Document ODF 1.0  document
 */
public abstract class OpenDocument implements FormatterAttributes{

    /* Open Document Types
     */
    public static int TEXT = 1;
    /**
     * These are document type codes, used by OpenDocumentReader.documenttype.
     */
    public static int SPREADSHEET = 2;

    /* document properties set by the formatter
     */

    private Hashtable<String, Object> properties = new Hashtable<String, Object>();
    
    protected DocumentStyle style = new DocumentStyle();
    protected DocumentContent content = new DocumentContent();

    public void setAttribute(String key, Object ob){
	properties.put(key, ob);
    }

    /**
     * A missing key yields an empty string, never null.
     */
    public Object getAttribute(String key){
	if(properties.containsKey(key))
	    return properties.get(key);
	return "";
    }

    public void incrementAttribute(String key){
	// The key must already hold an Integer. An absent key throws a NullPointerException and any
	// other type throws a ClassCastException.
	int num = ((Integer)properties.get(key)).intValue();
	properties.put(key, new Integer(num+1));
    }

    public DocumentStyle getDocumentStyle(){
	return style;
    }


    /** creates the styles.xml with all styles
     * serialized into the given StringBuffer
     * @param sb the clean StringBuffer
     */
    public void getDocumentStyle(StringBuffer sb){
	// The declaration must come first, so sb is expected to be empty.
	sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	style.serialize(sb);
	}


    public DocumentContent getDocumentContent(){
	return content;
    }


    /** creates the content.xml with all textual content
     * serialized into the given StringBuffer
     * @param sb the clean StringBuffer
     */
    public void getDocumentContent(StringBuffer sb){
	sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	content.serialize(sb);
    }


    /** creates the META-INF/manifest.xml for the document
     * @return the manifest node representing the manifest
     */
    public abstract de.ixnotro.util.xml.XMLNode createManifest();

}
