/*
 * Renders a multiple-reply item as one percentage table. A single distribution is computed for the
 * whole item, and each variable becomes a row showing its count as a share of the valid cases. A
 * total row, a count row and the question text with BBCode removed follow. The shared "tablenum"
 * attribute numbers the table and is incremented for the next one. generateStyles appends the
 * named paragraph, table, column and cell styles the table refers to; between and behind add
 * nothing.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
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

public class MDFormatter implements Formatter<XMLNode>
{
  private DataHolder data;
  private MD md;

  public void before(FormItem formitem, Appendable<XMLNode> a, FormatterAttributes attributes)
  {
    ODAppendable document = (ODAppendable) a;
    md = (MD) formitem;
    data = document.getData();

    generateStyles(document);
    IntegerDistribution s = new IntegerDistribution();
    // One call covers all variables of the item: s is keyed by variable name plus "__colsum" for
    // the total, and the return value is the number of valid cases used as the denominator.
    int valid_cases = StatisticTools.MD_Distribution(data, md, s);

    // The attribute must already hold an Integer, since unboxing an absent value throws.
    int num = (Integer) attributes.getAttribute("tablenum");
    attributes.incrementAttribute("tablenum");
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject() + " (" + Translator.translate("percent") + ", " + Translator.translate("multiple reply") + ")");
    document.append(heading);
    document.append(new Paragraph("P_LINE"));
    Table table = new Table("TableMD", "TableMD");
    table.appendColumn(new Column("TableMD.A"));
    table.appendColumn(new Column("TableMD.B"));

    for (int i = 0; i < formitem.getVariableCount(); i++)
    {
      Variable variable = formitem.getVariable(i);
      String variablename = variable.getName();
      Row row = new Row();
      row.append(new Cell("TableMD.A1", StringUtil.removeBBCode(variable.getLabel())));

      // A negative count is shown as 0%; otherwise the share is v / valid_cases * 100, so 6 of 20
      // valid cases gives 30, and with no valid cases the cell shows 0 instead of dividing.
      int v = s.get(variablename);
      if (v < 0)
        v = 0;
      row.append(new Cell("TableMD.A2", StringUtil.format(valid_cases == 0 ? 0d : (double) v / (double) valid_cases * 100, "##")));
      table.append(row);
    }
    Row linerow = new Row();
    Cell linecell = new Cell("P_LINE", "");
    linecell.setColumnsSpanned(2);
    linerow.append(linecell);
    table.appendRow(linerow);

    Row sumr = new Row();
    sumr.append(new Cell("TableMD.A1", Translator.translate("Total")));
    // The total is taken from the "__colsum" entry rather than summed here, and it is divided by
    // the same valid-case count as the rows.
    int v = s.get("__colsum");
    if (v < 0)
      v = 0;
    sumr.append(new Cell("TableMD.A2", StringUtil.format(valid_cases == 0 ? 0d : (double) v / (double) valid_cases * 100, "##")));
    table.appendRow(sumr);

    Row sumr2 = new Row();
    sumr2.append(new Cell("TableMD.A1", Translator.translate("Count") + " (n)"));
    sumr2.append(new Cell("TableMD.A2", "(" + Integer.toString(valid_cases) + ")"));
    table.appendRow(sumr2);

    document.append(table);

    document.append(new Paragraph("P_LINE"));
    // The question paragraph is appended without a null check on the item text, and both this text
    // and the variable labels pass through removeBBCode.
    Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + StringUtil.removeBBCode(formitem.getText()));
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
   * The names appended here must match those used in before: "TableMD" for the table, ".A" and
   * ".B" for the columns, and ".A1" and ".A2" for label and value cells. The column widths of 15
   * and 2 add up to the table width of 17.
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

    Style table = new Style(3, "TableMD");
    table.setWidth(17f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);

    Style tablecol1 = new Style(4, "TableMD.A");
    tablecol1.setWidth(15f);
    doc.append(tablecol1);
    Style tablecol2 = new Style(4, "TableMD.B");
    tablecol2.setWidth(2f);
    doc.append(tablecol2);

    Style tablecell1 = new Style(6, "TableMD.A1");
    tablecell1.setTextAlign(20);
    doc.append(tablecell1);
    Style tablecell2 = new Style(6, "TableMD.A2");
    tablecell2.setTextAlign(22);
    doc.append(tablecell2);
  }
}
