/*
 * Renders an item of numeric variables as a table of summary statistics. For each variable, before
 * computes a distribution holding sum, count, minimum and maximum. From these it derives the mean,
 * takes the median from the raw column values, and adds a count row; the question text closes the
 * item. The fields data and me are set at the start of before, and median reads data, so median
 * works only after before has assigned it. The shared "tablenum" attribute numbers the table and
 * is incremented for the next one; generateStyles appends the styles whose names the table and
 * cells use.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.DoubleDistribution;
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

import java.util.Vector;

public class MEFormatter implements Formatter<XMLNode>
{
  private DataHolder data;
  private ME me;

  public void before(FormItem formitem, Appendable<XMLNode> a, FormatterAttributes attributes)
  {
    ODAppendable document = (ODAppendable) a;
    me = (ME) formitem;
    data = document.getData();

    generateStyles(document);

    // The attribute must already hold an Integer, since unboxing an absent value throws;
    // incrementing it gives the next table the following number.
    int num = (Integer) attributes.getAttribute("tablenum");
    attributes.incrementAttribute("tablenum");
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject() + " (" + Translator.translate("arithmetic mean") + ")");
    document.append(heading);
    document.append(new Paragraph("P_LINE"));

    DoubleDistribution s = new DoubleDistribution();

    Table table = new Table("TableME", "TableME");
    table.appendColumn(new Column("TableME.A"));
    table.appendColumn(new Column("TableME.B"));

    for (int vari = 0; vari < me.getVariableCount(); vari++)
    {
      Variable variable = me.getVariable(vari);
      String variablename = variable.getName();

      // A fresh distribution per variable keeps one variable's sum, count and extremes out of the
      // next; valid_cases is later printed in the count row.
      s = new DoubleDistribution();
      int valid_cases = StatisticTools.ME_Distribution(data, me, variablename, s);

      // A spanning label row separates the variables only when the item has more than one.
      if (me.getVariableCount() > 1)
      {
        Row varrow = new Row();
        Cell varcell = new Cell("TableME.A3", variable.getLabel());
        varcell.setColumnsSpanned(2);
        varrow.append(varcell);
        table.appendRow(varrow);
      }

      Row arithmeticrow = new Row();
      arithmeticrow.append(new Cell("TableME.A1", Translator.translate("arithmetic mean")));
      // The mean is sum / count, so a sum of 45 over 6 values gives 7.5; with a count of 0 the
      // cell stays "0" instead of dividing.
      String cell = "0";
      double sum = s.get("sum");
      double count = s.get("count");
      if (count > 0.0)
        cell = StringUtil.format(sum / count, "#0.0");
      arithmeticrow.append(new Cell("TableME.A2", cell));
      table.appendRow(arithmeticrow);

      Row medianrow = new Row();
      medianrow.append(new Cell("TableME.A1", Translator.translate("median")));
      // The median does not come from the distribution: it rescans every data row of the variable,
      // so its values are selected by median's own test, separately from ME_Distribution.
      double med = median(variablename);
      cell = StringUtil.format(med, "#0.0");
      medianrow.append(new Cell("TableME.A2", cell));
      table.appendRow(medianrow);

      Row minrow = new Row();
      minrow.append(new Cell("TableME.A1", Translator.translate("minimum")));
      // Minimum and maximum are formatted with one decimal place whatever the count, with no
      // zero-count branch like the mean's.
      double min = s.get("min");
      cell = StringUtil.format(min, "#0.0");
      minrow.append(new Cell("TableME.A2", cell));
      table.appendRow(minrow);

      Row maxrow = new Row();
      maxrow.append(new Cell("TableME.A1", Translator.translate("maximum")));
      double max = s.get("max");
      cell = StringUtil.format(max, "#0.0");
      maxrow.append(new Cell("TableME.A2", cell));
      table.appendRow(maxrow);

      Row linerow = new Row();
      Cell linecell = new Cell("P_LINE", "");
      linecell.setColumnsSpanned(2);
      linerow.append(linecell);
      table.appendRow(linerow);

      Row sumr = new Row();
      sumr.append(new Cell("TableME.A1", Translator.translate("Count") + " (n)"));
      sumr.append(new Cell("TableME.A2", "(" + Integer.toString(valid_cases) + ")"));
      table.appendRow(sumr);

      // The same separator row object is appended again to close each variable's block after the
      // count row.
      table.appendRow(linerow);
    }
    document.append(table);

    Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
    document.append(question);
  }

  public void between(FormItem f, int num, Appendable<XMLNode> a)
  {
    // nothing to do
  }

  public void behind(FormItem f, Appendable<XMLNode> a)
  {
    // nothing to do
  }

  /**
   * Collects each value of the named column, across all rows of data, that is not missing and
   * passes Data.isFloat. It widens each one to double and returns StatisticTools.median of that
   * list; data must already be set by before.
   */
  private double median(String variable)
  {
    Vector<Double> d = new Vector<Double>();

    for (int i = 0; i < data.getRowCount(); i++)
    {
      String val = data.getValue(variable, i);
      if (!Data.isMissing(val) && Data.isFloat(val))
        d.add((double) Data.parseFloat(val));
    }

    return StatisticTools.median(d);
  }

  /**
   * Besides the styles that before uses, this appends a "P_TETEXT" paragraph style with bottom
   * margin and size 10.
   */
  private void generateStyles(TextDocument doc)
  {
    Style ptext = new Style(2, "P_TETEXT");
    ptext.setMarginBottom(0.2f);
    ptext.setFontSize(10);
    doc.append(ptext);

    Style pquest = new Style(2, "P_QUEST");
    pquest.setFontSize(8);
    pquest.setFontStyle(true);
    doc.append(pquest);

    Style line = new Style(2, "P_LINE");
    line.setFontSize(2);
    line.setBorder(0.02f, 30);
    doc.append(line);

    Style table = new Style(3, "TableME");
    table.setWidth(17f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);

    // The column widths of 15 and 2 add up to the table width of 17 set above.
    Style tablecol1 = new Style(4, "TableME.A");
    tablecol1.setWidth(15f);
    doc.append(tablecol1);
    Style tablecol2 = new Style(4, "TableME.B");
    tablecol2.setWidth(2f);
    doc.append(tablecol2);

    Style tablecell1 = new Style(6, "TableME.A1");
    tablecell1.setTextAlign(20);
    doc.append(tablecell1);
    Style tablecell2 = new Style(6, "TableME.A2");
    tablecell2.setTextAlign(22);
    doc.append(tablecell2);
    // ".A3" is the bold, larger variable-label cell used only when the item has more than one
    // variable.
    Style tablecell3 = new Style(6, "TableME.A3");
    tablecell3.setFontSize(12);
    tablecell3.setFontStyle(true);
    tablecell3.setTextAlign(20);
    doc.append(tablecell3);
  }
}
