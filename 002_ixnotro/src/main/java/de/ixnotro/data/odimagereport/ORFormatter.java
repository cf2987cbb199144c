/*
 * Renders one object-in-group rating into the OpenDocument report as a heading, a PNG chart and
 * the question text. before() adds the paragraph styles and gets each variable's sum and count
 * from StatisticTools. It averages them, plots the means with the inner Diagram, writes the image
 * to a temp file, registers it with the document and places it in a centred frame. Diagram reads
 * the outer fields cases and or while it draws, so it relies on before() having set them first.
 * between and behind append nothing.
 */
package de.ixnotro.data.odimagereport;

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
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Formats an Object-in-Group-Rating
 */
public class ORFormatter implements Formatter<XMLNode>{

    /**
     * Number of cases returned by StatisticTools.OR_Mean_Distribution; Diagram prints it as "n="
     * in the chart's top-left corner.
     */
    private int cases=0;
    private OR or;

    /* (non-Javadoc)
     * @see de.ixnotro.data.report.Formatter#before(de.ixnotro.codebook.composite.FormItem, de.ixnotro.data.report.Appendable, de.ixnotro.data.report.FormatterAttributes)
     */
    @Override
    public void before(FormItem f, Appendable<XMLNode> doc, FormatterAttributes formatAttributes ){
        // The casts throw ClassCastException unless the document is an ODAppendable and the item
        // is an OR.
        ODAppendable document=(ODAppendable)doc;
        attributes=formatAttributes;
        or=(OR)f;
        DataHolder data= document.getData();
        // Styles are appended before the paragraphs that name P_KASTEN and P_QUEST.
        generateStyles(document);
        Heading heading=new Heading(2,or.getSubject());

        document.append(heading);

        IntegerDistribution dist=new IntegerDistribution();
        // Fills dist with a "sum" and a "count" entry under each variable's name, and returns the
        // case count.
        cases=StatisticTools.OR_Mean_Distribution(data, or, dist);
        Diagram img= new Diagram();

        for(int i=0;i<or.getVariableCount();i++){
            Variable variable=or.getVariable(i);
            String variablename=variable.getName();
            int sum=dist.get(variablename,"sum");
            // A negative sum is clamped to 0, so that variable's mean becomes 0, and
            // Diagram.minmax then lowers the scale minimum to 0.
            if (sum<0){
                sum=0;
            }
            int count=dist.get(variablename,"count");

            // Variables with no counted answers get no chart row, which also makes the image
            // shorter.
            if (count>0){
                // Mean of the answers, e.g. sum 14 over count 4 gives 3.5.
                double val =(double)sum/(double)count;
                img.addValue(StringUtil.removeBBCode(variable.getLabel()),(float)val);
            } 
        }
        // When no variable has data, no image or frame is produced and only the heading and
        // question are written.
        if (img.getValueCount()>0){
            // Diagram does not override toString, so the temp-file prefix is Object's
            // class-name-and-hash string.
            String imagefile=img.toString();
            File tmp=null;
            try {
                tmp=File.createTempFile(imagefile,".png");
                // The file must survive until the document is saved, because
                // ReportDocument.putImages reads the registered files then; it is only removed
                // when the JVM exits.
                tmp.deleteOnExit();
                ImageIO.write(img.getImage(),"png",tmp);
                document.putImage(tmp);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure in creating, writing or registering the image clears tmp, so the
                // frame below is skipped.
                tmp=null;
            }
            if (tmp!=null){
                Paragraph imgp = new Paragraph("P_KASTEN","");
                Frame fr = new Frame("FrameKasten");
                fr.setWidth(14f);
                // The frame is fixed at 14 wide and keeps the image's aspect ratio, e.g. 3 rows
                // give 200/750 pixels, so the height is 14*200/750 ≈ 3.73.
                fr.setHeight((float)(14.0*img.height()/img.width()));
                // The image is referenced by the bare file name, which matches the name putImages
                // passes to putPicture.
                Image imgn = new Image("Default",tmp.getName());
                fr.append(imgn);
                imgp.append(fr);
                document.append(imgp);
            }
        }
        Paragraph question= new Paragraph("P_QUEST",Translator.translate("Question")+" "+or.getNumber()+": "+StringUtil.removeBBCode(or.getText()));
        document.append(question);
    }

    /* (non-Javadoc)
     * @see de.ixnotro.data.report.Formatter#between(de.ixnotro.codebook.composite.FormItem, int, de.ixnotro.data.report.Appendable)
     */
    public void between(FormItem f, int num, Appendable<XMLNode> renderer) {
    }

