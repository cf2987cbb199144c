package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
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
 * CVFormatter prepares the TextDocument for putting out the content of Category
 * Variables. At First it generates the styles that the Document needs, to keep
 * the resulting XML smaller. Then it calculates the distribution of the given
 * CV and generates the label of the question and the number and text of the
 * question using a special label style "P_QUEST"
 */
public class CVFormatter implements Formatter {
	private CV cv;
	private DataHolder data;

	/**
	 * After at first the styles were added to the document, it calculates counts
	 * of the common questiontypes on distribution of values but asking for values
	 * which a specified break item has.
	 * 
	 * @param formitem
	 *          The FormItem expected to be an instance of {@link CV}
	 * @param appendable
	 *          The document to add text to expected to be an instance of
	 *          {@link BreakReportDocument}
	 */
	@Override
	public void before(FormItem formitem, Object appendable) {
		// Works only inside a BreakReportDocument. Any other appendable throws a
		// ClassCastException.
		BreakReportDocument document = (BreakReportDocument) appendable;
		cv = (CV) formitem;
		data = document.getData();
		generateStyles(document);

		// Read before incrementing, so this table carries the current number and the next table
		// gets one more.
		String num = document.getProperty(BreakReportDocument.TABLENUM);
		document.incrementProperty(BreakReportDocument.TABLENUM);
		Heading heading = new Heading(2, Translator.translate("Table") + " "
				+ num + ": " + formitem.getSubject() + " ("
				+ Translator.translate("percent") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));
		int valid_cases = 0;
		// table with one column per non-missing break value
		Table table = new Table("TableCV", "TableCV");
		// first column always there
		table.appendColumn(new Column("TableCV.A"));
		// Ends as 1 label column, plus one per non-missing break value, plus 1 total column. For
		// example, 3 break values with one missing give 4. It is used as the span of full-width
		// rows.
		int colcounter = 1;
		// one column for each non-missing break value
		for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++) {
			Value breakvalue = document.getBreakItem().getValue(headi);
			if (!breakvalue.isMissing()) {
				table.appendColumn(new Column("TableCV.B"));
				colcounter++;
			}
		}
		// last column for totals
		colcounter++;
		table.appendColumn(new Column("TableCV.B"));
		for (int vari = 0; vari < cv.getVariableCount(); vari++) {// a CV may hold
																																// multiple
																																// variables
			Variable variable = cv.getVariable(vari);
			String variablename = variable.getName();
			IntegerDistribution s = new IntegerDistribution();
			// get the data into the result structure s for this variable/question
			valid_cases = StatisticTools.CV_Distribution(data, cv, variablename, s,
					document.getBreakItem());

			// for more than 1 variable we need a label
			if (cv.getVariableCount() > 1) {
				// The label row spans the whole width, heading this variable's block within the
				// shared table.
				Row labelrow = new Row();
				Cell labelcell = new Cell("TableCV.A3", variable.getLabel());
				labelcell.setColumnsSpanned(colcounter);
				labelrow.append(labelcell);
				table.appendRow(labelrow);
			}

			// append header row with the break values
			Row headrow = new Row();
			headrow.append(new Cell("TableCV.A1", ""));
			for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++) {
				Value breakvalue = document.getBreakItem().getValue(headi);
				if (!breakvalue.isMissing()) {
					headrow.append(new Cell("TableCV.A2", breakvalue.getLabel()));
				}
			}
			headrow.append(new Cell("TableCV.A2", Translator.translate("Total")));
			table.appendRow(headrow);
			// append lineseparator
			Row linerow = new Row();
			// This same row object is appended again after the value rows and after the count row.
			Cell linecell = new Cell("P_LINE", "");
			linecell.setColumnsSpanned(colcounter);
			linerow.append(linecell);
			table.appendRow(linerow);
			// append value rows
			for (int i = 0; i < cv.getValueCount(); i++) {
				Value value = cv.getValue(i);
				if (!value.isMissing()) {
					Row row = new Row();
					String val = value.getValue();
					row.append(new Cell("TableCV.A1", cv.getValueLabel(val)));
					for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++) {
						Value breakvalue = document.getBreakItem().getValue(ii);
						if (!breakvalue.isMissing()) {
							// Share of this break group giving the value, e.g. 3 of 12 gives 25. A
							// group without cases shows "-".
							String cell = "-";
							// percentofthebreak
							int brval = s.get(val, breakvalue.getValue());
							// A negative count from the distribution is treated as zero.
							if (brval < 0) {
								brval = 0;
							}
							int colsum = s.get("__colsum", breakvalue.getValue());
							if (colsum > 0) {
								cell = StringUtil.format(((double) brval / (double) colsum * 100.0),
										"##");
							}
							row.append(new Cell("TableCV.A2", cell));
						}
					}
					// The total column relates the value's row count to all valid cases of the
					// variable, e.g. 5 of 40 gives 12.5 before formatting with "##".
					String cell = "-";
					// percentoftothead
					int rowval = s.get(val, "__rowsum");
					if (rowval < 0) {
						rowval = 0;
					}
					if (valid_cases > 0) {
						cell = StringUtil
								.format((double) rowval / (double) valid_cases * 100.0, "##");
					}
					row.append(new Cell("TableCV.A2", cell));
					table.appendRow(row);
				}
			}
			// append lineseparator
			table.appendRow(linerow);
			// append footer row with the total percentages
			Row footpercent = new Row();
			footpercent.append(new Cell("TableCV.A1", Translator.translate("Total")));
			for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++) {
				Value breakvalue = document.getBreakItem().getValue(ii);
				if (!breakvalue.isMissing()) {
					// Percentages are not summed here. Each group with cases shows 100 and an
					// empty group shows "-".
					String cell = "-";
					int colsum = s.get("__colsum", breakvalue.getValue());
					if (colsum > 0) {
						cell = "100";
					}
					footpercent.append(new Cell("TableCV.A2", cell));
				}
			}
			// Unlike empty break columns, an empty total shows "0" rather than "-".
			if (valid_cases == 0) {
				footpercent.append(new Cell("TableCV.A2", "0"));
			} else {
				footpercent.append(new Cell("TableCV.A2", "100"));
			}
			table.appendRow(footpercent);
			// append footer row with number of cases in the break item
			Row footcount = new Row();
			footcount.append(new Cell("TableCV.A1", Translator.translate("Count")
					+ " (n)"));
			for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++) {
				Value breakvalue = document.getBreakItem().getValue(ii);
				if (!breakvalue.isMissing()) {
					// Counts come from the same column sums used as percentage denominators above.
					String cell = "(0)";
					int colsum = s.get("__colsum", breakvalue.getValue());
					if (colsum > 0) {
						cell = "(" + Integer.toString(colsum) + ")";
					}
					footcount.append(new Cell("TableCV.A2", cell));
				}
			}
			footcount.append(new Cell("TableCV.A2", "("
					+ Integer.toString(valid_cases) + ")"));
			table.appendRow(footcount);
			// append lineseparator
			table.appendRow(linerow);
		}// have to slide through the variables of a list-question
		// Appended only after all variables, so a list question yields one table with one block
		// per variable.
		document.append(table);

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

	/* (non-Javadoc)
	 * @see de.ixnotro.util.Formatter#behind(de.ixnotro.codebook.composite.FormItem, java.lang.Object)
	 */
	@Override
	public void behind(FormItem formitem, Object appednable) {
	}

	/* (non-Javadoc)
	 * @see de.ixnotro.util.Formatter#between(de.ixnotro.codebook.composite.FormItem, int, java.lang.Object)
	 */
	@Override
	public void between(FormItem formitem, int num, Object appendable) {
	}

	/**
	 * Generates the common styles that this Formatter needs:
	 * <ul>
	 * <li>P_QUEST for the question text
	 * <li>P_LINE for a separator line
	 * <li>TableCV for the table holding the data of this CategoryVariable
	 * <li>TableCV.A and B for the different column formats
	 * <li>TableCV.A1, A2 and A3 for the different cell formats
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
		Style table = new Style(Style.TABLESTYLE, "TableCV");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		document.append(table);
		// style the table first column
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableCV.A");
		tablecol1.setWidth(15f);
		document.append(tablecol1);
		// style the other table columns
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableCV.B");
		tablecol2.setWidth(2f);
		document.append(tablecol2);
		// style the label cells: normal text
		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableCV.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		document.append(tablecell1);
		// style the number cells: normal number
		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableCV.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		document.append(tablecell2);
		// style the variable label cells: larger text
		Style tablecell3 = new Style(Style.TABLECELLSTYLE, "TableCV.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
		document.append(tablecell3);
	}
}
