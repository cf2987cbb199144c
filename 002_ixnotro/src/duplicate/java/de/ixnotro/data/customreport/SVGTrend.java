/*
 * Builds a day-by-day trend chart of the "__inited" column as an SVG document in a buffer and
 * hands it to SVGReporter.writeOut. The build method writes the header and background, then calls
 * init and labels in that order: init counts cases per day and sets the date range and peak count,
 * and labels uses those values to draw month lines and the y scale. Each "plot" child node that
 * has a "function" attribute then adds one series, either a single red line or, for "break", one
 * coloured line per value of another variable. Every drawing method appends to the shared result
 * buffer, and parseDate, printDate and labels all reuse one UTC calendar.
 */
package de.ixnotro.data.customreport;

import de.ixnotro.data.datamodel.DataHolder;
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
 * Renders a day-by-day trend of the "__inited" dates as an SVG line chart.
 */
public class SVGTrend extends SVGReportItem {
	/**
	 * The frame's top-left corner sits at (50,10) on the 1000×630 canvas, so the frame ends at
	 * x=990 and y=580. That leaves room below for month labels at y=600 and on the left for scale
	 * numbers at x=5.
	 */
	final static int OFFSET_TOP = 10;
	final static int OFFSET_LEFT = 50;
	final static int WIDTH = 1000;
	final static int HEIGHT = 630;
	public final static int FRAME_WIDTH = 940;
	public final static int FRAME_HEIGHT = 570;
	public final static int STROKE_WIDTH = 2;
	/**
	 * getColor cycles through these nine entries, so the tenth break value reuses the first
	 * colour.
	 */
	public static String[] colors = new String[] {
        "#de4337",
        "#e6ab1f",
        "#e6e41f",
        "#4ea11c",
        "#08b29c",
        "#3a3aed",
        "#6a14a6",
        "#b2588d",
        "#000000"
	};

	/**
	 * The labels and both print methods append here, and build sends the whole buffer out at the
	 * end.
	 */
	private StringBuffer result = new StringBuffer();
	private Date minDate;
	private Date maxDate;
	/**
	 * Whole days since the epoch in UTC. For example, 2021-03-07 gives 18693, because
	 * 1615075200000 ms / 86400000 = 18693.
	 */
	private int startday;
	private int endday;
	/**
	 * cols is the number of day intervals between the first and last date, so each day advances x
	 * by FRAME_WIDTH/cols. It stays 0 when there are no dates, and the plot loops then draw
	 * nothing.
	 */
	private int cols = 0;
	/**
	 * The highest per-day count over real date keys. It is the top of the y axis, so a day with
	 * that count is drawn at y=10.
	 */
	private int max = 0;
	private IntegerDistribution distribution;
	/**
	 * UTC matches the epoch-day arithmetic, so dividing milliseconds by 86400000 lands on the same
	 * calendar day that printDate prints. Each setTime or set call overwrites the state that the
	 * previous user left.
	 */
	private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	@Override
	public void build(XMLNode node, DataHolder data) {
		result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		result.append("<svg width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" xmlns=\"http://www.w3.org/2000/svg\">\n");
		result.append("<style type=\"text/css\" >\n");
		result.append("text { font-family:Arial; \n");
		result.append("\t font-size:12; \n");
		result.append("}\n");
		result.append("line { stroke-width:" + STROKE_WIDTH + "; }\n");
		result.append("</style>\n");

		result.append("<g>\n");
		result.append("<rect x=\"0\" y=\"0\" width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" style=\"fill:#FFF;stroke:#000;\" />\n");
		result.append("</g>\n");
		// init must run before labels and the plots, because they read startday, endday, cols and
		// max.
		init(data);
		labels();

		// Plot nodes without a "function" attribute are ignored. "break" draws one line per value
		// of the node's "variable", and any other function draws the overall per-day distribution.
		List<XMLNode> plots = node.get("plot");
		Iterator<XMLNode> it = plots.iterator();
		while (it.hasNext()) {
			XMLNode plot = it.next();
			if (plot.hasAttribute("function")) {
				String func = plot.getAttribute("function");
				if (func.equals("break")) {
					String variable = plot.getAttribute("variable");
					IntegerDistribution dist = new IntegerDistribution();
					// Counts cases by day and by the value of the break variable, which
					// printBivariateDistribution reads back with two keys.
					StatisticTools.bivariateDistribution(data, "__inited", variable, dist);
					printBivariateDistribution(data, dist,variable);
					continue;
				}
				printDistribution(data, distribution);
			}
		}

		result.append("</svg>\n");
		SVGReporter.writeOut(result);
	}

