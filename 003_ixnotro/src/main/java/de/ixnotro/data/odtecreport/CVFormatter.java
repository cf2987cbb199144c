/*
 * Writes one numbered frequency table into a report document for a form item that carries a list
 * of codebook values. All output happens in before: it adds the styles, reads the table counter
 * from the document and advances it, then fills a five-column table with one block per variable.
 * Each block holds a label row, one row per listed value with its count, share of all cases and
 * share of non-missing cases, and a total row. The question paragraph follows the table, and
 * behind and between write nothing.
 */
package de.ixnotro.data.odtecreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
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

public class CVFormatter implements Formatter {

  public void before(FormItem formitem, Object appendable) {
    // The cast throws ClassCastException unless a ReportDocument is passed; that document also
    // supplies the table counter and the data the counts come from.
    ReportDocument document = (ReportDocument) appendable;
    
    // Styles are appended on every call and before any element that names them.
    generateStyles(document);
    
    // The item must be a CV, and its single value list is reused for every variable in the loop
    // below.
    CV cv = (CV) formitem;
    
    // The counter is read before it is incremented, so this heading shows the current number and
    // the next table gets the following one.
    String num = document.getProperty(ReportDocument.TABLENUM);
    document.incrementProperty(ReportDocument.TABLENUM);
    
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject());
    document.append(heading);
    
    // Two columns of width 5.5 and three of width 2.0 give 2*5.5 + 3*2.0 = 17, which matches the
    // table width set in generateStyles.
    Table table = new Table("TableCV", "TableCV");
    table.appendColumn(new Column("TableCV.A"));
    table.appendColumn(new Column("TableCV.A"));
    table.appendColumn(new Column("TableCV.B"));
    table.appendColumn(new Column("TableCV.B"));
    table.appendColumn(new Column("TableCV.B"));
    
    // One empty P_LINE cell spanning all five columns draws a rule through that style's top
    // border, and the same Row instance is reused at every separator.
    Row linerow = new Row();
    Cell linecell = new Cell("P_LINE", "");
    linecell.setColumnsSpanned(5);
    linerow.append(linecell);
    table.appendRow(linerow);
    
    Row headrow = new Row();
    headrow.append(new Cell("TableCV.A1", "Label"));
    headrow.append(new Cell("TableCV.A1", "Variable/Value"));
    headrow.append(new Cell("TableCV.A2", "N"));
    headrow.append(new Cell("TableCV.A2", "%"));
    headrow.append(new Cell("TableCV.A2", "% adj."));
    table.appendRow(headrow);
    
    table.appendRow(linerow);
    
