/*
 * Builds HTML frequency reports for one variable from the counts returned by
 * StatisticTools.univariateDistribution. The instance method renders a full report into a
 * non-modal, always-on-top text pane. That report has a sorted value/count/percent table, a case
 * summary and a mean, plus a CircularChart when there are few keys. The static method renders a
 * six-row summary of the same numbers. Both methods sort keys with Comparer, skip internal keys
 * that start with "__", and compute the mean from the numeric keys other than "-9".
 */
package de.ixnotro.data;

import de.ixnotro.data.charts.CircularChart;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.DialogUtil;
import de.ixnotro.util.NumberFormatter;
import de.ixnotro.util.html.AdvancedEditorKit;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class FrequencyDialog extends JDialog{
 
    private JButton ok=new JButton("OK");
    private JTextPane text=new JTextPane();

    private String variable;
    private DataHolder data;

    private boolean drawChart=false;
    private CircularChart img=null;

    private AdvancedEditorKit editorkit=new AdvancedEditorKit();

    public FrequencyDialog( String variable, DataHolder data ){
     this.variable=variable;
     this.data=data;
     setTitle("Frequency of "+variable);
     setModal(false);
     setAlwaysOnTop(true);
     setLayout(new BorderLayout());
     setSize(500,400);
     DialogUtil.centerDialog(this);

     text.setEditable(false);
     text.setEditorKit(editorkit);
     add(new JScrollPane(text),BorderLayout.CENTER);

     // The report is built once here; the dialog does not refresh if the data changes later.
     text.setText( buildFrequency().toString() );
     text.setCaretPosition(0);

    }

    public StringBuffer buildFrequency(){
 
     StringBuffer doc=new StringBuffer();
     // The table goes into a separate buffer so that the chart, which is only complete after the
     // loop, can be placed in doc ahead of it.
     StringBuffer table=new StringBuffer();

     int validcases=0;
     int cases=0;

     doc.append("<html>");
     doc.append("<head>");
     doc.append("<style>");
     doc.append("body { font-family:arial;font-size:12pt }");
     doc.append("h1 { font-size:22pt; }");
     doc.append("h2 { font-size:16pt; }");
     doc.append("h3 { font-size:12pt; }");
     doc.append("</style>");
     doc.append("</head>");
     doc.append("<body>");

     doc.append("<a name=\"top\" >");

     doc.append("<h1><i>Frequency of variable "+variable+"</i></h1>");
     doc.append("<hr/>");
     
     table.append("<h2>Table</h2>");
     table.append("<table>");
     table.append("<tr>");
     table.append("<td width=\"100\"><b>Value</b></td>");
     table.append("<td width=\"100\" align=\"right\"><b>Count</b></td>");
     table.append("<td width=\"100\" align=\"right\"><b>%</b></td>");
     table.append("</tr>");

     IntegerDistribution dist=StatisticTools.univariateDistribution(this.data,variable); 
     // "__colsum" counts the not-missing values (-9 when there are none), getCases every case.
     // The footer shows them as "valid (total)".
     validcases=Math.max(0,dist.get("__colsum"));
     cases=dist.getCases();
     
     // The key count includes the internal "__" keys, so a chart is drawn when there are fewer
     // than 10 keys in total, not fewer than 10 values.
     if( dist.getKeys().size()<10 ){
       // Draw a chart
       img=new CircularChart();
       img.setAutoScale(true);
       drawChart=true;
     }

    double mean=0;
    boolean validmean=true;
     
    Vector<String> sortedKeys=new Vector<String>(dist.getKeys());
    Collections.sort(sortedKeys,new Comparer());
    for( Iterator<String> it=sortedKeys.iterator(); it.hasNext(); ){

     String val=it.next();

     if(val.startsWith("__"))continue;

     int count=dist.get(val);

     if( drawChart ){
       img.addValue(val,count);
     }

     table.append("<tr>");
     table.append("<td width=\"100\">");
     table.append(val);
     table.append("</td>");
     table.append("<td width=\"100\" align=\"right\">");
     table.append(count);
     table.append("</td>");
     table.append("<td width=\"100\" align=\"right\">");
     // The percent is taken of all cases and truncated, not rounded: 2 of 3 cases gives 66.
     table.append((int)(((double)count/cases)*100) );
     table.append("</td>");
     table.append("</tr>");
     
     if( Data.isFloat(val) ){
      // -9 is left out of the sum. For values 1 (count 2), 3 (count 1) and -9 (count 1), with a
      // __colsum of 3, the mean is (2+3)/3 = 1.67.
      if( !val.equals("-9") ){
       mean+=count*Float.parseFloat(val);
      }
     }else{
      // A non-numeric key still leaves a mean over the numeric keys, but the footer marks it "(not
      // valid)".
      validmean=false; 
     }

    }


    table.append("</table>");

    table.append("<hr/>");
    table.append( "Cases: "+validcases+" ("+cases+")" );

    table.append("<br/>");

    // Math.max above turns a __colsum of -9 into 0, which lands here, so no mean is printed from a
    // zero divisor.
    if( validcases==0 ){
      table.append("Mean: <i>not valid</i>");
    }else{
      table.append("Mean: "+NumberFormatter.format("###.##",mean/validcases)+( validmean?"":" <i>(not valid)</i>" ) );
    }

    if( drawChart ){
     doc.append("<h2>Chart</h2>");
     doc.append("<center>");
     // The image is registered with the editor kit under the id that the img tag names, so the two
     // strings must stay equal.
     editorkit.putImage("circularchart",img.getImage());
     doc.append("<img imageid=\"circularchart\" />");
     doc.append("</center>");
     doc.append("<hr/>");
    }
 
    doc.append(table);

    doc.append("</body>");
    doc.append("</html>");

    return doc;
   }

    public static StringBuffer buildFrequency( String variable, DataHolder data ){
     int cases=0;
     int validcases=0;
     IntegerDistribution dist=StatisticTools.univariateDistribution(data,variable); 
     validcases=Math.max(0,dist.get("__colsum"));
     cases=dist.getCases();
   
     // Mean
     double mean=0;
     boolean validmean=true;

     StringBuffer doc=new StringBuffer();
     doc.append("<h2>Frequency</h2>");
     doc.append("<table>");
     doc.append("<tr>");
     doc.append("<td width=\"80\"><b>Value</b></td>");
     doc.append("<td width=\"60\" align=\"right\"><b>Count</b></td>");
     doc.append("<td width=\"60\" align=\"right\"><b>%</b></td>");
     doc.append("</tr>");

    // A TreeSet keeps only one of any keys that compare equal; Comparer returns 0 only for
    // identical strings, so no distinct key is lost.
    SortedSet<String> sorted=new TreeSet<String>(new Comparer());
    sorted.addAll(dist.getKeys());

    int n=0;    
    for( Iterator<String> it=sorted.iterator(); it.hasNext(); ){
     String val=it.next(); 
     if( val.startsWith("__") ) continue; 
     int count=dist.get(val);
     // Long values are cut to 50 characters plus "..." before both the display and the numeric
     // check below.
     if( val.length()>50 ){
       val=val.substring(0,50)+"...";
     }
     // Only the first six values in sort order get rows. n keeps counting, so the mean still
     // covers every value and the ellipsis row appears when more exist.
     if( n<6 ){
      doc.append("<tr>");
      doc.append("<td width=\"80\">");
      doc.append(val);
      doc.append("</td>");
      doc.append("<td width=\"60\" align=\"right\">");
      doc.append(count);
      doc.append("</td>");
      doc.append("<td width=\"60\" align=\"right\">");
      doc.append((int)(((double)count/cases)*100) );
      doc.append("</td>");
      doc.append("</tr>");
     } 
     if( Data.isNumber(val) ){
      if( !val.equals("-9") ){
       mean+=count*Data.parseFloat(val);
      }
     }else{
      validmean=false; 
     }
     n++;

    }
    
    if( n>6 ){
     doc.append("<tr><td>...</td><td align=\"right\">...</td><td align=\"right\">...</td></tr>");  
    }
   
    doc.append("</table>");
    doc.append("<hr/>");
    doc.append( "Cases: "+validcases+" ("+cases+")" );    
    doc.append("<br/>");
    if( validcases==0 ){
      doc.append("Mean: <i>not valid</i>");
    }else{
      doc.append("Mean: "+NumberFormatter.format("###.##",mean/validcases)+(validmean?"":" <i>(not valid)</i>") );
    }
    return doc;
   }

   // Compares either numbers or strings 
   static class Comparer<T> implements Comparator<Object>{
    public int compare( Object o1, Object o2 ){
	 // Null sorts as the number 0.
	 if( o1==null )o1=new Integer(0);
     if( o2==null )o2=new Integer(0);
	 if( (o1 instanceof Integer)&&(o2 instanceof Integer) ){
	   return Double.compare( Integer.parseInt(o1.toString()), Integer.parseInt(o2.toString()) );
	 }else if( (o1 instanceof Number)&&(o2 instanceof Number) ){
	   return Double.compare( Double.parseDouble(o1.toString()), Double.parseDouble(o2.toString()) );
	 }else{
	   // Double.valueOf also accepts forms such as " 7 ", "NaN" and "1e3", which are then ordered
	   // as numbers.
	   Double d1=toNumber(o1.toString()), d2=toNumber(o2.toString());
	   if( d1!=null&&d2!=null ){
	     int c=Double.compare(d1,d2);
	     if( c!=0 )return c;
	   }else if( d1!=null||d2!=null ){
	     return d1!=null?-1:1;
	   }
	   return o1.toString().compareTo(o2.toString());
	 }
    }
   }


   private static Double toNumber( String s ){
     try{
       return Double.valueOf(s);
     }catch( NumberFormatException e ){
       return null;
     }
   }

   /**
    * The dialog is non-modal, so this returns at once while the dialog stays open.
    */
   public void showDialog(){
     setVisible(true); 
   }

}
