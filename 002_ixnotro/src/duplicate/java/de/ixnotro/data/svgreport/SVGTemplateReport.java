/*
 * Runs an XSLT stylesheet against an empty data document and writes the result next to the
 * stylesheet, picking the output kind from the stylesheet's declared media-type: SVG with an
 * optional PNG from Batik, HTML, PDF through FOP, or plain XML. The public static getValue answers
 * statistics queries given as query strings, such as shares, case counts, means or medians of a
 * variable, by reading the static data and cache that the constructor sets. An instance must
 * therefore exist before getValue is used, and each new instance replaces the data set and empties
 * the cache for all callers. getSVGPiepath supplies path data for pie slices.
 */
package de.ixnotro.data.svgreport;

import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

public class SVGTemplateReport 
{
  /**
   * Shared by all static query methods; holds the data set of the most recently created instance.
   */
  private static DataHolder data;
  private static AgingCache cache=new AgingCache();
  
  public SVGTemplateReport(DataHolder dataHolder)
  {
    data=dataHolder;
    // A fresh cache keeps distributions computed from an earlier data set from being returned for
    // the new one.
    cache=new AgingCache();
  }
  
  public void processTemplate(File xslt)
  {
  	
    try 
    {
      	Source xsltSource = new StreamSource(xslt);
      	// The input is an empty data element, so all output content comes from the stylesheet and
      	// whatever it calls.
      	Source xmlSource = new StreamSource(new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n</data>\n"));
      	TransformerFactory xformFactory = TransformerFactory.newInstance();
	      Transformer transformer = xformFactory.newTransformer(xsltSource);
	      Properties outprops=transformer.getOutputProperties();
	      
	      // The media-type output property selects the branch, compared without regard to case.
	      if (outprops.getProperty("media-type").equalsIgnoreCase("image/svg+xml"))
	      {
	        String inname=xslt.getName();
	        // The base name is the part before the first dot, so chart.v2.xsl becomes chart and
	        // the output is chart.svg in the stylesheet's directory.
	        String[] inparts=inname.split("\\.");
	        String nn=inparts[0];
	        File svg=new File(xslt.getParentFile().toString()+"/"+nn+".svg");
      	  FileOutputStream fos=new FileOutputStream(svg);
	      
		      try
		      {
		      transformer.transform(xmlSource,new StreamResult(fos));

		      fos.flush();
		      }
		      finally
		      {
		      fos.close();
		      }
		      
		      try
		      {
		      	// try to generate a PNG from the SVG image
		      	ClassLoader cl=ClassLoader.getSystemClassLoader();
		      	// Probing the class first sends a missing Batik library to the catch below; any
		      	// other failure while transcoding lands there too and prints the same message,
		      	// leaving the SVG file in place.
		      	cl.loadClass("org.apache.batik.transcoder.image.PNGTranscoder");
		      	PNGTranscoder t=new PNGTranscoder();
		        // The PNG is read back from the SVG file, which is complete because its stream was
		        // closed above.
		        FileInputStream instream=new FileInputStream(svg);
		        try
		        {
		        TranscoderInput input=new TranscoderInput(instream);
		        File png=new File(xslt.getParentFile().toString()+"/"+nn+".png");
		        OutputStream ostream = new FileOutputStream(png);
		        try
		        {
		        TranscoderOutput output = new TranscoderOutput(ostream);
		      	t.transcode(input,output);
		      	ostream.flush();
		        }
		        finally
		        {
		        ostream.close();
		        }
		        }
		        finally
		        {
		        instream.close();
		        }
		      }
		      catch(Exception ex)
		      {
		      	System.out.println("could not convert to png batik library is missing");
		      	// no png output handler available
		      }
      }
	      else if (outprops.getProperty("media-type").equalsIgnoreCase("text/html"))
	      {
	      	// html output
	        String inname=xslt.getName();
	        String[] inparts=inname.split("\\.");
	        String nn=inparts[0];
	        File html=new File(xslt.getParentFile().toString()+"/"+nn+".html");
      	  FileOutputStream fos=new FileOutputStream(html);
		      try
		      {
		      transformer.transform(xmlSource,new StreamResult(fos));
		      }
		      finally
		      {
		      fos.close();
		      }
	      }	      
	      else if (outprops.getProperty("media-type").equalsIgnoreCase("text/xml"))
	      {
	      	// PDF output
	        String inname=xslt.getName();
	        String[] inparts=inname.split("\\.");
	        String nn=inparts[0];
	      	
	        // For text/xml the stylesheet output is fed to FOP; a second transformer is built so
	        // its output streams as SAX events straight into FOP's handler.
	        TransformerFactory factory = TransformerFactory.newInstance();
		      Transformer pdftransformer = factory.newTransformer(xsltSource);
		      
		      try
		      {
		      	// Try to generate a pdf file with the libary fop
		      	ClassLoader cl=ClassLoader.getSystemClassLoader();
		      	// A missing FOP library, or any failure while rendering, is caught below and
		      	// reported with one message.
		      	cl.loadClass("org.apache.fop.apps.FopFactory");
		      	File pdf=new File(xslt.getParentFile().toString()+"/"+nn+".pdf");
      	  	
		      	FopFactory fopFactory = FopFactory.newInstance();
		      	FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
		      	OutputStream out=new BufferedOutputStream (new FileOutputStream(pdf));
		      	try
		      	{
		      	Fop fop = fopFactory.newFop("application/pdf",foUserAgent,out);
		      	SAXResult res=new SAXResult(fop.getDefaultHandler());
		      	pdftransformer.transform(xmlSource,res);
		      	}
		      	finally
		      	{
		      	out.close();
		      	}
		      }
		      catch(Exception ex)
		      {
		      	System.out.println("could not generate pdf fop library is missing");
		      	// no pdf output handler available
		      }
	      }
	      else
	      {
	      	// XML Output
	        String inname=xslt.getName();
	        String[] inparts=inname.split("\\.");
	        String nn=inparts[0];
	        File xml=new File(xslt.getParentFile().toString()+"/"+nn+".xml");
      	  FileOutputStream fos=new FileOutputStream(xml);
		      try
		      {
		      transformer.transform(xmlSource,new StreamResult(fos));
		      }
		      finally
		      {
		      fos.close();
		      }
	      }

    }
    catch(Exception ex)
    {
    	// Errors are only printed; the method returns normally, so the caller gets no sign that no
    	// file was written.
    	ex.printStackTrace();
    }
  }
  
  /**
   * Returns the String result for the query
   * @param args
   * @return
   */
  public static String getValue(final String args)
  {
		// Arguments come as a query string, for example action=count&variable=v1&value=2&norm=100.
		// A missing action or variable, or an unknown action, gives "0"; action names ignore case.
		final String action=getArgument("action",args);
		if (action==null) return "0";
		
		final String var=getArgument("variable",args);
		if (var==null) return "0";
		
	  if (action.equalsIgnoreCase("count"))
	  	return performCount(var,args);
	  else if (action.equalsIgnoreCase("intervalcount"))
	  	return performIntervalCount(var,args);
	  else if (action.equalsIgnoreCase("cases"))
	  	return performCases(var,args);
	  else if (action.equalsIgnoreCase("mean"))
	  	return performMean(var,args);
	  else if (action.equalsIgnoreCase("median"))
	  	return performMedian(var,args);
	  else if (action.equalsIgnoreCase("min"))
	  	return performMin(var,args);
	  else if (action.equalsIgnoreCase("max"))
	  	return performMax(var,args);
	  
	  return "0";	
  }

  /**
   * Calculates the percentage of cases superior than min, and inferior than max
   * @param variable
   * @param args
   * @return
   */
  private static String performIntervalCount(String variable,String args)
  {
		// Both min and max are required; type defaults to int.
		final String mins=getArgument("min",args);
		if (mins==null) return "0";
		
		final String maxs=getArgument("max",args);
		if (maxs==null) return "0";

		String type=getArgument("type",args);
		if (type==null) type="int";
		
		int res=0;
		
		IntegerDistribution s=SVGTemplateReport.getIntegerDistribution(variable);
		// The __colsum entry is read as the case total and is the denominator of the share.
		int cases=s.get("__colsum");
		
		if (type.equals("int"))
		{
			double mini=Double.parseDouble(mins);
			double maxi=Double.parseDouble(maxs);
			
	  	// For int, keys of level1 are parsed as numbers and counted only strictly inside the
	  	// bounds: min=1 and max=5 count keys 2, 3 and 4 but not 1 or 5.
	  	Iterator<String> it=s.getKeys("level1").iterator();
	  	while (it.hasNext())
	  	{
	  		String k=it.next();
	  		double intk=Double.parseDouble(k);
	  		if ((intk>mini)&&(intk<maxi)) res+=s.get(k);
	  	}
		}
		else if (type.equals("date"))
		{
			Date mind=SVGTemplateReport.parseDate(mins);
			Date maxd=SVGTemplateReport.parseDate(maxs);
			
	  	Iterator<String> it=s.getKeys().iterator();
	  	while (it.hasNext())
	  	{
	  		String k=it.next();
	  		// Dates scan all keys and skip null, keys shorter than three characters, the __colsum
	  		// entry and -9 before parsing.
	  		if ((k==null)||(k.length()<3)||(k.equals("__colsum"))||(k.equals("-9"))) continue;
	  		
	  		Date dk=SVGTemplateReport.parseDate(k);
	  		// Both bounds are exclusive, so a date equal to min or max is not counted.
	  		if ((mind.compareTo(dk)<0)&&(maxd.compareTo(dk)>0))
	  			res+=s.get(k);
	  	}			
		}	

		System.out.println("interval:variable="+variable+", count="+res);
		// Without norm the plain share is returned; norm scales it and format then shapes the
		// text: 30 of 120 cases with norm=100 gives 25.0. With zero cases the double division
		// yields NaN or Infinity instead of an exception.
		String norm=getArgument("norm",args);
	  if (norm==null)
	  	return Double.toString((double)res/cases);
	  
	  String format=getArgument("format",args);
	  if (format==null)
		  return Double.toString(((double)res/cases)*Double.parseDouble(norm));
	  else
		  return StringUtil.format(((double)res/cases)*Double.parseDouble(norm),format);
  }
  
  private static Date parseDate(String s)
  {
  	final Calendar calendar=Calendar.getInstance();
  	calendar.clear();
  	// Splits on any punctuation, so 2008-03-02 and 2008.03.02 both read as year, month, day.
  	// Calendar months are zero-based, hence the -1. The time of day is cleared to midnight.
  	String[] parts=s.split("\\p{Punct}");
		calendar.set(Calendar.YEAR,Integer.parseInt(parts[0]));
		calendar.set(Calendar.MONTH,Integer.parseInt(parts[1])-1);
		calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(parts[2]));
  	return calendar.getTime();
  }
  
