/*
 * Renders a multiple-response item as one percentage table cross-tabulated against the break item,
 * with one row per variable of the item. Unlike the single-choice formatter, it computes a single
 * distribution for the whole item and builds the header once. It keeps running sums of counted
 * mentions per break column and for Total, so the footer can show each column's mentions as a
 * percentage that may exceed 100. The table number is read from, then incremented in, the shared
 * attributes, and the question text follows the table.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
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
 * formatter for a multiple choice question
 */
public class MDFormatter implements Formatter<XMLNode> {

	/**
	 *  the question
	 */
	private MD md;
		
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
		md = (MD) formitem;
		data = ((ODAppendable) appendable).getData();
		generateStyles(document);
		
		int num = ((Integer) attributes.getAttribute(BreakReportDocument.TABLENUM)).intValue();
		attributes.incrementAttribute(BreakReportDocument.TABLENUM);
		breakitem = (CV) attributes.getAttribute(BreakReportDocument.BREAKITEM);		
		
		//headline
		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " +
				formitem.getSubject() + " (" + Translator.translate("percent") + ", " + Translator.translate("multiple reply") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));
		
		
		IntegerDistribution distribution = new IntegerDistribution();
		// One call covers all variables of the item. The returned case count is the Total column's
		// denominator; column totals are read under the row key __colsum and each variable's row
		// total under the column key __rowsum.
		int valid_cases = StatisticTools.MD_Distribution(data, md, distribution, breakitem, new int[] {});
		Table table = new Table("TableMD","TableMD");

		table.appendColumn(new Column("TableMD.A"));

		for (int headi = 0; headi < breakitem.getValueCount(); headi++) {
			Value breakvalue = breakitem.getValue(headi);
			if (!breakvalue.isMissing()) {
				table.appendColumn(new Column("TableMD.B"));
			}
		}	
		table.appendColumn(new Column("TableMD.B"));
		

				Row headrow = new Row();
				headrow.append(new Cell("TableMD.A1",""));
				// colcounter ends as 1 label column plus one per non-missing break value plus
				// Total, the width the line row spans.
				int colcounter = 1;
				for (int headi = 0; headi < breakitem.getValueCount(); headi++) {
					Value breakvalue = breakitem.getValue(headi);
					if (!breakvalue.isMissing()) {
						headrow.append(new Cell("TableMD.A2",breakvalue.getLabel()));
						colcounter++;
					}
				}
				colcounter++;
				headrow.append(new Cell("TableMD.A2",Translator.translate("Total")));
				table.appendRow(headrow);
				
				Row linerow = new Row();
				Cell linecell = new Cell("P_LINE", "");
				linecell.setColumnsSpanned(colcounter);
				linerow.append(linecell);
				table.appendRow(linerow);
			
		// sums is indexed by break value position, including positions of missing values, which
		// stay 0, and its extra last slot collects the Total column; e.g. three break values give
		// slots 0 to 2 plus slot 3.
		int[] sums = new int[breakitem.getValueCount() + 1];
		for (int o = 0; o < sums.length; o++) {
			sums[o] = 0;
		}
		
		// col lives outside the loops because the code relies on its end value: after each inner
		// loop it equals breakitem.getValueCount(), so sums[col] below addresses the Total slot.
		int col = 0;
		for (int vari = 0; vari < md.getVariableCount(); vari++) {
			Variable variable = (Variable) md.getVariable(vari);
			String variablename = variable.getName();
			
			Row row = new Row();
			row.append(new Cell("TableMD.A1", variable.getLabel()));
			for (col = 0; col < breakitem.getValueCount(); col++) {
				Value breakvalue = breakitem.getValue(col);
				if (!breakvalue.isMissing()) {								
					String cell = "-";
					int brval = distribution.get(variablename, breakvalue.getValue());
					// Negative counts are treated as 0 and columns without cases show -; e.g. 4
					// mentions among 10 cases in a column give 40.
					if (brval < 0) {
						brval = 0;
					}
					int colsum = distribution.get("__colsum",breakvalue.getValue());
					sums[col] += brval;
					if (colsum > 0) {
						cell = StringUtil.format((double) brval / colsum * 100, "##");
					}
					row.append(new Cell("TableMD.A2",cell));
				}
			}	
			String cell ="-";		
			int rowsum = distribution.get(variablename, "__rowsum");
			if (rowsum < 0) {
				rowsum = 0;
			}
			sums[col] += rowsum;
			if (valid_cases > 0) {
				cell = StringUtil.format(((double) rowsum / valid_cases) * 100, "##");
			}				
			row.append(new Cell("TableMD.A2", cell));		
			table.appendRow(row);
			
		}
		
		table.appendRow(linerow);
		Row footpercent = new Row();
		footpercent.append(new Cell("TableMD.A1",Translator.translate("Total")));
		// Footer percentages add up all mentions in a column, so they can exceed 100: with 10
		// cases, options mentioned 6 and 7 times give 130.
		for (col = 0; col < breakitem.getValueCount(); col++) {
			Value breakvalue = breakitem.getValue(col);
			if (!breakvalue.isMissing()) {	
				String cell = "-";
				int colsum = distribution.get("__colsum", breakvalue.getValue());
				if (colsum > 0)  {
					cell = StringUtil.format(((double) sums[col] / colsum) * 100, "##");
				}
				footpercent.append(new Cell("TableMD.A2", cell));
			}
		}
		// col again equals breakitem.getValueCount(), the Total slot, because the loop above left
		// it there; the cell shows 0 without valid cases.
		String cell = "0";
		if (valid_cases > 0) {
			cell = StringUtil.format(((double) sums[col] / valid_cases) * 100, "##");
		}
		footpercent.append(new Cell("TableMD.A2", cell));
		table.appendRow(footpercent);
		
		Row footcount = new Row();
		footcount.append(new Cell("TableMD.A1",Translator.translate("Count") + " (n)"));
		for (int ii = 0; ii < breakitem.getValueCount(); ii++) {
			Value breakvalue = breakitem.getValue(ii);
			if (!breakvalue.isMissing()) {

				int colssum = distribution.get("__colsum", breakvalue.getValue());
				
				// The cell variable from the footer is reused; each break column restarts at (0)
				// when it has no cases.
				cell = "(0)";
				if (colssum > 0)  {						
					cell = "(" + colssum + ")";
				} 
				footcount.append(new Cell("TableMD.A2",cell));
			}
		}
				
		
		footcount.append(new Cell("TableMD.A2","(" + Integer.toString(valid_cases) + ")"));
		table.appendRow(footcount);

		document.append(table);	
		// A separator paragraph follows the table before the question text.
		document.append(new Paragraph("P_LINE"));
		
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " "+formitem.getNumber()+": "+formitem.getText());
		document.append(question);
		document.append(new Paragraph("Standard"));		
	}

	/**
	 * Adds nothing after the item.
	 */
	@Override
	public void behind(FormItem formitem,de.ixnotro.data.report.Appendable<XMLNode> appendable) {
		
	}
	@Override
	public void between(FormItem formitem, int num, de.ixnotro.data.report.Appendable<XMLNode> appendable) {
		
	}
	
	/**
	 * Appends the same kinds of styles as the single-choice table under TableMD names, on every
	 * call; there is no A3 style because this table has no per-variable label rows.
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
		Style table = new Style(3,"TableMD");
		table.setWidth((float) 17.0);
		table.setMarginTop((float) 0.1);
		table.setMarginBottom((float) 0.1);
		doc.append(table);
		Style tablecol1 = new Style(4,"TableMD.A");
		tablecol1.setWidth((float) 15.0);
		doc.append(tablecol1);
		Style tablecol2 = new Style(4,"TableMD.B");
		tablecol2.setWidth((float) 2.0);
		doc.append(tablecol2);

		Style tablecell1 = new Style(6,"TableMD.A1");
		tablecell1.setTextAlign(20);	
		doc.append(tablecell1);
		Style tablecell2 = new Style(6,"TableMD.A2");
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);	
	}

}
