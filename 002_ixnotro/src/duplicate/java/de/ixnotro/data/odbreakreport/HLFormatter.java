/*
 * Writes a form item as a level-1 heading of its id and text; it uses no table counter, break item
 * or data, and its style hook adds no styles.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.xml.XMLNode;

/**
 * formatter for a headline
 */
public class HLFormatter implements Formatter<XMLNode> {

	@Override
	public void before(FormItem formitem,de.ixnotro.data.report.Appendable<XMLNode> appendable, FormatterAttributes attributes) {
		ODAppendable document = (ODAppendable) appendable;
		generateStyles(document);		
		// Level 1 places this heading above the level-2 table headings written by the question
		// formatters.
		Heading heading = new Heading(1, formitem.getId() + " "+formitem.getText());
		document.append(heading);
		
	}

	@Override
	public void behind(FormItem f,de.ixnotro.data.report.Appendable<XMLNode> appendable) {
		
	}
	
	@Override
	public void between(FormItem f, int num, de.ixnotro.data.report.Appendable<XMLNode> appendable) {}
	
	private void generateStyles(TextDocument doc) {
	}
}
