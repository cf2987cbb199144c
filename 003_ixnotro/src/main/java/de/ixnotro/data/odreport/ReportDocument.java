package de.ixnotro.data.odreport;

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

public class ReportDocument extends TextDocument {
	/** Saves the actual tablenumber **/
	public static final String TABLENUM = "tablenum";
	
	/** Data container of the document **/
	private DataHolder data;
	
	/** Formatter Factory **/
	protected FormatterFactory formatterFactory = null;
	/** Constructor
	 * 
	 * @param d Data container of the Report
	 */
	public ReportDocument(DataHolder d) {
		data = d;
		
		// Table numbering starts at 1. Each formatter reads this property and then increments it,
		// so tables are numbered in the order they are formatted.
		setProperty(TABLENUM,Integer.toString(1));
		
		// 2 = paragraph style family
		Style standard = new Style(Style.PARAGRAPHSTYLE,"Standard");
		
		standard.setFontSize(9);
		
		getDocumentStyle().getOfficeStyles().append(standard);
		
		// The page header shows QtafiClient.project and leaves the other two header fields empty.
		PageStyle ps = new PageStyle(new Header(QtafiClient.project,"",""));
		
		getDocumentStyle().setPageStyle(ps);
		
		formatterFactory = new ReportFormatterFactory();
	}
	
	/** Format the document **/
	public void format() {
		// This document is passed as the appendable. The formatters cast it back to
		// ReportDocument, so they only work with this class.
		QtafiClient.codebook.format(formatterFactory,this);
	}
	
	/**
	 * Returns the data holder of this document
	 * @return Data holder of this document
	 */
	public DataHolder getData() {
		return data;
	}
	
	/** Formatter Factory for the ReportDocument class
	 */
	class ReportFormatterFactory implements FormatterFactory {
		/**
		 * Returns a formatter for a formitem object
		 */
		public Formatter getFormatter(FormItem fi) {
			// The checks run in this order and the first match wins, so an item passing several
			// tests gets the earlier formatter.
			if (fi instanceof CV) {
				return new CVFormatter();
			}
			if (fi instanceof MD) {
				return new MDFormatter();
			}
			if (fi instanceof OR) {
				return new ORFormatter();
			}			
			if (fi instanceof HL) {
				return new HLFormatter();
			}
			if (fi instanceof TE) {
				return new TEFormatter();
			}
			if (fi instanceof TL) {
				return new TLFormatter();
			}			
			if (fi instanceof ME) {
				return new MEFormatter();
			}			
			
			// Any other item type gets no formatter.
			return null;
		}
	}
}
