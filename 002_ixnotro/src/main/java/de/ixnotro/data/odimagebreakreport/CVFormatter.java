/*
 * Renders a CV form item as an OpenDocument section: before() appends a heading, then for each of
 * the item's variables a label paragraph and a stacked-bar PNG, then the question text. For each
 * variable it refills the shared dist field through StatisticTools.CV_Distribution and hands it to
 * the inner Diagram. The Diagram draws one Overall bar plus one bar per non-missing value of the
 * break item taken from the formatter attributes. Each bar is split into coloured segments, one
 * per non-missing answer value, in the same order and colours as the legend.
 */
package de.ixnotro.data.odimagebreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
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

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.text.AttributedString;

import javax.imageio.ImageIO;

public class CVFormatter implements Formatter<XMLNode> {
	
	private CV cv;
	/**
	 * Break item read from the attributes under ReportDocument.BREAKITEM; each of its non-missing
	 * values gets its own bar row below Overall.
	 */
	private CV breakitem;
	/**
	 * Case count returned by CV_Distribution for the current variable; printed as n= and used as
	 * the Overall bar's denominator.
	 */
	private int cases;
	private FormatterAttributes attributes;

	/**
	 * Pixel layout: a legend strip at the top that grows with the answer count, then rows spacing
	 * pixels apart, labels left of x=400 and bars across the 300-pixel plot from 400 to 700. Reads
	 * the outer cv, breakitem, cases, dist and attributes, so it must be drawn only after before()
	 * has set them for the current variable.
	 */
	class Diagram {
		int top_label_width = 120;
		final int margin_left = 10;
		final int margin_right = 50;
		final int plot_width = 300;
		final int plot_height = 50;
		final int left_label_width = 400;
		final int spacing = 30;
		float min = 0;
		float max = 100;
		int size = 1;
		
