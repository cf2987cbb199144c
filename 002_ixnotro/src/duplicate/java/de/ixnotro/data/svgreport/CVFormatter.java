/*
 * Draws one CV item as its own hidden SVG slide: the subject as title, a bar chart with one
 * horizontal bar per non-missing value showing its share of valid cases, then the question text.
 * All output goes into the SVGReport passed as the appendable, which also supplies the data and a
 * fresh slide number.
 */
package de.ixnotro.data.svgreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;

public class CVFormatter implements Formatter<String> 
{

	@Override
	public void before(FormItem f, de.ixnotro.data.report.Appendable<String> appendable, FormatterAttributes attributes) 
	{
	  SVGReport svg=(SVGReport)appendable;
		CV cv=(CV)f;
		
		svg.append("<g id=\"slide"+svg.getSlideCounter()+"\" visibility=\"hidden\">\n");
		svg.append("<text x=\"50\" y=\"80\" style=\"fill:#000;font-size:44px\">"+xmlText(f.getSubject())+"</text>\n");
		
		// Diagramm

		svg.append("<line x1=\"450\" y1=\"150\" x2=\"450\" y2=\"550\" style=\"stroke:#000000;stroke-width:2px\"/>\n");
		// The x axis spans 500 pixels, from 450 to 950, matching the 500*n bar width so the 0% and
		// 100% labels mark the ends of the bar range.
		svg.append("<line x1=\"450\" y1=\"550\" x2=\"950\" y2=\"550\" style=\"stroke:#000000;stroke-width:2px\"/>\n");
		svg.append("<text x=\"445\" y=\"630\" style=\"font-size:18px\">0%</text>\n");
		svg.append("<text x=\"910\" y=\"630\" style=\"font-size:18px\">100%</text>\n");		

		IntegerDistribution s=new IntegerDistribution();
		// Counts come from the CV's first variable only, and the returned number of valid cases is
		// the denominator below.
		int valid_cases=StatisticTools.CV_Distribution(svg.getData(), cv, ((Variable)cv.getVariables().getFirst()).getName(),s);
		
		int y=200;
		for (int i=0;i<cv.getValueCount();i++)
		{
		  Value value=cv.getValue(i);
		  if (!value.isMissing())
		  {
		  	double n=0;
		  	if (s.get(value.getValue())>0) n=(double)s.get(value.getValue())/(double)valid_cases;
		  	
		  	svg.append("<text x=\"50\" y=\""+y+"\" style=\"font-size:18px\">\n");
		    svg.append("<tspan x=\"50\" dy=\"0\">"+xmlText(value.getLabel())+"</tspan>\n");
		    svg.append("<tspan x=\"50\" dy=\"18\"></tspan>\n");
		    svg.append("</text>\n");
		    
		    // Example: 30 of 120 valid cases gives n=0.25 and a 125 pixel bar; a value with no
		    // cases keeps n=0 and gets a zero-width bar.
		    int wid=(int)(500*n);
		    svg.append("<rect x=\"450\" y=\""+(y-10)+"\" width=\""+wid+"\" height=\"20\" style=\"fill:#F00;fill-opacity:0.7\">\n");
		    svg.append("</rect>\n");
		    
		    // Rows advance 50 pixels only for non-missing values, so skipped values leave no gap.
		    y+=50;
		  }	
		}
		
		svg.question(f);
		
		svg.append("</g>\n");
	}

	@Override
	public void behind(FormItem f, de.ixnotro.data.report.Appendable<String> appendable) 
	{
	  SVGReport svg=(SVGReport)appendable;
	}

	@Override
	public void between(FormItem f, int nr, de.ixnotro.data.report.Appendable<String> a)
	{
	}

	private static String xmlText(Object o)
	{
		String t=String.valueOf(o);
		// & is replaced first so the entities added for < and > are not escaped again; a null
		// prints as "null".
		return t.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}

}
