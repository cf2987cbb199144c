/*
 * Builds an SVG slide show as text in a StringBuffer. The constructor writes the XML prolog, the
 * root svg element, a style block and the default definitions from a classpath resource. It then
 * opens the globaltransform group with a background rect and a visible start slide, slide0.
 * format() passes the codebook this report together with a factory that returns a CVFormatter for
 * CV items, and those formatters append their slides through append, getSlideCounter, getData and
 * question. write() closes the group and the svg element and saves the buffer as UTF-8. The calls
 * must run in the order construct, format, write.
 */
package de.ixnotro.data.svgreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SVGReport
{
	/**
	 * Starts at 1 because the constructor writes slide0 itself.
	 */
	private int slides = 1;
	private FormatterFactory formatterFactory;
	
	private DataHolder data;
	private StringBuffer buf;
	
	public SVGReport(DataHolder svgdata)
	{
		this.buf = new StringBuffer();
		this.formatterFactory = new ReportFormatterFactory();
		this.data = svgdata;
		this.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n");
		this.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\" \"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\" [\n");
		this.append("\t<!ATTLIST svg xmlns:xlink CDATA #FIXED \"http://www.w3.org/1999/xlink\">\n");
		this.append("]>\n");
		this.append("<svg id=\"rootelement\" width=\"1024px\" height=\"768px\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" onload=\"Init(evt)\" >\n");
		this.append("<style type=\"text/css\">\n");
		this.append("text { font-family:Arial; }\n");
		this.append("</style>\n");
		
		//append default svg definitions for all reports!
		try (BufferedReader svgReader = new BufferedReader(new InputStreamReader(QtafiClient.class.getClassLoader().getResourceAsStream("de/resources/svg_devs.txt"))))
		{
			String line;
			while ((line = svgReader.readLine()) != null) {
			    this.append(line+"\n");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		//append rect for background color
		this.append("<g id=\"globaltransform\">");
		this.append("<rect x=\"0\" y=\"0\" width=\"1024\" height=\"768\" fill=\"url(#verlauf)\" style=\"stroke:#a0a0a0;\"/>\n");
		//append properties for first slide
		this.append("<g id=\"slide0\" visibility=\"visisble\">\n");
		this.append("<text x=\"50\" y=\"80\" style=\"fill:#000;font-size:44px\">Start</text>\n");
		this.append("</g>\n");
	}
	
	public  DataHolder getData(){	return this.data;	}
	/**
	 * Post-increment: the first call returns 1, the next returns 2, and so on.
	 */
	public int getSlideCounter() {	return this.slides++;	}	
	public void append(String str) {	this.buf.append(str);	}
	/**
	 * Formatters receive this object as their report argument and cast it back to SVGReport.
	 */
	public void format() {	QtafiClient.codebook.format(this.formatterFactory, this);	}
	public void write(File file) throws IOException
	{
		// The closing tags are appended to the buffer on every call, so a second write would add
		// them again. An IOException is printed and then rethrown.
		this.append("</g><!-- globaltransform -->\n");
		this.append("</svg>");
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")))
		{
			writer.write(this.buf.toString());
		}
		catch(IOException e)	{	e.printStackTrace();	throw e;	}
	}
	/**
	 * Draws the item's question at y=650, below the chart area used by CVFormatter.
	 */
	public void question(FormItem f)
	{
		this.append("<!-- Question -->\n");
		this.append("<text x=\"50\" y=\"650\" style=\"font-size:16px;\">\n");
		this.append("<tspan x=\"50\" dy=\"0\" style=\"font-weight:bold;\">Frage:</tspan>\n");
		this.append("<tspan x=\"50\" dy=\"20\">"+escapeXml(f.getText())+"</tspan>\n");
		this.append("</text>\n");
	}
	private static String escapeXml(String s)
	{
		// Null passes through unchanged. Ampersands are replaced first so the entities added next
		// are not double-escaped.
		if (s == null) return s;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	class ReportFormatterFactory implements FormatterFactory
	{
		public Formatter getFormatter(FormItem f)
		{
			// Only CV items get a formatter; the factory returns null for every other item type.
			if (f instanceof CV)
			{
				return new CVFormatter();
			}
			return null;
		}
	}
}