		/**
		 * size counts the Overall row plus each non-missing break value, and the legend adds 25 px
		 * per non-missing answer value; e.g. 3 answers and 2 break values give top_label_width
		 * 195, size 3 and height 195 + 3*30 = 285.
		 */
		public Diagram() {
			int brcount = 1;
			for (int ii=0; ii<breakitem.getValueCount(); ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if (!breakvalue.isMissing())
					brcount++;
			}
			size = brcount;
			
			int lc = 0;
			for (int i=0; i<cv.getValueCount(); i++) {
				Value value = cv.getValue(i);
				if (!value.isMissing())
					lc++;
			}
			top_label_width += lc * 25;
		}
		/**
		 * Looks up the Method stored under ReportDocument.COLOR and invokes it statically with the
		 * index; any failure, such as a missing attribute or a non-static method, prints the trace
		 * and falls back to black.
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
			return top_label_width + size * spacing;
		}
		
		public int getValueCount() {
			return size;
		}
		
		public void draw(Graphics2D p, int w, int h) {
			p.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			        RenderingHints.VALUE_ANTIALIAS_ON);
			GradientPaint gp = new GradientPaint(left_label_width, 0, Color.RED.darker(), 
					left_label_width + max, 0, Color.RED);
			p.setPaint(gp);
			
			p.setColor(Color.BLACK);
			// Legend index b counts only non-missing values, so the legend colours line up with
			// the bar segments drawn later with the same counting.
			p.drawString("n="+cases, margin_left, 30);
			int b=0;
			for (int i=0; i<cv.getValueCount(); i++) {
				Value value = cv.getValue(i);
				if (!value.isMissing()) {
					p.setColor(getColor(b));
					p.fillRect(margin_left, 50 + b * 25, 10, 10);
					p.setColor(Color.BLACK);
					p.drawString(value.getLabel(), margin_left + 20, 50 + b * 25 + 10);
					b++;
				}
			}
			
			p.setColor(Color.BLACK);
			// The factor (max-min)/(max-min) is 1, so the second line sits at 400 + 300 = 700, the
			// right end of a 100 % bar.
			p.draw(new Line2D.Double(400, top_label_width-20, 400, height()));
			p.draw(new Line2D.Double((int)(left_label_width + (max-min)/(max-min)*plot_width), top_label_width-20, (int)(left_label_width + (max-min)/(max-min)*plot_width), height()));
			
			
			int c = 0;
			int ty = top_label_width + c*spacing;
			p.setColor(Color.BLACK);
			int sw = p.getFontMetrics().stringWidth("Overall");
			int tx = margin_left;
			// Labels wider than 380 px (left_label_width minus both margins) are wrapped by
			// LineBreakMeasurer, each line moving ty down by ascent, descent and leading; the bar
			// row itself stays at c*spacing.
			if (sw > left_label_width - margin_left - margin_left) {
				AttributedString attribString = new AttributedString("Overall");
				LineBreakMeasurer lbm = new LineBreakMeasurer(attribString.getIterator(), new FontRenderContext(null, false, false));

				while (lbm.getPosition() < "Overall".length()) {
					TextLayout layout = lbm.nextLayout(left_label_width - margin_left - margin_left);
				    layout.draw(p, tx, ty);
				    ty += layout.getAscent();
				    ty += layout.getDescent();
				    ty += layout.getLeading();
				}
			}
			else
				p.drawString("Overall", tx, ty);

			int oldx = 0;
			b = 0;
			for (int i=0; i<cv.getValueCount(); i++) {
				Value value = cv.getValue(i);
				if (!value.isMissing()) {
					// Overall share is the value's row total over all cases: a row sum of 40 with
					// 160 cases gives 25 %, which maps to (25-0)/100*300 = 75 px. Negative lookups
					// are clamped to 0 and the division is skipped when cases is 0.
					double val = dist.get(value.getValue(), "__rowsum");
					if (val < 0) val = 0;
					if (cases > 0)
						val = (val / (double)cases) * 100;
					int x = (int)((val-min)/(max-min) * plot_width);
					int y = top_label_width + c*spacing;
					p.setColor(Color.BLACK);
					// The transform is saved and restored around the label so the bar and
					// everything drawn after it are unrotated; lx centres the label over its
					// segment.
					AffineTransform t = p.getTransform();
					int lx = left_label_width + oldx + x/2;
					int ly = y - 20;
					// draw the value label rotated by 45 degrees above its bar segment
					p.translate(lx,ly);
					p.rotate(-Math.PI/4);
					p.translate(-lx,-ly);
					p.drawString(StringUtil.removeBBCode(value.getLabel()), lx, ly);
					p.setTransform(t);
					p.setColor(getColor(b));
					// Segments are stacked: oldx holds the summed widths so far, so the next
					// segment starts where this one ends.
					p.fill(new Rectangle(left_label_width + oldx, y-5, x, 10));
					oldx += x;
					b++;
				}
			}
			
			// Break rows start one spacing below the Overall row.
			c++;
			
			for (int ii=0; ii<breakitem.getValueCount(); ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if (!breakvalue.isMissing()) {
					String breaklabel = StringUtil.removeBBCode(breakvalue.getLabel());
				
					// Column total for this break value, the denominator of every segment in its
					// row.
					int colsum = dist.get("__colsum", breakvalue.getValue());
				
					ty = top_label_width + c*spacing;
					p.setColor(Color.BLACK);
					sw = p.getFontMetrics().stringWidth(breaklabel);
					tx = margin_left;
					if (sw > left_label_width - margin_left - margin_left) {
						AttributedString attribString = new AttributedString(breaklabel);
						LineBreakMeasurer lbm = new LineBreakMeasurer(attribString.getIterator(), new FontRenderContext(null, false, false));

						while (lbm.getPosition() < breaklabel.length()) {
							TextLayout layout = lbm.nextLayout(left_label_width - margin_left - margin_left);
						    layout.draw(p, tx, ty);
						    ty += layout.getAscent();
						    ty += layout.getDescent();
						    ty += layout.getLeading();
						}
					}
					else
						p.drawString(breaklabel, tx, ty);

					oldx = 0;
					b = 0;
					for (int i=0; i<cv.getValueCount(); i++) {
						Value value = cv.getValue(i);
						if (!value.isMissing()) {
							double val = 0;
							int brval = dist.get(value.getValue(), breakvalue.getValue());
							if (brval < 0) brval = 0;
							if (colsum > 0)
								val = (((double)brval) / ((double)colsum)) * 100;
							int x = (int)((val-min)/(max-min) * plot_width);
							// Shares at or below 0.1 % are not painted, but b still advances so
							// later segments keep the legend's colours.
							if (val > 0.1) {
								int y = top_label_width + c*spacing;
								p.setColor(getColor(b));
								p.fill(new Rectangle(left_label_width + oldx, y-5, x, 10));
							}
							oldx += x;
							b++;
						}
					}
					c++;
				}
			}
		}
		
		private void minmax(float d) {
			if (d < min) min = d;
			if (d > max) max = d;
		}

		/**
		 * Clears a width() by height() RGB image to light grey before drawing onto it.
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
	 * Distribution for the variable being drawn, replaced per variable in before(); draw reads
	 * answer values against break values, plus the "__rowsum" and "__colsum" totals.
	 */
	private IntegerDistribution dist;
	
