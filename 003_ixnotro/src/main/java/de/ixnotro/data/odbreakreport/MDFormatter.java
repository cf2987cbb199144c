package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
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

/**
 * MDFormatter prepares the TextDocument for putting out the content of Multiple
 * Dichotom Variables. Each is asked for a specified break value meaning each
 * MDFormatter asks the DataHolder for the non-missing values of the of the
 * given BreakItem for the Multiple Dichotom questions.
 * 
 * At First it generates the styles that the Document needs, to keep the
 * resulting XML smaller. Then it calculates the distribution of the given MD
 * and generates the label of the question and the number and text of the
 * question using a special label style "P_QUEST"
 */
public class MDFormatter implements Formatter {
	private MD md;
	private DataHolder data;

	/**
	 * At first the needed styles will be registered to the document. Then it
	 * calculates the table holding the counts of the values for the questions and
	 * different break values in a dynamic matrix which is one column larger than
	 * the number of break values to hold the total counts. After the header row
	 * and a footer row is generated the table will be appendable to the document.
	 * Last the question text is appended.
	 * 
	 * @param formitem
	 *          The FormItem expected to be an instance of {@link MD}
	 * @param appendable
	 *          The document to add text to expected to be an instance of
	 *          {@link BreakReportDocument}
	 */
	@Override
	public void before(FormItem formitem, Object appendable) {
		// Works only inside a BreakReportDocument. Any other appendable throws a
		// ClassCastException.
		BreakReportDocument document = (BreakReportDocument) appendable;
		md = (MD) formitem;
		data = document.getData();

		generateStyles(document);

		// Read before incrementing, so this table shows the current number and the next table gets
		// one more.
		String num = document.getProperty(BreakReportDocument.TABLENUM);
		document.incrementProperty(BreakReportDocument.TABLENUM);
		Heading heading = new Heading(2, Translator.translate("Table") + " "
				+ num + ": " + formitem.getSubject() + " ("
				+ Translator.translate("percent") + ", "
				+ Translator.translate("multiple reply") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));
		IntegerDistribution s = new IntegerDistribution();
		// Computed once for the whole item, because all variables of the question share one table
		// with one row per variable.
		int valid_cases = StatisticTools.MD_Distribution(data, md, s,
				document.getBreakItem());

