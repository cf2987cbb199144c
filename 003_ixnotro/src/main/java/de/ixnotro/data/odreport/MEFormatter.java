package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.statistic.DoubleDistribution;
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

import java.util.Vector;

/**
 * Class for OpenDocument formatting of ME items
 * 
 * For each variable:
 *   table columns: descriptive statistics value
 *   rows: each variable and general information
 *   row: question text
 */
public class MEFormatter implements Formatter {

  private DataHolder data;
  private ME me;
  
  /** Create format elements */
  public void before(FormItem formitem, Object appendable) {
    // The caller must pass a ReportDocument, because the data source is taken from it.
    ReportDocument document = (ReportDocument)appendable;
    this.me = (ME)formitem;
    
    // get data of the document
    this.data = document.getData();

    // generate styles if required
    this.generateStyles(document);
    
    // get table number
    String num = document.getProperty(ReportDocument.TABLENUM);
    // The number is read before it is incremented, so this table shows the current value.
    document.incrementProperty(ReportDocument.TABLENUM);
    
    // add heading with table number, question subject and type of number
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject()+" ("+Translator.translate("arithmetic mean")+")");
    document.append(heading);
    
    // add line above table
    Paragraph line = new Paragraph("P_LINE");
    document.append(line);
    
    // create table and columns
    DoubleDistribution s = new DoubleDistribution();
    Table table = new Table("TableME", "TableME");
    Column colA = new Column("TableME.A");
    Column colB = new Column("TableME.B");
    table.appendColumn(colA);
    table.appendColumn(colB);
    
    for (int vari=0; vari<this.me.getVariableCount(); vari++) {
      // get descriptive statistics for each question variable
      Variable variable = this.me.getVariable(vari);
      String variablename = variable.getName();
      // A fresh distribution for each variable keeps sum, count, min and max from carrying over
      // between variables.
      s = new DoubleDistribution();
      // valid_cases is shown only in the Count row, while the mean divides by the "count" entry of
      // s.
      int valid_cases = StatisticTools.ME_Distribution(this.data, this.me, variablename, s);
      
      // add row with variable name if there are two or more variables
      if (this.me.getVariableCount() > 1) {
        Row varrow = new Row();
        Cell varcell = new Cell("TableME.A3", variable.getLabel());
        varcell.setColumnsSpanned(2);
        varrow.append(varcell);
        table.appendRow(varrow);
      }
    
      // add rows for each descriptive statistics number
      Row row;
      // arithmetic mean row
      row = new Row();
      row.append(new Cell("TableME.A1", Translator.translate("arithmetic mean")));
      String cell = "0";
      double sum = s.get("sum");
      double count = s.get("count");
      // The count guard makes a variable with no counted values show "0" instead of dividing by
      // zero. Example: a sum of 42 over a count of 12 gives 3.5.
      if(count > 0.0D) cell = StringUtil.format(sum/count,"#0.0");
      row.append(new Cell("TableME.A2", cell));
      table.appendRow(row);
      // median row
      row = new Row();
      row.append(new Cell("TableME.A1", Translator.translate("median")));
      // The median is computed from the raw rows rather than from s, so it scans the whole data
      // set once for each variable.
      double med = this.median(variablename);
      cell = StringUtil.format(med,"#0.0");
      row.append(new Cell("TableME.A2", cell));
      table.appendRow(row);
      // minimum row
      row = new Row();
      row.append(new Cell("TableME.A1", Translator.translate("minimum")));
      double min = s.get("min");
      cell = StringUtil.format(min,"#0.0");
      row.append(new Cell("TableME.A2", cell));
      table.appendRow(row);
      // maximum row
      row = new Row();
      row.append(new Cell("TableME.A1", Translator.translate("maximum")));
      double max = s.get("max");
      cell = StringUtil.format(max,"#0.0");
      row.append(new Cell("TableME.A2", cell));
      table.appendRow(row);      
      // line
      Row linerow = new Row();
      Cell cell2 = new Cell("P_LINE", "");
      cell2.setColumnsSpanned(2);
      linerow.append(cell2);
      table.appendRow(linerow);
      // total row
      row = new Row();
      row.append(new Cell("TableME.A1", Translator.translate("Count")+" (n)"));
      row.append(new Cell("TableME.A2", "("+Integer.toString(valid_cases)+")"));
      table.appendRow(row);      
      // line
      table.appendRow(linerow);      
    }
    
    // append table
    document.append(table);
    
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

  /** calculate median for the variable in a column */
  private double median(String variable) {
    // Collects the usable values of the variable from every row of the data holder.
    Vector<Double> d = new Vector<Double>();
    // Rows whose value is missing or is not a float are skipped, so only parseable numbers enter
    // the median.
    for (int i=0; i<this.data.getRowCount(); i++) {
      String val = this.data.getValue(variable, i);
      if (Data.isMissing(val)) continue;
      if (!Data.isFloat(val)) continue;
      d.add(Double.valueOf(Data.parseFloat(val)));
    }
    return StatisticTools.median(d);
  }

  /** generate needed styles */
  private void generateStyles(TextDocument doc) {
    // paragraph 2-level: general text
    Style ptext = new Style(Style.PARAGRAPHSTYLE,"P_TETEXT");
    ptext.setMarginBottom(0.2f);
    ptext.setFontSize(10);
    doc.append(ptext);
    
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
    Style table = new Style(Style.TABLESTYLE,"TableME");
    table.setWidth(17.0f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);
    
    // column 4-level: first column on table
    Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableME.A");
    // Column widths of 15 and 2 add up to the table width of 17.
    tablecol1.setWidth(15.0f);
    doc.append(tablecol1);
    
    // column 4-level: second column on table
    Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableME.B");
    tablecol2.setWidth(2.0f);
    doc.append(tablecol2);
    
    // cell 6-level: first cell on each row
    Style tablecell1 = new Style(Style.TABLECELLSTYLE,"TableME.A1");
    tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell1);
    
    // cell 6-level: second cell on each row
    Style tablecell2 = new Style(Style.TABLECELLSTYLE,"TableME.A2");
    tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
    doc.append(tablecell2);
    
    // cell 6-level: first cell on the subheading row
    Style tablecell3 = new Style(Style.TABLECELLSTYLE,"TableME.A3");
    tablecell3.setFontSize(12);
    tablecell3.setFontStyle(true);
    tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell3);

  }

}