    /* (non-Javadoc)
     * @see de.ixnotro.data.report.Formatter#behind(de.ixnotro.codebook.composite.FormItem, de.ixnotro.data.report.Appendable)
     */
    public void behind(FormItem f, Appendable<XMLNode> renderer) {
    }

    /**
     * Set in before(); Diagram.getColor reads its COLOR entry.
     */
    public FormatterAttributes attributes;

    /**
     * Holds one chart row, a label and a mean; only getLabel and getValue return stored data.
     */
    class LabeledData implements de.ixnotro.util.graphics.LabeledData{

        String label="";
        float value=0.0f;

        LabeledData(String label, float value){
            this.label=label;
            this.value=value;
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.LabeledData#getColor()
         */
        public Color getColor() {
            return null;
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.LabeledData#getLabel()
         */
        public String getLabel() {
            return label;
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.LabeledData#getSize()
         */
        public int getSize() {
            return 0;
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.LabeledData#getValue()
         */
        public float getValue() {
            return value;
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.LabeledData#getValue(int)
         */
        public float getValue(int i) {
            return 0.0f;
        }
    }

    /**
     * Draws a 750-pixel-wide chart with a 400-pixel label column on the left and a 300-pixel plot
     * area mapped linearly from min to max. Each row is 40 pixels below the previous one, starting
     * at y=80.
     */
    class Diagram implements Imaginable{

        final int top_label_width=80;
        final int margin_right=50;
        final int plot_width=300;
        final int plot_height=50;
        final int left_label_width=400;
        final int spacing=40;

        /**
         * The scale starts at 1..5 and minmax only ever widens it, both from added means and from
         * the OR's non-missing scale values.
         */
        float min=1.0f;
        float max=5.0f;

        /**
         * Dashed red stroke for the line connecting consecutive means.
         */
        BasicStroke dashed = new BasicStroke(2.0f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 
                10.0f, new float[]{10.0f},
                0.0f);

        BasicStroke solid = new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                10.0f);

        private Vector<LabeledData> labeleddata=new Vector<LabeledData>();

        @SuppressWarnings("unused")
		Color  getColor(int i){
            // Expects the COLOR attribute to hold a static Method taking an int, since it is
            // invoked with a null target; any failure falls back to black.
            Method colorProvider=(Method)attributes.getAttribute(ReportDocument.COLOR);

            try {
                return (Color)colorProvider.invoke(null,i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Color.BLACK;
        }

        public int width() {
            return 750;
        }

        public int height() {
            // One 40-pixel row per value below an 80-pixel header, e.g. 3 values give 80+3*40 =
            // 200.
            return top_label_width+labeleddata.size()*spacing;
        }

        public int getValueCount(){

            return labeleddata.size();
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.Imaginable#draw(java.awt.Graphics2D, int, int)
         */
        public void draw(Graphics2D g, int w, int h) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            g.drawString("n="+cases, spacing,30);
            g.setStroke(solid);
            // The first pass widens min/max with every non-missing scale value, so that the ticks
            // and the points share one range. It must finish before anything is positioned.
            // Integer.parseInt throws on a non-numeric value.
            for(int vc=0;vc<or.getValueCount();vc++){
                Value val=or.getValue(vc);
                if (!val.isMissing()){
                    int numval=Integer.parseInt(val.getValue());
                    minmax(numval);
                }
            }
            for(int vc=0;vc<or.getValueCount();vc++){
                Value val=or.getValue(vc);
                if (!val.isMissing()){
                    int numval=Integer.parseInt(val.getValue());
                    // Maps a value to x as 400+(v-min)/(max-min)*300, e.g. v=3 on 1..5 gives 550;
                    // the vertical tick runs from y=60 to 20 pixels above the bottom.
                    g.drawLine((int)(left_label_width+(numval-min)/(max-min)*plot_width),top_label_width-spacing/2,(int)(left_label_width+((numval-min)/(max-min)*plot_width)),height()-spacing/2);
                    String lab=StringUtil.removeBBCode(val.getLabel());
                    int len=g.getFontMetrics().stringWidth(lab);
                    // The value label is centred on its tick at y=20, with its pixel width
                    // measured in the current font.
                    g.drawString(lab,(int)(left_label_width+((numval-min)/(max-min)*plot_width)-len/2.0) , spacing/2);
                    // The numeric value sits about 5 pixels left of the tick at y=50.
                    g.drawString(Integer.toString(numval),(int)(left_label_width+((numval-min)/(max-min)*plot_width)-5),top_label_width-spacing/2-10);
                }
            }
            int c=0;
            int lastX=0;
            int lastY=0;
            for (LabeledData labdat:labeleddata)
            {
                String label=labdat.getLabel();
                // Baseline of this row, e.g. the third row (c=2) is at y=160.
                int ty=top_label_width+c*spacing;
                g.setColor(Color.GRAY);
                g.setStroke(solid);

                g.draw(new Line2D.Double(left_label_width,ty,left_label_width+plot_width,ty));
                g.setColor(Color.BLACK);
                int sw=g.getFontMetrics().stringWidth(label);
                int tx=10;
                // Labels wider than 380 pixels are wrapped with LineBreakMeasurer. Each line
                // advances ty by ascent, descent and leading, so the lines after the first are
                // drawn further down.
                if (sw>left_label_width-20){
                    AttributedString attribString=new AttributedString(label);
                    LineBreakMeasurer lbm=new LineBreakMeasurer(attribString.getIterator(),new FontRenderContext(null,false,false));
                    while (lbm.getPosition()<label.length()){
                        TextLayout layout=lbm.nextLayout(left_label_width-20);
                        layout.draw(g,tx,ty);
                        ty+=layout.getAscent();
                        ty+=layout.getDescent();
                        ty+=layout.getLeading();
                    }
                } else{
                    g.drawString(label,tx,ty);
                }
                float val=labdat.getValue();

                // The point uses the row's original y, not the ty advanced by wrapped label lines.
                int x=(int)(left_label_width+(val-min)/(max-min)*plot_width);
                int y=top_label_width+c*spacing;
                g.setColor(Color.RED);
                g.setStroke(dashed);
                // The first point has no predecessor, so it gets only a dot.
                if (c != 0){
                    g.drawLine(lastX,lastY,x,y);
                }
                g.fillOval(x-5,y-5,10,10);
                lastX=x;
                lastY=y;
                c++;
            }
        }

        /**
         * Only widens the range, so the values passed to it determine the final min and max.
         */
        private void minmax(float value){
            if (value<min){
                min=value;
            }
            if (value>max){
                max=value;
            }
        }

        /**
         * Widens the scale before storing, so every mean falls inside min..max when drawn.
         */
        public void addValue(String label, float value) {
            minmax(value);
            labeleddata.add(new LabeledData(label,value));
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.Imaginable#addValue(de.ixnotro.util.graphics.LabeledData)
         */
        public void addValue(de.ixnotro.util.graphics.LabeledData v) {
            // Do nothing
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.Imaginable#clearValues()
         */
        public void clearValues() {
            // Clears the rows, so height() shrinks back to 80, but min and max keep their widened
            // values.
            labeleddata.clear();
        }

        /* (non-Javadoc)
         * @see de.ixnotro.util.graphics.Imaginable#getImage()
         */
        public BufferedImage getImage() {
            // The image is RGB without alpha, filled light grey before draw runs with the full
            // image size.
            BufferedImage image=new BufferedImage(width(),height(),BufferedImage.TYPE_INT_RGB);
            Graphics2D g=image.createGraphics();

            g.setBackground(Color.LIGHT_GRAY);
            g.clearRect(0, 0, width(), height());
            draw(g, width(), height());
            g.dispose();
            return image;
        }
    }

    // Private Functions
    private void generateStyles(TextDocument doc){
        // Registers four paragraph styles in the document, among them P_KASTEN (centred, for the
        // chart frame) and P_QUEST (size 8, for the question text), the ones before() uses.
        Style line= new Style(Style.PARAGRAPHSTYLE,"P_LINE") ;
        line.setFontSize(2);
        line.setBorder(0.02f,Style.BORDERTOP);
        doc.append(line);

        Style imagep=new Style(Style.PARAGRAPHSTYLE,"P_KASTEN");
        imagep.setTextAlign(Style.TEXTALIGNCENTER);
        doc.append(imagep);

        Style varlab= new Style(Style.PARAGRAPHSTYLE,"P_VAR");
        varlab.setFontStyle(true);
        doc.append(varlab);

        Style pquest = new Style(Style.PARAGRAPHSTYLE,"P_QUEST");
        pquest.setFontSize(8);
        pquest.setFontStyle(true);
        doc.append(pquest);
    }

}
