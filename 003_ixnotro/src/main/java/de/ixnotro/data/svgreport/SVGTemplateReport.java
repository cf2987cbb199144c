/*
 * Runs an XSLT stylesheet on an empty data document and writes the result beside the stylesheet,
 * named after it. The output kind follows the stylesheet's media-type output property: SVG with an
 * optional PNG copy, HTML, PDF through FOP for text/xml, or plain XML otherwise. The static
 * getValue answers query strings of the form key=value joined by "&". It returns counts, shares,
 * case totals or statistics for a variable of the static data, always as a string. Frequency
 * distributions are kept per variable in an AgingCache, so the constructor must run first to set
 * data and renew the cache.
 */
package de.ixnotro.data.svgreport;

import de.ixnotro.data.generic.DataHolder;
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
	 * Both fields are static, so each constructor call replaces data for every instance. Cache
	 * keys name only the variable, so the cache is renewed with the data.
	 */
	private static DataHolder data;
	private static AgingCache cache = new AgingCache();
	
	public SVGTemplateReport(DataHolder svgdata)
	{
		this.data = svgdata;
		cache = new AgingCache();
	}
	public void processTemplate(File xslt)
	{
		try
		{
			Source xsltSource = new StreamSource(xslt);
			// The input document is an empty data element, so all output content comes from the
			// stylesheet. Its StringReader can be read only once, and each branch runs exactly one
			// transformation on it.
			Source xmlSource = new StreamSource(new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n</data>\n"));

		    TransformerFactory xformFactory = TransformerFactory.newInstance();
		    Transformer transformer = xformFactory.newTransformer(xsltSource);
		    
		    Properties outprops = transformer.getOutputProperties();
		    if (outprops.getProperty("media-type").equalsIgnoreCase("image/svg+xml"))
		    {
				String inname = xslt.getName();
				// The base name is the text before the first dot, so "chart.page.xsl" produces
				// "chart" and files such as "chart.svg" in the same directory.
				String inparts[] = inname.split("\\.");
			    String nn = inparts[0];
			    
		    	File svg = new File(xslt.getParentFile().toString()+"/"+nn+".svg");
 	        	// The SVG stream is closed before the PNG step reads the file back.
 	        	try (FileOutputStream fos = new FileOutputStream(svg))
 	        	{
 	        		transformer.transform(xmlSource, new StreamResult(fos));
 	        	}
			        
			    //png conversion is optional and needs the batik library
			    try
			    {
			    	ClassLoader cl = ClassLoader.getSystemClassLoader();
			    	// Throws ClassNotFoundException when Batik is not on the system class path.
			    	// That exception, and any transcoding failure, ends in the catch below, which
			    	// prints one message and leaves the SVG in place.
			    	cl.loadClass("org.apache.batik.transcoder.image.PNGTranscoder");
			    	
			    	PNGTranscoder transcoder = new PNGTranscoder();
			    	File png = new File(xslt.getParentFile().toString()+"/"+nn+".png");
			        try (FileInputStream instream = new FileInputStream(svg); OutputStream ostream = new FileOutputStream(png))
			        {
			        	transcoder.transcode(new TranscoderInput(instream), new TranscoderOutput(ostream));
			        }
			    }
			    catch (Exception ex)
			    {
			    	System.out.println("could not convert to png batik library is missing");
			    }
		    }
		    else if (outprops.getProperty("media-type").equalsIgnoreCase("text/html"))
		    {
				String inname = xslt.getName();
				String inparts[] = inname.split("\\.");
			    String nn = inparts[0];
			    
		    	File html = new File(xslt.getParentFile().toString()+"/"+nn+".html");
 	        	try (FileOutputStream fos = new FileOutputStream(html))
 	        	{
 	        		transformer.transform(xmlSource, new StreamResult(fos));
 	        	}
		    }
		    else if (outprops.getProperty("media-type").equalsIgnoreCase("text/xml"))
		    {
				String inname = xslt.getName();
				String inparts[] = inname.split("\\.");
			    String nn = inparts[0];
			    
			    //lets assume it is xsl formatting object for pdf generation
			    TransformerFactory factory = TransformerFactory.newInstance();
			    // A second transformer is built from the same stylesheet. Its output goes to FOP
			    // as SAX events rather than to a file.
			    Transformer pdftransformer = factory.newTransformer(xsltSource);
	
			    try
			    {
			    	ClassLoader cl = ClassLoader.getSystemClassLoader();
			    	cl.loadClass("org.apache.fop.apps.FopFactory");
			    	
			    	File pdf = new File(xslt.getParentFile().toString()+"/"+nn+".pdf");
					// Setup output
			    	FopFactory fopFactory = FopFactory.newInstance();
			    	FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			    	try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pdf)))
			    	{
					// Setup FOP
				    Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);
	
					// Resulting SAX events (the generated FO) must be piped through to FOP
					SAXResult res = new SAXResult(fop.getDefaultHandler());
	
					// Start XSLT transformation and FOP processing
					pdftransformer.transform(xmlSource, res);
			    	}
			    }
			    catch (Exception ex)
			    {
			    	// Any failure in this block, not only a missing FOP library, prints this
			    	// message. A partly written PDF file may remain.
			    	System.out.println("could not generate pdf fop library is missing");
			    }
			    
		    }
		    else
		    {
				// Any other media type is written unchanged as .xml.
				String inname = xslt.getName();
				String inparts[] = inname.split("\\.");
			    String nn = inparts[0];
			    
		    	File xml = new File(xslt.getParentFile().toString()+"/"+nn+".xml");
 	        	try (FileOutputStream fos = new FileOutputStream(xml))
 	        	{
 	        		transformer.transform(xmlSource, new StreamResult(fos));
 	        	}
		    }
		}
		catch (Exception ex)
		{
			// Every error, including a failed SVG, HTML or XML write, is printed and not rethrown.
			ex.printStackTrace();
		}
	}
	
	/**
	 * For example, "action=count&variable=q1&value=2&norm=100" returns the share of q1 cases with
	 * value 2, multiplied by 100. Action names are matched without regard to case. A missing
	 * action or variable, or an unknown action, returns "0".
	 */
	public static String getValue(String args)
	{
		String action = SVGTemplateReport.getArgument("action", args);
		if (action==null)
			return "0";
		String var = SVGTemplateReport.getArgument("variable", args);
		if (var==null)
			return "0";		
		if (action.equalsIgnoreCase("count")) return SVGTemplateReport.performCount(var, args);
		else if (action.equalsIgnoreCase("intervalcount")) return SVGTemplateReport.performIntervalCount(var, args);
		else if (action.equalsIgnoreCase("cases")) return SVGTemplateReport.performCases(var, args);
		else if (action.equalsIgnoreCase("mean")) return SVGTemplateReport.performMean(var, args);
		else if (action.equalsIgnoreCase("median")) return SVGTemplateReport.performMedian(var, args);
		else if (action.equalsIgnoreCase("min")) return SVGTemplateReport.performMin(var, args);
		else if (action.equalsIgnoreCase("max")) return SVGTemplateReport.performMax(var, args);
		return "0";
	}
	
	/**
	 * Counts cases strictly between min and max; both bounds are required, and type defaults to
	 * "int". With min=1 and max=5, only the keys 2, 3 and 4 are counted.
	 */
	private static String performIntervalCount(String variable, String args)
	{
		String mins = SVGTemplateReport.getArgument("min", args);
		if (mins == null) return "0";
		String maxs = SVGTemplateReport.getArgument("max", args);
		if (maxs == null) return "0";
		String type = SVGTemplateReport.getArgument("type", args);
		if (type == null) type = "int";
		
		int res = 0;
		IntegerDistribution distribution = SVGTemplateReport.getIntegerDistribution(variable);
		// The "__colsum" entry holds the case total, which is the denominator of the share.
		int cases = distribution.get("__colsum");
		if (type.equals("int"))
		{
			double mini = Double.parseDouble(mins);
			double maxi = Double.parseDouble(maxs);
			double intk;
			Iterator<String> it = distribution.getKeys("level1").iterator();
			while (it.hasNext())
			{
				final String key = it.next();
				// Every key from getKeys("level1") must parse as a number, or a
				// NumberFormatException ends the call.
				intk = Double.parseDouble(key);
				if (intk > mini && intk < maxi)
				{
					res += distribution.get(key);
				}
			}
		}
		else if (type.equals("date"))
		{
			Date mind = SVGTemplateReport.parseDate(mins);
			Date maxd = SVGTemplateReport.parseDate(maxs);
			Iterator<String> it = distribution.getKeys().iterator();
			while (it.hasNext())
			{
				final String key = it.next();				
				// Null keys, keys shorter than three characters, "__colsum" and "-9" are skipped,
				// so only date-like keys reach parseDate.
				if (key != null && key.length() >= 3 && !key.equals("__colsum") && !key.equals("-9"))
				{
					Date dk = SVGTemplateReport.parseDate(key);
					
					if (mind.compareTo(dk) < 0 && maxd.compareTo(dk) > 0)
					{
						res += distribution.get(key);
					}
				}
			}
		}
		System.out.println("interval:variable="+variable+", count="+res);
	
		final String norm = SVGTemplateReport.getArgument("norm", args);
		if (norm == null)
		{
			// Without norm, the result is a share rather than a count; 30 of 120 cases gives
			// "0.25". With norm=100 it gives 25.0. If cases is 0, the division yields NaN or
			// Infinity instead of throwing.
			return Double.toString((double)res/(double)cases);
		}
		final String format = SVGTemplateReport.getArgument("format", args);
		if (format == null)
			return Double.toString((double)res/(double)cases * Double.parseDouble(norm));
		return StringUtil.format((double)res/(double)cases * Double.parseDouble(norm), format);
	}
	
	private static Date parseDate(String date)
	{
		final Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Splits on any punctuation into year, month (1-based) and day, so "2008-03-02" means 2
		// March 2008. The time of day is cleared to midnight. Fewer than three fields throws an
		// ArrayIndexOutOfBoundsException.
		final String parts[] = date.split("\\p{Punct}");
		calendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt(parts[1])-1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
		return calendar.getTime();
	}
	
	/**
	 * Returns the share of cases that have the given value; it does not return the raw count. A
	 * negative count from the distribution returns "0".
	 */
	private static String performCount(String variable, String args)
	{
		String value = SVGTemplateReport.getArgument("value", args);
		if (value == null)
			return "0";		
		
		IntegerDistribution distribution = SVGTemplateReport.getIntegerDistribution(variable);
		int cases = distribution.get("__colsum");
		int res = distribution.get(value);
		if (res < 0)
		{
			return "0";
		}
		
		final String norm = SVGTemplateReport.getArgument("norm", args);
		if (norm == null)
		{
			return Double.toString((double)res/(double)cases);
		}
		System.out.println("count:variable="+variable+", count="+((double)res/(double)cases));
		final String format = SVGTemplateReport.getArgument("format", args);
		if (format == null)
			return Double.toString((double)res/(double)cases * Double.parseDouble(norm));
		return StringUtil.format((double)res/(double)cases * Double.parseDouble(norm), format);
	}
	
	/**
	 * The only action that returns a raw number, the case total from "__colsum", rather than a
	 * share.
	 */
	private static String performCases(String variable, String args)
	{
		IntegerDistribution distribution = SVGTemplateReport.getIntegerDistribution(variable);
		int cases = distribution.get("__colsum");
		System.out.println("cases:variable="+variable+", cases="+cases);
		
		final String format = SVGTemplateReport.getArgument("format", args);
		if (format == null)
			return Integer.toString(cases);
		return StringUtil.format(cases, format);
	}
	
	private static String performMedian(String variable, String args)
	{
		// Median, mean, min and max are computed from the data on each call; only distributions
		// are cached.
		StatisticTools.Result res = StatisticTools.median(SVGTemplateReport.data, variable);
		System.out.println("median:variable="+variable+", median="+res.result);
		
		final String format = SVGTemplateReport.getArgument("format", args);
		if (format == null)
			return Double.toString(res.result);
		return StringUtil.format(res.result, format);
	}
	private static String performMean(String variable, String args)
	{
		StatisticTools.Result res = StatisticTools.mean(SVGTemplateReport.data, variable);
		System.out.println("mean:variable="+variable+", mean="+res.result);
		
		final String format = SVGTemplateReport.getArgument("format", args);
		if (format == null)
			return Double.toString(res.result);
		return StringUtil.format(res.result, format);
	}
	private static String performMin(String variable, String args)
	{
		StatisticTools.Result res = StatisticTools.minimum(SVGTemplateReport.data, variable);
		System.out.println("min:variable="+variable+", min="+res.result);
		
		final String format = SVGTemplateReport.getArgument("format", args);
		if (format == null)
			return Double.toString(res.result);
		return StringUtil.format(res.result, format);
	}
	private static String performMax(String variable, String args)
	{
		StatisticTools.Result res = StatisticTools.maximum(SVGTemplateReport.data, variable);
		System.out.println("max:variable="+variable+", max="+res.result);
		
		final String format = SVGTemplateReport.getArgument("format", args);
		if (format == null)
			return Double.toString(res.result);
		return StringUtil.format(res.result, format);
	}
	
	/**
	 * Cache keys look like "integerdistribution,variable=q1". The isCached check comes before get,
	 * as AgingCache requires. With five distributions held, a sixth variable evicts the one used
	 * least recently.
	 */
	private static IntegerDistribution getIntegerDistribution(String var)
	{
		if (SVGTemplateReport.cache.isCached("integerdistribution,variable="+var))
		{
			System.out.println("cached");
			return (IntegerDistribution) SVGTemplateReport.cache.get("integerdistribution,variable="+var);
		}
		else
		{
			IntegerDistribution distribution = new IntegerDistribution();
			StatisticTools.univariateDistribution(SVGTemplateReport.data, var, distribution);
			SVGTemplateReport.cache.push("integerdistribution,variable="+var, distribution);
			return distribution;
		}
	}
	
	/**
	 * Angles are in degrees, measured clockwise from twelve o'clock, and the centre is at (radius,
	 * radius) with the radius truncated to an int. For start=0, end=90 and radius 100, the path
	 * runs from the centre to (100, 0) and arcs to (200, 100). The large-arc flag is set only for
	 * spans over 180 degrees.
	 */
	public static String getSVGPiepath(double start, double end, double radiusd)
	{
		int radius = (int) (radiusd);
		double xstart = radius + Math.sin(start/180.0*Math.PI) * radius;
		double ystart = radius - Math.cos(start/180.0*Math.PI) * radius;
		int largeArc = 0;
		double delta = end - start;
		if (delta > 180.0)
		{
			largeArc = 1;
		}
		double xend = radius + Math.sin(end/180.0*Math.PI) * radius;
		double yend = radius - Math.cos(end/180.0*Math.PI) * radius;
		return "M "+radius+", "+radius
			+" "+"L "+xstart+", "+ystart
			+" "+"A "+radius+", "+radius+", 0, "+largeArc+", 1, "+xend+", "+yend+" Z";
	}

	/**
	 * Splits the string on "&" and each pair on "=". Pairs without exactly one "=", such as "a" or
	 * "a=b=c", are ignored. Keys are matched without regard to case, and the first match wins.
	 */
	private static String getArgument(String key, String arg)
	{
		final String args[] = arg.split("&");
		for (int i=0;i < args.length; i++)
		{
			final String keyAndVal[] = args[i].split("=");
			if (keyAndVal.length==2)
			{
				if (key.equalsIgnoreCase(keyAndVal[0]))
				{
					return keyAndVal[1];
				}
			}
		}
		return null;
	}
	
	/**
	 * Prints two parsed dates and their comparison; because March comes before September,
	 * compareTo prints -1.
	 */
	public static void main(String[] args)
	{
		Date d1 = SVGTemplateReport.parseDate("2008-03-02");
		Date d2 = SVGTemplateReport.parseDate("2008-09-02");
		System.out.println(d1 + " < " + d2);
		System.out.println(d1.compareTo(d2));
	}
}
