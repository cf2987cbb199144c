package de.ixnotro.util.opendocument;

import de.ixnotro.util.opendocument.style.DocumentStyle;
import de.ixnotro.util.xml.XMLNode;

import java.util.Properties;

/**
 * OpenDocument creator
 */
public abstract class OpenDocument {

    /**
     * Document type codes. OpenDocumentReader picks one of these from the manifest media type.
     */
    public static int TEXT = 1;
    public static int SPREADSHEET = 2;

    private Properties properties = new Properties();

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


    /**
     * Return the @see DocumentStyle
     * @return DocumentStyle node
     */
    public DocumentStyle getDocumentStyle() {
        return style;
    }


    /**
     * Return the @see DocumentContent
     * @return DocumentContent node
     */
    public DocumentContent getDocumentContent() {
        return content;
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
