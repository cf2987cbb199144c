/*
 * Renders one ME item into a break report as a single table of per-variable statistics, split by
 * the break item's non-missing values plus a total column. before casts the appendable to
 * BreakReportDocument, keeps the item and its data in fields, registers styles, then takes and
 * advances the shared table number. For each variable it then fills a DoubleDistribution through
 * StatisticTools and writes a label row followed by mean, median, minimum, maximum and count rows.
 * Medians do not come from the distribution: the two private median helpers rescan the raw data
 * rows. They read the data field set in before, so before must run first; behind and between do
 * nothing.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.odreport.Translator;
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

public class MEFormatter implements Formatter
{
   /**
    * Raw data rows of the report document, assigned in before and read by both median helpers.
    */
   private DataHolder data;
   
   /**
    * Item currently being formatted; its variables, number, text and subject feed the table,
    * heading and question line.
    */
   private ME me;
   
   /**
    * The casts throw ClassCastException unless formitem is an ME and appendable is a
    * BreakReportDocument.
    */
   public void before(FormItem formitem, Object appendable)
   {
      BreakReportDocument document = (BreakReportDocument)appendable;
      me                = (ME)formitem;
      this.data         = document.getData();
      generateStyles(document);
      // Ueberschrift Mittelwert
      TextDocument node = document;
      
      // The heading uses the current table number and then advances the shared counter, so the
      // next table in the document gets a new number.
      String num = document.getProperty(BreakReportDocument.TABLENUM);
      document.incrementProperty(BreakReportDocument.TABLENUM);
      Heading heading = new Heading(2,Translator.translate("Table")+" "+num+": "+formitem.getSubject()+" ("+Translator.translate("mean")+")");
      node.append(heading);
      node.append(new Paragraph("P_LINE"));
      
      // Overwritten for each variable, so the total cell of each count row shows the figure for
      // that variable alone.
      int valid_cases = 0;
      
      // One table serves all variables of the item, and each variable appends its own block of
      // rows. The columns are one label column, one per non-missing break value and one total
      // column: break values 1, 2 and a missing 9 give four columns.
      Table table = new Table("TableME","TableME");
        table.appendColumn(new Column("TableME.A"));
        for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++)
        {
           Value breakvalue = document.getBreakItem().getValue(headi);
           if (!breakvalue.isMissing())
           {
              table.appendColumn(new Column("TableME.B"));
           }
        }
        table.appendColumn(new Column("TableME.B"));
        // Kopfzeile
        Row headrow = new Row();
        headrow.append(new Cell("TableME.A1",""));
        int colcounter = 1;
        for (int headi = 0; headi < document.getBreakItem().getValueCount(); headi++)
        {
           Value breakvalue = document.getBreakItem().getValue(headi);
           if (!breakvalue.isMissing())
           {
              headrow.append(new Cell("TableME.A2",breakvalue.getLabel()));
              colcounter++;
           }
        }
        colcounter++;
        headrow.append(new Cell("TableME.A2",Translator.translate("Total")));                 
        table.appendRow(headrow);
        // Trenner
        Row linerow = new Row();
        // This single separator row object is appended again after the statistics rows and after
        // each count row.
        Cell linecell = new Cell("P_LINE","");
        linecell.setColumnsSpanned(colcounter);
        linerow.append(linecell);            
        table.appendRow(linerow);
        
      
      for (int vari = 0; vari < me.getVariableCount(); vari++)
      {
         Variable variable = me.getVariable(vari);
         String variablename = variable.getName();
         // Ergebniszeilen
         DoubleDistribution s = new DoubleDistribution();
         // Fills s with "count", "sum", "min" and "max" keyed by each break value's code, plus the
         // totals under "__rowsum", and returns the valid case count.
         valid_cases = StatisticTools.ME_Distribution(data,me,variablename,s,document.getBreakItem());
         s.get("__rowsum","count");
         
         Row varrow = new Row();
         // The variable label gets a full-width row of its own above its statistics.
         Cell varcell = new Cell("TableME.A3",variable.getLabel());
         varcell.setColumnsSpanned(colcounter);
         varrow.append(varcell);
         table.appendRow(varrow);
         
         // Mittelwert
         Row arithmeticrow = new Row();
         arithmeticrow.append(new Cell("TableME.A1",Translator.translate("arithmetic mean")));
        for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
        {
           Value breakvalue = document.getBreakItem().getValue(ii);
           
           // Nur anzeigen, wenn kein missing!
           if (!breakvalue.isMissing())
           { 
            String cell = "-";
            // A zero count leaves "-" and avoids dividing by zero; for example, sum 12 and count 4
            // give 3.0, shown as "3.0".
            double colcount = s.get(breakvalue.getValue(),"count");
            if (colcount > 0) 
            {
               double rowmean = s.get(breakvalue.getValue(),"sum") / s.get(breakvalue.getValue(),"count");
               cell = StringUtil.format(rowmean,"#0.0");
            }
            arithmeticrow.append(new Cell("TableME.A2",cell));
           }
        }
        // With no values at all the total mean shows "-".
        String cell = "-";
        double rowcount_f = s.get("__rowsum","count");
         if (rowcount_f > 0) 
         {
            double rowmean = s.get("__rowsum","sum") / s.get("__rowsum","count");
            cell = StringUtil.format(rowmean,"#0.0");
         }        
         arithmeticrow.append(new Cell("TableME.A2",cell));
        table.appendRow(arithmeticrow);
        
         // Median
         Row medianrow = new Row();
         medianrow.append(new Cell("TableME.A1",Translator.translate("median")));
        for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
        {
           Value breakvalue = document.getBreakItem().getValue(ii);
           
           // Nur anzeigen, wenn kein missing!
           if (!breakvalue.isMissing())
           { 
            double colcount = s.get(breakvalue.getValue(),"count");
            // Reuses the cell variable declared for the total mean and resets it for each break
            // column.
            cell = "-";
            if (colcount > 0) 
            {
               // Matches rows on the first variable of the break item, comparing the raw data
               // string to the break value's code, and rescans every data row for each such cell.
               double med  = median(variablename,document.getBreakItem().getVariables().getFirst().getName(),breakvalue.getValue());
               cell = StringUtil.format(med,"#0.0");
            }
            medianrow.append(new Cell("TableME.A2",cell));
           }
        }
        // The total median takes every row whose value is non-missing and numeric, whatever its
        // break value.
        double med = median(variablename);
        cell = StringUtil.format(med,"#0.0");
        medianrow.append(new Cell("TableME.A2",cell));
        table.appendRow(medianrow);
        
         // Minimum
         Row minrow = new Row();
         minrow.append(new Cell("TableME.A1",Translator.translate("minimum")));
        for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
        {
           Value breakvalue = document.getBreakItem().getValue(ii);
           
           // Nur anzeigen, wenn kein missing!
           if (!breakvalue.isMissing())
           { 
            cell = "-";
            double colcount = s.get(breakvalue.getValue(),"count");
            if (colcount > 0) 
            {
               double min = s.get(breakvalue.getValue(),"min");
               cell = StringUtil.format(min,"#0.0");
            }
            minrow.append(new Cell("TableME.A2",cell));
           }
        }
        // Total minimum and maximum come from the "__rowsum" entry of the distribution.
        double min = s.get("__rowsum","min");
        cell = StringUtil.format(min,"#0.0");
        minrow.append(new Cell("TableME.A2",cell));
        table.appendRow(minrow);
        
         // Maximum
         Row maxrow = new Row();
         maxrow.append(new Cell("TableME.A1",Translator.translate("maximum")));
        for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
        {
           Value breakvalue = document.getBreakItem().getValue(ii);
           
           // Nur anzeigen, wenn kein missing!
           if (!breakvalue.isMissing())
           { 
            cell = "-";
            double colcount = s.get(breakvalue.getValue(),"count");
            if (colcount > 0) 
            {
               double max = s.get(breakvalue.getValue(),"max");
               cell = StringUtil.format(max,"#0.0");
            }
            maxrow.append(new Cell("TableME.A2",cell));
           }
        }
        double max = s.get("__rowsum","max");
        cell = StringUtil.format(max,"#0.0");
        maxrow.append(new Cell("TableME.A2",cell));
        table.appendRow(maxrow);
        
        // Trenner
         table.appendRow(linerow);
        
        // Spaltensummen gueltig
         Row footcount = new Row();
         footcount.append(new Cell("TableME.A1",Translator.translate("Count")+" (n)"));
        for (int ii = 0; ii < document.getBreakItem().getValueCount(); ii++)
        {
           Value breakvalue = document.getBreakItem().getValue(ii);
           
           // Nur anzeigen, wenn kein missing!
           if (!breakvalue.isMissing())
           {
            // Counts are stored as doubles and cast to int for display, so a count of 7.0 is shown
            // as "(7)", and an empty column as "(0)".
            cell = "(0)";
            double colsum = s.get(breakvalue.getValue(),"count");
            if (colsum > 0) cell = "("+(int)colsum+")";
            footcount.append(new Cell("TableME.A2",cell));
           }
        }
        // The total count shows the value returned by ME_Distribution rather than the "__rowsum"
        // count.
        footcount.append(new Cell("TableME.A2","("+Integer.toString(valid_cases)+")"));
        table.appendRow(footcount);
        // Trenner
         table.appendRow(linerow);
      }
     // The table is appended only after all variable blocks are built, so each ME item yields one
     // heading and one table.
     document.append(table);
      
      // Fragestellung
      Paragraph question = new Paragraph("P_QUEST",Translator.translate("Question")+" "+me.getNumber()+": "+me.getText());
      document.append(question);
      // Hinweise
      document.append(new Paragraph("Standard"));
   
   }
   
   /**
    * Nothing is written after the item.
    */
   public void behind(FormItem f, Object appednable)
   {
      
   }

   /**
    * Nothing is written between parts of the item.
    */
   public void between(FormItem f, int num, Object appendable)
   {
      
   }
   
   /**
    * Collects the variable's values from rows whose break column equals breakvalue and hands them
    * to StatisticTools.median. Rows with a missing or non-numeric value are skipped.
    */
   private double median(String variable, String breakvar, String breakvalue)
   {
      Vector<Double> d = new Vector<Double>();
      for(int i=0;i<data.getRowCount();i++)
      {
         String val = data.getValue(variable, i);
         String breakval = data.getValue(breakvar, i);
         if(!Data.isMissing(val) && Data.isFloat(val))
         {
            double vv =Data.parseFloat(val);
            if(breakval.equals(breakvalue)) d.add(vv);
         }
      }      
      return StatisticTools.median(d);      
   }
   
   /**
    * Same as the three-argument form but without the break filter, so every usable row counts.
    */
   private double median(String variable)
   {
      Vector<Double> d = new Vector<Double>();
      for(int i=0;i<data.getRowCount();i++)
      {
         String val = data.getValue(variable, i);
         if(!Data.isMissing(val) && Data.isFloat(val))
         {
            double vv =Data.parseFloat(val);
            d.add(vv);
         }
      }
      return StatisticTools.median(d);      
   }
   
   /**
    * Registers every style name that before uses; it runs on each call to before, so each ME table
    * appends its style set again. Column widths are 15 for the label column and 2 for each further
    * column, inside a table width of 17.
    */
   private void generateStyles(TextDocument doc)
   {
      // normaler Text
      Style ptext = new Style(Style.PARAGRAPHSTYLE,"P_TETEXT"); 
      ptext.setMarginBottom(0.2f);
      ptext.setFontSize(10);
      doc.append(ptext);
      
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
      Style table = new Style(Style.TABLESTYLE,"TableME");
      table.setWidth(17.0f);
      table.setMarginTop(0.1f);
      table.setMarginBottom(0.1f);
      doc.append(table);
      
      // Tabelle Spalten
      Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE,"TableME.A");
      tablecol1.setWidth(15.0f);
      doc.append(tablecol1);
      
      Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE,"TableME.B");
      tablecol2.setWidth(2.0f);
      doc.append(tablecol2);
      
      // Tabelle Schriftart Standard links
      Style tablecell1 = new Style(Style.TABLECELLSTYLE,"TableME.A1");
      tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
      doc.append(tablecell1);
      
      // Tabelle Schriftart Standard rechts
      Style tablecell2 = new Style(Style.TABLECELLSTYLE,"TableME.A2");
      tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
      doc.append(tablecell2);
      
      // Tabelle Schriftart Variablenname
      Style tablecell3 = new Style(Style.TABLECELLSTYLE,"TableME.A3");
      tablecell3.setFontSize(12);
      tablecell3.setFontStyle(true);
      tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
      doc.append(tablecell3);
   }

}
