package de.ixnotro.util.opendocument;

import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.util.opendocument.style.DocumentStyle;
import de.ixnotro.util.xml.XMLNode;

import java.util.Hashtable;
import java.util.Properties;

/**
 * OpenDocument creator
 */
public abstract class OpenDocument implements FormatterAttributes {

    /**
     * Document type codes. OpenDocumentReader picks one of these from the manifest media type.
     */
    public static int TEXT = 1;
    public static int SPREADSHEET = 2;

    private Properties properties = new Properties();

    /** values the formatters of a report pass between before, between and behind */
    private Hashtable<String, Object> attributes = new Hashtable<String, Object>();

    /** opendocument format style node */
    protected DocumentStyle style = new DocumentStyle();

    /** opendocument format content node */
    protected DocumentContent content = new DocumentContent();

    /**
     * set user defined properties
     * @param key name of the property
     * @param val value of the property
     */
    public void setProperty(String key, String val) {
        // Properties is a Hashtable, so a null key or value throws NullPointerException.
        properties.put(key, val);
    }


    /**
     * get the value of a user defined property
     * @param key name of the property
     * @return value of the property or null
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }


    public void setAttribute(String key, Object ob) {
        attributes.put(key, ob);
    }


    /**
     * A missing key yields an empty string, never null.
     */
    public Object getAttribute(String key) {
        if (attributes.containsKey(key))
            return attributes.get(key);
        return "";
    }


    public void incrementAttribute(String key) {
        // The key must already hold an Integer. An absent key throws a NullPointerException and
        // any other type throws a ClassCastException.
        int num = ((Integer) attributes.get(key)).intValue();
        attributes.put(key, Integer.valueOf(num + 1));
    }


    /**
     * Return the @see DocumentStyle
     * @return DocumentStyle node
     */
    public DocumentStyle getDocumentStyle() {
        return style;
    }


    /** creates the styles.xml with all styles
     * serialized into the given StringBuffer
     * @param sb the clean StringBuffer
     */
    public void getDocumentStyle(StringBuffer sb) {
        // The declaration must come first, so sb is expected to be empty.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        style.serialize(sb);
    }


    /**
     * Return the @see DocumentContent
     * @return DocumentContent node
     */
    public DocumentContent getDocumentContent() {
        return content;
    }


    /** creates the content.xml with all textual content
     * serialized into the given StringBuffer
     * @param sb the clean StringBuffer
     */
    public void getDocumentContent(StringBuffer sb) {
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        content.serialize(sb);
    }

    /**
     * Increment number of the user defined property
     * @param key name of the property
     */
    public void incrementProperty(String key) {
        // The property must already hold a decimal integer; a missing or non-numeric value throws
        // NumberFormatException. Example: "7" becomes "8".
        int num = Integer.parseInt(properties.getProperty(key));
        properties.setProperty(key, Integer.toString(num+1));
    }


    public abstract XMLNode createManifest();

}
