/*
 * Renders a single-choice item as one percentage table cross-tabulated against the break item,
 * followed by the question text. before() takes the table number from the shared attributes and
 * increments it, then computes one distribution per variable of the item. For each variable it
 * appends a block to a single table: an optional label row, a header of break-value labels plus
 * Total, one row per non-missing answer value, then Total-percent and count footers. Missing
 * values of both the item and the break item are skipped throughout, so every row has the same
 * number of cells as the table has columns.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.datamodel.DataHolder;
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

/**
 * formatter for a single choice question
 */
public class CVFormatter implements Formatter<XMLNode> {

	/**
	 *  the question
	 */
	private CV cv;
		
	/**
	 * the dataholder
	 */
	private DataHolder data;

	/**
	 * the item the table is broken down by
	 */
	private CV breakitem;

	@Override
	public void before(FormItem formitem,de.ixnotro.data.report.Appendable<XMLNode> appendable, FormatterAttributes attributes) {
		ODAppendable document = (ODAppendable) appendable;
		cv = (CV) formitem;
		data = ((ODAppendable) appendable).getData();
		generateStyles(document);
		
		// Reading before incrementing gives this table the current number and the next table the
		// following one, e.g. 1 here and 2 for the next formatter.
		int num = ((Integer) attributes.getAttribute(BreakReportDocument.TABLENUM)).intValue();
		attributes.incrementAttribute(BreakReportDocument.TABLENUM);
		breakitem = (CV) attributes.getAttribute(BreakReportDocument.BREAKITEM);
		
		//headline
		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " +
				formitem.getSubject() + " (" + Translator.translate("percent") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));
		
		int valid_cases = 0;
		Table table = new Table("TableCV","TableCV");
		table.appendColumn(new Column("TableCV.A"));
		// colcounter ends as the total column count: 1 label column, one per non-missing break
		// value, and Total, e.g. 5 for three valid break values; label and line rows span that
		// many.
		int colcounter = 1;
		for (int headi = 0; headi < breakitem.getValueCount(); headi++) {
			Value breakvalue = breakitem.getValue(headi);
			if (!breakvalue.isMissing()) {
				table.appendColumn(new Column("TableCV.B"));
				colcounter++;
			}
		}	
		colcounter++;
		table.appendColumn(new Column("TableCV.B"));
		
		
		for (int vari = 0; vari < cv.getVariableCount(); vari++) {
			Variable variable = (Variable) cv.getVariable(vari);
			String variablename = variable.getName();		

			IntegerDistribution distribution = new IntegerDistribution();
			// The distribution holds counts by answer value and break value, with column totals
			// under the row key __colsum and row totals under the column key __rowsum; the
			// returned case count is the Total column's denominator.
			valid_cases = StatisticTools.CV_Distribution(data, cv, variablename, distribution, breakitem, new int[] {});
			
			// A label row is only needed when the item has several variables, to tell their blocks
			// apart.
			if (cv.getVariableCount() > 1) {
				Row labelrow = new Row();
				Cell labelcell = new Cell("TableCV.A3", variable.getLabel());
				labelcell.setColumnsSpanned(colcounter);
				labelrow.append(labelcell);
				table.appendRow(labelrow);
			}
		
		
			Row headrow = new Row();
			headrow.append(new Cell("TableCV.A1",""));
			for (int headi = 0; headi < breakitem.getValueCount(); headi++) {
				Value breakvalue = breakitem.getValue(headi);
				if (!breakvalue.isMissing()) {
					headrow.append(new Cell("TableCV.A2",breakvalue.getLabel()));
				}
			}	
			headrow.append(new Cell("TableCV.A2",Translator.translate("Total")));
			table.appendRow(headrow);
			
			Row linerow = new Row();
			Cell linecell = new Cell("P_LINE", "");
			linecell.setColumnsSpanned(colcounter);
			linerow.append(linecell);
			table.appendRow(linerow);
			

			
			for (int i = 0; i < cv.getValueCount(); i++) {
				Value value = cv.getValue(i);
				if (!value.isMissing()) {
					Row row = new Row();
					String val = value.getValue();			
					row.append(new Cell("TableCV.A1", cv.getValueLabel(val)));
					for (int ii = 0; ii < breakitem.getValueCount(); ii++) {
						Value breakvalue = breakitem.getValue(ii);
						if (!breakvalue.isMissing()) {								
							// A column with no counted cases shows - instead of dividing by zero,
							// and negative counts are treated as 0. Example: 3 of 12 cases in a
							// break column give 3 / 12 * 100 = 25.
							String cell = "-";
							int brval = distribution.get(val, breakvalue.getValue());
							if (brval < 0) {
								brval = 0;
							}
							int colsum = distribution.get("__colsum",breakvalue.getValue());
							if (colsum > 0) {
								cell = StringUtil.format((double) brval / colsum * 100, "##");
							}
							row.append(new Cell("TableCV.A2",cell));

						}
					}	
					// The Total column divides this value's row count by the variable's valid
					// cases, e.g. 9 of 36 gives 25.
					String cell ="-";		
					int rowval = distribution.get(value.getValue(), "__rowsum");
					if (rowval < 0) {
						rowval = 0;
					}	
					if (valid_cases > 0) {
						cell = StringUtil.format(((double) rowval / valid_cases ) * 100, "##");
					}				
					row.append(new Cell("TableCV.A2", cell));
					
					table.appendRow(row);
				}
			}
			table.appendRow(linerow);
			Row footpercent = new Row();
			footpercent.append(new Cell("TableCV.A1",Translator.translate("Total")));
			// Percentages in a column with cases are shares of that column's total, so the footer
			// writes 100 directly rather than adding rounded values; empty columns show -.
			for (int ii = 0; ii < breakitem.getValueCount(); ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if (!breakvalue.isMissing()) {	
					String cell = "-";
					int colsum = distribution.get("__colsum", breakvalue.getValue());
					if (colsum > 0)  {
						cell = "100";
					}
					footpercent.append(new Cell("TableCV.A2", cell));
				}
			}
			// Unlike the break columns, the Total cell shows 0 rather than - when there are no
			// valid cases.
			if (valid_cases == 0) {
				footpercent.append(new Cell("TableCV.A2", "0"));
			} else {
				footpercent.append(new Cell("TableCV.A2", "100"));
			}
			
			table.appendRow(footpercent);
			
			Row footcount = new Row();
			footcount.append(new Cell("TableCV.A1",Translator.translate("Count") + " (n)"));
			for (int ii = 0; ii < breakitem.getValueCount(); ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if (!breakvalue.isMissing()) {
					// Counts are shown in parentheses, with (0) for a break column without cases.
					String cell = "(0)";
					int colsum = distribution.get("__colsum", breakvalue.getValue());
					if (colsum > 0)  {						
						cell = "(" + Integer.toString(colsum) + ")";
					} 
					footcount.append(new Cell("TableCV.A2",cell));
				}
			}
			
			footcount.append(new Cell("TableCV.A2","(" + Integer.toString(valid_cases) + ")"));
			table.appendRow(footcount);			
			table.appendRow(linerow);
		}
		
		// The table is appended only after all variable blocks are built, so one table holds every
		// variable of the item.
		document.append(table);	
		
		Paragraph question = new Paragraph("P_QUEST",  Translator.translate("Question") + " "+formitem.getNumber()+": "+formitem.getText());
		document.append(question);
		document.append(new Paragraph("Standard"));		
	}

	/**
	 * Nothing is written after the item; the whole output comes from before().
	 */
	@Override
	public void behind(FormItem formitem,de.ixnotro.data.report.Appendable<XMLNode> appendable) {
		
	}

	@Override
	public void between(FormItem formitem, int num, de.ixnotro.data.report.Appendable<XMLNode> appendable) {
		
	}

	/**
	 * Appends the styles used above, on each call. TableCV.A is the wide label column and
	 * TableCV.B each numeric column. A1 styles label cells, A2 numeric and header cells, and A3
	 * variable label rows. P_LINE is the small-font bordered separator.
	 */
	private void generateStyles(TextDocument doc) {
		Style pquest = new Style(2,"P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);		
		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder((float) 0.02, 30);

		doc.append(line);		
		Style table = new Style(3,"TableCV");
		table.setWidth((float) 17.0);
		table.setMarginTop((float) 0.1);
		table.setMarginBottom((float) 0.1);
		doc.append(table);
		Style tablecol1 = new Style(4,"TableCV.A");
		tablecol1.setWidth((float) 15.0);
		doc.append(tablecol1);
		Style tablecol2 = new Style(4,"TableCV.B");
		tablecol2.setWidth((float) 2.0);

		doc.append(tablecol2);

		Style tablecell1 = new Style(6,"TableCV.A1");
		tablecell1.setTextAlign(20);	
		doc.append(tablecell1);
		Style tablecell2 = new Style(6,"TableCV.A2");
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);		
		
		Style tablecell3 = new Style(6,"TableCV.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(20);
		doc.append(tablecell3);
	}
}
