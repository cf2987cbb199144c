/*
 * Renders an MD form item into an OpenDocument text as a horizontal bar chart with one bar per
 * variable. One call to StatisticTools.MD_Distribution counts each variable, and its return value,
 * the case count, is kept in the cases field. Each count becomes a percentage of that case count.
 * The chart is written to a temporary PNG, registered with the document and placed in a frame
 * between the heading and the question paragraph. The inner Diagram reads cases and attributes
 * from the enclosing instance, so both must be set in before() before it draws.
 */
package de.ixnotro.data.odimagereport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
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
import de.ixnotro.util.graphics.Imaginable;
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
import java.util.Vector;

import javax.imageio.ImageIO;

/** Formatter, welcher eine MultipleDichotomie-Frage in Openoffice.org darstellt.
*   Die Anteile der Variablen werden als Balkendiagramm in das Dokument eingefügt.
*/
public class MDFormatter implements Formatter<XMLNode>
{
 private MD md;
 /**
  * The denominator for every bar and the "n=" figure printed on the chart; set by before().
  */
 private int cases;
 private FormatterAttributes attributes;

 public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes att)
 {
  ODAppendable document = (ODAppendable)appendable;
  attributes = att;
  md = (MD)formitem;
  DataHolder data = document.getData();
  
  generateStyles(document);
  
  Heading heading = new Heading(2, formitem.getSubject());
  document.append(heading);

  // generate statistics ...

  IntegerDistribution dist = new IntegerDistribution();
  // Fills dist with one count per variable name and returns the number of cases used as the
  // denominator.
  cases = StatisticTools.MD_Distribution(data, md, dist);
  Diagram img = new Diagram();

  for (int i=0; i<formitem.getVariableCount(); i++)
  {
   Variable variable = formitem.getVariable(i);
   String variablename = variable.getName();
   int v = dist.get(variablename);
   // A negative count is treated as zero.
   if (v<0) v = 0;
   // Example: 12 of 48 cases gives 0.25, stored as 25.0. If cases is 0, the double division gives
   // NaN or Infinity instead of throwing.
   double val = (double)v / cases;
   img.addValue(StringUtil.removeBBCode(variable.getLabel()), (float)(val*100));
  }

  // Every variable adds one value, so a chart is produced whenever the item has at least one
  // variable.
  if (img.getValueCount()>0)
  {
   String imagefile = img.toString();
   File tmp = null;
   try
   {
    tmp = File.createTempFile(imagefile,".png");
    tmp.deleteOnExit();
    ImageIO.write(img.getImage(), "png", tmp);
    document.putImage(tmp);
   }
   catch (Exception ex)
   {
    ex.printStackTrace();
    // A null tmp marks the failure, so the frame is skipped while the question paragraph is still
    // appended.
    tmp = null;
   }
  
   if (tmp != null)
   {
    Paragraph imgp = new Paragraph("P_KASTEN", "");
  
    Frame fr = new Frame("FrameKasten");
    fr.setWidth(14f);
    // The height grows with the row count: with 5 variables the image is 750x280, giving a frame
    // height of 14*280/750 ≈ 5.23.
    fr.setHeight((float)(14.0*img.height()/img.width()));
    Image imgn = new Image("Default", tmp.getName());
    fr.append(imgn);
    imgp.append(fr);
    document.append(imgp);
   }
  }

  Paragraph question = new Paragraph("P_QUEST", new StringBuilder().append(Translator.translate("Question")).append(" ").append(md.getNumber()).append(": ").append(StringUtil.removeBBCode(md.getText())).toString());

  document.append(question);
 }
 /**
  * Holds only a label and a value; it has no colour and no sub-values.
  */
 class LabeledData implements de.ixnotro.util.graphics.LabeledData
 {
  /** Label als String */
  String label = "";
  /** Zugeordneter Zahlenwert */
  float value = 0;

  LabeledData(String l, float v)
  {
   label = l;
   value = v;
  }
  /** Liefert eine Farbe oder null, wenn keine Farbe besteht --> n/a. */
  public Color getColor()
  { return null; }
  /** Liefert die Bezeichnung der Daten */
  public String getLabel()
  { return label; }
  /** Liefert die Größe der Farbdaten --> n/a */
  public int getSize()
  { return 0; }
  public float getValue()
  { return value; }
  /** Keine Mehrfachwerte; liefert immer 0. */
  public float getValue(int i)
  { return 0; }
 }
 /**
  * Fixed layout: a 400 px label column, then the plot, where the range max−min spans 300 px, then
  * a 50 px right margin; rows are 40 px apart below an 80 px header.
  */
 class Diagram implements de.ixnotro.util.graphics.Imaginable
 {
  final int top_label_width = 80;
  final int margin_right = 50;
  final int plot_width = 300;
  final int plot_height = 50;
  final int left_label_width = 400;
  final int spacing = 40;
  float min = 0;
  /**
   * The axis range starts at 0..10 and only widens through minmax, so max−min is always at least
   * 10 and is never zero.
   */
  float max = 10;

  BasicStroke dashed = new BasicStroke(2.0f,
    BasicStroke.CAP_BUTT,
    BasicStroke.JOIN_MITER,
    10.0f, new float[] {10.0f}, 0.0f);
  BasicStroke solid = new BasicStroke(1.0f,
    BasicStroke.CAP_BUTT,
    BasicStroke.JOIN_MITER);


  private Vector<LabeledData> labeleddata = new Vector<LabeledData>();

  /** Liefert die Farbe des i-ten Werts über den konfigurierten Farb-Provider. */
  public Color getColor(int i)
  {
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

  public int width() { return margin_right+plot_width+left_label_width; }
  public int height() 
  {
   // Example: 5 values give 80 + 5*40 = 280 px.
   return top_label_width + labeleddata.size()*spacing;
  }
  public int getValueCount()
  {
   return labeleddata.size();
  }
  public void draw(Graphics2D p, int w, int h)
  {
   p.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

   GradientPaint gp = new GradientPaint(left_label_width, 0, Color.RED.darker(), left_label_width+max, 0, Color.RED);

   p.setPaint(gp);
   p.setColor(Color.BLACK);
   // The case count is printed at the top left.
   p.drawString(new StringBuilder().append("n=").append(cases).toString(), 40, 30);
   // The zero axis is at x=400 and runs from 20 px above the first row to the bottom.
   p.draw(new Line2D.Double(left_label_width, top_label_width-20, left_label_width, height()));
   p.drawString("0 %", left_label_width, top_label_width-50);
   // (max−min)/(max−min) is 1, so this line always sits at x=700 and marks the max percentage.
   p.draw(new Line2D.Double((int)(400+((max-min)/(max-min)*300)), top_label_width-20, (int)(left_label_width+((max-min)/(max-min)*300)), height()));
   p.drawString(new StringBuilder().append(Integer.toString((int)max)).append(" %").toString(), (int)(left_label_width+((max-min)/(max-min)*300))-5, top_label_width-50);
   int c = 0;
   for (LabeledData labdat : labeleddata)
   {
    String label = labdat.getLabel();
    int tx = 10;
    // Baseline of row c; the bar below is centred on this same y.
    int ty = top_label_width+c*spacing;
    p.setColor(Color.BLACK);
    int sw = p.getFontMetrics().stringWidth(label);
    // Lange Beschriftungen werden umbrochen
    if (sw>left_label_width-20)
    {
     AttributedString attribString = new AttributedString(label);
     LineBreakMeasurer lbm = new LineBreakMeasurer(attribString.getIterator(), new FontRenderContext(null, false, false));
     while (lbm.getPosition()<label.length())
     {
      TextLayout layout = lbm.nextLayout(left_label_width-20);
      layout.draw(p, tx, ty);
      ty += layout.getAscent();
      ty += layout.getDescent();
      ty += layout.getLeading();
     }
    }
    else p.drawString(label, tx, ty);
    float val = labdat.getValue();
    int x = (int)(left_label_width+((val-min)/(max-min)*300));
    int y = top_label_width+c*spacing;
    p.setColor(Color.RED);

    // Bar length is proportional within the range: with min 0, max 60 and value 25 it is 125 px
    // long and 10 px high.
    p.fill(new Rectangle(left_label_width, y-5, (int)(((val-min)/(max-min)*300)), 10));

    c++;
   }
  }
  private void minmax(float d)
  {
   if (d<min) min = d;
   // Example: adding 60 after the default range raises max from 10 to 60; values inside 0..10
   // leave the range unchanged.
   if (d>max) max = d;
  }

  /** Hinzufügen eines numerischen Datums. */
  public void addValue(String lab, float d)
  { minmax(d);labeleddata.add(new LabeledData(lab,d)); }

  /** Löscht alle enthaltenen Werte. */
  public void clearValues()
  {
   // min and max are not reset, so a widened range persists after clearing.
   labeleddata.clear();
  }
  /** Liefert das Diagramm als BufferedImage. */
  public BufferedImage getImage()
  {
   BufferedImage im = new BufferedImage(width(), height(), BufferedImage.TYPE_INT_RGB);
   Graphics2D g = im.createGraphics();
   g.setBackground(Color.LIGHT_GRAY);
   // clearRect fills with the background colour, giving a light grey canvas.
   g.clearRect(0,0,width(),height());
   draw(g,width(),height());
   g.dispose();
   return im;
  }

  /** Wird nicht unterstützt; Werte werden über addValue(String, float) hinzugefügt. */
  @Override
  public void addValue(de.ixnotro.util.graphics.LabeledData v) {
  }
 }
 /**
  * An MD item adds nothing between or after its parts.
  */
 public void between(FormItem f, int num, Appendable<XMLNode> appendable)
 {}
 public void behind(FormItem f, Appendable<XMLNode> appendable)
 {}
 /**
  * Registers the same paragraph styles as CVFormatter: P_KASTEN centres the image paragraph and
  * P_QUEST uses 8-point text.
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
