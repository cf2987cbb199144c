/*
 * Lists the text answers of a TL item in an OpenDocument text, grouped under each non-missing
 * value of a break variable, with no percentages. All output comes from before. It registers
 * styles and reads the table number and break variable from the shared attributes. Then, per
 * variable, it fills an IntegerDistribution via StatisticTools and writes an optional label, a
 * paragraph per break value and the texts counted under it. between and behind write nothing.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;

public class TLFormatter implements Formatter<XMLNode> {

	/**
	 * These fields are overwritten at the start of every before call and are read only inside it.
	 */
	private DataHolder data;
	private TL tl;
	private CV breakitem;
	
	public void before(FormItem formitem, Appendable<XMLNode> appendable,
			FormatterAttributes attributes )
	{
		ODAppendable document = (ODAppendable) appendable;
		tl = (TL)formitem;
		data = document.getData();

		generateStyles(document);

		// tablenum must hold an Integer; the current value is shown in the heading and the
		// attribute is incremented for the next formatter.
		int num = (int)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");
		breakitem = (CV)attributes.getAttribute("breakitem");

		Heading heading = new Heading(2,
				Translator.translate("Table")+" "+num+": "
				+formitem.getSubject()
				+" ("+Translator.translate("text answers")+")"	);
		document.append(heading);
		document.append(new Paragraph("P_LINE"));

		for (int vi=0; vi<tl.getVariableCount(); vi++)
		{
			Variable variable = tl.getVariable(vi);
			String variablename = variable.getName();

			IntegerDistribution s = new IntegerDistribution();
			// The call's return value is ignored here; only the per-text, per-break-value counts
			// left in s are used.
			StatisticTools.TL_Distribution(data, tl, variablename, s, breakitem);

			// With a single variable no label paragraph is written and the break values follow the
			// heading directly.
			if (tl.getVariableCount()>1)
			{
				document.append(new Paragraph("P_TLLABEL",variable.getLabel()));
			}
			for (int br=0; br < breakitem.getValueCount(); br++)
			{
				Value value = breakitem.getValue(br);
				if (!value.isMissing())
				{
					document.append(new Paragraph("P_TLBREAKVALUE",value.getLabel()));
					// Every key of s is checked for each break value; __rowsum is a total rather
					// than a text, and a text is listed under a break value only when its count
					// there is above 0, so one text can appear under several values.
					Iterator<String> kit = s.getKeys().iterator();
					while (kit.hasNext())
					{
						String val = kit.next();
						if (val.equals("__rowsum")) continue;
						int n = s.get(val, value.getValue());
						if (n > 0)
						{
							document.append(new Paragraph("P_TLTEXT",val));
						}
					}
				}
			}
			// Closes each variable's block with a line paragraph.
			document.append(new Paragraph("P_LINE",""));
		}

		// The question number and text are written once, after all variables.
		Paragraph question = new Paragraph( "P_QUEST",
				Translator.translate("Question")+" "
				+ tl.getNumber() + ": " + tl.getText() );
		document.append(question);
	}

	/**
	 * Nothing is written between or after items; before produces the whole block.
	 */
	@Override
	public void between(FormItem f, int num, Appendable<XMLNode> appendable) {}

	@Override
	public void behind( FormItem f,
			Appendable<XMLNode> appendable ) {}

	/**
	 * Registers the named paragraph and table styles; it runs on every before call, so each
	 * rendered item appends the styles again.
	 */
	private void generateStyles(TextDocument doc) {
		Style ptext = new Style(2, "P_TLTEXT");
		ptext.setMarginBottom(0.2f);
		doc.append(ptext);

		Style latext = new Style(2, "P_TLLABEL");
		latext.setMarginBottom(0.2f);
		latext.setFontSize(12);
		latext.setFontStyle(true);
		doc.append(latext);

		Style brtext = new Style(2, "P_TLBREAKVALUE");
		brtext.setMarginBottom(0.2f);
		brtext.setFontSize(10);
		brtext.setFontWeight(true);
		doc.append(brtext);

		Style pquest = new Style(2, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);

		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f,0x1e);
		doc.append(line);

		Style table = new Style(3, "TableTL");
		table.setWidth(17f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		Style tablecol1 = new Style(4, "TableTL.A");
		tablecol1.setWidth(15f);
		doc.append(tablecol1);
		Style tablecol2 = new Style(4, "TableTL.B");
		tablecol2.setWidth(2f);
		doc.append(tablecol2);
		Style tablecell1 = new Style(6, "TableTL.A1");
		tablecell1.setTextAlign(20);
		doc.append(tablecell1);
		Style tablecell2 = new Style(6, "TableTL.A2");
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);
		Style tablecell3 = new Style(6, "TableTL.A3");
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(20);
		doc.append(tablecell3);
	}

}
