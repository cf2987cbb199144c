/*
 * Writes one report section for a TL form item. For each variable it lists every non-empty,
 * non-missing value of every data row as its own paragraph, with no grouping or counting by value.
 * A one-row table then gives the number of values listed. before() does all the work. It defines
 * the styles, takes the next number from the shared "tablenum" attribute, and ends with the
 * question text. The fields are reassigned on each before() call.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

public class TLFormatter
implements	Formatter<XMLNode>
{
	private DataHolder data;
	private TL tl;

	@Override
	public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes attributes)
	{
		ODAppendable document = (ODAppendable)appendable;
		this.tl = (TL)formitem;
		this.data = document.getData();

		generateStyles(document);

		int num = (Integer)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");


		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject() + " (" + Translator.translate("text answers") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));

		for(int vari = 0; vari < this.tl.getVariableCount(); vari++)
		{
			Variable variable = this.tl.getVariable(vari);
			String variablename = variable.getName();
		
			// Reset for each variable, so each section counts only its own values.
			int valid_cases = 0;


			// The label paragraph appears only when there is more than one variable.
			if(this.tl.getVariableCount() > 1)
			{
				Paragraph labelparagr = new Paragraph("P_TLLABEL", variable.getLabel());	
				document.append(labelparagr);
			}

			// Walks every data row by index and reads this variable's value by name.
			for(int casecounter = 0; casecounter < data.getRowCount(); casecounter++)
			{
				String value = data.getValue(variablename, casecounter);


				// Empty strings and missing values are neither printed nor counted. For the values
				// "a", "" and a missing code, one paragraph is printed and n is 1.
				if(!Data.isMissing(value) && value.length() >= 1)
				{
					valid_cases++;

					Paragraph textparagr = new Paragraph("P_TLTEXT", value);
					document.append(textparagr);
				}
			}

			document.append(new Paragraph("P_LINE"));


			// A new table is built for each variable and holds only the count row.
			Table table = new Table("TableTL", "TableTL");
			table.appendColumn(new Column("TableTL.A"));
			table.appendColumn(new Column("TableTL.B"));


			Row sumr = new Row();
			sumr.append(new Cell("TableTL.A1", Translator.translate("Count") + " (n)"));
			sumr.append(new Cell("TableTL.A2", "(" + Integer.toString(valid_cases) + ")"));
			table.appendRow(sumr);
			document.append(table);


			// Closing line for this variable's section. The next label or the question text
			// follows.
			document.append(new Paragraph("P_LINE"));
		}


		// The question paragraph is appended once, after all variable sections.
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
		document.append(question);
	}


	@Override
	public void behind(FormItem f, Appendable<XMLNode> appendable)
	{
	}
	@Override
	public void between(FormItem f, int num, Appendable<XMLNode> appendable)
	{
	}
	
	/**
	 * Defines the paragraph, table, column and cell styles named above. The column widths 15 and 2
	 * add up to the table width of 17.
	 */
	private void generateStyles(TextDocument doc)
	{

		Style ptext = new Style(2, "P_TLTEXT");
		ptext.setMarginBottom(0.2F);

		doc.append(ptext);

		Style ltext = new Style(2, "P_TLLABEL");
		ltext.setMarginBottom(0.2F);
		ltext.setFontSize(12);
		ltext.setFontStyle(true);

		doc.append(ltext);


		Style pquest = new Style(2, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);

		doc.append(pquest);


		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02F, 30);

		doc.append(line);


		Style table = new Style(3, "TableTL");
		table.setWidth(17F);
		table.setMarginTop(0.1F);
		table.setMarginBottom(0.1F);
		doc.append(table);

		Style tablecol1 = new Style(4, "TableTL.A");
		tablecol1.setWidth(15F);
		doc.append(tablecol1);

		Style tablecol2 = new Style(4, "TableTL.B");
		tablecol2.setWidth(2F);
		doc.append(tablecol2);

		Style tablecell1 = new Style(6, "TableTL.A1");
		tablecell1.setTextAlign(20);
		doc.append(tablecell1);

		Style tablecell2 = new Style(6, "TableTL.A2");
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);
	}
}
