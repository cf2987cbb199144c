/*
 * Renders one item as a percentage table in an OpenDocument text. before numbers the table from
 * the shared "tablenum" attribute and writes the heading. Then, for each variable, it counts
 * answers per code-list value and lists each non-missing value's share of the valid cases,
 * followed by total and count rows, and finally the question text. generateStyles appends the
 * named styles that the heading, table, columns and cells refer to, so both places must use the
 * same names; between and behind add nothing.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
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

public class CVFormatter implements Formatter<XMLNode>
{
  private DataHolder data;
  private CV cv;

  public void before(FormItem formitem, Appendable<XMLNode> a, FormatterAttributes attributes)
  {
    ODAppendable document = (ODAppendable) a;
    cv = (CV) formitem;
    data = document.getData();

    generateStyles(document);

    // The attribute must already hold an Integer, since unboxing an absent value throws; reading
    // it and then incrementing it gives each table in the report its own consecutive number.
    int num = (Integer) attributes.getAttribute("tablenum");
    attributes.incrementAttribute("tablenum");
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject() + " (" + Translator.translate("percent") + ")");
    document.append(heading);
    document.append(new Paragraph("P_LINE"));
    Table table = new Table("TableCV", "TableCV");
    table.appendColumn(new Column("TableCV.A"));
    table.appendColumn(new Column("TableCV.B"));

    for (int vari = 0; vari < formitem.getVariableCount(); vari++)
    {
      Variable variable = formitem.getVariable(vari);
      String variablename = variable.getName();

      IntegerDistribution s = new IntegerDistribution();
      // Fills s with a count per value code of this variable and returns the number of valid
      // cases, which is the denominator for every percentage in this block.
      int valid_cases = StatisticTools.CV_Distribution(data, cv, variablename, s);

      // A spanning label row separates the variables only when the item has more than one; with a
      // single variable the heading stands alone.
      if (cv.getVariableCount() > 1)
      {
        Row labelrow = new Row();
        Cell labelcell = new Cell("TableCV.A3", variable.getLabel());
        labelcell.setColumnsSpanned(2);
        labelrow.append(labelcell);
        table.appendRow(labelrow);
      }

      for (int i = 0; i < cv.getValueCount(); i++)
      {
        Value value = cv.getValue(i);
        if (!value.isMissing())
        {
          Row row=new Row();
          row.append(new Cell("TableCV.A1", value.getLabel()));

          // A negative count from the distribution is shown as zero. The share is n / valid_cases
          // * 100, so 3 of 12 cases gives 25; with no valid cases the cell shows 0 instead of
          // dividing by zero.
          int n = s.get(value.getValue());
          if (n < 0)
            n = 0;
          row.append(new Cell("TableCV.A2", StringUtil.format(valid_cases > 0 ? (double) n / (double) valid_cases * 100 : 0.0, "##")));
          table.appendRow(row);
        }
      }
      Row linerow = new Row();
      Cell linecell = new Cell("P_LINE", "");
      linecell.setColumnsSpanned(2);
      linerow.append(linecell);
      table.appendRow(linerow);

      Row sumr=new Row();
      sumr.append(new Cell("TableCV.A1", Translator.translate("Total")));
      // The total row always prints 100; it is not summed from the value rows above.
      sumr.append(new Cell("TableCV.A2", StringUtil.format(100, "##")));
      table.appendRow(sumr);

      Row sumr2=new Row();
      sumr2.append(new Cell("TableCV.A1", Translator.translate("Count") + " (n)"));
      sumr2.append(new Cell("TableCV.A2", "(" + Integer.toString(valid_cases) + ")"));
      table.appendRow(sumr2);
      // The same separator row object is appended again to close each variable's block after the
      // count row.
      table.appendRow(linerow);
    }
    document.append(table);

    if (formitem.getText() != null)
    {
      Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
      document.append(question);
    }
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
   * The names appended here must match those used in before: "TableCV" for the table, ".A" and
   * ".B" for the columns, and ".A1", ".A2" and ".A3" for label, value and variable-heading cells.
   * The two column widths, 15 and 2, add up to the table width of 17.
   */
  private void generateStyles(TextDocument doc)
  {
    Style pquest = new Style(2, "P_QUEST");
    pquest.setFontSize(8);
    pquest.setFontStyle(true);
    doc.append(pquest);

    Style line = new Style(2, "P_LINE");
    line.setFontSize(2);
    line.setBorder(0.02f, 30);
    doc.append(line);

    Style table = new Style(3, "TableCV");
    table.setWidth(17f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);

    Style tablecol1=new Style(4, "TableCV.A");
    tablecol1.setWidth(15f);
    doc.append(tablecol1);
    Style tablecol2=new Style(4, "TableCV.B");
    tablecol2.setWidth(2f);
    doc.append(tablecol2);

    Style tablecell1 = new Style(6, "TableCV.A1");
    tablecell1.setTextAlign(20);
    doc.append(tablecell1);
    Style tablecell2 = new Style(6, "TableCV.A2");
    tablecell2.setTextAlign(22);
    doc.append(tablecell2);
    Style tablecell3 = new Style(6, "TableCV.A3");
    tablecell3.setFontSize(12);
    tablecell3.setFontStyle(true);
    tablecell3.setTextAlign(20);
    doc.append(tablecell3);
  }
}
