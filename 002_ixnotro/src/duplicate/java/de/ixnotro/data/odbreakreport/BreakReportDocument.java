/*
 * Builds an OpenDocument text report in which each question table is split into columns by the
 * values of one break item. The constructor sets a 9-point Standard paragraph style and a page
 * header with the project string from Globals. It also stores two attributes: a table counter
 * starting at 1 and the break item itself. format() hands the inner factory and this document to
 * the codebook kept in Globals. The formatters from the factory read the counter and break item
 * back under the TABLENUM and BREAKITEM keys.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.Globals;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.io.File;

/**
 * This class implements a data structure for a odt report document
 * and furnishes a method for formatting
 * @see Codebook#format
 */
public class BreakReportDocument extends ODAppendable {

	/**
	 * object for generating formatter by form item
	 * @see Codebook#format
	 */
	private FormatterFactory<XMLNode> formatterFactory = new BreakReportFormatterFactory();
	
	/**
	 * the current datatable
	 */
	private DataHolder data;
	
	/**
	 * the item whose values the tables are broken down by
	 */
	private CV breakitem;
	
	public BreakReportDocument(DataHolder data, CV breakitem) {
		this.data = data;
		this.breakitem = breakitem;
		Style standard = new Style(2, "Standard");
		standard.setFontSize(9);
		getDocumentStyle().getOfficeStyles().append(standard);
		PageStyle ps = new PageStyle(new Header(Globals.getString("project"), "", ""));
		getDocumentStyle().setPageStyle(ps);
		// Starts at 1 because each table formatter reads the counter before incrementing it, so
		// the first table is titled Table 1.
		setAttribute("tablenum", new Integer(1));
		setAttribute("breakitem", breakitem);
	}
	
	@Override
	public DataHolder getData() {
		return data;
	}
	
	/**
	 * Counts only non-missing values, which is the number of break columns each table gets before
	 * its Total column.
	 */
	public int getBreakCount() {
		return breakitem.getValueCountWithoutMissing();
	}
	
	@Override
	public void putImage(File f) {
		
	}
	
	/**
	 * starts the formatting process by empowering the codebook
	 */
	public void format() {
		((Codebook) Globals.get("codebook")).format(formatterFactory,this,this);
	}
	
	/**
	 * Maps a form item to a new formatter by its runtime type; any other item type yields null.
	 */
	class BreakReportFormatterFactory implements FormatterFactory<XMLNode> {
		@Override
		public Formatter<XMLNode> getFormatter(FormItem fi) {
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
			
			return null;
		}
		 
	}

	/**
	 * These keys must stay equal to the literals used in the constructor.
	 */
	public static final String TABLENUM = "tablenum";
	public static final String BREAKITEM = "breakitem";
	
}