	public void between(FormItem f, int num,
			Appendable<XMLNode> appendable) {
		
	}

	public void behind(FormItem f, Appendable<XMLNode> appendable) {
		
	}

	public void before(FormItem formitem, Appendable<XMLNode> appendable,
			FormatterAttributes att) {
		// The cast requires an ODAppendable, which supplies the data and image storage; any other
		// Appendable makes before() throw ClassCastException.
		ODAppendable document = (ODAppendable) appendable;
		attributes = att;
		this.cv = (CV) formitem;
		DataHolder data = document.getData();
		// Styles are appended on every call, before any paragraph uses P_VAR, P_KASTEN or P_QUEST.
		generateStyles(document);
		Heading heading = new Heading(2, formitem.getSubject());
		document.append(heading);

		breakitem = (CV)attributes.getAttribute(ReportDocument.BREAKITEM);
		
		for(int vari=0; vari<formitem.getVariableCount(); vari++) {
			Variable variable = formitem.getVariable(vari);
			String variablename = variable.getName();
			Paragraph varp = new Paragraph("P_VAR", StringUtil.removeBBCode(variable.getLabel()));
			document.append(varp);
			
			// Fresh distribution per variable; the Diagram constructor reads only cv and
			// breakitem, so it may be built before CV_Distribution fills dist, but getImage must
			// come after.
			dist = new IntegerDistribution();
			Diagram img = new Diagram();
			
			cases = StatisticTools.CV_Distribution(data, cv, variablename, dist, breakitem);
			
			// The temp-file prefix is the Diagram's default Object.toString(); the file is removed
			// when the JVM exits.
			String imagefile = img.toString();
			File tmp = null;
			try {
				tmp = File.createTempFile(imagefile, ".png");
				tmp.deleteOnExit();

				ImageIO.write(img.getImage(), "png", tmp);
				document.putImage(tmp);
			} catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}

			Paragraph imgp = new Paragraph("P_KASTEN", "");
			Frame fr = new Frame("FrameKasten");
			fr.setWidth((float) 14.0);
			// Frame height keeps the image's aspect ratio: for a 760 by 285 image, 14 * 285 / 760
			// = 5.25.
			fr.setHeight((float) (14.0 * img.height() / img.width()));
			Image imgn = new Image("Default", tmp.getName());
			fr.append(imgn);
			imgp.append(fr);
			document.append(imgp);
		}

		// The question number and text close the section, after all variable diagrams.
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + cv.getNumber() + ": " + StringUtil.removeBBCode(cv.getText()));
		document.append(question);
	}

	/**
	 * Registers four paragraph styles: centred P_KASTEN for image frames, P_VAR for variable
	 * labels, P_QUEST at font size 8 for the question, and P_LINE with a thin top border.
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
