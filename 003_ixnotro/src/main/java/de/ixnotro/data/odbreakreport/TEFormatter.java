/*
 * Renders one text-entry item of a break report as an OpenDocument table of column percentages,
 * with one block of rows per variable, split by the values of the document's break item. before()
 * does all the work. It casts the appendable to BreakReportDocument and the item to TE, then
 * appends the styles. It takes and advances the shared TABLENUM counter for the heading, then
 * fills the table from one StatisticTools.TE_Distribution per variable. Cells and paragraphs refer
 * to the style names appended in generateStyles, so both must keep the same names.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.odreport.Translator;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Style;

public class TEFormatter implements Formatter {

	/**
	 * Overwritten on every before() call before any use.
	 */
	private DataHolder data;
	private TE te;

	public void before(FormItem formitem, Object appendable) {
		BreakReportDocument document = (BreakReportDocument)appendable;
		te = (TE)formitem;
		data = document.getData();

		generateStyles(document);

		TextDocument node = document;

		// table header
		String num = document.getProperty(BreakReportDocument.TABLENUM);
		// The heading shows the number read before this increment, so the next item's table gets
		// the following number.
		document.incrementProperty(BreakReportDocument.TABLENUM);
		Heading heading = new Heading(2,
				Translator.translate("Table") + " " + num + ": " + formitem.getSubject() +
				" (" + Translator.translate("text answers") + 
				", " + Translator.translate("percent") + ")");
		node.append(heading);

		// horizontal line
		node.append(new Paragraph("P_LINE"));

		// table body
		Table table = new Table("TableTE","TableTE");

		// table columns
		table.appendColumn(new Column("TableTE.A")); // first column
		// One narrow B column per non-missing break value, in break-item order; every later loop
		// skips the same missing values so cells stay under these columns.
		for(int headi=0; headi < document.getBreakItem().getValueCount(); headi++) {
			Value breakvalue = document.getBreakItem().getValue(headi);
			if(! breakvalue.isMissing()) {
				table.appendColumn(new Column("TableTE.B"));
			}				
		}
		// column for row total
		table.appendColumn(new Column("TableTE.B"));


		// table header
		Row headrow = new Row();
		headrow.append(new Cell("TableTE.A1",""));	// first column of first row (empty)
		// colcounter counts the columns, so the line and label rows can span the whole table: the
		// first column, each non-missing break value, then the total. With three break values, one
		// of them missing, it ends at 1 + 2 + 1 = 4.
		int colcounter = 1;
		for(int headi=0; headi < document.getBreakItem().getValueCount(); headi++) {				
			Value breakvalue = document.getBreakItem().getValue(headi);
			if(! breakvalue.isMissing()) {
				headrow.append(new Cell("TableTE.A2", breakvalue.getLabel()));					
				colcounter++;
			}
		}

		// column for row total
		colcounter++;
		headrow.append(new Cell("TableTE.A2", Translator.translate("Total")));
		table.appendRow(headrow);

		// horizontal line
		Row linerow = new Row();
		// This one line row is appended again after each variable's body and after its count row.
		Cell linecell = new Cell("P_LINE", "");
		linecell.setColumnsSpanned(colcounter);
		linerow.append(linecell);
		table.appendRow(linerow);

		// body
		for(int vari = 0; vari < te.getVariableCount(); vari++) {
			Variable variable = te.getVariable(vari);
			String variablename = variable.getName();


			// get distribution from statistics
			IntegerDistribution s = new IntegerDistribution();
			// The rows below read from s the answer-text counts per break value, the column totals
			// under key __colsum and the per-text totals under column __rowsum; the returned
			// valid_cases is the base of the Total column.
			int valid_cases = StatisticTools.TE_Distribution(data, te, variablename, s, document.getBreakItem());


			// headline for variable
			Row varrow = new Row();
			Cell varcell = new Cell("TableTE.A3", variable.getLabel());
		
			varcell.setColumnsSpanned(colcounter);
			varrow.append(varcell);
			table.appendRow(varrow);

			// print main cells
			for(String keyval : s.getKeys())	{
				// __colsum is a totals entry, not an answer; the item's prefilled text is also
				// left out.
				if(keyval.equals("__colsum"))
					continue;

				if(keyval.equals(te.getPrefilled())) {
					continue;
				}

				Row row = new Row();
				row.append(new Cell("TableTE.A1", keyval));

				for(int ii=0; ii < document.getBreakItem().getValueCount(); ii++) {				
					Value breakvalue = document.getBreakItem().getValue(ii);
					if (!breakvalue.isMissing()) {
						// A cell is the text's share of its column, formatted with ##: 3 of a
						// column sum of 12 gives 25. A negative count counts as 0, and a column
						// with no positive sum shows 0 instead of dividing by zero.
						String cell = "0";
						int cellcount = s.get(keyval, breakvalue.getValue());
						if(cellcount < 0) cellcount=0;
						int count = s.get("__colsum", breakvalue.getValue());
						if(count > 0)
							cell = StringUtil.format((double)cellcount/((double)count)*100, "##");
						row.append(new Cell("TableTE.A2", cell));
					}
				}
				// The Total column divides the text's __rowsum count by valid_cases rather than by
				// a column sum, and shows 0 when that base is not positive.
				String cell = "0";
				int cellcount = s.get(keyval, "__rowsum");
				if(cellcount < 0) cellcount=0;
				if(valid_cases > 0) 
					cell = StringUtil.format((double)cellcount/((double)valid_cases)*100, "##");
				row.append(new Cell("TableTE.A2", cell));	// column for row totals
				table.appendRow(row);

			}
			// horizontal line
			table.appendRow(linerow);

			// row with count
			Row footcount = new Row();
			// The count row shows each column's base in parentheses, (0) when the sum is not
			// positive, and valid_cases under Total.
			footcount.append(new Cell("TableTE.A1", Translator.translate("Count")+" (n)"));
			for(int ii=0; ii < document.getBreakItem().getValueCount(); ii++) {				
				Value breakvalue = document.getBreakItem().getValue(ii);
				if (!breakvalue.isMissing()) {
					String cell = "(0)";
					double colsum = s.get("__colsum", breakvalue.getValue());
					if(colsum > 0)
						cell = "("+(int)colsum+")";
					footcount.append(new Cell("TableTE.A2", cell));
				}
			}
			footcount.append(new Cell("TableTE.A2", "("+Integer.toString(valid_cases)+")"));	// column for row totals
			table.appendRow(footcount);

			// horizontal line
			table.appendRow(linerow);
		}
		
		// The table goes in only once every variable's rows are in it, followed by the question
		// and an empty Standard paragraph.
		document.append(table);
		
		// print question at bottom
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + te.getNumber() + ": "+te.getText());
		document.append(question);
		
		document.append(new Paragraph("Standard"));
		
	}

	public void behind(FormItem f, Object appednable) { }
	public void between(FormItem f, int num, Object appendable) { }


	/**
	 * Appends the named styles that before() uses: paragraph styles for the question and the
	 * top-bordered line, the table width and margins, the wide first column A and the narrow value
	 * columns B, and left-aligned, right-aligned and 12-point label cell styles.
	 */
	private void generateStyles(TextDocument doc) {

		// style 1: normal text
		Style ptext = new Style(Style.PARAGRAPHSTYLE, "P_TETEXT");
		ptext.setMarginBottom(0.2f);
		ptext.setFontSize(10);
		doc.append(ptext);

		// style for question
		Style pquest = new Style(Style.PARAGRAPHSTYLE, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);
		
		// style 3: horizontal line
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, Style.BORDERTOP);
		doc.append(line);

		// table formatting
		Style table = new Style(Style.TABLESTYLE, "TableTE");
		table.setWidth(17f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);

		// table columns
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableTE.A");
		tablecol1.setWidth(15f);
		doc.append(tablecol1);
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableTE.B");
		tablecol2.setWidth(2f);
		doc.append(tablecol2);

		// table cells
		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableTE.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell1);
		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableTE.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		doc.append(tablecell2);
		Style tablecell3 = new Style(Style.TABLECELLSTYLE, "TableTE.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell3);

	}
}
