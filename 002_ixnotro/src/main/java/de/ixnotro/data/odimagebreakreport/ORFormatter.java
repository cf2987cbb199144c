/*
 * Renders one OR codebook item into an OpenDocument report as a heading, a line-chart image and
 * the question text. before() fills an IntegerDistribution with per-variable sums and counts for
 * each break value, then the inner Diagram class draws one dashed series of mean values per
 * non-missing break value. The PNG goes to a temp file that the document collects through
 * putImage, and a frame refers to it by file name. The fields set in before() are shared state
 * that the Diagram reads, so they must be assigned before it is built.
 */
package de.ixnotro.data.odimagebreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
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
import java.awt.Graphics2D;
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

public class ORFormatter implements Formatter<XMLNode> {

	/**
	 * Case count returned by StatisticTools.OR_Mean_Distribution; draw() prints it as the "n="
	 * label at the top left.
	 */
	private int cases = 0;
	private OR or;
	private CV breakitem;
	private FormatterAttributes attributes;
	/**
	 * Filled in before(); draw() reads a "sum" and a "count" entry per variable name and break
	 * value from it to compute each plotted mean.
	 */
	private IntegerDistribution dist;

	public void before(FormItem formitem,
			Appendable<XMLNode> appendable,
			FormatterAttributes formatterAttributes) {
		ODAppendable document = (ODAppendable) appendable;
		attributes = formatterAttributes;
		or = (OR) formitem;
		DataHolder data = document.getData();
		generateStyles(document);
		
		// Must be assigned before the Diagram is built, because the Diagram constructor counts
		// this item's values.
		breakitem = (CV)attributes.getAttribute(ReportDocument.BREAKITEM);

		Heading heading = new Heading(2, or.getSubject());
		document.append(heading);

		dist = new IntegerDistribution();
		cases = StatisticTools.OR_Mean_Distribution(data, or, dist, breakitem, new int[0]);
		
		Diagram img = new Diagram();
			
			// size is the OR's variable count, so an OR with no variables produces no image
			// paragraph, only the heading and the question.
			if ( img.size > 0 ) { 
				String imagefile = img.toString();
				File tmp = null;
				try {
					// The file is deleted only when the JVM exits, so the document's putImages
					// must copy it into the output before then.
					tmp = File.createTempFile(imagefile, ".png");
					tmp.deleteOnExit();
					ImageIO.write(img.getImage(), "png", tmp);
					document.putImage(tmp);
				} catch (Exception ex) {
					ex.printStackTrace();
					// On any failure tmp is cleared so that no frame refers to an unwritten
					// picture; the question paragraph is still appended.
					tmp = null;
				}
				if (tmp != null) {
					Paragraph imgp = new Paragraph("P_KASTEN", "");
					// create frame
					Frame fr = new Frame("FrameKasten");
					fr.setWidth(14.0f);
					// Keeps the pixel aspect ratio: with 5 variables and 3 break values the image
					// is 760 by 380, so the frame is 14 by 7.
					fr.setHeight((float) (14.0 * img.height() / img.width()));
					// create image
					Image imgn = new Image("Default", tmp.getName());
					fr.append(imgn);
					imgp.append(fr);
					document.append(imgp);
				}
			}		

		
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question")+" "+or.getNumber()+": "+StringUtil.removeBBCode(or.getText()));
		document.append(question);
		
	}


	
	
