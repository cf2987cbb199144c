/*
 * Holds one item's computed distribution as an XML tree: a "distribution" root with a table whose
 * header, body and footer children collect labelled rows of column values. StatisticTools-style
 * callers fill it through setCases, setSubject, setQuestion, setHead, setBody and setFoot. setBody
 * also keeps the table's rowcount, colcount and min/max attributes current from the body values,
 * and the tree is then serialized into the report.
 */
package de.ixnotro.statistic;

import de.ixnotro.util.xml.XMLNode;

import org.apache.commons.math.stat.descriptive.moment.Mean;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Median;

/**
 * This is the result of the general calculation which is performed with a
 * item and its result
 */
public class GenericResult extends XMLNode
{
    
    public static final int TYPE_TOTAL = 0;
    public static final int TYPE_COUNT = 1;
    public static final int TYPE_MEAN = 2;
    
    public XMLNode table;
    public XMLNode body = null;
    public XMLNode header = null;
    public XMLNode footer = null;

    
    // row count and minimum / maximum value
    private int rowcount = 0;
    /**
     * The range starts at 100 and 0, so min only drops below 100 and max only rises above 0.
     * Values 5 and 40 give min 5 and max 40, while a single value 150 gives min 100 and max 150.
     */
    private double min = 100.0;
    private double max = 0.0;

    
    public GenericResult ()
    {
        super("distribution");
        
        // These table attributes are placeholders until the first setBody call overwrites all
        // four.
        table = new XMLNode ("table");
        table.setAttribute("min", "0");
        table.setAttribute("max","0.6");
        table.setAttribute("rowcount", "2");
        table.setAttribute("colcount", "1");
        append(table);
        
        body = new XMLNode("body");
        table.append(body);
        
        header = new XMLNode("header");
        table.append(header);
        
        footer = new XMLNode("footer");
        table.append(footer);
    }
    
    public void setCases (int n)
    {
        setAttribute("cases", Integer.toString(n));
    }
    
    /**
     * sets the element header
     */
    public void setHead (String label, String ... labs)
    {
        XMLNode headerrow = new XMLNode("row");
        headerrow.setAttribute("label", label);
        
        for (String lab: labs)
        {
            XMLNode c = new XMLNode("col");
            c.setAttribute("label",lab);
            headerrow.append(c);
        }
        header.append(headerrow);
    }
    
    /**
     * adds a body row element
     */
    public void setBody (String label, double ... vals)
    {
        // rowcount counts setBody calls only. Header and footer rows are not included.
        rowcount++;
        
        XMLNode r = new XMLNode ("row");
        r.setAttribute("label", label);
        
        for (double val: vals)
        {
            XMLNode c = new XMLNode("col");
            minmax(val);
            c.setAttribute("value", Double.toString(val));
            r.append(c);
        }
        
        // colcount reflects the most recent row. With rows of 3 and then 2 values, it ends at 2.
        table.setAttribute("colcount", Integer.toString(vals.length));
        table.setAttribute("rowcount", Integer.toString(rowcount));
        
        table.setAttribute("min", Double.toString(min));
        table.setAttribute("max", Double.toString(max));

        body.append(r);
    }
    
    /**
     * sets the foot row element
     */
    public void setFoot (String label, int type, double ... vals)
    {
        XMLNode r = new XMLNode ("row");
        r.setAttribute("label", label);
        
        // Only TYPE_TOTAL and TYPE_COUNT produce a type attribute. TYPE_MEAN or any other value
        // leaves the row untyped.
        switch (type)
        {
            case TYPE_TOTAL:
                r.setAttribute("type", "total");
                break;
            
            case TYPE_COUNT:
                r.setAttribute("type","count");
                break;
        }
        
        // Footer values are not passed to minmax, so they never change the table's min/max range.
        for (double val: vals)
        {
            XMLNode c = new XMLNode("col");
            c.setAttribute("value", Double.toString(val));
            r.append(c);
        }
        footer.append(r);
    }
    
    /**
     * sets the subject which is calculated
     */
    public void setSubject (String sub)
    {
        setAttribute("subject", sub);        
    }
    
    /**
     * sets the text of the current question
     */
    public void setQuestion(String num, String text)
    {
        // Each call appends another question node. A null number or text just omits that
        // attribute.
        XMLNode q = new XMLNode("question");

        if (num != null)
            q.setAttribute("number",num);
        if (text != null)
            q.setAttribute("text",text);
        
        append(q);
    }
    
    /**
     * serializes the report item
     */
    public String serialize()
    {
        // min and max are refreshed before serializing, so the output carries the current range.
        table.setAttribute("min", Double.toString(min));
        table.setAttribute("max", Double.toString(max));
        StringBuffer buf = new StringBuffer();
        serialize(buf);
        return buf.toString();
    }
    
    /**
     * makes the minimum and maximum calculation
     */
    public void minmax(double v)
    {
        if (v < min) min = v;
        if (v > max) max = v;
    }
    
    /**
     * tester
     */
    public static void main (String [ ] args)
    {
        // Fills a million uniform random values and prints their standard deviation, median and
        // mean from commons-math.
        StandardDeviation std = new StandardDeviation();
        Median med = new Median ();
        Mean mean = new Mean();

        double v[] = new double[1000000];
        for (int i=0;i<1000000;i++)
            v[i] = Math.random();

        double d = std.evaluate(v);
        double m = med.evaluate(v);
        double me = mean.evaluate(v);

        System.out.println("count=" + v.length + ", derivation=" + d + ", mean=" + me + ", median=" + m);
    }
}
