/*
 * Builds a frequency table for a data column without a matching codebook item, using the distinct
 * values found in the data instead of a codebook value list. It reads and advances the shared
 * TABLENUM counter and counts values with StatisticTools.univariateDistribution. It prints one row
 * per distinct value plus a total, then adds mean, minimum and maximum rows when
 * StatisticTools.mean reports a positive count. The key "-9" is kept out of the valid-case total.
 */
package de.ixnotro.data.odtecreport;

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
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Style;

import java.util.Iterator;
import java.util.Vector;

public class UndefinedVariableFormatter {
    
	/**
	 * appendable must be an ODAppendable and attributes must hold an Integer under TABLENUM;
	 * ReportDocument passes itself for both.
	 */
	public void format(String variablename, Object appendable, FormatterAttributes attributes) {

		ODAppendable doc=(ODAppendable) appendable;
				
		generateStyles(doc);

 		int num = ((Integer) attributes.getAttribute(ReportDocument.TABLENUM)).intValue();
		attributes.incrementAttribute(ReportDocument.TABLENUM);
		
		Heading heading = new Heading(2, Translator.translate("Table")+" "+num+": Frequency of variable "+variablename);
		doc.append(heading);
		
		// Four columns: a wide value column and three narrow numeric columns, so full-width cells
		// span 4.
		Table table = new Table("TableUNDEF", "TableUNDEF");
		table.appendColumn(new Column("TableUNDEF.A"));
		table.appendColumn(new Column("TableUNDEF.B"));
		table.appendColumn(new Column("TableUNDEF.B"));
		table.appendColumn(new Column("TableUNDEF.B"));
		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE", "");
		linecell.setColumnsSpanned(4);
		linerow.append(linecell);
		table.appendRow(linerow);
		Row headrow = new Row();
		
		headrow.append(new Cell("TableUNDEF.A1", "Value"));
		headrow.append(new Cell("TableUNDEF.A2", "N"));
		headrow.append(new Cell("TableUNDEF.A2", "%"));
		headrow.append(new Cell("TableUNDEF.A2", "% adj."));
		table.appendRow(headrow);

		table.appendRow(linerow);
			
			IntegerDistribution s = new IntegerDistribution();
			int cases = StatisticTools.univariateDistribution(doc.getData(), variablename, s);
			int valid_cases=0;

			// Both passes iterate the same key vector, so rows appear in the order getKeys()
			// returns.
			Vector<String> values=s.getKeys();
			Iterator<String> keyiterator=values.iterator();
			while (keyiterator.hasNext()) {
				String value=keyiterator.next();
				// With counts 5, 3 and 2 for keys "1", "2" and "-9", valid_cases is 8, so key "1"
				// later shows 5/8*100 = 62.5, formatted "##", under % adj.
				if (!value.equals("-9")) {
					int n = s.get(value);
					if (n > 0) valid_cases += n;
				}
			}

			keyiterator=values.iterator();
			while (keyiterator.hasNext()) {
				String value=keyiterator.next();
				Row row = new Row();
				int n = s.get(value);
				if (n < 0)
					n = 0;
				// Key "-9" gets its count and its share of all cases, but only a dash under % adj.
				if (value.equals("-9")) {
					row.append(new Cell("TableUNDEF.A1", value));
					row.append(new Cell("TableUNDEF.A2", Integer.toString(n)));
					row.append(new Cell("TableUNDEF.A2", StringUtil.format((double) n / (double) cases * 100., "##")));
					row.append(new Cell("TableUNDEF.A2", "-"));
				} else {
					row.append(new Cell("TableUNDEF.A1", value));
					row.append(new Cell("TableUNDEF.A2", Integer.toString(n)));
					row.append(new Cell("TableUNDEF.A2", StringUtil.format((double) n / (double) cases * 100., "##")));
					row.append(new Cell("TableUNDEF.A2", StringUtil.format((double) n / (double) valid_cases * 100., "##")));
				}
				table.appendRow(row);
			}
			
			table.appendRow(linerow);
			
			// The total row shows cases, and 100 under each percentage column whose denominator is
			// positive, otherwise a dash.
			Row sumr = new Row();
			sumr.append(new Cell("TableUNDEF.A1", Translator.translate("Total")));
			sumr.append(new Cell("TableUNDEF.A2", Integer.toString(cases)));
			if (cases > 0) {
				sumr.append(new Cell("TableUNDEF.A2", "100"));
			} else {
				sumr.append(new Cell("TableUNDEF.A2", "-"));
			}
			if (valid_cases > 0) {
				sumr.append(new Cell("TableUNDEF.A2", "100"));
			} else {
				sumr.append(new Cell("TableUNDEF.A2", "-"));
			}
			
			table.appendRow(sumr);
			
			table.appendRow(linerow);
			
			// Summary rows appear only when the mean computation counted at least one value; each
			// result cell spans the three numeric columns and is formatted with "##.0".
			StatisticTools.Result m=StatisticTools.mean(doc.getData(),variablename);
			if (m.count>0) {

				Row meanr = new Row();
				meanr.append(new Cell("TableUNDEF.A1", Translator.translate("Mean:")));
				Cell meanc=null;
				// With no valid cases the cell is a dash; otherwise a result the mean marks
				// invalid is prefixed with "(not valid)".
				if (valid_cases > 0) {
					if (m.valid && m.count>0) meanc=new Cell("TableUNDEF.A2", StringUtil.format(m.result,"##.0"));
					else if (m.count>0) meanc=new Cell("TableUNDEF.A2", "(not valid) "+StringUtil.format(m.result,"##.0"));
					else meanc=new Cell("TableUNDEF.A2", "(not valid)");
				} else {
					meanc=new Cell("TableUNDEF.A2", "-");
				}
				meanc.setColumnsSpanned(3);
				meanr.append(meanc);

				table.appendRow(meanr);

				Row minr = new Row();
				minr.append(new Cell("TableUNDEF.A1", Translator.translate("Minimum:")));
				// Minimum and maximum rows use the same cell rules as the mean row.
				StatisticTools.Result mi=StatisticTools.minimum(doc.getData(),variablename);
				Cell minc=null;
				if (valid_cases > 0) {
					if (m.valid && m.count>0) minc=new Cell("TableUNDEF.A2", StringUtil.format(mi.result,"##.0"));
					else if (m.count>0) minc=new Cell("TableUNDEF.A2", "(not valid) "+StringUtil.format(mi.result,"##.0"));
					else minc=new Cell("TableUNDEF.A2", "(not valid)");
				} else {
					minc=new Cell("TableUNDEF.A2", "-");
				}
				minc.setColumnsSpanned(3);
				minr.append(minc);

				table.appendRow(minr);

				StatisticTools.Result ma=StatisticTools.maximum(doc.getData(),variablename);
				Row maxr = new Row();
				maxr.append(new Cell("TableUNDEF.A1", Translator.translate("Maximum:")));
				Cell maxc=null;
				if (valid_cases > 0) {
					if (m.valid && m.count>0) maxc=new Cell("TableUNDEF.A2", StringUtil.format(ma.result,"##.0"));
					else if (m.count>0) maxc=new Cell("TableUNDEF.A2", "(not valid) "+StringUtil.format(ma.result,"##.0"));
					else maxc=new Cell("TableUNDEF.A2", "(not valid)");
				} else {
					maxc=new Cell("TableUNDEF.A2", "-");
				}
				maxc.setColumnsSpanned(3);
				maxr.append(maxc);

				table.appendRow(maxr);

			}
		
		// The table reaches the document only after all rows are built; this formatter adds no
		// question paragraph.
		doc.append(table);

	};


	/**
	 * OpenDocument Styles
	 * 
	 * @param doc
	 */
	private void generateStyles(TextDocument doc) {

		// Registers the styles named by this table's columns and cells, plus P_QUEST and P_LINE,
		// each time format() runs.
		Style pquest = new Style(2, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);

		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, 30);
		doc.append(line);
		
		Style table = new Style(3, "TableUNDEF");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		
		Style tablecol1 = new Style(4, "TableUNDEF.A");
		tablecol1.setWidth(11f);
		doc.append(tablecol1);

		Style tablecol2 = new Style(4, "TableUNDEF.B");
		tablecol2.setWidth(2);
		doc.append(tablecol2);

		Style tablecell1 = new Style(6, "TableUNDEF.A1");
		tablecell1.setTextAlign(20);
		doc.append(tablecell1);

		Style tablecell2 = new Style(6, "TableUNDEF.A2");
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);

		Style tablecell3 = new Style(6, "TableUNDEF.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(20);
		doc.append(tablecell3);
		
	}

}
