package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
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
 * Class for OpenDocument formatting of ordinal-reply question
 * 
 * Two tables:
 *   mean values:
 *     table columns: variable label and mean
 *     row: question text
 *   percent values:
 *     table columns: variable label and share of categories 1 and 2
 *     row: question text
 */
public class ORFormatter implements Formatter {

  private DataHolder data;
  private OR or;

  
  /** Create format elements */
  public void before(FormItem formitem, Object appendable) {
    // The caller must pass a ReportDocument, because the data source is taken from it.
    ReportDocument document = (ReportDocument)appendable;
    this.or = (OR)formitem;
    
    // get data of the document
    this.data = document.getData();

    // generate styles if required
    this.generateStyles(document);

    // The mean table is built before the percent table, and each takes its own table number, so
    // one item uses two consecutive numbers.
    this.before_mean(document);
    this.before_1and2(document);
  }

  /** formatting for mean value */
  private void before_mean(ReportDocument document) {
    // get table number
    String num = document.getProperty(ReportDocument.TABLENUM);
    document.incrementProperty(ReportDocument.TABLENUM);
    
    // add heading with table number, question subject and type of number
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + or.getSubject()+" ("+Translator.translate("arithmetic mean")+")");
    document.append(heading);
    
    // add line above table
    Paragraph line = new Paragraph("P_LINE");
    document.append(line);
    
    // get descriptive statistics for the question
    IntegerDistribution s = new IntegerDistribution();
    // s is keyed by variable name and statistic name, and this method reads the "sum" and "count"
    // entries.
    int valid_cases = StatisticTools.OR_Mean_Distribution(this.data, this.or, s);
    
    // create table and columns
    Table table = new Table("TableOR", "TableOR");
    Column colA = new Column("TableOR.A");
    Column colB = new Column("TableOR.B");
    table.appendColumn(colA);
    table.appendColumn(colB);
    
    for (int i=0; i<this.or.getVariableCount(); i++) {
      // add rows with variable name and mean
      Variable variable = this.or.getVariable(i);
      String variablename = variable.getName();
      Row row = new Row();
      row.append(new Cell("TableOR.A1", variable.getLabel()));
      // A variable with no counted values shows "-" instead of a number.
      String cell = "-";
      int v = s.get(variablename,"sum");
      // A negative sum marks a missing entry and is treated as 0.
      if (v < 0) v = 0;
      int count = s.get(variablename,"count");
      // Example: a sum of 27 over a count of 10 gives 2.7.
      if(count > 0) cell = StringUtil.format(((double)v)/((double)count),"#0.0");
      
      row.append(new Cell("TableOR.A2", cell));
            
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
    // frequency row
    row = new Row();
    row.append(new Cell("TableOR.A1", Translator.translate("Count")+" (n)"));
    // This n is the question-wide valid_cases, while each row divides by its own count, so the two
    // may differ.
    row.append(new Cell("TableOR.A2", "("+Integer.toString(valid_cases)+")"));
    table.append(row);    
    
    // append table
    document.append(table);
    
    // add line below table
    line = new Paragraph("P_LINE");
    // This table gets a line both above and below it, before the question text.
    document.append(line);

    // add question text
    Paragraph quest = new Paragraph("P_QUEST", Translator.translate("Question")+" "+or.getNumber()+": "+or.getText());
    document.append(quest);
  }

  /** formatting for share of categories 1 and 2 */
  private void before_1and2(ReportDocument document) {
    // get table number
    String num = document.getProperty(ReportDocument.TABLENUM);
    document.incrementProperty(ReportDocument.TABLENUM);
    
    // add heading with table number, question subject and type of number
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + or.getSubject()+" ("+Translator.translate("percent")+", "+Translator.translate("categories 1 and 2")+")");
    document.append(heading);
    
    // add line above table
    Paragraph line = new Paragraph("P_LINE");
    document.append(line);
    
    // get descriptive statistics for the question
    IntegerDistribution s = new IntegerDistribution();
    // This method uses a separate distribution and reads the "1and2" and "count" entries for each
    // variable.
    int valid_cases = StatisticTools.OR_Percent_Distribution(this.data, this.or, s);
    
    // create table and columns
    Table table = new Table("TableOR", "TableOR");
    Column colA = new Column("TableOR.A");
    Column colB = new Column("TableOR.B");
    table.appendColumn(colA);
    table.appendColumn(colB);
    
    for (int i=0; i<this.or.getVariableCount(); i++) {
      // add rows with variable name and share of categories 1 and 2
      Variable variable = this.or.getVariable(i);
      String variablename = variable.getName();
      Row row = new Row();
      row.append(new Cell("TableOR.A1", variable.getLabel()));
      String cell = "-";
      int v = s.get(variablename,"1and2");
      // A negative value marks a missing entry and is treated as 0.
      if (v < 0) v = 0;
      int count = s.get(variablename,"count");
      // Example: 7 of a count of 20 gives 7 / 20 * 100 = 35.
      if(count > 0) cell = StringUtil.format(((double)v)/((double)count)*100.0D,"##");
      row.append(new Cell("TableOR.A2", cell));
      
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
    // frequency row
    row = new Row();
    row.append(new Cell("TableOR.A1", Translator.translate("Count")+" (n)"));
    // This n is the question-wide valid_cases, while each row divides by its own count, so the two
    // may differ.
    row.append(new Cell("TableOR.A2", "("+Integer.toString(valid_cases)+")"));
    table.append(row);    
    
    // append table
    document.append(table);
    
    // add line below table
    line = new Paragraph("P_LINE");
    document.append(line);

    // add question text
    Paragraph quest = new Paragraph("P_QUEST", Translator.translate("Question")+" "+or.getNumber()+": "+or.getText());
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
    Style table = new Style(Style.TABLESTYLE,"TableOR");
    table.setWidth(17.0f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);
    
    // column 4-level: first column on table
    Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableOR.A");
    // Column widths of 15 and 2 add up to the table width of 17.
    tablecol1.setWidth(15.0f);
    doc.append(tablecol1);
    
    // column 4-level: second column on table
    Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableOR.B");
    tablecol2.setWidth(2.0f);
    doc.append(tablecol2);
    
    // cell 6-level: first cell on each row
    Style tablecell = new Style(Style.TABLECELLSTYLE,"TableOR.A1");
    tablecell.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell);
    
    // cell 6-level: second cell on each row
    Style tablecel2 = new Style(Style.TABLECELLSTYLE,"TableOR.A2");
    tablecel2.setTextAlign(Style.TEXTALIGNRIGHT);
    doc.append(tablecel2);
  }

}
