/*
 * Wraps a DataHolder as an appendable report document that the codebook fills with one formatted
 * section per form item. The constructor sets the table counter to 1, adds a "Standard" style of
 * font size 9 and a page header taken from the "project" string in Globals. Once constructed,
 * format() looks up the codebook in Globals and passes it the nested factory and this object. This
 * object is the output target and also holds the attributes, so every formatter shares one table
 * counter. The factory picks a formatter class by the form item's type.
 */
package de.ixnotro.data.odreport;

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

public class ReportDocument
extends ODAppendable
{
	/**
	 * Attribute key for the running table number. The formatters read and increment the literal
	 * "tablenum", so the two must stay equal.
	 */
	public final static String TABLENUM = "tablenum";

	private DataHolder data;

	protected FormatterFactory<XMLNode> formatterFactory = null;

	public ReportDocument(DataHolder d)
	{
		this.data = d;
		
		// Starts at 1, so the first formatter heads its table "Table 1" and leaves 2 for the next
		// one.
		setAttribute(TABLENUM, Integer.valueOf(1));

		Style standard = new Style(2, "Standard");
		standard.setFontSize(9);



		getDocumentStyle().getOfficeStyles().append(standard);
		PageStyle ps = new PageStyle(new Header(Globals.getString("project"), "", ""));
		getDocumentStyle().setPageStyle(ps);
	
		this.formatterFactory = new ReportFormatterFactory();
	}
	public void putImage(File f)
	{
	}
	/**
	 * This object is passed twice: as the appendable that receives output and as the
	 * FormatterAttributes that hold "tablenum".
	 */
	public void format()
	{
		((Codebook)Globals.get("codebook")).format(this.formatterFactory, this, this);	
	}
	public DataHolder getData()
	{
		return this.data;
	}
	class ReportFormatterFactory
	implements	FormatterFactory<XMLNode>
	{
		@Override
		public Formatter<XMLNode> getFormatter(FormItem fi)
		{
			if(fi instanceof CV) return new CVFormatter();
			if(fi instanceof MD) return new MDFormatter();
			if(fi instanceof OR) return new ORFormatter();
			if(fi instanceof HL) return new HLFormatter();
			if(fi instanceof TE) return new TEFormatter();
			if(fi instanceof TL) return new TLFormatter();
			if(fi instanceof ME) return new MEFormatter();

			return null;
		}
	}
}
