/*
 * Holds the same office:document-content root as a base class. Its constructor declares the
 * office, style, text, table, drawing, SVG, XSL-FO and XLink prefixes and office version 1.0.
 * Because the class is abstract, it is only created through a subclass that adds the document
 * body.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.xml.XMLNode;

/**
* Content node of an opendocument format document
*/

public abstract class OpenDocumentContent extends XMLNode {
/**
* Constructor
*/
    public OpenDocumentContent() {
        super("office:document-content");
        setAttribute("xmlns:office","urn:oasis:names:tc:opendocument:xmlns:office:1.0");
        setAttribute("xmlns:style","urn:oasis:names:tc:opendocument:xmlns:style:1.0");
        setAttribute("xmlns:text","urn:oasis:names:tc:opendocument:xmlns:text:1.0");
        setAttribute("xmlns:table","urn:oasis:names:tc:opendocument:xmlns:table:1.0");
        setAttribute("xmlns:draw","urn:oasis:names:tc:opendocument:xmlns:drawing:1.0");
        setAttribute("xmlns:svg","urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0");
        setAttribute("xmlns:fo","urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0");
        setAttribute("xmlns:xlink","http://www.w3.org/1999/xlink");
        // The version attribute marks the serialized content as OpenDocument 1.0.
        setAttribute("office:version","1.0");
    }


}
