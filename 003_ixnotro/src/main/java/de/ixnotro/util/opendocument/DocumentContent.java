/*
 * Builds the root element of an OpenDocument content.xml. It is an office:document-content node
 * declaring the office, style, text, table, drawing, SVG, XSL-FO and XLink namespace prefixes and
 * office version 1.0, so children using those prefixes can be appended and serialized.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.xml.XMLNode;

/**
* Content node of an opendocument format document
*/

public class DocumentContent extends XMLNode {
/**
* Constructor
*/
    public DocumentContent(){
        // The tag name goes to the parent node, and each declaration below becomes an attribute of
        // it.
        super("office:document-content");
        setAttribute("xmlns:office","urn:oasis:names:tc:opendocument:xmlns:office:1.0");
        setAttribute("xmlns:style","urn:oasis:names:tc:opendocument:xmlns:style:1.0");
        setAttribute("xmlns:text","urn:oasis:names:tc:opendocument:xmlns:text:1.0");
        setAttribute("xmlns:table","urn:oasis:names:tc:opendocument:xmlns:table:1.0");
        setAttribute("xmlns:draw","urn:oasis:names:tc:opendocument:xmlns:drawing:1.0");
        setAttribute("xmlns:svg","urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0");
        setAttribute("xmlns:fo","urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0");
        setAttribute("xmlns:xlink","http://www.w3.org/1999/xlink");
        setAttribute("office:version","1.0");
    }

}
