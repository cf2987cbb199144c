/*
 * Holds a font as name, size and style, where the style constants match java.awt.Font's PLAIN,
 * BOLD and ITALIC values. parseFont fills it from the CSS font attributes of a Style. createFont
 * turns it into an AWT font and maps generic names to concrete families.
 */
package de.ixnotro.style;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;

public class Font {
    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;

    public String name = "Arial";
    public int size = 12;
    public int style = PLAIN;
    
    public java.awt.Font createFont() {
        // Times and Serif map to "Times new roman" and Monospace maps to Courier; any other name,
        // such as Sans-serif, passes through unchanged.
        if (name.equals("Times") || name.equals("Serif")) {
            return new java.awt.Font("Times new roman", style, size);
        } else 
        if (name.equals("Monospace")) {
            return new java.awt.Font("Courier", style, size);
        } else {
            return new java.awt.Font(name, style, size);
        }
    }

    public void parseFont(Style s) {
        // Name and style are reset first. Size keeps its previous value when FONT_SIZE is missing
        // or cannot be parsed.
        style = PLAIN;
        name = "Arial";
        if (s.isDefined(CSS.Attribute.FONT_FAMILY)) {
            name = s.getAttribute(CSS.Attribute.FONT_FAMILY).toString();
        }
        if (s.isDefined(CSS.Attribute.FONT_SIZE)) {
            String st = s.getAttribute(CSS.Attribute.FONT_SIZE).toString();
            // For example, "14pt" becomes 14, while "120%" fails to parse and leaves size as it
            // was.
            st = st.replaceAll("pt", "");
            try {
                size = Integer.parseInt(st);
            } catch (NumberFormatException e) {
                // could be nn%
            }
        }
        if (s.isDefined(CSS.Attribute.FONT_WEIGHT)) {
            String st = s.getAttribute(CSS.Attribute.FONT_WEIGHT).toString();
            if (st.equalsIgnoreCase("bold")) {
                style = BOLD;
            }
        }
        if (s.isDefined(CSS.Attribute.FONT_STYLE)) {
            String st = s.getAttribute(CSS.Attribute.FONT_STYLE).toString();
            if (st.equalsIgnoreCase("italic")) {
                // Italic overwrites bold, so a bold italic font ends up as ITALIC only.
                style = ITALIC;
            }
        }
    }
    
}