	private void init(DataHolder data) {
		this.distribution = new IntegerDistribution();
		// With no rows, the distribution stays empty, startday, endday and cols stay 0, and
		// nothing is plotted.
		if (data.getRowCount() == 0) return;
		StatisticTools.univariateDistribution(data, "__inited", distribution);

		Vector<String> dayss = distribution.getKeys();
		// Plain string order is chronological for zero-padded year-month-day keys, so the first
		// and last kept keys are the earliest and latest dates.
		sort(dayss);
		Vector<Date> days = new Vector<Date>();
		Iterator<String> it = dayss.iterator();
		while(it.hasNext()) {
			String key = it.next();
			// Skips very short keys, the "-9" missing-value code and the "__colsum" total, so none
			// of them can raise max or be parsed as a date.
			if (key.length() < 2) continue;
			if (key.equals("-9")) continue;
			if (key.equals("__colsum")) continue;
			int count = distribution.get(key);
			if (count > max) max = count;
			Date date = parseDate(key);
			days.add(date);
		}
		if (days.size() == 0) {
			return;
		}
		minDate = days.firstElement();
		maxDate = days.lastElement();

		calendar.setTime(minDate);
		// Integer division drops the time of day that parseDate leaves on the calendar, so each
		// date maps to its whole day.
		startday = (int)(minDate.getTime() / (24 * 60 * 60 * 1000));
		endday = (int)(maxDate.getTime() / (24 * 60 * 60 * 1000));
		// For example, 1 March to 31 March gives cols=30, which means 30 intervals and 31 plotted
		// points.
		cols = endday - startday;
	}

	private void labels() {
		result.append("<g>\n");
		String oldMon = "";
		int index = 0;
		for (int day = startday ; day < endday; day++) {
			// For example, with cols=30, index 15 gives 15×940/30+50 = 520.
			double x = ((double)(index * FRAME_WIDTH)/cols) + OFFSET_LEFT;
			Date date = new Date((long)day * (24 * 60 * 60 * 1000));
			calendar.setTime(date);
			String mon = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
			// oldMon starts empty, so the first day always draws a line. After that, a line and a
			// short month name are drawn only where the month changes.
			if (!oldMon.equals(mon)) {
				// draw month line
				result.append("<line x1=\"" + x + "\" y1=\"" + (OFFSET_TOP + FRAME_HEIGHT) + "\" x2=\"" + x + "\" y2=\"" + OFFSET_TOP + "\" style=\"stroke:#000;\"/>\n");
				result.append("<text x=\"" + (x + 10) + "\" y=\"" + (OFFSET_TOP + 20 + FRAME_HEIGHT) + "\" style=\"fill:#000;stroke:#000;\">" + mon +"</text>\n");
				oldMon = mon;
			}
			++index;
		}
		// The x axis along the bottom edge of the frame.
		result.append("<line x1=\"" + OFFSET_LEFT + "\" y1=\"" + (OFFSET_TOP + FRAME_HEIGHT) + "\" x2=\"" + (OFFSET_LEFT + FRAME_WIDTH) + "\" y2=\"" + (OFFSET_TOP + FRAME_HEIGHT) + "\" style=\"stroke:#000;\" />\n");
		result.append("</g>\n");

		result.append("<g id=\"scale\">\n");
		int increment = 50;
		double log = Math.log10(max);
		// 10^(log10(max)−1) is about max/10. For example, max=250 gives a step of 25 and labels 0,
		// 25, …, 225. When max is below 10 the step would be under 1, so it is raised to 1.
		increment = (int)Math.pow(10, log-1);
		if (increment < 1) increment = 1;
		int y = OFFSET_TOP + FRAME_HEIGHT;
		for (int value = 0; value < max; value+=increment) {
			// For example, value 125 with max 250 gives 570−285+10 = 295, the middle of the frame.
			y = (int)((double)FRAME_HEIGHT - (double)(value * FRAME_HEIGHT)/max) + OFFSET_TOP;
			result.append("<text x=\"" + (OFFSET_LEFT - 45) + "\" y=\"" + y + "\" style=\"stroke:#000\">" + value + "</text>\n");
		}
		result.append("</g>\n");
	}

