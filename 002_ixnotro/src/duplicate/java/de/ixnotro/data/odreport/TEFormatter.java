/*
 * Writes one report section for a TE form item. It fills a two-column table in which each distinct
 * answer text appears once with its count, followed by a count row for each variable. before()
 * does all the work. It takes the data from the document, defines the named styles, takes the next
 * table number from the shared "tablenum" attribute and appends a heading, the table and the
 * question text. The fields are reassigned on each before() call and are read only within that
 * call.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.Vector;

public class TEFormatter
implements	Formatter<XMLNode>
{
	private DataHolder data;
	private TE te;

	@Override
	public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes attributes)
	{
		ODAppendable document = (ODAppendable)appendable;

		this.te = (TE)formitem;
		this.data = document.getData();

		generateStyles(document);

		// Reads the current number, then increments the shared counter. If the counter holds 3,
		// this heading says "Table 3" and the next formatter sees 4. The unboxing cast needs the
		// attribute to be set already, as ReportDocument does.
		int num = (Integer)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");
		

		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject() + " (" + Translator.translate("text answers") + ")");
		document.append(heading);

		document.append(new Paragraph("P_LINE"));


		Table table = new Table("TableTE", "TableTE");
		table.appendColumn(new Column("TableTE.A"));
		table.appendColumn(new Column("TableTE.B"));


		for(int vari = 0; vari < this.te.getVariableCount(); vari++)
		{
			Variable variable = this.te.getVariable(vari);
			String variablename = variable.getName();


			// A label row spanning both columns is added only when there are several variables. A
			// single variable is identified by the heading alone.
			if(this.te.getVariableCount() > 1)
			{
				Row labelrow = new Row();
				Cell labelcell = new Cell("TableTE.A3", variable.getLabel());
				labelcell.setColumnsSpanned(2);
				labelrow.append(labelcell);
				table.appendRow(labelrow);
			}

			IntegerDistribution s = new IntegerDistribution();
			// Fills s with a count for each answer text. The returned number becomes the n shown
			// below, so n is not the sum of the listed rows.
			int valid_cases = StatisticTools.TE_Distribution(this.data, this.te, variablename, s);


			Vector<String> ks = s.getKeys();
			Iterator<String> it = ks.iterator();

			while(it.hasNext())
			{
				String keyval = it.next();
				

				// Missing-value keys and the item's prefilled text are left out of the listing. If
				// getPrefilled() returns null, equals never matches and nothing extra is skipped.
				if(Data.isMissing(keyval)) continue;
				if(keyval.equals(this.te.getPrefilled())) continue;

				Row row = new Row();
				row.append(new Cell("TableTE.A1", keyval));

				int count = s.get(keyval);
				// Negative counts are shown as zero, so a count of -1 prints "(0)".
				if(count < 0) count = 0;

				row.append(new Cell("TableTE.A2", "(" + count + ")"));
				table.append(row);
			}


			// This divider row is appended here and again after the n row, so it frames the count
			// line.
			Row linerow = new Row();
			Cell linecell = new Cell("P_LINE", "");
			linecell.setColumnsSpanned(2);
			linerow.append(linecell);
			table.appendRow(linerow);


			Row sumr = new Row();
			sumr.append(new Cell("TableTE.A1", Translator.translate("Count") + " (n)"));
			sumr.append(new Cell("TableTE.A2", "(" + Integer.toString(valid_cases) + ")"));
			table.appendRow(sumr);

			table.appendRow(linerow);
		}

		document.append(table);


		// The question text comes after the table, not before it.
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
		document.append(question);
	}


	@Override
	public void behind(FormItem f, Appendable<XMLNode> appendable)
	{
	}
	@Override
	public void between(FormItem f, int num, Appendable<XMLNode> appendable)
	{
	}
	
	/**
	 * Defines every style name used above, plus "P_TETEXT". The column widths 15 and 2 add up to
	 * the table width of 17.
	 */
	private void generateStyles(TextDocument doc)
	{

		Style ptext = new Style(2, "P_TETEXT");
		ptext.setMarginBottom(0.2F);
		ptext.setFontSize(10);

		doc.append(ptext);


		Style pquest = new Style(2, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);

		doc.append(pquest);


		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02F, 30);

		doc.append(line);


		Style table = new Style(3, "TableTE");
		table.setWidth(17F);
		table.setMarginTop(0.1F);
		table.setMarginBottom(0.1F);
		doc.append(table);

		Style tablecol1 = new Style(4, "TableTE.A");
		tablecol1.setWidth(15F);
		doc.append(tablecol1);

		Style tablecol2 = new Style(4, "TableTE.B");
		tablecol2.setWidth(2F);
		doc.append(tablecol2);

		Style tablecell1 = new Style(6, "TableTE.A1");
		tablecell1.setTextAlign(20);
		doc.append(tablecell1);

		Style tablecell2 = new Style(6, "TableTE.A2");
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);

		Style tablecell3 = new Style(6, "TableTE.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(20);
		doc.append(tablecell3);
	}
}