  /**
   * Calculates the over all count of a specific value in a given variable
   * @param variable
   * @param args
   * @return
   */
  private static String performCount(String variable,String args)
  {
		final String value=getArgument("value",args);
		if (value==null) return "0";
		
		IntegerDistribution s=SVGTemplateReport.getIntegerDistribution(variable);
		int cases=s.get("__colsum");
		
    int res=s.get(value);
    // A negative count from the distribution is reported as "0" before any division.
    if (res<0) return "0";
    
		String norm=getArgument("norm",args);
	  // Example: 12 of 48 cases gives 0.25, or 25.0 with norm=100; the log line below is printed
	  // only when norm is given.
	  if (norm==null)
	  	return Double.toString((double)res/cases);
	  System.out.println("count:variable="+variable+", count="+((double)res/cases));
	  
	  String format=getArgument("format",args);
	  if (format==null)
		  return Double.toString(((double)res/cases)*Double.parseDouble(norm));
	  else
		  return StringUtil.format(((double)res/cases)*Double.parseDouble(norm),format);
  }
  
  /**
   * Calculates the absoulute number of cases
   * @param variable
   * @param args
   * @return
   */
  private static String performCases(String variable,String args)
  {
		IntegerDistribution s=SVGTemplateReport.getIntegerDistribution(variable);
		// Returns the case total itself, not a share, so norm plays no part here.
		int cases=s.get("__colsum");
		System.out.println("cases:variable="+variable+", cases="+cases);
	  
	  String format=getArgument("format",args);
	  if (format==null)
	  	return Integer.toString(cases);
	  else
	  	return StringUtil.format(cases,format);
  }
  
