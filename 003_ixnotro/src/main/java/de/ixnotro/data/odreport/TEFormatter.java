/*
 * Renders one text-answer item into a ReportDocument as a numbered heading, a two-column table and
 * the question text. All the work happens in before. It takes the data holder from the document
 * and registers its styles. Then, for each variable of the item, it lists the distinct answers
 * with their counts, followed by a separator and a count row. behind and between add nothing.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Style;

import java.util.Iterator;
import java.util.Vector;

public class TEFormatter implements Formatter {
	/**
	 * Set by before on each call and used only inside it.
	 */
	private DataHolder data;
	private TE te;
	
	/**
	 * Expects appendable to be a ReportDocument and formitem a TE; anything else makes the casts
	 * throw ClassCastException.
	 */
	public void before(FormItem formitem, Object appendable) {
		ReportDocument document = (ReportDocument)appendable;
		te = (TE)formitem;
		data = document.getData();
		
		// Registers every paragraph, table, column and cell style that the elements below name;
		// this runs again on every call.
		generateStyles(document);
		
		// The number is read before incrementProperty is called, so this heading uses the current
		// value; a new ReportDocument starts the property at 1.
		String num = document.getProperty(ReportDocument.TABLENUM);
		document.incrementProperty(ReportDocument.TABLENUM);
		
		// The fixed labels pass through Translator, so they follow the project language.
		Heading heading = new Heading(2,Translator.translate("Table") + " " + num + ": " + formitem.getSubject() + " (" + Translator.translate("text answers") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));
		
		Table table = new Table("TableTE","TableTE");
		table.appendColumn(new Column("TableTE.A"));
		table.appendColumn(new Column("TableTE.B"));
		
		// Add the data
		for (int vari = 0; vari < te.getVariableCount();vari++) {
			Variable variable = te.getVariable(vari);
			
			String variablename = variable.getName();
			
			// The label row spans both columns and is added only when the item has several
			// variables, so a single-variable table has no label.
			if (te.getVariableCount() > 1) {
				Row labelrow = new Row();
				Cell labelcell = new Cell("TableTE.A3",variable.getLabel());
				labelcell.setColumnsSpanned(2);
				labelrow.append(labelcell);
				table.appendRow(labelrow);
			}
			
			IntegerDistribution s = new IntegerDistribution();
			// Fills s with a count per distinct answer and returns the valid-case total for the
			// count row; that total comes from the statistics routine, not from summing the listed
			// rows.
			int valid_cases = StatisticTools.TE_Distribution(data,te,variablename,s);
			
			Vector<String> ks = s.getKeys();
			
			Iterator<String> it = ks.iterator();
			while (it.hasNext()) {
				String keyval = it.next();
				
				// Missing codes and answers equal to the item's prefilled text are left out of the
				// listing.
				if (!Data.isMissing(keyval) && !keyval.equals(te.getPrefilled())) {
					Row row = new Row();
					
					row.append(new Cell("TableTE.A1",keyval));
					int count = s.get(keyval);
					// Negative counts are clamped, so a count of -1 prints as "(0)" and a count of
					// 3 as "(3)".
					if (count < 0) { count = 0; }
					row.append(new Cell("TableTE.A2","(" + count + ")"));
					
					table.append(row);
				}
			}
			
			// Add the separator line and the count
			Row linerow = new Row();
			// An empty cell in P_LINE style, spanning both columns, whose top border draws the
			// rule across the table.
			Cell linecell = new Cell("P_LINE","");
			linecell.setColumnsSpanned(2);
			linerow.append(linecell);
			table.appendRow(linerow);
			
			Row sumr = new Row();
			sumr.append(new Cell("TableTE.A1",Translator.translate("Count") + " (n)"));
			sumr.append(new Cell("TableTE.A2","(" + Integer.toString(valid_cases) + ")"));
			table.appendRow(sumr);
			
			// The same separator row is appended again to close this variable's block.
			table.appendRow(linerow);
		}
		
		document.append(table);
				
		// Add the question
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
		// The question number and text follow the table in P_QUEST style.
		document.append(question);
	}
	public void behind(FormItem f, Object appednable) {}
	public void between(FormItem f, int num, Object appendable) {
	}
	
	/**
	 * Prepares the styles used by this formatter.
	 * @param doc Document to add the styles
	 */
	private void generateStyles(TextDocument doc) {		
		Style ptext = new Style(Style.PARAGRAPHSTYLE,"P_TETEXT");
		ptext.setMarginBottom(0.2f);
		ptext.setFontSize(10);
		doc.append(ptext);		
		Style pquest = new Style(Style.PARAGRAPHSTYLE,"P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);
		// A paragraph with font size 2 and a 0.02 top border, which shows as a thin horizontal
		// rule.
		Style line = new Style(Style.PARAGRAPHSTYLE,"P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f,Style.BORDERTOP);
		doc.append(line);
		
		// Table width 17 matches the two column widths, 15 + 2.
		Style table = new Style(Style.TABLESTYLE,"TableTE");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableTE.A");
		tablecol1.setWidth(15);
		doc.append(tablecol1);
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableTE.B");
		tablecol2.setWidth(2);		
		doc.append(tablecol2);
		
		Style tablecell1 = new Style(Style.TABLECELLSTYLE,"TableTE.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell1);
		
		// Right alignment keeps the bracketed counts at the column edge.
		Style tablecell2 = new Style(Style.TABLECELLSTYLE,"TableTE.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		doc.append(tablecell2);
		
		Style tablecell3 = new Style(Style.TABLECELLSTYLE,"TableTE.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell3);
	}	
}