	private void printBivariateDistribution(DataHolder data,
			IntegerDistribution dist, String variable) {
		// The second-level keys are the distinct values of the break variable.
		Vector<String> vals = dist.getKeys("level2");
		result.append("<g id=\"legende\">\n");
		int colorIndex = 0;
		// The legend pass and the line pass skip the same keys in the same order, so each legend
		// entry's colour matches its line.
		for (int idx = 0; idx < vals.size(); idx++) {
			String breakval = vals.get(idx);
			if (breakval.startsWith("__")) continue;
			if (breakval.equals("-9"))  continue;
			String color = getColor(colorIndex);
			// Legend rows are stacked 16 px apart from y=18, with the text at x=740 and the sample
			// line from x=840 to 890.
			result.append("<text x=\"" + (OFFSET_LEFT + FRAME_WIDTH - 250) + "\" y=\"" + (18 + colorIndex * 16) + "\" style=\"stroke:" + color +"\" >" + escape(breakval) + "</text>\n");
			result.append("<line x1=\"" + (OFFSET_LEFT + FRAME_WIDTH - 150) + "\" y1=\"" + (18 + colorIndex * 16) + "\" x2=\"" + (OFFSET_LEFT + FRAME_WIDTH - 100) + "\" y2=\"" + (18 + colorIndex * 16) + "\" style=\"stroke:" + color + "\" />\n");
			colorIndex++;
		}
		result.append("</g>\n");
		colorIndex = 0;
		for (int idx = 0; idx < vals.size(); idx++) {
			String breakval = vals.get(idx);
			if (breakval.startsWith("__")) continue;
			if (breakval.equals("-9"))  continue;
			String color = getColor(colorIndex);
			result.append("<g id=\"" + escape(breakval) + "\">\n");
			// The first segment starts at the frame's bottom-left corner (50,580) and rises to the
			// first day's point at x=50.
			double lastx = OFFSET_LEFT;
			int lasty = OFFSET_TOP + FRAME_HEIGHT;
			int index = 0;
			// The loop runs to endday inclusive, giving cols+1 points. The cols>0 test also guards
			// the division by cols.
			for (int day = startday ; day <= endday && cols > 0; day++) {
				Date date = new Date((long)day * (24 * 60 * 60 * 1000));
				int count = dist.get(printDate(date), breakval);
				// A negative result from the lookup is drawn as zero, on the baseline.
				if (count < 0) count = 0;
				// For example, count=max gives y=10 at the top, and count=0 gives y=580 on the
				// baseline.
				int y = (int)((double)FRAME_HEIGHT - ((double)count/max) * FRAME_HEIGHT) + OFFSET_TOP;
				double x = ((double)(index * FRAME_WIDTH)/cols) + OFFSET_LEFT;
				// The '.' argument is the decimal separator, so coordinates use a point whatever
				// the default locale.
				String x2o = NumberFormatter.format("####.0", '.', x);
				String x1o = NumberFormatter.format("####.0", '.', lastx);
				result.append("<line x1=\"" + x1o + "\" y1=\"" + lasty + "\"  x2=\"" + x2o + "\"  y2=\"" + y + "\"  style=\"fill:" + color + ";stroke:" + color +"\" />\n");
				lastx = x;
				lasty = y;
				++index;
			}
			colorIndex++;
			result.append("</g>\n");
		}
	}

	private String getColor(int index) {
		return colors[index % colors.length];
	}

	private static String escape(String text) {
		// The ampersand is replaced first, so the '&' in entities added by the later replacements
		// is not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private void printDistribution(DataHolder data, IntegerDistribution dist) {
		result.append("<g>\n");
		double lastx = OFFSET_LEFT;
		int lasty = OFFSET_TOP + FRAME_HEIGHT;
		int index = 0;
		// Same stepping as the break lines, but for one series looked up by date alone and drawn
		// in fixed red.
		for (int day = startday ; day <= endday && cols > 0; day++) {
			Date date = new Date((long)day * (24 * 60 * 60 * 1000));
			int count = dist.get(printDate(date));
			if (count < 0) count = 0;
			int y = (int)((double)FRAME_HEIGHT - ((double)count/max) * FRAME_HEIGHT) + OFFSET_TOP;
			double x = ((double)(index * FRAME_WIDTH)/cols) + OFFSET_LEFT;
			String x2o = NumberFormatter.format("####.0", '.', x);
			String x1o = NumberFormatter.format("####.0", '.', lastx);
			result.append("<line x1=\"" + x1o + "\" y1=\"" + lasty + "\"  x2=\"" + x2o + "\"  y2=\"" + y + "\"  style=\"fill:#F00;stroke:#F00\" />\n");
			lastx = x;
			lasty = y;
			++index;
		}
		result.append("</g>\n");
	}

	private Date parseDate(String text) {
		// Splits on any punctuation, so "2021-03-07" gives 2021, 3 and 7. The month is reduced by
		// one because Calendar months count from 0. Only the date fields are set, so the time of
		// day stays whatever the calendar held.
		String[] parts = text.split("\\p{Punct}");
		calendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
		return calendar.getTime();
	}

	/**
	 * Builds the zero-padded key form used by the distributions, e.g. 2021, month 3, day 7 gives
	 * "2021-03-07".
	 */
	private String printDate(Date date) {
		calendar.setTime(date);

		int mon = calendar.get(Calendar.MONTH) + 1;
		String month = Integer.toString(mon);
		if (mon < 10) month = "0" + Integer.toString(mon);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		String day = Integer.toString(d);
		if (d < 10) day = "0" + Integer.toString(d);

		String res = calendar.get(Calendar.YEAR) + "-" + month + "-" + day;
		return res;
	}

	private void sort(Vector<String> keys) {
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return (o1.compareTo(o2));
			}
		});
	}
}
