/*
 * Writes a numbered frequency table for one data column that has no codebook formatter, and
 * appends it to the ReportDocument. It fills an IntegerDistribution from the column and makes two
 * passes over its keys: the first sums the non-missing count, and the second writes one row per
 * key, since the adjusted percentage needs that sum first. A total row follows. When the mean
 * counted any values, rows for mean, minimum and maximum close the table. Numbering uses the
 * TABLENUM counter shared with the other formatters.
 */
package de.ixnotro.data.odtecreport;

import de.ixnotro.data.odreport.Translator;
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

/**
 * Generates a table for one undefined variable 
 * 
 */
public class UndefinedVariableFormatter {
	
	
	public void format(String variablename, Object appendable)
	{
		// The caller must pass a ReportDocument; another type throws ClassCastException.
		ReportDocument document = (ReportDocument) appendable;
		
		generateStyles(document);
		
		String num = document.getProperty(ReportDocument.TABLENUM);
		document.incrementProperty(ReportDocument.TABLENUM);
		
		
		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": Frequency of variable " + variablename);
		document.append(heading);

		
		
		// One 11 value column plus three 2 number columns give 11 + 2*3 = 17, matching the width
		// of the TableUNDEF style.
		Table table = new Table("TableUNDEF", "TableUNDEF");
		table.appendColumn(new Column("TableUNDEF.A"));
		table.appendColumn(new Column("TableUNDEF.B"));
		table.appendColumn(new Column("TableUNDEF.B"));
		table.appendColumn(new Column("TableUNDEF.B"));
		
		// The separator row is one P_LINE cell spanning all four columns, and the same row is
		// appended wherever a rule is needed.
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
		int cases = StatisticTools.univariateDistribution(document.getData(), variablename, s);
		
		
		// First pass: valid_cases sums the positive counts of every key except "-9" and keys
		// starting with "__".
		int valid_cases = 0;
		Vector<String> values = s.getKeys();
		Iterator<String> keyiterator = values.iterator();
		
		while(keyiterator.hasNext())
		{
			String value = keyiterator.next();
			// "__colsum" is the distribution's own count, not a value.
			if(value.startsWith("__")) continue;
			// "-9" is the only value this formatter treats as missing; it is left out of the
			// adjusted base.
			if(value.equals("-9") == false)
			{
				int n = s.get(value);
				if(n>0) valid_cases += n;
			}
			
		}
		
		// The second pass writes the rows in the order getKeys returns them, again skipping "__"
		// keys.
		keyiterator = values.iterator();
		while(keyiterator.hasNext())
		{
			String value = keyiterator.next();
			if(value.startsWith("__")) continue;
			
			Row row = new Row();
			int n = s.get(value);
			// A negative count is shown as 0.
			if(n<0) n=0;
			
			// The "-9" row shows its share of all cases, with "-" in the adjusted column.
			if(value.equals("-9"))
			{
				row.append(new Cell("TableUNDEF.A1", value));
				row.append(new Cell("TableUNDEF.A2", Integer.toString(n)));
				row.append(new Cell("TableUNDEF.A2", StringUtil.format(((double)n)/cases*100.0, "##")));
				row.append(new Cell("TableUNDEF.A2", "-"));
			}
			else
			{
				row.append(new Cell("TableUNDEF.A1", value));
				row.append(new Cell("TableUNDEF.A2", Integer.toString(n)));
				// Example: cases=50 and valid_cases=40, so key "3" with n=10 shows 10/50*100 = 20
				// under "%" and 10/40*100 = 25 under "% adj.", before "##" formatting.
				row.append(new Cell("TableUNDEF.A2", StringUtil.format(((double)n)/cases*100.0, "##")));
				row.append(new Cell("TableUNDEF.A2", StringUtil.format(((double)n)/valid_cases*100.0, "##")));
			}

			table.appendRow(row);
					
		}
		
		
		table.appendRow(linerow);
		// The total row shows cases, and "100" for each percentage column whose base is positive,
		// otherwise "-".
		Row sumr = new Row();
		sumr.append(new Cell("TableUNDEF.A1", Translator.translate("Total")));
		sumr.append(new Cell("TableUNDEF.A2", Integer.toString(cases)));
		if(cases>0) sumr.append(new Cell("TableUNDEF.A2", "100"));
		else sumr.append(new Cell("TableUNDEF.A2", "-"));
		if(valid_cases>0) sumr.append(new Cell("TableUNDEF.A2", "100"));
		else sumr.append(new Cell("TableUNDEF.A2", "-"));	
			
