/*
 * Builds one SVG line chart of record counts per calendar day and passes the finished markup to
 * SVGReporter.writeOut. build writes the frame, then init counts records per "__inited" value and
 * fixes the day range and the peak count, and labels draws the month grid and count scale from
 * those. Each plot node then adds either the total curve or one curve per value of a break
 * variable. The fields carry state between these steps, including one UTC Calendar shared by
 * parseDate, printDate and labels, so init must run before labels and the plot methods.
 */
package de.ixnotro.data.customreport;

import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.NumberFormatter;
import de.ixnotro.util.xml.XMLNode;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 
 * Generate SVG report with trend graphs (over dates).
 *
 */
public class SVGTrend extends SVGReportItem { 

	/**
	 * The frame starts at (OFFSET_LEFT, OFFSET_TOP) and is FRAME_WIDTH by FRAME_HEIGHT, so the
	 * baseline sits at y = 580 and the right edge at x = 990 inside the 1000 by 630 canvas.
	 */
	static final int OFFSET_TOP = 10;
	static final int OFFSET_LEFT = 50;
	static final int WIDTH = 1000;
	static final int HEIGHT = 630;

	public static final int FRAME_WIDTH = 940;
	public static final int FRAME_HEIGHT = 570;
	public static final int STROKE_WIDTH = 2;

	public static String[] colors = {
		"#de4337","#e6ab1f","#e6e41f","#4ea11c","#08b29c","#3a3aed","#6a14a6","#b2588d","#000000"
	};

	private StringBuffer result = new StringBuffer();
	private Date minDate;
	private Date maxDate;
	/**
	 * Days since the Unix epoch in UTC, with the time of day dropped, for the first and last date;
	 * cols is their difference and sets the horizontal scale.
	 */
	private int startday;
	private int endday;
	private int cols = 0;
	/**
	 * Largest single-day count found by init; the y scale and every curve are scaled against it,
	 * break curves included.
	 */
	private int max = 0;
	private IntegerDistribution distribution;
	private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	public SVGTrend() {
	}

	/**
	* Print SVG report for one trend graph; works for univariate and bivariate reports
	*/
	@Override
	public void build(XMLNode n, DataHolder data) {

		result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		result.append("<svg width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" xmlns=\"http://www.w3.org/2000/svg\">\n");

		result.append("<style type=\"text/css\" >\n");
		result.append("text { font-family:Arial; \n");
		result.append("\t font-size:12; \n");
		result.append("}\n");
		result.append("line { stroke-width:2; }\n");
		result.append("</style>\n");

		// print background
		result.append("<g>\n");
		result.append("<rect x=\"0\" y=\"0\" width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" style=\"fill:#FFF;stroke:#000;\" />\n");
		result.append("</g>\n");

		init(data);
		labels();

		// plot all distributions
		List<XMLNode> plots = n.get("plot");
		Iterator<XMLNode> it = plots.iterator();
		while (it.hasNext()) {
			XMLNode pp = it.next();

			// A plot node without a function attribute draws nothing; function "break" draws one
			// curve per value of the named variable, and any other function value draws the
			// overall curve from init.
			if (pp.hasAttribute("function")) {
				String func = pp.getAttribute("function");
				if (func.equals("break")) {
					String v = pp.getAttribute("variable");
					IntegerDistribution d = new IntegerDistribution();

					// Cross-tabulates "__inited" with the break variable into a fresh
					// distribution, but the max from init is still used for scaling, so break
					// curves share the total curve's scale.
					StatisticTools.bivariateDistribution(data, "__inited", v, d);
					printBivariateDistribution(data, d, v);
					continue;

				}
				printDistribution(data, distribution);

			}

		}

		result.append("</svg>\n");
		SVGReporter.writeOut(result);
	}

	/**
	* Init distribution (collect and sort all dates)
	*/
	private void init(DataHolder data) {
		distribution = new IntegerDistribution();
		// With no rows every field stays at zero, so labels and both plot loops draw no day
		// points.
		if (data.getRowCount() == 0) return;
		StatisticTools.univariateDistribution(data, "__inited", distribution);

		Vector<String> dayss = distribution.getKeys();
		// Keys in zero-padded year-month-day form sort lexically in date order, so the first and
		// last kept entries are the earliest and latest dates.
		sort(dayss);
		Vector<Date> days = new Vector<Date>();

		Iterator<String> it = dayss.iterator();
		while (it.hasNext()) {
			String d = it.next();
			// One-character keys, the "-9" code and the "__colsum" total are skipped, so they
			// neither become dates nor raise max.
			if (d.length() < 2 || d.equals("-9") || d.equals("__colsum")) continue;
			int n = distribution.get(d);
			if (n > max) {
				max = n;
			}
			Date da = parseDate(d);
			days.add(da);
		}

		if (days.size() == 0) return;
		minDate = days.firstElement();
		maxDate = days.lastElement();
		calendar.setTime(minDate);

		// Integer division by the milliseconds in a day gives a day index; 2020-01-01 to
		// 2020-01-31 gives cols = 30.
		startday = (int)((minDate.getTime()) / (24*60*60*1000));
		endday = (int)((maxDate.getTime()) / (24*60*60*1000));
		cols =  endday - startday;

	}

