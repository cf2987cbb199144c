/*
 * Renders an MD form item as one OpenDocument section: before() appends a heading, fills the
 * shared dist field through StatisticTools.MD_Distribution, draws the inner Diagram to a temporary
 * PNG placed in a centred frame, and ends with the question text. The diagram groups horizontal
 * bars by variable, one bar per non-missing value of the break item taken from the formatter
 * attributes. Each bar shows that variable's count as a percentage of the break group's column
 * total. The axis starts at 10 % and widens to the largest share found, so every bar uses the same
 * scale.
 */
package de.ixnotro.data.odimagebreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Frame;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Image;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.text.AttributedString;

import javax.imageio.ImageIO;

public class MDFormatter implements Formatter<XMLNode> {
	
	private MD md;
	/**
	 * Case count from MD_Distribution, printed as n= at the top of the image.
	 */
	private int cases;
	/**
	 * Break item from ReportDocument.BREAKITEM; its non-missing values set the legend entries, the
	 * bar colours and the number of bars per variable.
	 */
	private CV breakitem;
	private FormatterAttributes attributes;

	/**
	 * Pixel layout: a legend of break values at the top, then per variable a label at x=10 and one
	 * 10-px bar per break value, bars stepping 9 px and groups 30 px apart, all starting at x=400.
	 */
	class Diagram {
		int top_label_width = 80;
		final int margin_right = 50;
		final int margin_left = 10;
		final int plot_width = 300;
		final int plot_height = 50;
		final int left_label_width = 400;
		final int spacing = 30;
		final int break_spacing = 9;
		float min = 0;
		float max = 10;
		BasicStroke dashed = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {10}, 0);
		BasicStroke solid = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10);
		int xsize;
		
		/**
		 * xsize is the plot height: 4 variables and 3 non-missing break values give 4*30 + 4*3*9 =
		 * 228, and the legend raises top_label_width to 80 + 3*25 = 155, for a height of 383.
		 * xsize is 0 only when the item has no variables.
		 */
		public Diagram() {
			int brc = 0;
			for (int bri=0; bri<breakitem.getValueCount(); bri++) {
				Value breakvalue = breakitem.getValue(bri);
				if (!breakvalue.isMissing())
					brc++;
			}
			xsize = md.getVariableCount() * spacing + md.getVariableCount() * brc * break_spacing;
			
			top_label_width += brc * 25;
		}
		/**
		 * Colour for index i from the Method under ReportDocument.COLOR, invoked statically; any
		 * failure prints the trace and yields black.
		 */
		public Color getColor(int i) {
			Method m = (Method) attributes.getAttribute(ReportDocument.COLOR);
			try {
				return (Color)m.invoke(null, new Integer(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Color.BLACK;
		}

		public int width() {
			return 760;
		}

		public int height() {
			return top_label_width + xsize;
		}
		
		public void draw(Graphics2D p, int w, int h) {
			p.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			        RenderingHints.VALUE_ANTIALIAS_ON);
			
			// This first pass widens the scale before anything is drawn, because the right axis
			// label and every bar length depend on the final max. Only positive shares are fed in,
			// so min stays 0 and max is at least 10.
			for(int vari=0; vari<md.getVariableCount(); vari++) {
				Variable variable = md.getVariable(vari);
				for (int bri=0; bri<breakitem.getValueCount(); bri++) {
					Value breakvalue = breakitem.getValue(bri);
					if (!breakvalue.isMissing()) {
						int brval = dist.get(variable.getName(), breakvalue.getValue());
						int colsum = dist.get("__colsum", breakvalue.getValue());
						if (colsum>0 && brval>0) {
							minmax((((double)brval) / ((double)colsum)) * 100);
						}
					}
				}
			}
			GradientPaint gp = new GradientPaint(left_label_width, 0, Color.RED.darker(), 
					left_label_width + max, 0, Color.RED);
			p.setPaint(gp);
			
			p.setColor(Color.BLACK);
			p.drawString("n="+cases, margin_left, 30);
			int b=0;
			// Legend of break values; b counts only non-missing ones, matching the bc colour index
			// used for the bars.
			for (int ii=0; ii<breakitem.getValueCount(); ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if (!breakvalue.isMissing()) {
					p.setColor(getColor(b));
					p.fillRect(margin_left, 50 + b * 25, 10, 10);
					p.setColor(Color.BLACK);
					p.drawString(breakvalue.getLabel(), margin_left + 20, 50 + b * 25 + 10);
					b++;
				}
			}
			
			p.draw(new Line2D.Double(left_label_width, top_label_width-20, left_label_width, height()));
			p.drawString("0 %", left_label_width, 30);
			// The factor (max-min)/(max-min) is 1, so the right line sits at 700 and is labelled
			// with max truncated to a whole percent, e.g. 27.5 shows as 27 %.
			p.draw(new Line2D.Double((int)(left_label_width + (max-min)/(max-min)*plot_width), top_label_width-20, (int)(left_label_width + (max-min)/(max-min)*plot_width), height()));
			String s = Integer.toString((int)max) + " %";
			p.drawString(s, (int)(left_label_width + (max-min)/(max-min)*plot_width) - 5, 30);			
			
			int c = 0;
			for(int vari=0; vari<md.getVariableCount(); vari++) {
				Variable variable = md.getVariable(vari);
				String variablename = variable.getName();
				String mdlabel = StringUtil.removeBBCode(variable.getLabel());
				// c is a running pixel offset, not a row index: each bar adds break_spacing and
				// each variable group adds spacing.
				int ty = top_label_width + c;
				p.setColor(Color.BLACK);
				int sw = p.getFontMetrics().stringWidth(mdlabel);
				int tx = margin_left;
				// Labels wider than 380 px are wrapped with LineBreakMeasurer; only ty moves,
				// while c and the bar positions are unchanged.
				if (sw > left_label_width - margin_left - margin_left) {
					AttributedString attribString = new AttributedString(mdlabel);
					LineBreakMeasurer lbm = new LineBreakMeasurer(attribString.getIterator(), new FontRenderContext(null, false, false));

					while (lbm.getPosition() < mdlabel.length()) {
						TextLayout layout = lbm.nextLayout(left_label_width - margin_left - margin_left);
					    layout.draw(p, tx, ty);
					    ty += layout.getAscent();
					    ty += layout.getDescent();
					    ty += layout.getLeading();
					}
				}
				else
					p.drawString(mdlabel, tx, ty);
				int bc = 0;

				for (int bri=0; bri<breakitem.getValueCount(); bri++) {
					Value breakvalue = breakitem.getValue(bri);
					if (!breakvalue.isMissing()) {
						// Share of this break group: 30 of a column total of 120 is 25 %, and with
						// max 25 the bar spans the full 300 px, while a 10 % share spans 120 px.
						// Negative counts are clamped to 0 and a zero column total leaves the bar
						// empty.
						double val = 0;
						int brval = dist.get(variablename, breakvalue.getValue());
						if (brval < 0) brval = 0;
						int colsum = dist.get("__colsum", breakvalue.getValue());
						if (colsum > 0)
							val = (((double)brval) / ((double)colsum)) * 100;
						int x = (int)(left_label_width + (val-min)/(max-min) * plot_width);
						int y = top_label_width + c;
						p.setColor(getColor(bc++));
						p.fill(new Rectangle(left_label_width, y-5, (int)((val-min)/(max-min) * plot_width), 10));
						c+=break_spacing;
					}
				}
				c+=spacing;
			}
			
		}
		
		/**
		 * Only ever widens the range; values already inside [min, max] change nothing.
		 */
		private void minmax(double d) {
			if (d < min) min = (float)d;
			if (d > max) max = (float)d;
		}

		/**
		 * Clears a width() by height() RGB image to light grey and draws onto it.
		 */
		public BufferedImage getImage() {
			BufferedImage im = new BufferedImage(width(), height(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setBackground(Color.LIGHT_GRAY);
			g.clearRect(0, 0, width(), height());
			
			draw(g, width(), height());
			g.dispose();
			return im;
		}
	}

	/**
	 * Filled once per before() call by MD_Distribution; draw reads variable-name rows against
	 * break values and the "__colsum" row.
	 */
	private IntegerDistribution dist;
	
	public void between(FormItem f, int num,
			Appendable<XMLNode> appendable) {
		
	}

	public void behind(FormItem f, Appendable<XMLNode> appendable) {
		
	}

	/**
	 * Order matters: dist and breakitem must be set before the Diagram is built, since its
	 * constructor and draw read them.
	 */
	public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes att) {
		ODAppendable document = (ODAppendable) appendable;
		attributes = att;
		this.md = (MD) formitem;
		DataHolder data = document.getData();
		
		generateStyles(document);
		Heading heading = new Heading(2, formitem.getSubject());
		document.append(heading);

		dist = new IntegerDistribution();
		breakitem = (CV)attributes.getAttribute(ReportDocument.BREAKITEM);
		cases = StatisticTools.MD_Distribution(data, md, dist, breakitem);
		Diagram img = new Diagram();
		
		// No image is produced for an item without variables, where xsize is 0.
		if (img.xsize > 0) {
			
			String imagefile = img.toString();
			File tmp = null;
			try {
				tmp = File.createTempFile(imagefile, ".png");
				tmp.deleteOnExit();

				ImageIO.write(img.getImage(), "png", tmp);
				document.putImage(tmp);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Clearing tmp on failure skips the frame but still appends the question text.
				tmp = null;
			}

			if (tmp != null) {
				Paragraph imgp = new Paragraph("P_KASTEN", "");
				Frame fr = new Frame("FrameKasten");
				fr.setWidth((float) 14.0);
				// Height keeps the aspect ratio: 14 * 383 / 760 is about 7.06.
				fr.setHeight((float) (14.0 * img.height() / img.width()));
				Image imgn = new Image("Default", tmp.getName());
				fr.append(imgn);
				imgp.append(fr);
				document.append(imgp);
			}
		}

		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + md.getNumber() + ": " + StringUtil.removeBBCode(md.getText()));
		document.append(question);
	}

	/**
	 * Appends the same four paragraph styles as the CV formatter, on every before() call.
	 */
	private void generateStyles(TextDocument doc) {
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(2);
		line.setBorder((float)0.02, Style.BORDERTOP);
		doc.append(line);
		
		Style imagep = new Style(Style.PARAGRAPHSTYLE, "P_KASTEN");
		imagep.setTextAlign(Style.TEXTALIGNCENTER);
		doc.append(imagep);

		Style varlab = new Style(Style.PARAGRAPHSTYLE, "P_VAR");
		varlab.setFontStyle(true);
		doc.append(varlab);
		
		Style pquest = new Style(Style.PARAGRAPHSTYLE, "P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);
	}

}
