package de.ixnotro.util.html;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The document AdvancedEditorKit creates. The editor finds an item's table in it by its "id"
 * attribute through getElement(String).
 */
public class AdvancedHTMLDocument extends HTMLDocument {

	public AdvancedHTMLDocument(StyleSheet styles) {
		super(styles);
	}
}