    // one block of rows (label, values, total) per variable
    for (int variableIndex = 0; variableIndex < formitem.getVariableCount(); variableIndex++) {
      Variable variable = formitem.getVariable(variableIndex);
      String variablename = variable.getName();
      
      IntegerDistribution distribution = new IntegerDistribution();
      // Fills distribution with per-value counts for this variable; the returned total is the base
      // of the plain percentage.
      int cases = StatisticTools.univariateDistribution(document.getData(), variablename, distribution);
      int valid_cases = 0;
      
      // count the cases with non-missing values
      for (int i=0; i<cv.getValueCount(); i++) {
        Value value = cv.getValue(i);

        if (!value.isMissing()) {
          int n = distribution.get(value.getValue());
          
          if (n>0) {
            valid_cases += n;
          }
        }
      }

      Row labelrow = new Row();
      labelrow.append(new Cell("TableCV.A3", variable.getLabel()));
      labelrow.append(new Cell("TableCV.A3", variablename));
      // The label and the name fill two cells, so the blank cell spans the other three to keep the
      // row at five columns.
      Cell emptycell = new Cell("TableCV.A3", " ");
      emptycell.setColumnsSpanned(3);
      labelrow.append(emptycell);
      table.appendRow(labelrow);
      
      table.appendRow(linerow);
      
      for (int i=0; i<cv.getValueCount(); i++) {
        Value value = cv.getValue(i);
        
        Row row = new Row();
        
        int n = distribution.get(value.getValue());

        // A negative count is shown as 0.
        if (n<0) {
          n = 0;
        }

        if (value.isMissing()) {
          // Missing values keep their share of all cases but get "-" in the adjusted column,
          // because they are outside its base.
          row.append(new Cell("TableCV.A1", value.getLabel() + " (Missing)"));
          row.append(new Cell("TableCV.A1", value.getValue()));
          row.append(new Cell("TableCV.A2", Integer.toString(n)));
          if (cases>0)
            row.append(new Cell("TableCV.A2", StringUtil.format(100.0d*n/cases, "##")));
          else
            row.append(new Cell("TableCV.A2", "-"));
          row.append(new Cell("TableCV.A2", "-"));
        }
        else {
          row.append(new Cell("TableCV.A1", value.getLabel()));
          row.append(new Cell("TableCV.A1", value.getValue()));
          row.append(new Cell("TableCV.A2", Integer.toString(n)));
          // With n = 3 and cases = 8, the share is 100.0*3/8 = 37.5 before "##" formatting; when
          // cases is zero, "-" is written instead of a division.
          if (cases>0)
            row.append(new Cell("TableCV.A2", StringUtil.format(100.0d*n/cases, "##")));
          else
            row.append(new Cell("TableCV.A2", "-"));
          // The adjusted share divides by valid_cases instead: with valid_cases = 6, the same n =
          // 3 gives 50.
          if (valid_cases>0)
            row.append(new Cell("TableCV.A2", StringUtil.format(100.0d*n/valid_cases, "##")));
          else
            row.append(new Cell("TableCV.A2", "-"));
        }
        table.appendRow(row);
      }
      table.appendRow(linerow);
      
      Row sumr = new Row();
      sumr.append(new Cell("TableCV.A1", Translator.translate("Total")));
      sumr.append(new Cell("TableCV.A1", ""));
      sumr.append(new Cell("TableCV.A2", Integer.toString(cases)));
      // The totals are the literal "100", not summed from the rows above, or "-" when the base is
      // zero.
      if (cases>0)
        sumr.append(new Cell("TableCV.A2", "100"));
      else
        sumr.append(new Cell("TableCV.A2", "-"));
      
      if (valid_cases>0)
        sumr.append(new Cell("TableCV.A2", "100"));
      else
        sumr.append(new Cell("TableCV.A2", "-"));
      table.appendRow(sumr);
      
      table.appendRow(linerow);
      
    }
    

    // The table is appended only after every variable block is built, and the question text goes
    // under it.
    document.append(table);

    Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
    document.append(question);

  }


  /**
   * Writes nothing after the item.
   */
  public void behind(FormItem f, Object appednable) {
  }

  
  /**
   * Writes nothing between items.
   */
  public void between(FormItem f, int num, Object appendable) {
  }

  
  /**
   * Each style name here must match a name used in before.
   */
  private void generateStyles(TextDocument doc) {
    Style pquest = new Style(Style.PARAGRAPHSTYLE, "P_QUEST");
    pquest.setFontSize(8);
    pquest.setFontStyle(true);
    doc.append(pquest);
    
    Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
    line.setFontSize(2);
    line.setBorder(0.02f, Style.BORDERTOP);
    doc.append(line);
    
    Style table = new Style(Style.TABLESTYLE, "TableCV");
    table.setWidth(17f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);

    Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableCV.A");
    tablecol1.setWidth(5.5f);
    doc.append(tablecol1);

    Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableCV.B");
    tablecol2.setWidth(2.0f);
    doc.append(tablecol2);

    Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableCV.A1");
    tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell1);

    Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableCV.A2");
    tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
    doc.append(tablecell2);

    Style tablecell3 = new Style(Style.TABLECELLSTYLE, "TableCV.A3");
    tablecell3.setFontSize(12);
    tablecell3.setMarginTop(0.5f);
    tablecell3.setFontStyle(true);
    tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell3);
    
  }

  
}