		table.appendRow(sumr);
		table.appendRow(linerow);	
		
		// now, we might generate some mean/minimum/maximum values, too
		
		StatisticTools.Result m = StatisticTools.mean(document.getData(), variablename);
		// The summary rows are added only when the mean counted at least one value. Each value
		// cell spans the three number columns.
		if(m.count > 0)
		{
			Row meanr = new Row();
			meanr.append(new Cell("TableUNDEF.A1", Translator.translate("Mean:")));
			Cell meanc;
			
			// If valid_cases is 0 the cell is "-". A valid mean prints with "##.0", and an invalid
			// one gets the prefix "(not valid) " before its number.
			if(valid_cases>0)
			{
				if(m.valid && m.count>0) meanc = new Cell("TableUNDEF.A2", StringUtil.format(m.result, "##.0"));
				else if(m.count>0) meanc = new Cell("TableUNDEF.A2", "(not valid) " + StringUtil.format(m.result, "##.0"));
				else meanc = new Cell("TableUNDEF.A2", "(not valid)");
			}
			else meanc = new Cell("TableUNDEF.A2", "-");
			meanc.setColumnsSpanned(3);
			meanr.append(meanc);
			
			table.appendRow(meanr);
			
			Row minr = new Row();
			minr.append(new Cell("TableUNDEF.A1", Translator.translate("Minimum:")));
			Cell minc;
			StatisticTools.Result mi = StatisticTools.minimum(document.getData(), variablename);
			if(valid_cases>0)
			{
				// Minimum and maximum pick their text from the mean's valid flag and count, so all
				// three rows show the same verdict.
				if(m.valid && m.count>0) minc = new Cell("TableUNDEF.A2", StringUtil.format(mi.result, "##.0"));
				else if(m.count>0) minc = new Cell("TableUNDEF.A2", "(not valid) " + StringUtil.format(mi.result, "##.0"));
				else minc = new Cell("TableUNDEF.A2", "(not valid)");
			}
			else minc = new Cell("TableUNDEF.A2", "-");
			minc.setColumnsSpanned(3);
			minr.append(minc);
			
			table.appendRow(minr);
			
			Row maxr = new Row();
			maxr.append(new Cell("TableUNDEF.A1", Translator.translate("Maximum:")));
			Cell maxc;
			StatisticTools.Result ma = StatisticTools.maximum(document.getData(), variablename);
			if(valid_cases>0)
			{
				if(m.valid && m.count>0) maxc = new Cell("TableUNDEF.A2", StringUtil.format(ma.result, "##.0"));
				else if(m.count>0) maxc = new Cell("TableUNDEF.A2", "(not valid) " + StringUtil.format(ma.result, "##.0"));
				else maxc = new Cell("TableUNDEF.A2", "(not valid)");
			}
			else maxc = new Cell("TableUNDEF.A2", "-");
			maxc.setColumnsSpanned(3);
			maxr.append(maxc);
			
			table.appendRow(maxr);
			
		}
			
			
		// The table is appended only after every row is built. Unlike the OR table, no question
		// paragraph follows it.
		document.append(table);		
	}
	
	
	

	/**
	 * Registers the styles for this table on every call. The names P_QUEST and P_LINE are the same
	 * ones ORFormatter registers.
	 */
	private void generateStyles(TextDocument doc)
	{
		Style pquest = new Style(Style.PARAGRAPHSTYLE, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);
		
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, Style.BORDERTOP);
		doc.append(line);

		Style table = new Style(Style.TABLESTYLE, "TableUNDEF");
		table.setWidth(17f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		
		
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableUNDEF.A");
		tablecol1.setWidth(11f);
		doc.append(tablecol1);
			
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableUNDEF.B");
		tablecol2.setWidth(2f);
		doc.append(tablecol2);
	
		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableUNDEF.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell1);
		
		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableUNDEF.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		doc.append(tablecell2);

		Style tablecell3 = new Style(Style.TABLECELLSTYLE, "TableUNDEF.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell3);
	}
}
