/*
 * Builds a break-report text document: it sets a 9-point "Standard" paragraph style, a page header
 * from QtafiClient.project and a table counter starting at 1. The codebook then walks its form
 * items with the inner factory, and each formatter reads the data, break item and counter back
 * from this document as it appends.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;

/**
 * Creates an OpenDocument with the breakreports from the Data to the BreakItem.
 */
public class BreakReportDocument extends TextDocument {
	/**
	 * Property key for the running table number; CV and MD formatters read it for their heading,
	 * then increment it.
	 */
	public static final String TABLENUM = "tablenum";
	private FormatterFactory formatterFactory = new BreakReportFormatterFactory();
	private DataHolder data;
	private CV breakitem;

	public BreakReportDocument(DataHolder data, CV breakitem) {
		super();
		this.data = data;
		this.breakitem = breakitem;
		Style standard = new Style(Style.PARAGRAPHSTYLE, "Standard");
		standard.setFontSize(9);
		getDocumentStyle().getOfficeStyles().append(standard);
		PageStyle ps = new PageStyle(new Header(QtafiClient.project, "", ""));
		getDocumentStyle().setPageStyle(ps);
		setProperty(TABLENUM, Integer.toString(1));
	}

	public DataHolder getData() {
		return data;
	}

	public int getBreakCount() {
		// Missing break values are not counted, which matches the one table column per non-missing
		// break value that the formatters build.
		return breakitem.getValueCountWithoutMissing();
	}

	public CV getBreakItem() {
		return breakitem;
	}

	public void format() {
		QtafiClient.codebook.format(formatterFactory, this);
	}

	class BreakReportFormatterFactory implements FormatterFactory {
		@Override
		public Formatter getFormatter(FormItem fi) {
			if (fi instanceof CV)
				return new CVFormatter();
			if (fi instanceof MD)
				return new MDFormatter();
			if (fi instanceof OR)
				return new ORFormatter();
			if (fi instanceof HL)
				return new HLFormatter();
			if (fi instanceof TE)
				return new TEFormatter();
			if (fi instanceof TL)
				return new TLFormatter();
			if (fi instanceof ME)
				return new MEFormatter();
			// Form items of any other type get no formatter.
			return null;
		}
	}
}
