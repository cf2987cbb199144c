package de.ixnotro.util.opendocument;

import de.ixnotro.util.xml.XMLNode;

/**
 * A span in the opendocument text
 */

public class Span extends XMLNode {

    /**
     * construct a span
     * @param style style name
     */
    public Span(String style) {
        // Refers to a style by its name; the span is created without text content.
        super("text:span");
        setAttribute("text:style-name", style);
    }

    /**
     * constructs a span with content
     * @param style style name
     * @param text text content of the span
     */
    public Span(String style, String text) {
        super("text:span");
        setAttribute("text:style-name", style);
        setContent(text);
    }

}
