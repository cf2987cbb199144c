/*
 * Builds the report section for an ordinal-range form item and appends it to the ReportDocument: a
 * numbered heading, a five-column frequency table, and a paragraph with the item's question text.
 * Only before does work; ReportDocument.format calls nothing but before, and behind and between
 * are empty. For each variable of the item, the counts come from the document's data via
 * StatisticTools. The rows follow the item's list of values. The table number comes from the
 * TABLENUM property, which every table formatter on the same document shares.
 */
package de.ixnotro.data.odtecreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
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
 * Table shows all values of an ordinal range
 * 
 */
public class ORFormatter implements Formatter {
	
	public void before(FormItem formitem, Object appendable)
	{
		// Both casts, here and to OR just below, assume the caller passes a ReportDocument and an
		// OR item; any other type throws ClassCastException.
		ReportDocument document = (ReportDocument) appendable;
		
		generateStyles(document);
		
		
		// yeah, its sick not to use Polymorphie, but it works
		final OR or = (OR)formitem;
		
		// The counter is read before it is incremented, so the first table is headed with "1" and
		// leaves "2" for the next formatter.
		String num = document.getProperty(ReportDocument.TABLENUM);
		document.incrementProperty(ReportDocument.TABLENUM);
		
		
		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject());
		document.append(heading);

		
		// Two 5.5 label columns plus three 2 number columns give 5.5*2 + 2*3 = 17, matching the
		// width of the TableOR style.
		Table table = new Table("TableOR", "TableOR");
		table.appendColumn(new Column("TableOR.A"));
		table.appendColumn(new Column("TableOR.A"));
		table.appendColumn(new Column("TableOR.B"));
		table.appendColumn(new Column("TableOR.B"));
		table.appendColumn(new Column("TableOR.B"));
		
		
		// A single separator row is built once and appended several times: one P_LINE cell
		// spanning all five columns, drawn as a top-border rule.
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
		// Each variable gets its own block: a label row, a rule, one row per codebook value, a
		// rule, a total row and a closing rule.
		for(int vari=0; vari<formitem.getVariableCount(); vari++)
		{
			Variable variable = formitem.getVariable(vari);
			String variablename = variable.getName();
		
			IntegerDistribution s = new IntegerDistribution();
			int cases = StatisticTools.univariateDistribution(document.getData(), variablename, s);
			
			// valid_cases adds only the counts of non-missing codebook values, and it is the base
			// for the "% adj." column; data values missing from the range's list add nothing.
			int valid_cases = 0;
			for(int i=0; i<or.getValueCount(); i++)
			{
				Value value = or.getValue(i);
				if(value.isMissing() == false)
				{
					// The n>0 check means a negative result from s.get contributes nothing.
					int n = s.get(value.getValue());
					if(n>0) valid_cases += n;
				}
			}
			
			Row labelrow = new Row();
			labelrow.append(new Cell("TableOR.A3", variable.getLabel()));
			labelrow.append(new Cell("TableOR.A3", variablename));
			Cell c = new Cell("TableOR.A3", " ");
			c.setColumnsSpanned(3);
			labelrow.append(c);
			table.appendRow(labelrow);
			
			table.appendRow(linerow);
						
			// Example: cases=100 and valid_cases=80, so a value with n=30 shows 30/100*100 = 30
			// under "%" and 30/80*100 = 37.5 under "% adj.", before the "##" pattern is applied.
			for(int i=0; i<or.getValueCount(); i++)
			{
				Value value = or.getValue(i);
				Row row = new Row();
				int n = s.get(value.getValue());
				if(n<0) n=0;
				
				// Missing values still get a row with their share of all cases, but their adjusted
				// cell is "-" because they are outside the valid base.
				if(value.isMissing())	// imho useless. missing values should not be included
				{
					row.append(new Cell("TableOR.A1", value.getLabel() + " (Missing)"));
					row.append(new Cell("TableOR.A1", value.getValue()));
					row.append(new Cell("TableOR.A2", Integer.toString(n)));
					// The cases>0 guard prevents a division by zero; when the column has no cases,
					// the cell shows "-".
					if(cases>0) row.append(new Cell("TableOR.A2", StringUtil.format(((double)n)/cases*100.0, "##")));
					else row.append(new Cell("TableOR.A2", "-"));
					row.append(new Cell("TableOR.A2", "-"));
				}
				else
				{
					row.append(new Cell("TableOR.A1", value.getLabel()));
					row.append(new Cell("TableOR.A1", value.getValue()));
					row.append(new Cell("TableOR.A2", Integer.toString(n)));
					if(cases>0) row.append(new Cell("TableOR.A2", StringUtil.format(((double)n)/cases*100.0, "##")));
					else row.append(new Cell("TableOR.A2", "-"));
					if(valid_cases>0) row.append(new Cell("TableOR.A2", StringUtil.format(((double)n)/valid_cases*100.0, "##")));
					else row.append(new Cell("TableOR.A2", "-"));
				}
				
				table.appendRow(row);
			}
			table.appendRow(linerow);
			// The total row shows cases and, for each percentage column, "100" if its base is
			// positive or "-" otherwise; it does not add up the rows above it.
			Row sumr = new Row();
			sumr.append(new Cell("TableOR.A1", Translator.translate("Total")));
			sumr.append(new Cell("TableOR.A1", ""));
			sumr.append(new Cell("TableOR.A2", Integer.toString(cases)));
			if(cases>0) sumr.append(new Cell("TableOR.A2", "100"));
			else sumr.append(new Cell("TableOR.A2", "-"));
			if(valid_cases>0) sumr.append(new Cell("TableOR.A2", "100"));
			else sumr.append(new Cell("TableOR.A2", "-"));	
			
			table.appendRow(sumr);
			table.appendRow(linerow);
		}
		
		
		// The table is appended only once every variable block is finished, and the question
		// paragraph follows it in the P_QUEST style.
		document.append(table);
				
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " +formitem.getNumber()+ ": " + formitem.getText());
		document.append(question);

	}
	
	public void behind(FormItem f, Object appednable) {}
	public void between(FormItem f, int num, Object appendable) {}
	
  
	/**
	 * Registers the named styles that the cells and columns refer to. It runs on every call, so
	 * each OR table appends the same definitions again.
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

		Style table = new Style(Style.TABLESTYLE, "TableOR");
		table.setWidth(17f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		
		
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableOR.A");
		tablecol1.setWidth(5.5f);
		doc.append(tablecol1);
			
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableOR.B");
		tablecol2.setWidth(2f);
		doc.append(tablecol2);
	
		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableOR.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell1);
		
		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableOR.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		doc.append(tablecell2);

		Style tablecell3 = new Style(Style.TABLECELLSTYLE, "TableOR.A3");
		tablecell3.setFontSize(12);
		tablecell3.setMarginTop(0.5f);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell3);
	}
}