		// table with one column per non-missing break value
		Table table = new Table("TableMD", "TableMD");
		// first column always there
		table.appendColumn(new Column("TableMD.A"));
		// one column for each non-missing break value
		for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++) {
			Value breakvalue = document.getBreakItem().getValue(headi);
			if (!breakvalue.isMissing()) {
				table.appendColumn(new Column("TableMD.B"));
			}
		}
		// last column for totals
		table.appendColumn(new Column("TableMD.B"));
		// append header row with the break values
		Row headrow = new Row();
		headrow.append(new Cell("TableMD.A1", ""));
		// Ends as the label column, plus the non-missing break values, plus the total column. It
		// is the span of the separator row.
		int colcounter = 1;
		for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++) {
			Value breakvalue = document.getBreakItem().getValue(headi);
			if (!breakvalue.isMissing()) {
				headrow.append(new Cell("TableMD.A2", breakvalue.getLabel()));
				colcounter++;
			}
		}
		colcounter++;// last column for totals
		headrow.append(new Cell("TableMD.A2", Translator.translate("Total")));
		table.appendRow(headrow);
		// append lineseparator
		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE", "");
		linecell.setColumnsSpanned(colcounter);
		linerow.append(linecell);
		table.appendRow(linerow);
		// Indexed by break value position, missing ones included, plus one final slot for the
		// total column. The slot of a missing value stays 0.
		int[] sums = new int[document.getBreakItem().getValueCount() + 1];
		// prepare for the footer
		for (int o = 0; o < sums.length; o++) {
			sums[o] = 0;
		}
		// append value rows
		int col = 0;
		for (int vari = 0; vari < md.getVariableCount(); vari++) {
			// have to slide through the variables of a list-question
			Variable variable = md.getVariable(vari);
			String variablename = variable.getName();
			Row row = new Row();
			row.append(new Cell("TableMD.A1", variable.getLabel()));
			for (col = 0; col < document.getBreakItem().getValueCount(); col++) {
				Value breakvalue = document.getBreakItem().getValue(col);
				if (!breakvalue.isMissing()) {
					String cell = "-";
					// A negative count is treated as zero, both in the cell and in the footer sum.
					int brval = s.get(variablename, breakvalue.getValue());
					if (brval < 0) {
						brval = 0;
					}
					int colsum = s.get("__colsum", breakvalue.getValue());
					sums[col] += brval;
					if (colsum > 0) {
						// For example, 6 of 20 cases in the group give 30.
						cell = StringUtil.format((double) brval / (double) colsum * 100.0,
								"##");
					}
					row.append(new Cell("TableMD.A2", cell));
				}
			}
			String cell = "-";
			// total percent
			int rowsum = s.get(variablename, "__rowsum");
			if (rowsum < 0) {
				rowsum = 0;
			}
			// Here col is one past the last break value, so this adds to the total slot of sums.
			sums[col] += rowsum;
			if (valid_cases > 0) {
				// The denominator is all valid cases of the question, not of one break group.
				cell = StringUtil.format((double) rowsum / (double) valid_cases
						* 100.0, "##");
			}
			row.append(new Cell("TableMD.A2", cell));
			table.appendRow(row);
		}
		// append lineseparator
		table.appendRow(linerow);
		// append footer row with the total percentages
		Row footpercent = new Row();
		footpercent.append(new Cell("TableMD.A1", Translator.translate("Total")));
		for (col = 0; col < document.getBreakItem().getValueCount(); col++) {
			Value breakvalue = document.getBreakItem().getValue(col);
			if (!breakvalue.isMissing()) {
				String cell = "-";
				int colsum = s.get("__colsum", breakvalue.getValue());
				if (colsum > 0) {
					// Sums counts over all variables, so with multiple replies this can exceed
					// 100. For example, 8 and 6 ticks among 10 cases give 140.
					cell = StringUtil.format((double) sums[col] / (double) colsum * 100.0,
							"##");
				}
				footpercent.append(new Cell("TableMD.A2", cell));
			}
		}
		// With no valid cases the total shows "0", while empty break columns show "-".
		String cell = "0";
		if (valid_cases > 0) {
			cell = StringUtil.format((double) sums[col] / (double) valid_cases * 100.0,
					"##");
		}
		footpercent.append(new Cell("TableMD.A2", cell));
		table.appendRow(footpercent);
		// append footer row with number of cases in the break item
		Row footcount = new Row();
		footcount.append(new Cell("TableMD.A1", Translator.translate("Count")
				+ " (n)"));
		for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++) {
			Value breakvalue = document.getBreakItem().getValue(ii);
			if (!breakvalue.isMissing()) {
				int colssum = s.get("__colsum", breakvalue.getValue());
				// Reuses cell from above. It is reset for every column before use.
				cell = "(0)";
				if (colssum > 0) {
					cell = "(" + colssum + ")";
				}
				footcount.append(new Cell("TableMD.A2", cell));
			}
		}
		footcount.append(new Cell("TableMD.A2", "("
				+ Integer.toString(valid_cases) + ")"));
		table.appendRow(footcount);
		document.append(table);
		document.append(new Paragraph("P_LINE"));
		// question has to be appended
		Paragraph question = new Paragraph("P_QUEST", Translator
				.translate("Question")
				+ " "
				+ formitem.getNumber()
				+ ": "
				+ formitem.getText());
		document.append(question);
		document.append(new Paragraph("Standard"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.ixnotro.util.Formatter#behind(de.ixnotro.codebook.composite.FormItem,
	 * java.lang.Object)
	 */
	@Override
	public void behind(FormItem formitem, Object appednable) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.ixnotro.util.Formatter#between(de.ixnotro.codebook.composite.FormItem, int,
	 * java.lang.Object)
	 */
	@Override
	public void between(FormItem formitem, int num, Object appendable) {
	}

	/**
	 * Generates the common styles that this Formatter needs:
	 * <ul>
	 * <li>P_QUEST for the question text
	 * <li>P_LINE for a separator line
	 * <li>TableMD for the table holding the data of this Multiple Dichotom
	 * Variable
	 * <li>TableMD.A and B for the different column formats
	 * <li>TableMD.A1 and A2 for the different cell formats
	 * </ul>
	 * 
	 * @param document
	 *          TextDocument used to hold the styles
	 */
	private void generateStyles(TextDocument document) {
		// style a paragraph just like the font for the question
		Style pquest = new Style(Style.PARAGRAPHSTYLE, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		document.append(pquest);
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, Style.BORDERTOP);
		document.append(line);
		// style a table
		Style table = new Style(Style.TABLESTYLE, "TableMD");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		document.append(table);
		// style the table first column
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableMD.A");
		tablecol1.setWidth(15f);
		document.append(tablecol1);
		// style the other table columns
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableMD.B");
		tablecol2.setWidth(2f);
		document.append(tablecol2);
		// style the label cells: normal text
		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableMD.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		document.append(tablecell1);
		// style the number cells: normal number
		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableMD.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		document.append(tablecell2);
	}
}