	class Diagram {
		/**
		 * Not final because the constructor enlarges it to make room for the legend.
		 */
		int top_label_width = 80;
		final int margin_left = 10;
		final int margin_right = 50;
		final int plot_width = 300;
		final int plot_height = 50;
		final int left_label_width = 400;
		final int spacing = 40;
		/**
		 * The axis always spans at least 1 to 5; minmax only widens it to take in values outside
		 * that range.
		 */
		float min = 1, max = 5;
		BasicStroke dashed = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 10 }, 0);
		BasicStroke solid = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10);
		int size = 1;
		
		public Diagram()  {
			size = or.getVariableCount();
			int brcount = 1;
			for ( int ii=0;ii<breakitem.getValueCount();ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if ( breakvalue.isMissing() ) continue;
				brcount ++;
			}
			
			// One 25-pixel legend row per non-missing break value, plus one more; for example, 3
			// such values give 80 + 4*25 = 180.
			top_label_width += brcount*25;
		}
		
		public Color getColor(int i) {
			// The attribute is expected to be a static Method taking an int, so it is invoked with
			// a null target; any failure falls back to black.
			Method m = (Method) attributes.getAttribute(ReportDocument.COLOR);
			try {
			return (Color) m.invoke(null,i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Color.BLACK;
		}
		
		public int width() {
			return margin_left + margin_right + left_label_width + plot_width;
		}

		public int height() {
			return top_label_width + size*spacing;
		}

		public int getValueCount() {
			return size;
		}

		public void draw(Graphics2D g, int w, int h) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.BLACK);
			
			g.drawString("n="+cases,margin_left,30);
			
			g.setStroke(solid);
			
			
			// legend of the break values
			int b = 0;
			for ( int ii=0;ii<breakitem.getValueCount();ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if ( breakvalue.isMissing() ) continue;
				g.setColor(getColor(b));
				// Legend rows step by 25 pixels, the same height the constructor reserved per
				// break value, and b counts only non-missing values, so each legend colour matches
				// its plotted series.
				g.fillRect(10,50+b*25,10,10);
				g.setColor(Color.BLACK);
				g.drawString(breakvalue.getLabel(),30,50+b*25+10);
				
				b++;
			}
			
			// calculate minimum and maximum
			// grid lines
			for ( int vc = 0; vc < or.getValueCount(); vc++) {
				Value val = or.getValue(vc);
				if ( val.isMissing() ) continue;

				// Value codes must parse as integers; a non-numeric code throws
				// NumberFormatException out of draw.
				minmax(Integer.parseInt(val.getValue()));
			}
			for ( int vc = 0; vc < or.getValueCount(); vc++) {
				Value val = or.getValue(vc);
				if ( val.isMissing() ) continue;

				int numval = Integer.parseInt(val.getValue());
				// vertical grid
				g.drawLine((int)(left_label_width + (numval-min)/(max-min)*plot_width), top_label_width-20, (int)(left_label_width + (numval-min)/(max-min)*plot_width), height()-20);
				// label
				String lab = StringUtil.removeBBCode(val.getLabel());
				int len = g.getFontMetrics().stringWidth(lab);
				g.drawString(lab, (int)(left_label_width + (numval-min)/(max-min)*plot_width-len/2.0), 20);				
				// number
				g.drawString(Integer.toString(numval), (int)(left_label_width + (numval-min)/(max-min)*plot_width-5), 50);
			}			
			
			// solid lines and labels
			int c=0;
			for (int vari=0;vari<or.getVariableCount();vari++ ) { 
				Variable variable = or.getVariable(vari);
				String orlabel = StringUtil.removeBBCode(variable.getLabel());
				int ty = top_label_width+c*spacing;
				g.setColor(Color.GRAY);
				g.setStroke(solid);
				g.draw(new Line2D.Double(left_label_width,ty,left_label_width+plot_width,ty) );
				g.setColor(Color.BLACK);
				int sw = g.getFontMetrics().stringWidth(orlabel);
							
				int tx = margin_left;
				
				// Labels wider than 380 pixels are wrapped to 380 and each further line moves down
				// by ascent, descent and leading; ty is local, so rows still sit 40 pixels apart
				// no matter how many lines a label takes.
				if ( sw > 380 ) {
					AttributedString attribString = new AttributedString(orlabel);
				    LineBreakMeasurer lbm = new LineBreakMeasurer(attribString.getIterator(), new FontRenderContext(null, false, false));
				    while(lbm.getPosition()< orlabel.length()) {
				        TextLayout layout = lbm.nextLayout(380);
				        layout.draw(g,tx,ty);
				        ty+=layout.getAscent();
				        ty+=layout.getDescent();
				        ty+=layout.getLeading(); 
				    }
				} else {
					g.drawString(orlabel,tx,ty);				
				}
				c++;
			}
			
			// plot
			int lastX=0,lastY=0;
			b = 0;
			for ( int ii=0;ii<breakitem.getValueCount();ii++) {
				Value breakvalue = breakitem.getValue(ii);
				if ( breakvalue.isMissing() ) continue;
				// Reset for each break value so that one series is never joined to the previous
				// one.
				c=0;lastX=0;lastY=0;
				for ( int vari=0;vari<or.getVariableCount();vari++) {
					Variable variable = or.getVariable(vari);
					String variablename = variable.getName();
					double val = 0;
					int sum = dist.get(variablename,breakvalue.getValue(),"sum");
					int count = dist.get(variablename,breakvalue.getValue(),"count");
					// A variable with no counted answers for this break value is plotted at 0.
					if ( count > 0 ) {
						val = sum/(double)count;
					}
					
					int x = (int)(left_label_width + (val-min)/(max-min)*plot_width);
					int y = top_label_width+c*spacing;
					g.setColor(getColor(b));
					g.setStroke(dashed);					
					// The first point of a series has no predecessor, so only its dot is drawn.
					if ( c != 0 ) g.drawLine(lastX, lastY, x,y);
					g.fillOval(x-5, y-5, 10, 10);
					lastX=x;
					lastY=y;
					c++;
				}
				b++;
			}
		}

		
		private void minmax(float d) {
			if ( d < min ) min = d;
			if ( d > max ) max = d;
		}
		
		public BufferedImage getImage() {
			// Each call paints a fresh image: a light-gray background, then the full diagram.
			BufferedImage im = new BufferedImage(width(),height(),BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setBackground(Color.LIGHT_GRAY);
			g.clearRect(0,0,width(),height());
			draw(g,width(),height());
			g.dispose();
			return im;
		}
	}
	
	
	/**
	 * All output is produced in before(); this method and between() add nothing.
	 */
	public void behind(FormItem f,
			Appendable<XMLNode> appendable) {
	}

	public void between(FormItem f, int num,
			Appendable<XMLNode> appendable) {
	}
	
	/**
	 * Defines the paragraph styles by name; before() later refers to P_KASTEN and P_QUEST, so
	 * these must be appended before those paragraphs.
	 */
	private void generateStyles(TextDocument doc) {
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, Style.BORDERTOP);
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
