package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;

/**
 * Appends a heading with the id and the text of the form item.
 */
public class HLFormatter implements Formatter {

	/* (non-Javadoc)
	 * @see de.ixnotro.util.Formatter#before(de.ixnotro.codebook.composite.FormItem, java.lang.Object)
	 */
	@Override
	public void before(FormItem formitem, Object appendable) {
		// Cast only to TextDocument, so this formatter needs none of the break report data.
		TextDocument doc = (TextDocument) appendable;
		generateStyles(doc);
		// Level 1, above the level-2 table headings. Id and text are joined by a single space.
		Heading heading = new Heading(1, formitem.getId() + " " + formitem.getText());
		doc.append(heading);
	}

	/* (non-Javadoc)
	 * @see de.ixnotro.util.Formatter#behind(de.ixnotro.codebook.composite.FormItem, java.lang.Object)
	 */
	@Override
	public void behind(FormItem f, Object appednable) {
	}

	/* (non-Javadoc)
	 * @see de.ixnotro.util.Formatter#between(de.ixnotro.codebook.composite.FormItem, int, java.lang.Object)
	 */
	@Override
	public void between(FormItem f, int num, Object appendable) {
	}

	/**
	 * @param doc
	 *          the TextDocument
	 */
	private void generateStyles(TextDocument doc) {
	}
}
