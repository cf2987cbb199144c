/*
 * Renders a CV form item into an OpenDocument text as one pie chart per variable. before() first
 * registers the paragraph styles and appends a level-2 heading from the item's subject. For each
 * variable it then appends the label, fills a distribution with StatisticTools.CV_Distribution and
 * turns each non-missing value's count into a percentage of the valid cases. It writes the chart
 * to a temporary PNG, hands it to the document and references it from a framed image. The question
 * paragraph comes last. The inner Diagram reads its colours through the attributes field, so
 * before() must store them before any chart is drawn.
 */
package de.ixnotro.data.odimagereport;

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
import de.ixnotro.util.graphics.ChartValue;
import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.LabeledData;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Frame;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Image;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;

import javax.imageio.ImageIO;

/** Formatter, welcher eine CoVa-Frage in Openoffice.org darstellt.
*   Je Variable wird ein Kreisdiagramm als Bild in das Dokument eingefügt.
*/
public class CVFormatter implements Formatter<XMLNode>
{
 private CV cv;
 /**
  * Set at the start of before() and read by Diagram.getColor to find the colour provider.
  */
 private FormatterAttributes attributes;

 public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes att)
 {
  // The appendable must be an ODAppendable, because the data source, image registration and style
  // appending all go through it; any other type fails this cast.
  ODAppendable document = (ODAppendable)appendable;
  attributes = att;
  cv = (CV)formitem;
  DataHolder data = document.getData();
  
  // Styles are appended on every call so that P_VAR, P_KASTEN and P_QUEST exist before the
  // paragraphs below refer to them by name.
  generateStyles(document);
  
  Heading heading = new Heading(2, formitem.getSubject());
  document.append(heading);
  
  for (int vari=0; vari<formitem.getVariableCount(); vari++)
  {
   Variable variable = formitem.getVariable(vari);
   String variablename = variable.getName();
   Paragraph varp = new Paragraph("P_VAR", StringUtil.removeBBCode(variable.getLabel()));
   
   document.append(varp);
  
   IntegerDistribution dist = new IntegerDistribution();
   // Frame of 600x400 px, pie diameter 300 px and 12-point labels; the constructor places the
   // labels at radius 150, on the rim.
   Diagram im = new Diagram(600, 400, 300, 12);
   // Fills dist with counts per value code and returns the number of valid cases, which is the
   // percentage denominator below.
   int valid_cases = StatisticTools.CV_Distribution(data, cv, variablename, dist);

   for (int i=0; i<cv.getValueCount(); i++)
   {
    Value value = cv.getValue(i);
    if (! value.isMissing())
    {
     String label = StringUtil.removeBBCode(value.getLabel());
     int n = dist.get(value.getValue());
     // A negative count from the distribution is treated as zero.
     if (n<0) n = 0;
     // Example: 15 of 60 valid cases gives 25.0. With zero valid cases the double division yields
     // NaN or Infinity instead of throwing.
     double v = (double)n / (double)valid_cases * 100;
     im.addValue(label, (float)v);
    }
   }

   // If every value is missing the chart is empty, and only the variable label paragraph is
   // written for this variable.
   if (im.getValueCount()>0)
   {
    // Diagram does not override toString, so the Object default (class name and hash) serves as
    // the temp-file prefix.
    String imagefile = im.toString();
    File tmp=null;
    try
    {
     tmp=File.createTempFile(imagefile,".png");
     // The PNG stays on disk until the JVM exits.
     tmp.deleteOnExit();
     ImageIO.write(im.getImage(), "png", tmp);
     document.putImage(tmp);
    }
    catch (Exception ex)
    {
     ex.printStackTrace();
     // On any I/O or registration failure, the frame for this variable is skipped and the loop
     // moves on to the next variable.
     continue;
    }
  
    Paragraph imgp = new Paragraph("P_KASTEN", "");
  
    Frame fr = new Frame("FrameKasten");
    fr.setWidth(14f);
    // Keeps the image's aspect ratio at a fixed width of 14: 14*400/600 ≈ 9.33.
    fr.setHeight((float)(14.0*im.height()/im.width()));
    // The image is referenced by the temp file's bare name.
    Image img = new Image("Default", tmp.getName());
    fr.append(img);
    imgp.append(fr);
    document.append(imgp);
   }
  }
  Paragraph question = new Paragraph("P_QUEST", new StringBuilder().append(Translator.translate("Question")).append(" ").append(cv.getNumber()).append(": ").append(StringUtil.removeBBCode(cv.getText())).toString());

  document.append(question);
 }

 /**
  * Pie chart that draws slices in insertion order clockwise from 12 o'clock, then writes a label
  * with the whole percentage at each slice's midpoint.
  */
 class Diagram implements Imaginable 
 {
  private int HEIGHT = 180;
  private int FRAME_HEIGHT = 250;
  private int WIDTH = 180;
  private int FRAME_WIDTH = 250;
  private int LABEL_RADIUS = 110;

  private LinkedList<LabeledData> data = new LinkedList<LabeledData>();
  private boolean autoScale = true;
  private double sum = 0;
  private int rotation = 0;
  private Font font = new Font("Arial", Font.PLAIN, 12);

  /**
   * The pie is a square of imagewidth centred in the width×height frame; labels sit at half the
   * imagewidth, that is, on the circle's edge.
   */
  public Diagram(int width, int height, int imagewidth, int fontsize)
  {
   FRAME_WIDTH = width;
   FRAME_HEIGHT = height;
   font = new Font("Arial", Font.PLAIN, fontsize);
   WIDTH = imagewidth;
   HEIGHT = imagewidth;
   LABEL_RADIUS = (int)(0.5*imagewidth);
  }

  /** Liefert die Farbe des i-ten Segments über den konfigurierten Farb-Provider. */
  Color getColor(int i)
  {
   // The attribute under ReportDocument.COLOR must be a static Method that accepts the int index;
   // it is invoked with a null receiver. Any reflective failure falls back to black.
   Method m = (Method)attributes.getAttribute(ReportDocument.COLOR);
   try
   {
    return (Color)m.invoke(null, i);
   }
   catch (Exception e)
   {
    e.printStackTrace();
    return Color.BLACK; 
   }
  }
 
  /**
   * Frame size; CVFormatter uses it for the frame's aspect ratio, and draw() overwrites it with
   * the size it was given.
   */
  public int width() { return FRAME_WIDTH; }
  public int height() { return FRAME_HEIGHT; }
 
  public void clearValues()
  {
   data.clear();
   sum = 0;
  }
 
  public void addValue(LabeledData v)
  {
   data.add(v);
   sum += v.getValue();
  }

  public void addValue(String label, float value)
  {
   addValue(label, value, new Color((float)Math.random(),(float)Math.random(),(float)Math.random()));  
  }
 
  public void addValue(String label, float value, Color c)
  {
   data.add(new ChartValue(label, value, c));
   sum += value;
  }
 
  public int getValueCount()
  {
   return data.size();
  }
 
  public BufferedImage getImage()
  {
   BufferedImage im = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
 
   Graphics2D g = im.createGraphics();
   g.setBackground(Color.WHITE);
   
   g.fillRect(0,0,FRAME_WIDTH,FRAME_HEIGHT);
   draw(g, FRAME_WIDTH, FRAME_HEIGHT);
   g.dispose();
   return im;
  }

  public void draw(Graphics2D p, int w, int h)
  {
   p.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
   // Stores the drawing size so that width() and height() report the last size drawn.
   FRAME_WIDTH = w;
   FRAME_HEIGHT = h;
   double factor = 1.0;
   if (autoScale)
   {
    // Normalises so the slices total 100%; values 25 and 25 (sum 50) give factor 2, so each
    // becomes 50%, or 180°.
    factor = 100 / sum;
   }
   // Java2D arcs count 0° at 3 o'clock and positive counter-clockwise, so 90 is 12 o'clock and the
   // negative extent below draws clockwise.
   double start = 90 + rotation;
   int n = 0;
   for (Iterator<LabeledData> it = data.iterator(); it.hasNext(); )
   {
    // Every entry must be a ChartValue, which addValue(String, float, Color) guarantees; other
    // LabeledData types fail this cast.
    ChartValue ch = (ChartValue)it.next();
    p.setColor(getColor(n));
    double percent = ch.getValue() * factor;
    double angle = percent * 360.0 / 100.0;
    // Start and extent are truncated to whole degrees.
    p.fillArc((FRAME_WIDTH-WIDTH)/2, (FRAME_HEIGHT-HEIGHT)/2, WIDTH, HEIGHT, (int)start, (int)(-angle));
    start -= angle;
    n++;
   }

   p.setColor(Color.BLACK);
   // A second pass with start reset draws every label after all slices, so no slice covers a
   // label.
   start = 90 + rotation;
   p.setFont(font);
   for (Iterator<LabeledData> it = data.iterator(); it.hasNext(); )
   {
    ChartValue ch = (ChartValue)it.next();
    double percent = ch.getValue() * factor;
    double angle = percent * 360.0 / 100.0;
    // The percentage is truncated to an int before formatting, so 33.9 shows as 33.
    String ls = new StringBuilder().append(ch.getLabel()).append(" (").append(StringUtil.format((int)percent)).append("%)").toString();
    int sw = p.getFontMetrics().stringWidth( ls );
    // The label's centre goes at the slice's mid-angle; negating the angle accounts for screen y
    // growing downward. Example: a first slice of 50% has start 90 and angle 180, giving mid-angle
    // 0 and the point (450, 200) in a 600x400 frame, at 3 o'clock.
    p.drawString(ls,(int)(FRAME_WIDTH/2+LABEL_RADIUS * Math.cos(Math.PI * ((-start + (angle/2))/180))) - sw/2, (int)(FRAME_HEIGHT/2+LABEL_RADIUS * Math.sin(Math.PI * ((-start + (angle/2))/180))));
    start -= angle;
   }
  }  
 }
 
 /**
  * A CV item adds nothing between or after its parts.
  */
 public void between(FormItem f, int num, Appendable<XMLNode> appendable)
 {}

 public void behind(FormItem f, Appendable<XMLNode> appendable)
 {}
 
 /**
  * Defines the paragraph styles referenced by name in before(): P_KASTEN centres the image
  * paragraph and P_QUEST uses 8-point text.
  */
 private void generateStyles(TextDocument doc)
 {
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