  /**
   * Calculates the median of a given variable
   * @param variable
   * @param args
   * @return
   */
  private static String performMedian(String variable,String args)
  {
		// Median, mean, minimum and maximum are computed from the shared data set on every call
		// without the cache, each returning the raw result, shaped by format when given.
		StatisticTools.Result res=StatisticTools.median(data,variable);
		System.out.println("median:variable="+variable+", median="+res.result);

	  String format=getArgument("format",args);
	  if (format==null)
	  	return Double.toString(res.result);
	  else
	  	return StringUtil.format(res.result,format);	  
  }
  
  /**
   * Calculates the mean of a given variable
   * @param variable
   * @param args
   * @return
   */
  private static String performMean(String variable,String args)
  {
		StatisticTools.Result res=StatisticTools.mean(data,variable);
		System.out.println("mean:variable="+variable+", mean="+res.result);

	  String format=getArgument("format",args);
	  if (format==null)
	  	return Double.toString(res.result);
	  else
	  	return StringUtil.format(res.result,format);
  }
  
  /**
   * Calculates the minimum of a given variable
   * @param variable
   * @param args
   * @return
   */
  private static String performMin(String variable,String args)
  {
		StatisticTools.Result res=StatisticTools.minimum(data,variable);
		System.out.println("min:variable="+variable+", min="+res.result);

	  String format=getArgument("format",args);
	  if (format==null)
	  	return Double.toString(res.result);
	  else
	  	return StringUtil.format(res.result,format);
  }
  
