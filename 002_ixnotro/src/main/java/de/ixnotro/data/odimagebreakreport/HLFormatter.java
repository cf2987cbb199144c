/*
 * Writes a level-1 heading of the form item's number and text; between(), behind() and
 * generateStyles() add nothing, so each item yields just that one heading.
 */
package de.ixnotro.data.odimagebreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.xml.XMLNode;

public class HLFormatter implements Formatter<XMLNode> {

	public void before(FormItem formitem, Appendable<XMLNode> appendable,
			FormatterAttributes attributes) {
		// The cast requires an ODAppendable; any other Appendable makes before() throw
		// ClassCastException.
		ODAppendable document = (ODAppendable) appendable;
		generateStyles(document);
		Heading heading = new Heading(1, formitem.getNumber() + " " + formitem.getText());
		document.append(heading);
	}

	public void behind(FormItem f, Appendable<XMLNode> appendable) {
		
	}

	public void between(FormItem f, int num,
			Appendable<XMLNode> appendable) {
	}

	private void generateStyles(TextDocument doc) {
	}
}
