/*
 * Builds a complete SVG slide show as text in memory and writes it to a file. The constructor
 * emits the header, styles and the lines of the svg_devs.txt resource, opens the globaltransform
 * group and adds a background and the start slide0. format() then runs the codebook from Globals
 * through the factory, which hands CV items to CVFormatter, and write() closes the open group and
 * the svg element before saving. Formatters read the data and slide numbers from this object, and
 * write must come last because it appends the closing tags.
 */
package de.ixnotro.data.svgreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.util.Globals;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SVGReport implements de.ixnotro.data.report.Appendable<String>
{
	private int slides=1;
	private FormatterFactory<String> formatterFactory=new ReportFormatterFactory();
  private StringBuffer buf=new StringBuffer();
  private DataHolder data;
  
	public SVGReport(DataHolder dataHolder) 
	{
	  data=dataHolder;
	  
	  append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n");
	  append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\" \"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\" [\n");
	  append("\t<!ATTLIST svg xmlns:xlink CDATA #FIXED \"http://www.w3.org/1999/xlink\">\n");
	  append("]>\n");
	  append("<svg id=\"rootelement\" width=\"1024px\" height=\"768px\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" onload=\"Init(evt)\" >\n");
	  append("<style type=\"text/css\">\n");
    append("text { font-family:Arial; }\n");
    append("</style>\n");
    // The resource is copied line by line; a read error is printed and the report continues
    // without the rest of it.
    try (BufferedReader bis=new BufferedReader(new InputStreamReader(QtafiClient.class.getClassLoader().getResourceAsStream("de/resources/svg_devs.txt"))))
    {
      String line;
			while ((line=bis.readLine()) != null) 
			{
				append(line+"\n");
			}	
		}
  	catch (IOException ex) 
  	{
			ex.printStackTrace();
		}		  

	  append("<g id=\"globaltransform\">");
  	  
	  append("<rect x=\"0\" y=\"0\" width=\"1024\" height=\"768\" fill=\"url(#verlauf)\" style=\"stroke:#a0a0a0;\"/>\n");
	    
	  append("<g id=\"slide0\" visibility=\"visisble\">\n");
	  append("<text x=\"50\" y=\"80\" style=\"fill:#000;font-size:44px\">Start</text>\n");
	  append("</g>\n");
	}
	
	public DataHolder getData()
	{
		return data;
	}
  
	public int getSlideCounter()
	{
		// Post-increment: the first call returns 1, so generated slides follow slide0, and every
		// call uses up a number.
		return slides++;
	}
	
	@Override
	public void append(String s)
	{
		buf.append(s);
	}
	
	public void format()
	{
	  ((Codebook)Globals.get("codebook")).format(formatterFactory, this, null);
	}
	
	public void write(File f) throws IOException
	{
		append("</g><!-- globaltransform -->\n");
		append("</svg>");
		
		// Written as UTF-8, matching the encoding declared in the XML prolog.
		try (BufferedWriter writer=new BufferedWriter(new OutputStreamWriter (new FileOutputStream(f),"UTF-8")))
		{
	    writer.write(buf.toString());
	    writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// The caller learns that the report was not written.
			throw e;
		}
	}
	
	/**
	 * prints the question and the introductory sentence at the bottom of the slide
	 * @param f
	 */
	public void question(FormItem f)
	{
		append("<!-- Question -->\n");
	  append("<text x=\"50\" y=\"650\" style=\"font-size:16px;\">\n");
	  append("<tspan x=\"50\" dy=\"0\" style=\"font-weight:bold;\">Frage:</tspan>\n");
	  append("<tspan x=\"50\" dy=\"20\">"+escapeXml(f.getText())+"</tspan>\n");
	  append("</text>\n");		
	}
  
  private static String escapeXml(String s)
  {
  	// String.valueOf makes a null text appear as "null"; & goes first so later entities are not
  	// escaped twice.
  	return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
  
  class ReportFormatterFactory implements FormatterFactory<String>
  {
  	@Override
  	public Formatter<String> getFormatter(FormItem fi) 
  	{
  		// Only CV items get a formatter; every other item type gets null.
  		if (fi instanceof CV)
  			return new CVFormatter();
  		
  		return null;
  	}	
  }
	
	
	
}
