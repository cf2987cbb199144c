/*
 * Lists the text answers of one text item in a break report, grouped under each non-missing break
 * value rather than in a table. before() casts the appendable to BreakReportDocument and the item
 * to TL, appends its styles, and takes and advances the shared TABLENUM counter for the heading.
 * It then fills one distribution per variable with StatisticTools.TL_Distribution and prints each
 * text counted under a break value. A line paragraph closes each variable and the question text
 * closes the item; behind() and between() do nothing.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.odreport.Translator;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.style.Style;

public class TLFormatter implements Formatter {

	/**
	 * Set by each before() call before use.
	 */
	private DataHolder data;
	private TL tl;

	public void before(FormItem formitem, Object appendable) {
		BreakReportDocument document = (BreakReportDocument)appendable;
		tl = (TL)formitem;
		data = document.getData();

		generateStyles(document);



		// table header
		String num = document.getProperty(BreakReportDocument.TABLENUM);
		// The heading uses the number read before this increment; the next item gets the following
		// one.
		document.incrementProperty(BreakReportDocument.TABLENUM);
		Heading heading = new Heading(2,
				Translator.translate("Table") + " " + num + ": " + formitem.getSubject() +
				" (" + Translator.translate("text answers")+")");
		document.append(heading);
		
		// horizontal line
		document.append(new Paragraph("P_LINE"));

		// body
		for(int vi = 0; vi < tl.getVariableCount(); vi++) {
			Variable variable = tl.getVariable(vi);
			String variablename = variable.getName();


			// get input from statistics
			IntegerDistribution s = new IntegerDistribution();
			// The return value is not used; only the counts per text and break value are read from
			// s.
			StatisticTools.TL_Distribution(data, tl, variablename, s, document.getBreakItem());

			
			// headline for variable, if more than one variable per TL
			if(tl.getVariableCount()>1) {
				Paragraph lab = new Paragraph("P_TLLABEL", variable.getLabel());
				document.append(lab);
			}
			
			// print texts per break value
			for(int br=0; br < document.getBreakItem().getValueCount(); br++) {				
				Value value = document.getBreakItem().getValue(br);
				if(! value.isMissing()) {

					Paragraph bval = new Paragraph("P_TLBREAKVALUE", value.getLabel());
					document.append(bval);
					
					// Keys of s are the answer texts, and __rowsum is skipped as a totals entry. A
					// text is printed under a break value only when its count there is positive,
					// so a group with no texts shows just its label.
					int n=0;
					for(String val : s.getKeys())	{
						if(val.equals("__rowsum"))
							continue;
						
						
						n = s.get(val, value.getValue());						
						if(n>0) {
							Paragraph cell = new Paragraph("P_TLTEXT", val);
							document.append(cell);
						}
					}	// end of texts
				}	// end not missing
			} 

			// A line paragraph closes each variable, the last one included, before the question.
			document.append(new Paragraph("P_LINE", ""));

		}
		// print question at bottom
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + tl.getNumber() + ": "+tl.getText());
		document.append(question);	
	}

	public void behind(FormItem f, Object appednable) { }
	public void between(FormItem f, int num, Object appendable) { }


	/**
	 * Appends paragraph styles for texts, variable labels, break value labels, the question and
	 * the top-bordered line, plus table, column and cell styles under TableTL names.
	 */
	private void generateStyles(TextDocument doc) {

		// style for text
		Style ptext = new Style(Style.PARAGRAPHSTYLE, "P_TLTEXT");
		ptext.setMarginBottom(0.2f);
		doc.append(ptext);

		// style for label
		Style latext = new Style(Style.PARAGRAPHSTYLE, "P_TLLABEL");
		latext.setMarginBottom(0.2f);
		latext.setFontSize(12);
		latext.setFontStyle(true);
		doc.append(latext);
		
		// style for break text
		Style brtext = new Style(Style.PARAGRAPHSTYLE, "P_TLBREAKVALUE");
		brtext.setMarginBottom(0.2f);
		brtext.setFontSize(10);
		brtext.setFontWeight(true);
		doc.append(brtext);
		
		// style for question
		Style pquest = new Style(Style.PARAGRAPHSTYLE, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);

		// style 3: horizontal line
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, Style.BORDERTOP);
		doc.append(line);

		// table formatting
		Style table = new Style(Style.TABLESTYLE, "TableTL");
		table.setWidth(17f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);

		// table columns
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableTL.A");
		tablecol1.setWidth(15f);
		doc.append(tablecol1);
		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableTL.B");
		tablecol2.setWidth(2f);
		doc.append(tablecol2);

		// table cells
		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableTL.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell1);
		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableTL.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		doc.append(tablecell2);
		Style tablecell3 = new Style(Style.TABLECELLSTYLE, "TableTL.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
		doc.append(tablecell3);

	}
}