	/**
	* Print x-axis
	*/
	private void labels() {

		result.append("<g>\n");
		String oldMon = "";

		// vertical X-axis
		int i = 0;
		// Days run up to but excluding endday, and nothing runs when cols is 0, which keeps the
		// division below from reaching zero. A grid line and month name are drawn on the first day
		// and wherever the month name changes; with cols = 30, i = 15 gives x = 50 + 15*940/30 =
		// 520.
		for (int d=startday; d<endday; d++) {

			double x = OFFSET_LEFT + (i*FRAME_WIDTH)/(double)cols;
			Date da = new Date((long)(d*(24*60*60*1000.0)));
			calendar.setTime(da);
			String mon = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
			if (! oldMon.equals(mon)) {
				result.append("<line x1=\"" + x + "\" y1=\"" + (FRAME_HEIGHT+OFFSET_TOP) + "\" x2=\"" + x + "\" y2=\"" + (OFFSET_TOP) + "\" style=\"stroke:#000;\"/>\n");
				result.append("<text x=\"" + (x + 10) + "\" y=\"" + (FRAME_HEIGHT + OFFSET_TOP + 20) + "\" style=\"fill:#000;stroke:#000;\">" + mon + "</text>\n");
				oldMon = mon;
			}
			i++;			
		}

		// horizontal X-axis
		result.append("<line x1=\"" + OFFSET_LEFT + "\" y1=\"" + (FRAME_HEIGHT+OFFSET_TOP) + "\" x2=\"" + (OFFSET_LEFT+FRAME_WIDTH) + "\" y2=\"" + (FRAME_HEIGHT+OFFSET_TOP) + "\" style=\"stroke:#000;\" />\n");

		result.append("</g>\n");

		// Y-axis
		result.append("<g id=\"scale\">\n");
		int increment = 50;
		// The step is a tenth of max: max = 1000 gives 10^(3-1) = 100, so labels 0, 100, ..., 900.
		// A max of 0 gives log10 = -Infinity, a step of 1 after the guard, and no labels because
		// ys < 0 fails.
		double log = Math.log10(max);
		increment = (int)Math.pow(10, log-1);
		// small maxima would give a zero step
		if (increment < 1) increment = 1;

		int y = FRAME_HEIGHT + OFFSET_TOP;
		for (int ys=0; ys < max; ys+=increment) {
			// Count 0 maps to the baseline; with max 1000, ys = 500 lands at 580 - 285 = 295.
			y = (int) (FRAME_HEIGHT + OFFSET_TOP - ((double)(ys*FRAME_HEIGHT)) / max);
			result.append("<text x=\"5\" y=\"" + y + "\" style=\"stroke:#000\">" + ys + "</text>\n");
		}
		result.append("</g>\n");

	}

