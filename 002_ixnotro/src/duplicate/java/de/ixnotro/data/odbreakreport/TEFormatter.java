/*
 * Renders a text-answer item as a percentage cross-table in an OpenDocument text, with one column
 * per non-missing value of a break variable plus a Total column. All output comes from before. It
 * registers styles and takes the table number and break variable from the shared attributes. Then,
 * for each variable of the item, it fills an IntegerDistribution via StatisticTools and writes a
 * label row, one row per answer text and a count footer. between and behind write nothing.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.StringUtil;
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

public class TEFormatter implements Formatter<XMLNode> {

	/**
	 * These three fields are overwritten at the start of every before call and are read only
	 * inside it.
	 */
	private DataHolder data;
	private TE te;
	private CV breakitem;
	
	public void before( FormItem formitem, Appendable<XMLNode> appendable,
			FormatterAttributes attributes )
	{
		// The cast requires an ODAppendable, which supplies both the data and the document being
		// written.
		ODAppendable document = (ODAppendable)appendable;
		te = (TE)formitem;
		data = document.getData();

		generateStyles(document);
		TextDocument node = document;

		// tablenum must hold an Integer; the current number goes into the heading and the
		// attribute is incremented, so the next formatter gets N+1.
		int num = (int)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");
		breakitem = (CV)attributes.getAttribute("breakitem");

		Heading heading = new Heading(2,
				Translator.translate("Table")+" "+num+": "
				+formitem.getSubject()
				+" ("+Translator.translate("text answers")
				+", "+Translator.translate("percent")+")" );
		node.append(heading);
		node.append(new Paragraph("P_LINE"));

		// The table has one wide label column, one narrow column per non-missing break value and a
		// last one for Total; the header loop below skips the same missing values so cells line up
		// with columns.
		Table table = new Table("TableTE", "TableTE" );
		table.appendColumn(new Column("TableTE.A"));
		for (int headi=0; headi < breakitem.getValueCount(); headi++)
		{
			Value breakvalue = breakitem.getValue(headi);
			if (!breakvalue.isMissing()) table.appendColumn(new Column("TableTE.B"));
		}
		table.appendColumn(new Column("TableTE.B"));
		Row headrow = new Row();
		headrow.append(new Cell("TableTE.A1",""));
		// colcounter counts header cells: 1 for the blank label cell, one per non-missing break
		// value, one for Total; three break values with one missing give 1+2+1 = 4, the span used
		// by the separator and variable rows.
		int colcounter=1;
		for (int headi=0; headi < breakitem.getValueCount(); headi++)
		{
			Value breakvalue = breakitem.getValue(headi);
			if (!breakvalue.isMissing())
			{
				headrow.append(new Cell("TableTE.A2",breakvalue.getLabel()));
				colcounter++;
			}
		}
		colcounter++;
		headrow.append(new Cell("TableTE.A2",Translator.translate("Total")));
		table.appendRow(headrow);

		// This one separator row object is appended again after each variable's answer rows and
		// footer.
		Row linerow = new Row();
		Cell linecell=new Cell("P_LINE","");
		linecell.setColumnsSpanned(colcounter);
		linerow.append(linecell);
		table.appendRow(linerow);

		for (int vari=0; vari<te.getVariableCount(); vari++)
		{
			Variable variable = te.getVariable(vari);
			String variablename = variable.getName();

			IntegerDistribution s = new IntegerDistribution();
			// Fills s with counts keyed by answer text and break value, plus the __colsum and
			// __rowsum entries read below; the returned valid_cases is the denominator of the
			// Total column and footer.
			int valid_cases = StatisticTools.TE_Distribution(data, te, variablename, s, breakitem);

			Row varrow = new Row();
			Cell varcell = new Cell("TableTE.A3",variable.getLabel());
			varcell.setColumnsSpanned(colcounter);
			varrow.append(varcell);
			table.appendRow(varrow);

			Iterator<String> it = s.getKeys().iterator();
			while (it.hasNext())
			{
				String keyval = it.next();
				// __colsum holds column totals rather than an answer, and the item's prefilled
				// text is left out of the rows.
				if (keyval.equals("__colsum")) continue;
				if (keyval.equals(te.getPrefilled())) continue;

				Row row = new Row();
				row.append(new Cell("TableTE.A1",keyval));
				for (int ii=0; ii < breakitem.getValueCount(); ii++)
				{
					Value breakvalue = breakitem.getValue(ii);
					if (!breakvalue.isMissing())
					{
						String cell="0";
						// Negative counts become 0; the percentage is cell count over column
						// total, so 3 of 12 gives 25.0 before formatting, and a column whose total
						// is not above 0 keeps "0" instead of dividing by zero.
						int cellcount = s.get(keyval,breakvalue.getValue());
						if (cellcount < 0)
							cellcount = 0;

						int count = s.get("__colsum",breakvalue.getValue());
						if (count > 0)
							cell = StringUtil.format((double)cellcount/count*100.0,"##");
						row.append(new Cell("TableTE.A2",cell));
					}
				}

				String cell="0";
				// The Total column divides the row sum by valid_cases, giving a share of all valid
				// cases rather than of one column.
				int cellcount = s.get(keyval,"__rowsum");
				if (cellcount < 0)
					cellcount = 0;
				if (valid_cases > 0)
					cell = StringUtil.format((double)cellcount/valid_cases*100.0,"##");
				row.append(new Cell("TableTE.A2",cell));

				table.appendRow(row);
			}

			table.appendRow(linerow);
			Row footcount = new Row();
			footcount.append(new Cell("TableTE.A1",Translator.translate("Count")+" (n)"));
			for (int ii=0;ii < breakitem.getValueCount(); ii++)
			{
				Value breakvalue = breakitem.getValue(ii);
				if (!breakvalue.isMissing())
				{
					String cell = "(0)";
					// The footer shows raw column totals in parentheses; a total that is not above
					// 0 prints (0).
					double colsum = s.get("__colsum",breakvalue.getValue());
					if (colsum > 0)
						cell = "("+(int)colsum+")";
					footcount.append(new Cell("TableTE.A2",cell));
				}
			}
			footcount.append(new Cell("TableTE.A2","("+Integer.toString(valid_cases)+")"));
			table.appendRow(footcount);

			table.appendRow(linerow);
		}

		node.append(table);

		// The question text goes below the table, followed by an empty Standard paragraph.
		Paragraph question = new Paragraph( "P_QUEST",
				Translator.translate("Question")+" "
				+ te.getNumber() + ": " + te.getText() );
		node.append(question);
		node.append(new Paragraph("Standard"));
	}

	/**
	 * Nothing is written between or after items; before produces the whole block.
	 */
	@Override
	public void between(FormItem f, int num, Appendable<XMLNode> appendable) {}

	@Override
	public void behind( FormItem f,
			Appendable<XMLNode> appendable ) {}

	/**
	 * Registers the named styles that the cells and paragraphs above refer to; it runs on every
	 * before call, so each rendered item appends the styles again.
	 */
	private void generateStyles(TextDocument doc) {
		Style ptext = new Style(2, "P_TETEXT");
		ptext.setMarginBottom(0.2f);
		ptext.setFontSize(10);
		doc.append(ptext);

		Style pquest = new Style(2, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);

		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f,0x1e);
		doc.append(line);

		Style table = new Style(3, "TableTE");
		table.setWidth(17f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		Style tablecol1 = new Style(4, "TableTE.A");
		tablecol1.setWidth(15f);
		doc.append(tablecol1);
		Style tablecol2 = new Style(4, "TableTE.B");
		tablecol2.setWidth(2f);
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
