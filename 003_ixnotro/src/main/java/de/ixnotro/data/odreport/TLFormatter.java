/*
 * Renders one free-text item into a ReportDocument by printing each non-empty answer as its own
 * paragraph, followed by a count table. As in TEFormatter, before does all the work. It takes the
 * data holder from the document, registers styles and numbers a heading from the shared TABLENUM
 * property. It then loops over the item's variables and, for each, over every data row. behind and
 * between add nothing.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Style;

/** Formater Class for the Report generation of TL items
 */
public class TLFormatter implements Formatter {
	/**
	 * Set by before on each call and used only inside it.
	 */
	private DataHolder data;
	private TL tl;
	
	/**
	 * Expects appendable to be a ReportDocument and formitem a TL, otherwise the casts throw
	 * ClassCastException.
	 */
	public void before(FormItem formitem, Object appendable) {
		ReportDocument document = (ReportDocument)appendable;
		tl = (TL)formitem;
		data = document.getData();
		
		generateStyles(document);
		
		// Shares the TABLENUM counter with TEFormatter, so both kinds of table form one numbered
		// sequence.
		String num = document.getProperty(ReportDocument.TABLENUM);
		document.incrementProperty(ReportDocument.TABLENUM);
		
		Heading heading = new Heading(2,Translator.translate("Table") + " " + num + ": " + formitem.getSubject() + " (" + Translator.translate("text answers") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));
		
		// Add the data
		for (int vari = 0; vari < tl.getVariableCount();vari++) {
			Variable variable = tl.getVariable(vari);
			
			String variablename = variable.getName();
			
			// Reset for each variable, so each count row counts only that variable's answers.
			int valid_cases = 0;
			
			// The bold label paragraph appears only when the item has more than one variable.
			if (tl.getVariableCount() > 1) {
				document.append(new Paragraph("P_TLLABEL",variable.getLabel()));
			}
			
			// Answers appear in data-row order and duplicates are repeated, unlike TEFormatter,
			// which lists distinct answers with counts.
			for (int casecounter = 0; casecounter < data.getRowCount();casecounter++) {
				String value = data.getValue(variablename,casecounter);
				if (!Data.isMissing(value)) {
					// Empty values are skipped even when they are not flagged missing; for
					// example, rows "a", missing, "", "b" give two paragraphs and a count of
					// "(2)".
					if (value.length() >= 1) {
						valid_cases++;
						document.append(new Paragraph("P_TLTEXT",value));
					}
				}
			}
			
			// Add the table
			document.append(new Paragraph("P_LINE"));
			// A fresh table is built for each variable and holds only the count row.
			Table table = new Table("TableTL","TableTL");
			table.appendColumn(new Column("TableTL.A"));
			table.appendColumn(new Column("TableTL.B"));
			
			Row sumr = new Row();
			sumr.append(new Cell("TableTL.A1",Translator.translate("Count") + " (n)"));
			sumr.append(new Cell("TableTL.A2","(" + Integer.toString(valid_cases) + ")"));
			table.appendRow(sumr);
			document.append(table);
			// The closing rule separates this variable's block from the next one or from the
			// question.
			document.append(new Paragraph("P_LINE"));
		}
				
		// Add the question
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
		// The question is appended once, after all variables.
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
		// The bottom margin spaces consecutive answer paragraphs apart.
		Style ptext = new Style(Style.PARAGRAPHSTYLE,"P_TLTEXT");
		ptext.setMarginBottom(0.2f);
		doc.append(ptext);
		
		Style ltext = new Style(Style.PARAGRAPHSTYLE,"P_TLLABEL");
		ltext.setMarginBottom(0.2f);
		ltext.setFontSize(12);
		ltext.setFontStyle(true);
		doc.append(ltext);		
		
		Style pquest = new Style(Style.PARAGRAPHSTYLE,"P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);
		Style line = new Style(Style.PARAGRAPHSTYLE,"P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f,Style.BORDERTOP);
		doc.append(line);
		
		// Width 17 matches the column widths, 15 + 2.
		Style table = new Style(Style.TABLESTYLE,"TableTL");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableTL.A");
		tablecol1.setWidth(15);
		doc.append(tablecol1);
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableTL.B");
		tablecol2.setWidth(2);		
		doc.append(tablecol2);
		
		Style tablecell1 = new Style(Style.TABLECELLSTYLE,"TableTL.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell1);
		
		Style tablecell2 = new Style(Style.TABLECELLSTYLE,"TableTL.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		doc.append(tablecell2);		
	}		
}
