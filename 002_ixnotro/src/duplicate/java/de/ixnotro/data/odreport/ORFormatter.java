/*
 * Renders an OR form item into an OpenDocument text as two tables: the arithmetic mean of each
 * variable, then the share of each variable's answers in categories 1 and 2. before sets the
 * shared fields, registers the named styles and then builds both tables in that order. Each table
 * takes the next "tablenum" attribute, so the mean table gets the lower number. Each table lists
 * variable labels with one computed value, a separator row and an n row, and is followed by the
 * question text. behind and between add nothing.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.datamodel.DataHolder;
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

public class ORFormatter
implements Formatter<XMLNode>
{
	/**
	 * Set on each call of before and read by both table builders, so they always describe the form
	 * item most recently passed to before.
	 */
	private DataHolder data;
	private OR or;
	private FormatterAttributes attributes;

	@Override
	public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes att)
	{
		// The cast requires an ODAppendable; any other Appendable throws ClassCastException before
		// anything is written.
		ODAppendable document = (ODAppendable)appendable;
		attributes = att;

		or = (OR)formitem;
		data = document.getData();
		// Styles are appended before the content that refers to them by name.
		generateStyles(document);

		before_mean(document);
		before_1and2(document);
	}

	private void before_mean(ODAppendable document)
	{

		// The unboxing cast throws NullPointerException if "tablenum" is unset. The current value
		// is used for this heading and the increment reserves the next number for the following
		// table.
		int num = (Integer)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");

		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + or.getSubject() + " (" + Translator.translate("arithmetic mean") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));


		IntegerDistribution s = new IntegerDistribution();
		// Fills s with per-variable "sum" and "count" entries and returns the valid-case total
		// shown in the n row.
		int valid_cases = StatisticTools.OR_Mean_Distribution(this.data, or, s);

		Table table = new Table("TableOR", "TableOR");
		table.appendColumn(new Column("TableOR.A"));
		table.appendColumn(new Column("TableOR.B"));

		for(int i = 0; i < or.getVariableCount(); i++)
		{
			Variable variable = or.getVariable(i);
			String variablename = variable.getName();

			Row row = new Row();
			row.append(new Cell("TableOR.A1", StringUtil.removeBBCode(variable.getLabel())));
		
			String cell = "-";
			int sum = s.get(variablename, "sum");
			// A negative sum is treated as 0. With sum 17 and count 5 the cell shows 3.4. With
			// count 0 the cell keeps "-" instead of dividing by zero.
			if(sum < 0) sum = 0;
			int count = s.get(variablename, "count");
			if(count > 0) cell = StringUtil.format((double)sum/(double)count, "#0.0");
			
			row.append(new Cell("TableOR.A2", cell));

			table.append(row);
		}


		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE", "");
		// The empty separator cell spans both columns, so the line runs under the label and the
		// value.
		linecell.setColumnsSpanned(2);
		linerow.append(linecell);
		table.appendRow(linerow);


		Row sumr = new Row();

		sumr.append(new Cell("TableOR.A1", Translator.translate("Count") + " (n)"));
		sumr.append(new Cell("TableOR.A2", "(" + Integer.toString(valid_cases) + ")"));

		table.append(sumr);
		document.append(table);
		document.append(new Paragraph("P_LINE"));


		// The question follows the table, with BBCode stripped as in the labels.
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + or.getNumber() + ": " + StringUtil.removeBBCode(or.getText()));
		document.append(question);
	}

	private void before_1and2(ODAppendable document)
	{

		int num = (Integer)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");

		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + or.getSubject() + " (" + Translator.translate("percent") + ", " + Translator.translate("categories 1 and 2") + ")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));


		IntegerDistribution s = new IntegerDistribution();
		// Fills s with per-variable "1and2" and "count" entries and returns the valid-case total
		// for the n row.
		int valid_cases = StatisticTools.OR_Percent_Distribution(this.data, or, s);

		Table table = new Table("TableOR", "TableOR");
		table.appendColumn(new Column("TableOR.A"));
		table.appendColumn(new Column("TableOR.B"));

		for(int i = 0; i < or.getVariableCount(); i++)
		{
			Variable variable = or.getVariable(i);
			String variablename = variable.getName();

			Row row = new Row();
			row.append(new Cell("TableOR.A1", StringUtil.removeBBCode(variable.getLabel())));
		
			String cell = "-";
			int count12 = s.get(variablename, "1and2");
			if(count12 < 0) count12 = 0;
			int count = s.get(variablename, "count");
			// The value is a percentage of the variable's own count. For example, 3 of 8 gives
			// 37.5 before the "##" pattern is applied. A count of 0 keeps "-".
			if(count > 0) cell = StringUtil.format((double)count12/(double)count*(double)100, "##");
			
			row.append(new Cell("TableOR.A2", cell));

			table.append(row);
		}


		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE", "");
		linecell.setColumnsSpanned(2);
		linerow.append(linecell);
		table.appendRow(linerow);


		Row sumr = new Row();

		sumr.append(new Cell("TableOR.A1", Translator.translate("Count") + " (n)"));
		sumr.append(new Cell("TableOR.A2", "(" + Integer.toString(valid_cases) + ")"));

		table.append(sumr);

		document.append(table);
		document.append(new Paragraph("P_LINE"));


		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + or.getNumber() + ": " + StringUtil.removeBBCode(or.getText()));
		document.append(question);
	}


	/**
	 * All output is produced in before, so nothing is added after or between items.
	 */
	@Override
	public void behind(FormItem f, Appendable<XMLNode> appendable)
	{
	}
	@Override
	public void between(FormItem f, int num, Appendable<XMLNode> appendable)
	{
	}
	
	/**
	 * Each style is created under the name that the headings, paragraphs, tables and cells above
	 * refer to. The two column widths, 15 and 2, add up to the table width of 17.
	 */
	private void generateStyles(TextDocument doc)
	{

		Style pquest = new Style(2, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);

		doc.append(pquest);


		Style line = new Style(2, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02F, 30);

		doc.append(line);


		Style table = new Style(3, "TableOR");
		table.setWidth(17F);
		table.setMarginTop(0.1F);
		table.setMarginBottom(0.1F);
		doc.append(table);

		Style tablecol1 = new Style(4, "TableOR.A");
		tablecol1.setWidth(15F);
		doc.append(tablecol1);

		Style tablecol2 = new Style(4, "TableOR.B");
		tablecol2.setWidth(2F);
		doc.append(tablecol2);

		// "TableOR.A1" styles the label cells and "TableOR.A2" styles the value cells, including
		// the n row. They differ only in text alignment.
		Style tablecell = new Style(6, "TableOR.A1");
		tablecell.setTextAlign(20);
		doc.append(tablecell);

		Style tablecel2 = new Style(6, "TableOR.A2");
		tablecel2.setTextAlign(22);
		doc.append(tablecel2);
	}
}