	/**
	* Print bivariate distributions
	*/
	private void printBivariateDistribution(DataHolder data, IntegerDistribution dis, String v) {	

		// The second-level keys of the cross table are the break values; both loops skip keys
		// starting with "__" and "-9", so legend entry n and curve n get the same color.
		Vector<String> vals = dis.getKeys ("level2");
		result.append("<g id=\"legende\">\n");
		int n = 0;
		for (int biv=0; biv < vals.size(); biv++) {
			String breakval = vals.get(biv);
			if (breakval.startsWith("__")) continue;
			if (breakval.equals("-9")) continue;
			String color = getColor(n);

			// legend
			result.append("<text x=\"" + (OFFSET_LEFT + FRAME_WIDTH - 250) + "\" y=\"" + (OFFSET_TOP + 8 + n*16) + "\" style=\"stroke:" + color + "\" >" + escapeXml(breakval) + "</text>\n");
			// Legend rows are stacked 16 px apart from y = 18, so the third shown entry (n = 2)
			// sits at y = 50.
			result.append("<line x1=\"" + (OFFSET_LEFT + FRAME_WIDTH - 150) + "\" y1=\"" + (OFFSET_TOP + 8 + n*16) + "\" x2=\"" + (OFFSET_LEFT + FRAME_WIDTH - 100) + "\" y2=\"" + (OFFSET_TOP + 8 + n*16) + "\" style=\"stroke:" + color + "\" />\n");

			n++;
		}
		result.append("</g>\n");

		n = 0;

		// plot breaks
		for (int biv=0; biv < vals.size(); biv++) {
			String breakval = vals.get(biv);
			if (breakval.startsWith("__")) continue;
			if (breakval.equals("-9")) continue;
			String color = getColor(n);

			result.append("<g id=\"" + escapeXml(breakval) + "\">\n");

			// Each curve starts at the left end of the baseline, so its first segment rises
			// vertically to the first day's value.
			double lastx = OFFSET_LEFT;
			int lasty = FRAME_HEIGHT + OFFSET_TOP;

			int i = 0;
			// The loop includes endday, giving cols + 1 points; the cols > 0 guard skips it when
			// only one day exists.
			for (int d=startday; d<=endday && cols > 0; d++) {	

				Date da = new Date((long)(d*(24*60*60*1000.0)));
				// Counts are looked up by the yyyy-MM-dd text that printDate builds; negative
				// results are drawn as zero.
				int co = dis.get(printDate(da), breakval);
				if (co < 0) co = 0;
				// With max 1000 and co 250: 570 - 142.5 = 427.5, cast to 427, plus 10 gives y =
				// 437.
				int y = (int) (FRAME_HEIGHT - ((double)(co)) / max*(double)FRAME_HEIGHT) + OFFSET_TOP;

				double x = OFFSET_LEFT + (i*FRAME_WIDTH)/(double)cols;

				String x2o = NumberFormatter.format("####.0", '.', x);
				String x1o = NumberFormatter.format("####.0", '.', lastx);
				
				result.append("<line x1=\"" + x1o + "\" y1=\"" + lasty + "\"  x2=\"" + x2o + "\"  y2=\"" + y + "\"  style=\"fill:" + color + ";stroke:" + color + "\" />\n");
				lastx = x;
				lasty = y;
				i++;			
			}

			n++;
			result.append("</g>\n");

		}
	}

	private String getColor(int n) {
		// Wraps around the nine-entry palette, so n = 10 gives colors[1].
		return colors[n % colors.length];
	}

	private String escapeXml(String s) {
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	* Print univariate distribution
	*/
	private void printDistribution(DataHolder data, IntegerDistribution dis) {

		result.append("<g>\n");

		double lastx = OFFSET_LEFT;
		int lasty = FRAME_HEIGHT + OFFSET_TOP;

		int i = 0;
		// Walks the same day points as the break curves, but in fixed red and with counts read
		// from the univariate distribution by date text.
		for (int d=startday; d<=endday && cols > 0; d++) {	

			Date da = new Date((long)(d*(24*60*60*1000.0)));
			int co = dis.get(printDate(da));
			if (co < 0) co = 0;
			int y = (int) (FRAME_HEIGHT - ((double)(co)) / max*(double)FRAME_HEIGHT) + OFFSET_TOP;

			double x = OFFSET_LEFT + (i*FRAME_WIDTH)/(double)cols;

			String x2o = NumberFormatter.format("####.0", '.', x);
			String x1o = NumberFormatter.format("####.0", '.', lastx);
			
			result.append("<line x1=\"" + x1o + "\" y1=\"" + lasty + "\"  x2=\"" + x2o + "\"  y2=\"" + y + "\"  style=\"fill:#F00;stroke:#F00\" />\n");
			lastx = x;

			lasty = y;
			i++;			
		}
		result.append("</g>\n");
	}

	private Date parseDate(String s) {
			// Splits on any punctuation, so "2020-03-05" and "2020.03.05" both give year, month
			// and day; the calendar keeps its time-of-day fields from its last use.
			String[] parts = s.split("\\p{Punct}");
			calendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
			calendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) -1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
			return calendar.getTime();
	}

	/**
	 * Formats in the shared UTC calendar with two-digit month and day, such as 2020-03-05, the
	 * form the plot methods use as lookup key.
	 */
	private String printDate(Date da) {
		calendar.setTime(da);

		int mon = calendar.get(Calendar.MONTH)+1;
		String month = Integer.toString(mon);
		if (mon < 10) {
			month = "0" + Integer.toString(mon);
		}
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		String day = Integer.toString(d);
		if (d < 10) {
			day = "0" + Integer.toString(d);
		}

		return calendar.get(Calendar.YEAR) + "-" + month + "-" + day;
	}

	/**
	 * Plain String.compareTo order, the same as the natural ordering.
	 */
	private void sort(Vector<String> keys) {
		Collections.sort(keys,new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
	}

}
