/*
 * Renders each OR codebook item as a frequency table in an OpenDocument text report. The report
 * calls before() with the item, the document as appendable, and the shared attributes. before()
 * registers styles, writes a numbered heading, and builds one table with a block per item
 * variable, followed by the question text. Counts come from StatisticTools.univariateDistribution
 * over the document's data, and the TABLENUM attribute is read and incremented, so numbering
 * continues across all formatters that share the attributes.
 */
package de.ixnotro.data.odtecreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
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

/**
 * Only before() produces output; between() and behind() have empty bodies.
 */
public class ORFormatter implements Formatter<XMLNode> {

    @SuppressWarnings("unused")
	public void between(FormItem formitem, int i, Appendable<XMLNode> odtProcessor) {};

	public void behind(FormItem formitem, Appendable<XMLNode> odtProcessor) {};

	/**
	 * appendable must be an ODAppendable and formitem an OR, or the casts throw
	 * ClassCastException; attributes must already hold an Integer under TABLENUM.
	 */
	public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes attributes) {

		ODAppendable doc=(ODAppendable) appendable;
		
        generateStyles(doc);
   		
		OR cv = (OR) formitem;
		
		// Uses the current number for this heading, then advances the shared counter so the next
		// table gets num+1.
		int num = ((Integer) attributes.getAttribute(ReportDocument.TABLENUM)).intValue();
		attributes.incrementAttribute(ReportDocument.TABLENUM);
		Heading heading = new Heading(2, Translator.translate("Table")+" "+num+": "+formitem.getSubject());
		doc.append(heading);
		
		// Five columns: label and variable/value use the wider TableOR.A width, the three numeric
		// columns TableOR.B, so full-width cells span 5.
		Table table = new Table("TableOR", "TableOR");
		table.appendColumn(new Column("TableOR.A"));
		table.appendColumn(new Column("TableOR.A"));
		table.appendColumn(new Column("TableOR.B"));
		table.appendColumn(new Column("TableOR.B"));
		table.appendColumn(new Column("TableOR.B"));
		// One separator row holding a single P_LINE cell across all columns; this same Row
		// instance is appended at every boundary below.
		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE", "");
		linecell.setColumnsSpanned(5);
		linerow.append(linecell);
		table.appendRow(linerow);
		Row headrow = new Row();
		
		headrow.append(new Cell("TableOR.A1", "Label"));
		headrow.append(new Cell("TableOR.A1", "Variable/Value"));
		headrow.append(new Cell("TableOR.A2", "N"));
		headrow.append(new Cell("TableOR.A2", "%"));
		headrow.append(new Cell("TableOR.A2", "% adj."));
		table.appendRow(headrow);

		table.appendRow(linerow);
		
		// Each variable of the item gets its own block: a label row, one row per codebook value of
		// the item, and a total row.
		for (int vari = 0; vari < formitem.getVariableCount(); vari++) {
			
			Variable variable=formitem.getVariable(vari);
			String variablename=variable.getName();
			
			IntegerDistribution s = new IntegerDistribution();
			int cases = StatisticTools.univariateDistribution(doc.getData(), variablename, s);
			int valid_cases=0;
			// valid_cases sums counts only for codebook values not flagged missing, so data values
			// absent from the item count toward cases but not valid_cases; e.g. values with 4 and
			// 6 cases plus a missing value with 2 give valid_cases 10.
			for (int i = 0; i < cv.getValueCount(); i++) {
				Value value=cv.getValue(i);
				if (!value.isMissing()) {
					int n = s.get(value.getValue());
					if (n > 0) valid_cases += n;
				}
			}

			// The label row keeps five columns by spanning one blank cell over the three numeric
			// columns.
			Row labelrow = new Row();
			labelrow.append(new Cell("TableOR.A3", variable.getLabel()));
			labelrow.append(new Cell("TableOR.A3", variablename));
			Cell emptycell=new Cell("TableOR.A3", " ");
			emptycell.setColumnsSpanned(3);
			labelrow.append(emptycell);
			table.appendRow(labelrow);

			table.appendRow(linerow);

			for (int i = 0; i < cv.getValueCount(); i++) {
				Value value=cv.getValue(i);
				Row row = new Row();
				int n = s.get(value.getValue());
				// A negative count from the distribution is shown as zero.
				if (n < 0)
					n = 0;
				// Missing values show their share of all cases but only a dash under % adj., since
				// valid_cases excludes them.
				if (value.isMissing()) {
					row.append(new Cell("TableOR.A1", value.getLabel()+" (Missing)"));
					row.append(new Cell("TableOR.A1", value.getValue()));
					row.append(new Cell("TableOR.A2", Integer.toString(n)));
					// With n 2 of 12 cases this is 2/12*100, about 16.7, formatted with the
					// pattern "##"; with zero cases a dash avoids dividing by zero.
					if (cases > 0) {
						row.append(new Cell("TableOR.A2", StringUtil.format((double) n / (double) cases * 100., "##")));
					} else {
						row.append(new Cell("TableOR.A2", "-"));
					}
					row.append(new Cell("TableOR.A2", "-"));
				} else {
					String label="";
					if (value.getLabel()!=null) label=value.getLabel();
					row.append(new Cell("TableOR.A1", label));
					row.append(new Cell("TableOR.A1", value.getValue()));
					row.append(new Cell("TableOR.A2", Integer.toString(n)));
					if (cases > 0) {
						row .append(new Cell("TableOR.A2", StringUtil.format((double) n / (double) cases * 100., "##")));
					} else {
						row.append(new Cell("TableOR.A2", "-"));
					}
					// The adjusted percent divides by valid cases: n 4 with valid_cases 10 gives
					// 40.
					if (valid_cases > 0) {
						row.append(new Cell("TableOR.A2", StringUtil.format((double) n / (double) valid_cases * 100., "##")));
					} else {
						row.append(new Cell("TableOR.A2", "-"));
					}
				}
				table.appendRow(row);
			}
			
			table.appendRow(linerow);
			
			// The total row shows cases, and 100 in a percentage column only when that column's
			// denominator is positive, matching the dash rule of the value rows.
			Row sumr = new Row();
			sumr.append(new Cell("TableOR.A1", Translator.translate("Total")));
			sumr.append(new Cell("TableOR.A1", ""));
			sumr.append(new Cell("TableOR.A2", Integer.toString(cases)));
			if (cases > 0) {
				sumr.append(new Cell("TableOR.A2", "100"));
			} else {
				sumr.append(new Cell("TableOR.A2", "-"));
			}
			if (valid_cases > 0) {
				sumr.append(new Cell("TableOR.A2", "100"));
			} else {
				sumr.append(new Cell("TableOR.A2", "-"));
			}
			
			table.appendRow(sumr);
			
			table.appendRow(linerow);
			
		}

		
		// The table is appended once, after all variable blocks, and the question paragraph
		// follows in the P_QUEST style.
		doc.append(table);

		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
		doc.append(question);
		
	};


	/**
	 * OpenDocument Styles
	 * 
	 * @param doc
	 */
	private void generateStyles(TextDocument doc) {

		// Registers the paragraph, table, column and cell styles named by the elements built in
		// before(), on every before() call.
		Style pquest = new Style(2, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);

		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, 30);
		doc.append(line);
		
		Style table = new Style(3, "TableOR");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		
		Style tablecol1 = new Style(4, "TableOR.A");
		tablecol1.setWidth(5.5f);
		doc.append(tablecol1);

		Style tablecol2 = new Style(4, "TableOR.B");
		tablecol2.setWidth(2);
		doc.append(tablecol2);

		Style tablecell1 = new Style(6, "TableOR.A1");
		tablecell1.setTextAlign(20);
		doc.append(tablecell1);

		Style tablecell2 = new Style(6, "TableOR.A2");
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);

		Style tablecell3 = new Style(6, "TableOR.A3");
		tablecell3.setFontSize(12);
		tablecell3.setMarginTop(0.5f);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(20);
		doc.append(tablecell3);
		
	}

}