  /**
   * Calculates the maximum of a given variable
   * @param variable
   * @param args
   * @return
   */
  private static String performMax(String variable,String args)
  {
		StatisticTools.Result res=StatisticTools.maximum(data,variable);
		System.out.println("max:variable="+variable+", max="+res.result);
	  
	  String format=getArgument("format",args);
	  if (format==null)
	  	return Double.toString(res.result);
	  else
	  	return StringUtil.format(res.result,format);	  
  }
  
  /**
   * Load the integerdistribution for the given variable
   * @param var
   * @return
   */
  private static IntegerDistribution getIntegerDistribution(String var)
  {
  	// Distributions are cached per variable under a key naming the variable, so count and
  	// intervalcount queries on one variable share one computed object until the next instance
  	// resets the cache.
  	if (cache.isCached("integerdistribution,variable="+var))
  	{
  		System.out.println("cached");
  		return (IntegerDistribution)cache.get("integerdistribution,variable="+var);
  	}
  	
		IntegerDistribution s=new IntegerDistribution();
		StatisticTools.univariateDistribution(data,var,s);
		cache.push("integerdistribution,variable="+var,s);
		return s;
  }
  
  /**
   * Builds SVG path data for a pie slice between two angles in degrees, inside a square of side
   * 2*radius whose top-left corner is the origin.
   */
  public static String getSVGPiepath(double start, double end,double radiusValue)
  {
  	// The radius is truncated, so 50.7 gives 50.
  	int radius=(int)radiusValue;
  	// Angles run clockwise from twelve o'clock: x uses sine and y subtracts cosine because SVG y
  	// grows downward. For start=0, end=90, radius=50 the slice runs from (50, 0) to (100, about
  	// 50).
  	double xstart=radius+Math.sin(start/180*Math.PI)*radius;
  	double ystart=radius-Math.cos(start/180*Math.PI)*radius;
  	int largeArc=0;
  	
  	double delta=end-start;
  	// Spans over 180 degrees need the large-arc flag, or the arc would take the short way round.
  	if (delta>180.0)
  		largeArc=1;
  	
  	double xend= radius+Math.sin(end/180*Math.PI)*radius;
  	double yend= radius-Math.cos(end/180*Math.PI)*radius;
  	
  	// The path moves to the centre, draws a line to the start point, arcs with sweep flag 1
  	// (clockwise) to the end point and closes back to the centre.
  	return new StringBuilder().append("M ").append(radius).append(", ").append(radius).append(" ").
  	  append("L ").append(xstart).append(", ").append(ystart).append(" ").
  	  append("A ").append(radius).append(", ").append(radius).append(", 0, ").append(largeArc).append(", 1, ").append(xend).append(", ").append(yend).append(" Z").
  	  toString();
  }
  
  private static String getArgument(String key, String arg)
  {
  	// Pairs are split on & and =; a pair without exactly one = is skipped, keys ignore case and
  	// the first match wins, so a=b=c is never matched.
  	String[] args=arg.split("&");
  	for (int i=0;i<args.length;i++)
  	{
  		String[] keyAndVal=args[i].split("=");
  		if (keyAndVal.length==2)
  			if (key.equalsIgnoreCase(keyAndVal[0]))
  				return keyAndVal[1];  				
  	}
  	
  	return null;
  }
  
  public static void main(String[] args) 
  {  
  	// Shows that parsed dates compare in calendar order: the March date prints before the
  	// September one and compareTo is negative.
  	Date d1=SVGTemplateReport.parseDate("2008-03-02");
  	Date d2=SVGTemplateReport.parseDate("2008-09-02");
  	System.out.println(d1+" < "+d2);
  	System.out.println(d1.compareTo(d2));
 }  
}
