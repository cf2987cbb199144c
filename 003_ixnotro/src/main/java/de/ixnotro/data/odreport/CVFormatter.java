package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Value;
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
 * Class for OpenDocument formatting of CV items
 * 
 * For each variable:
 *   table columns: answer proportion and value 
 *   row: question text
 */
public class CVFormatter implements Formatter {

  private DataHolder data;
  private CV cv;
  
  /** Create format elements */
  public void before(FormItem formitem, Object appendable) {
    // The caller must pass a ReportDocument, because the data source is taken from it; any other
    // appendable fails this cast.
    ReportDocument document = (ReportDocument)appendable;
    this.cv = (CV)formitem;
    int valid_cases;
    
    // get data of the document
    this.data = document.getData();

    // generate styles if required
    this.generateStyles(document);
    
    // get table number
    String num = document.getProperty(ReportDocument.TABLENUM);
    // The number is read before it is incremented, so this table shows the current value and the
    // next formatter gets the following one.
    document.incrementProperty(ReportDocument.TABLENUM);
    
    // add heading with table number, question subject and percent
    Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject()+" ("+Translator.translate("percent")+")");
    document.append(heading);
    
    // add line above table
    Paragraph line = new Paragraph("P_LINE");
    document.append(line);
    
    // create table and columns
    Table table = new Table("TableCV", "TableCV");
    Column colA = new Column("TableCV.A");
    Column colB = new Column("TableCV.B");
    table.appendColumn(colA);
    table.appendColumn(colB);
    
    // All variables of the item share one table, and each variable adds its own block of rows.
    for (int vari=0; vari<formitem.getVariableCount(); vari++) {
      int i;
      Variable variable = formitem.getVariable(vari);
      String variablename = variable.getName();
      // get distribution for the variable
      IntegerDistribution s = new IntegerDistribution();
      // valid_cases is the denominator for every percentage of this variable, and the Count row
      // shows it.
      valid_cases = StatisticTools.CV_Distribution(this.data, this.cv, variablename, s);
      
      // add row with variable name if there are two or more variables
      if (this.cv.getVariableCount() > 1) {
        Row row = new Row();
        Cell cell = new Cell("TableCV.A3", variable.getLabel());
        cell.setColumnsSpanned(2);
        row.append(cell);
        table.appendRow(row);
      }
      
      // add each code of the codebook as a row on the table, value and percent
      for (int cc=0; cc<this.cv.getValueCount(); cc++) {
        Value value = this.cv.getValue(cc);
        // Missing codes get no row, so the shares cover only non-missing codes.
        if (value.isMissing()) continue;
        Row row = new Row();
        row.append(new Cell("TableCV.A1", value.getLabel()));
        i = s.get(value.getValue());
        // A negative result marks a code with no entry in s, and that code is shown as 0.
        if (i < 0) i = 0;
        // Example: a code with 12 of 48 valid cases gives 12 / 48 * 100 = 25.
        row.append(new Cell("TableCV.A2", StringUtil.format(valid_cases > 0 ? ((double)i)/((double)valid_cases)*100.0D : 0.0D,"##")));
        
        table.appendRow(row);
      }
      
      // add line under row and rows with other important values
      Row row;
      // line
      Row linerow = new Row();
      // This same row object is appended again after the Count row, so it also draws the closing
      // line of the block.
      Cell cell = new Cell("P_LINE", "");
      cell.setColumnsSpanned(2);
      linerow.append(cell);
      table.appendRow(linerow);
      // sum row
      row = new Row();
      row.append(new Cell("TableCV.A1", Translator.translate("Total")));
      // The total is fixed at 100 rather than summed, so the rounded row values need not add up to
      // it.
      row.append(new Cell("TableCV.A2", StringUtil.format(100,"##")));
      table.appendRow(row);
      // frequency row
      row = new Row();
      row.append(new Cell("TableCV.A1", Translator.translate("Count")+" (n)"));
      row.append(new Cell("TableCV.A2", "("+Integer.toString(valid_cases)+")"));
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

  /** generate needed styles */
  private void generateStyles(TextDocument doc) {
    // paragraph 2-level: question
    Style pquest = new Style(Style.PARAGRAPHSTYLE,"P_QUEST");
    pquest.setFontSize(8);
    pquest.setFontStyle(true);
    // The style names here must match the names used in before(); this runs once for each item.
    doc.append(pquest);
    
    // paragraph 2-level: horizontal line
    Style line = new Style(Style.PARAGRAPHSTYLE,"P_LINE");
    line.setFontSize(2);
    line.setBorder(0.02f, Style.BORDERTOP);
    doc.append(line);
    
    // table 3-level: table itself
    Style table = new Style(Style.TABLESTYLE,"TableCV");
    table.setWidth(17.0f);
    table.setMarginTop(0.1f);
    table.setMarginBottom(0.1f);
    doc.append(table);
    
    // column 4-level: first column on table
    Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableCV.A");
    // Column widths of 15 and 2 add up to the table width of 17.
    tablecol1.setWidth(15.0f);
    doc.append(tablecol1);
    
    // column 4-level: second column on table
    Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableCV.B");
    tablecol2.setWidth(2.0f);
    doc.append(tablecol2);
    
    // cell 6-level: first cell on each row
    Style tablecell1 = new Style(Style.TABLECELLSTYLE,"TableCV.A1");
    tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell1);
    
    // cell 6-level: second cell on each row
    Style tablecell2 = new Style(Style.TABLECELLSTYLE,"TableCV.A2");
    tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
    doc.append(tablecell2);
    
    // cell 6-level: first cell on the subheading row
    Style tablecell3 = new Style(Style.TABLECELLSTYLE,"TableCV.A3");
    tablecell3.setFontSize(12);
    tablecell3.setFontStyle(true);
    tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
    doc.append(tablecell3);

  }
}
