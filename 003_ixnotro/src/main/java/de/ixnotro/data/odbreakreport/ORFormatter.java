/*
 * Renders one OR item into a break report as two tables, each split by the break item's
 * non-missing values plus a total column. The first table shows each variable's arithmetic mean;
 * the second shows the percentage of answers in categories 1 and 2. before casts the appendable,
 * keeps the item and data, registers styles, then calls beforeMean and beforeCategories1_2 in that
 * order, and each of these takes and advances the shared table number. Each table fills its own
 * IntegerDistribution from StatisticTools. Values are read by variable name, break value code
 * ("__rowsum" for totals, "__colsum" for column counts) and statistic key. behind and between do
 * nothing.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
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

public class ORFormatter implements Formatter
{
   /**
    * Item being formatted, set in before and read by both table builders.
    */
   private OR or;
   /**
    * Report data handed to StatisticTools when each distribution is built.
    */
   private DataHolder data;
   
   /**
    * The casts throw ClassCastException unless formitem is an OR and appendable is a
    * BreakReportDocument. Styles are registered before either table, so both tables can refer to
    * them.
    */
   public void before(FormItem formitem, Object appendable)
   {
      BreakReportDocument document = (BreakReportDocument)appendable;
      or = (OR)formitem;
      this.data = document.getData();
      generateStyles(document);
      // Tabelle mit arithmetischem Mittel
      beforeMean(document);
      // Tabelle mit 1+2
      beforeCategories1_2(document);
   }

   /**
    * Builds the mean table: heading, header row, one row per variable with a mean per break column
    * and a total, then a count row and the question line.
    */
   private void beforeMean(BreakReportDocument document)
   {
    // Ueberschrift Mittelwert
    String num = document.getProperty(BreakReportDocument.TABLENUM);
    // Advances the shared table number after reading it, so the percentage table that follows gets
    // the next number.
    document.incrementProperty(BreakReportDocument.TABLENUM);
    Heading heading = new Heading(2,Translator.translate("Table")+" "+num+": "+or.getSubject()+" ("+Translator.translate("arithmetic mean")+")");
    document.append(heading);
    document.append(new Paragraph("P_LINE"));
    
    // Daten zusammenstellen
    IntegerDistribution s = new IntegerDistribution();
    // Fills s with integer "sum" and "count" per variable and break value code, plus "__rowsum"
    // totals and "__colsum" column counts. The returned valid case count goes into the footer
    // total.
    int valid_cases = StatisticTools.OR_Mean_Distribution(data,or,s,document.getBreakItem());
    
    Table table = new Table("TableOR","TableOR");
    table.appendColumn(new Column("TableOR.A"));
    // Adds one column per non-missing break value between the label column and the total column,
    // matching the header cells added below.
    for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++)
    {
       Value breakvalue = document.getBreakItem().getValue(headi);
       if (!breakvalue.isMissing())
       {
        table.appendColumn(new Column("TableOR.B"));
       }
    }
    
    table.appendColumn(new Column("TableOR.B"));
    // Kopfzeile
    Row headrow = new Row();
    headrow.append(new Cell("TableOR.A1",""));
    // Ends at 1 plus the number of non-missing break values plus 1. With three non-missing values
    // that is 5, the span of the separator cell.
    int colcounter = 1;
    for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++)
    {
       Value breakvalue = document.getBreakItem().getValue(headi);
       if (!breakvalue.isMissing())
       {
          headrow.append(new Cell("TableOR.A2",breakvalue.getLabel()));
          colcounter++;
       }
    }
    colcounter++;
    headrow.append(new Cell("TableOR.A2",Translator.translate("Total")));                 
    table.appendRow(headrow);
    // Trenner
    Row linerow = new Row();
    Cell linecell = new Cell("P_LINE","");
    linecell.setColumnsSpanned(colcounter);
    linerow.append(linecell);            
    table.appendRow(linerow);
    
    // Each variable gets exactly one row holding its mean for every break column and the total.
    for (int vari = 0; vari < or.getVariableCount(); vari++)
    {
       Variable variable   = or.getVariable(vari);
       String variablename = variable.getName();
       // Ergebniszeilen
       Row row = new Row();
       row.append(new Cell("TableOR.A1",variable.getLabel()));
       
       for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
        {
           Value breakvalue = document.getBreakItem().getValue(ii);
           
           // Nur anzeigen, wenn kein missing!
           if (!breakvalue.isMissing())
           { 
            String cell = "-";
            int sum      = s.get(variablename,breakvalue.getValue(),"sum");
            int count    = s.get(variablename,breakvalue.getValue(),"count");
            if (count > 0) 
            {
               // Casting before dividing keeps the fraction, so a sum of 7 over a count of 2 gives
               // 3.5 rather than 3.
               double rowmean = (double)sum/(double)count;
               cell = StringUtil.format(rowmean,"#0.0");
            }
            row.append(new Cell("TableOR.A2",cell));
           }
        }
       // An empty total shows "-", as empty break columns do.
       String cell = "-";
       int sum    = s.get(variablename,"__rowsum","sum");
       int count  = s.get(variablename,"__rowsum","count");
       if (count > 0) 
       {
          double rowmean = (double)sum/(double)count;
          cell = StringUtil.format(rowmean,"#0.0");
       }        
       row.append(new Cell("TableOR.A2",cell));
       table.appendRow(row); 
    }
    // Trenner
     table.appendRow(linerow);
    
    // Spaltensummen
    Row footcount = new Row();
    footcount.append(new Cell("TableOR.A1",Translator.translate("Count")+" (n)"));
    for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
    {
       Value breakvalue = document.getBreakItem().getValue(ii);
        
       // Nur anzeigen, wenn kein missing!
       if (!breakvalue.isMissing())
       {
        String cell = "(0)";
        // Column counts come from the "__colsum" entry, not from any single variable, so the table
        // has one count row covering all variables.
        int colsum = s.get("__colsum",breakvalue.getValue(),"count");
        if (colsum > 0) cell = "("+colsum+")";
        footcount.append(new Cell("TableOR.A2",cell));
       }
    }
    // The total count cell shows the value returned by OR_Mean_Distribution.
    footcount.append(new Cell("TableOR.A2","("+Integer.toString(valid_cases)+")"));
    table.appendRow(footcount);

    
    document.append(table);
    // Closes the table with a ruled line before the question text.
    document.append(new Paragraph("P_LINE"));
    
    // Fragestellung
    Paragraph question = new Paragraph("P_QUEST",Translator.translate("Question")+" "+or.getNumber()+": "+or.getText());
    document.append(question);
    // Hinweise
    document.append(new Paragraph("Standard"));
    
   }
   
   /**
    * Tabelle mit kumulativem Anteil fuer Kategorien 1 und 2
    */
   private void beforeCategories1_2(BreakReportDocument document)
   {
    // Ueberschrift Kategorien 1 und 2
    String num = document.getProperty(BreakReportDocument.TABLENUM);
    // Takes the number after the one used by the mean table and advances the counter again.
    document.incrementProperty(BreakReportDocument.TABLENUM);
    Heading heading = new Heading(2,Translator.translate("Table")+" "+num+": "+or.getSubject()+" ("+Translator.translate("percent")+", "+Translator.translate("categories 1 and 2")+")");
    document.append(heading);
    document.append(new Paragraph("P_LINE"));
    
    // Daten zusammenstellen
    IntegerDistribution s = new IntegerDistribution();
    // Fills s with "1and2" and "count" per variable and break value code, plus the same "__rowsum"
    // and "__colsum" entries.
    int valid_cases = StatisticTools.OR_Percent_Distribution(data,or,s,document.getBreakItem());
    
    Table table = new Table("TableOR","TableOR");
    table.appendColumn(new Column("TableOR.A"));
    for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++)
    {
       Value breakvalue = document.getBreakItem().getValue(headi);
       if (!breakvalue.isMissing())
       {
        table.appendColumn(new Column("TableOR.B"));
       }
    }
    
    table.appendColumn(new Column("TableOR.B"));
    // Kopfzeile
    Row headrow = new Row();
    headrow.append(new Cell("TableOR.A1",""));
    int colcounter = 1;
    for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++)
    {
       Value breakvalue = document.getBreakItem().getValue(headi);
       if (!breakvalue.isMissing())
       {
          headrow.append(new Cell("TableOR.A2",breakvalue.getLabel()));
          colcounter++;
       }
    }
    colcounter++;
    headrow.append(new Cell("TableOR.A2",Translator.translate("Total")));                 
    table.appendRow(headrow);
    // Trenner
    Row linerow = new Row();
    Cell linecell = new Cell("P_LINE","");
    linecell.setColumnsSpanned(colcounter);
    linerow.append(linecell);            
    table.appendRow(linerow);
    
    for (int vari = 0; vari < or.getVariableCount(); vari++)
    {
       Variable variable   = or.getVariable(vari);
       String variablename = variable.getName();
       // Ergebniszeilen
       Row row = new Row();
       row.append(new Cell("TableOR.A1",variable.getLabel()));
       
       for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
        {
           Value breakvalue = document.getBreakItem().getValue(ii);
           
           // Nur anzeigen, wenn kein missing!
           if (!breakvalue.isMissing())
           { 
            String cell = "-";
            int perc12 = s.get(variablename,breakvalue.getValue(),"1and2");
            int count    = s.get(variablename,breakvalue.getValue(),"count");
            // Both the count and the category count must be positive, so a zero share also shows
            // "-" rather than "0". For example, 3 of 8 answers gives 37.5 before formatting with
            // the pattern "##".
            if (count > 0 && perc12 > 0) 
            {
               double percent = (double)perc12/(double)count*100;
               cell = StringUtil.format(percent,"##");
            }
            row.append(new Cell("TableOR.A2",cell));
           }
        }
       String cell = "-";
       // The total percentage uses the same rule and formatting as the break columns.
       int perc12   = s.get(variablename,"__rowsum","1and2");
       int count  = s.get(variablename,"__rowsum","count");
       if (count > 0 && perc12 > 0) 
       {
          double percent = (double)perc12/(double)count*100;
          cell = StringUtil.format(percent,"##");
       }        
       row.append(new Cell("TableOR.A2",cell));
       table.appendRow(row); 
    }
    // Trenner
     table.appendRow(linerow);
    
    // Spaltensummen
    Row footcount = new Row();
    footcount.append(new Cell("TableOR.A1",Translator.translate("Count")+" (n)"));
    for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
    {
       Value breakvalue = document.getBreakItem().getValue(ii);
        
       // Nur anzeigen, wenn kein missing!
       if (!breakvalue.isMissing())
       {
        String cell = "(0)";
        // Same column count lookup as in the mean table, but read from this table's own
        // distribution.
        int colsum = s.get("__colsum",breakvalue.getValue(),"count");
        if (colsum > 0) cell = "("+colsum+")";
        footcount.append(new Cell("TableOR.A2",cell));
       }
    }
    footcount.append(new Cell("TableOR.A2","("+Integer.toString(valid_cases)+")"));
    table.appendRow(footcount);

    
    // The percentage table is appended to the document after the mean table's question line and
    // trailing paragraph.
    document.append(table);
    document.append(new Paragraph("P_LINE"));
    
    // Fragestellung
    Paragraph question = new Paragraph("P_QUEST",Translator.translate("Question")+" "+or.getNumber()+": "+or.getText());
    document.append(question);
    // Hinweise
    document.append(new Paragraph("Standard"));
   }
   
   
   /**
    * Nothing is written after the item.
    */
   public void behind(FormItem formitem, Object appednable)
   {
      
   }

   /**
    * Nothing is written between parts of the item.
    */
   public void between(FormItem formitem, int num, Object appendable)
   {
      
   }

   /**
    * Registers the paragraph, table, column and cell styles that both tables refer to by name.
    * Both tables share the same "TableOR" style set, which is registered once per call to before.
    */
   private void generateStyles(TextDocument doc)
   {
      // Fragestellung
      Style pquest = new Style(Style.PARAGRAPHSTYLE,"P_QUEST");
      pquest.setFontSize(8);
      pquest.setFontStyle(true);
      doc.append(pquest);
      
      // Linie
      Style line = new Style(Style.PARAGRAPHSTYLE,"P_LINE");
      line.setFontSize(2);
      line.setBorder(0.02f,Style.BORDERTOP);
      doc.append(line);
      
      
      // Tabelle gesamt
      Style table = new Style(Style.TABLESTYLE,"TableOR");
      table.setWidth(17.0f);
      table.setMarginTop(0.1f);
      table.setMarginBottom(0.1f);
      doc.append(table);
      
      // Tabelle Spalten
      Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableOR.A");
      tablecol1.setWidth(15.0f);
      doc.append(tablecol1);
      
      Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableOR.B");
      tablecol2.setWidth(2.0f);
      doc.append(tablecol2);
      
      // Tabelle Schriftart Standard links
      Style tablecell1 = new Style(Style.TABLECELLSTYLE,"TableOR.A1");
      tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
      doc.append(tablecell1);
      
      // Tabelle Schriftart Standard rechts
      Style tablecel2 = new Style(Style.TABLECELLSTYLE,"TableOR.A2");
      tablecel2.setTextAlign(Style.TEXTALIGNRIGHT);
      doc.append(tablecel2);
      
   }
   
   
}
