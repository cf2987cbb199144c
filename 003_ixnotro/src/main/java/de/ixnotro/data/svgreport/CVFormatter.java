/*
 * Appends one hidden SVG slide for each CV item to the report's buffer. The slide holds the
 * subject heading, an axis from 0% to 100%, and one labelled bar per non-missing value. Each bar
 * is as wide as that value's share of valid cases, and the question text closes the slide.
 */
package de.ixnotro.data.svgreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.Formatter;

public class CVFormatter implements Formatter
{
	public void behind(FormItem f, Object report)
	{
		SVGReport svg = (SVGReport) report;
	}
	
	public void before(FormItem f, Object report)
	{
		SVGReport svg = (SVGReport) report;
		CV cv = (CV) f;
		// getSlideCounter returns the current number and then increments it. Slide ids therefore
		// continue after slide0, which the report constructor writes.
		svg.append("<g id=\"slide"+svg.getSlideCounter()+"\" visibility=\"hidden\">\n");
		svg.append("<text x=\"50\" y=\"80\" style=\"fill:#000;font-size:44px\">"+escape(f.getSubject())+"</text>\n");
		svg.append("<line x1=\"450\" y1=\"150\" x2=\"450\" y2=\"550\" style=\"stroke:#000000;stroke-width:2px\"/>\n");
		svg.append("<line x1=\"450\" y1=\"550\" x2=\"950\" y2=\"550\" style=\"stroke:#000000;stroke-width:2px\"/>\n");
		svg.append("<text x=\"445\" y=\"630\" style=\"font-size:18px\">0%</text>\n");
		svg.append("<text x=\"910\" y=\"630\" style=\"font-size:18px\">100%</text>\n");
		IntegerDistribution distribution = new IntegerDistribution();
		// Counts are taken for the item's first variable only. The returned number of valid cases
		// is the denominator for every bar.
		int valid_cases = StatisticTools.CV_Distribution(svg.getData(), cv, cv.getVariables().getFirst().getName(), distribution);
		int y = 200;
		for (int i=0;i < cv.getValueCount(); i++)
		{
			Value value = cv.getValue(i);
			if (!value.isMissing())
			{
				double n = 0;
				// A value with no positive count keeps n at 0 and gets a zero-width bar, and no
				// division takes place.
				if (distribution.get(value.getValue()) > 0)
				{
					n = (double) distribution.get(value.getValue()) / (double) valid_cases;
				}
				
				svg.append("<text x=\"50\" y=\""+y+"\" style=\"font-size:18px\">\n");
				svg.append("<tspan x=\"50\" dy=\"0\">"+escape(value.getLabel())+"</tspan>\n");
				svg.append("<tspan x=\"50\" dy=\"18\"></tspan>\n");
				svg.append("</text>\n");

				// The axis runs 500 px, from x=450 to x=950. For example, 30 of 120 valid cases
				// gives n=0.25 and a 125 px bar.
				int wid = (int) (n*500.0);
				svg.append("<rect x=\"450\" y=\""+(y-10)+"\" width=\""+wid+"\" height=\"20\" style=\"fill:#F00;fill-opacity:0.7\">\n");
				svg.append("</rect>\n");
				// Rows start at y=200 and step down 50 px. Missing values take no row.
				y = y + 50;
			}
		}
		svg.question(f);
		svg.append("</g>\n");
	}
	
	public void between(FormItem f, int i, Object report)
	{
	}
	
	/**
	 * String.valueOf turns null into the text "null". Ampersands are replaced first so that the
	 * entities added by the later replacements are not escaped again.
	 */
	private static String escape(Object o)
	{
		String s = String.valueOf(o);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
