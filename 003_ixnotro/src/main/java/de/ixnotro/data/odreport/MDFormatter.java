package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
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

/**
 * Class for OpenDocument formatting of multiple-reply question
 * 
 * Table:
 *   table columns: answer proportion
 *   rows: each variable and general information
 *   row: question text
 */
public class MDFormatter implements Formatter {

  private DataHolder data;
  private MD md;
  
  /** Create format elements */
  public void before(FormItem formitem, Object appendable) {
    // The caller must pass a ReportDocument, because the data source is taken from it.
    ReportDocument document = (ReportDocument)appendable;
    this.md = (MD)formitem;
    
    // get data of the document
    this.data = document.getData();

    // generate styles if required
    this.generateStyles(document);
    
    // get percentages
    IntegerDistribution s = new IntegerDistribution();
    // One distribution covers the whole item: it has an entry for each variable name plus a
    // "__colsum" entry, and all of them are divided by the same valid_cases.
    int valid_cases = StatisticTools.MD_Distribution(this.data, this.md, s);
    
    // get table number
    String num = document.getProperty(ReportDocument.TABLENUM);
    // The number is read before it is incremented, so this table shows the current value.
    document.incrementProperty(ReportDocument.TABLENUM);
    
    // add heading with table number, question subject and percent
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject()+" ("+Translator.translate("percent")+", "+Translator.translate("multiple reply")+")");
    document.append(heading);
    
    // add line above table
    Paragraph line = new Paragraph("P_LINE");
    document.append(line);
    
    // create table and columns
    Table table = new Table("TableMD", "TableMD");
    Column colA = new Column("TableMD.A");
    Column colB = new Column("TableMD.B");
    table.appendColumn(colA);
    table.appendColumn(colB);
    
    for (int i=0; i<formitem.getVariableCount(); i++) {
      int v;
      Variable variable = formitem.getVariable(i);
      String variablename = variable.getName();
      Row row = new Row();
      row.append(new Cell("TableMD.A1", variable.getLabel()));
            
      v = s.get(variablename);
      // A negative result marks a variable with no entry in s, and that variable is shown as 0.
      if (v < 0) v = 0;
      // Example: 30 of 50 valid cases gives 30 / 50 * 100 = 60.
      row.append(new Cell("TableMD.A2", StringUtil.format(valid_cases > 0 ? ((double)v)/((double)valid_cases)*100.0D : 0.0D,"##")));
      table.append(row);
    }
    
    // add line under row and rows with other important values
    Row row;
    // line
    row = new Row();
    Cell cell = new Cell("P_LINE", "");
    cell.setColumnsSpanned(2);
    row.append(cell);
    table.appendRow(row);
    // sum row
    row = new Row();
    row.append(new Cell("TableMD.A1", Translator.translate("Total")));
    // Unlike the CV table, the total is computed from the "__colsum" entry rather than fixed at
    // 100.
    int v = s.get("__colsum");
    if (v < 0) v = 0;
    row.append(new Cell("TableMD.A2", StringUtil.format(valid_cases > 0 ? ((double)v)/((double)valid_cases)*100.0D : 0.0D,"##")));
    table.appendRow(row);
    // frequency row
    row = new Row();
    row.append(new Cell("TableMD.A1", Translator.translate("Count")+" (n)"));
    row.append(new Cell("TableMD.A2", "("+Integer.toString(valid_cases)+")"));
    table.appendRow(row);
    
    // append table
    document.append(table);
    
    // add line below table
    line = new Paragraph("P_LINE");
    // This table gets a line both above and below it, before the question text.
    document.append(line);
    
    // add question text
    Paragraph quest = new Paragraph("P_QUEST", Translator.translate("Question")+" "+formitem.getNumber()+": "+formitem.getText());
    document.append(quest);
  }

  /** close formatting */
  public void behind(FormItem f, Object appednable) {    
  }
  
  /** between formatting */
  public void between(FormItem f, int num, Object appendable) {
  }

  /** generate needed styles */
  private void generateStyles(TextDocument doc) {
    // paragraph 2-level: question
    Style pquest = new Style(Style.PARAGRAPHSTYLE,"P_QUEST");
    pquest.setFontSize(8);
    pquest.setFontStyle(true);
    doc.append(pquest);
    
    // paragraph 2-level: horizontal line
    Style line = new Style(Style.PARAGRAPHSTYLE,"P_LINE");
    line.setFontSize(2);
    line.setBorder(0.02f, Style.BORDERTOP);
    doc.append(line);
    
    // table 3-level: table itself
    Style table = new Style(Style.TABLESTYLE,"TableMD");
    table.setWidth(17.0f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);
    
    // column 4-level: first column on table
    Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableMD.A");
    // Column widths of 15 and 2 add up to the table width of 17.
    tablecol1.setWidth(15.0f);
    doc.append(tablecol1);
    
    // column 4-level: second column on table
    Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableMD.B");
    tablecol2.setWidth(2.0f);
    doc.append(tablecol2);
    
    // cell 6-level: first cell on each row
    Style tablecell1 = new Style(Style.TABLECELLSTYLE,"TableMD.A1");
    tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell1);
    
    // cell 6-level: second cell on each row
    Style tablecell2 = new Style(Style.TABLECELLSTYLE,"TableMD.A2");
    tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
    doc.append(tablecell2);
  }
  
}
