/*
 * Renders a vertical bar chart of labeled values into a Graphics2D, either onto an image from
 * getImage or onto any component, as main does with a Swing panel. addValue appends to the list
 * and keeps a running sum and maximum, and draw scales every bar against that maximum so the
 * largest value spans nearly the full frame height. Layout comes only from the static frame and
 * spacing fields, which all instances share, and draw ignores its width and height arguments.
 */
package de.ixnotro.data.charts;

import de.ixnotro.util.StringUtil;
import de.ixnotro.util.graphics.ChartValue;
import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.LabeledData;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BarChart implements Imaginable {
    public static int HEIGHT = 180;
    public static int FRAME_HEIGHT = 250;
    public static int WIDTH = 180;
    public static int FRAME_WIDTH = 250;
    public static int SPACING = 10;
    /**
     * Entries must be ChartValue instances, since draw casts each one to read its colour.
     */
    private LinkedList<LabeledData> data = new LinkedList<LabeledData>();
    private boolean autoScale = false;
    private double sum = 0;
    /**
     * Starts at the smallest positive double, so the first positive value always replaces it;
     * clearValues restores this starting point.
     */
    private double max = Double.MIN_VALUE;

    public BarChart() {
    }

    public void clearValues() {
        data.clear();
        sum = 0;
        max = Double.MIN_VALUE;
    }

    public void addValue(LabeledData v) {
        data.add(v);
        sum += v.getValue();

        if (v.getValue() > max) max = v.getValue();
    }

    public void addValue(String label, float value) {
        LabeledData v = new ChartValue(label, value);

        data.add(v);
        sum += v.getValue();

        if (v.getValue() > max) max = v.getValue();
    }

    public BufferedImage getImage() {
        BufferedImage im = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) im.createGraphics();

        draw(g, 0, 0);
        g.dispose();

        return im;
    }

    public void draw(Graphics2D g, int width, int height) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Each bar gets an equal share of the frame width minus one gap; with five values this is
        // 250 / 5 - 10 = 40 pixels. An empty list divides by zero as a double, giving infinity,
        // and the loop below then draws nothing.
        double barWidth = (FRAME_WIDTH / (double) data.size() - SPACING);

        g.setColor(Color.WHITE);
        g.fill(new Rectangle(0, 0, FRAME_WIDTH, FRAME_HEIGHT));
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        int num = 0;

        for (Iterator<LabeledData> it = data.iterator(); it.hasNext();) {
            ChartValue ch = (ChartValue) it.next();
            // Height is the value's share of the maximum times the frame height, less 4 pixels of
            // margin; for 97 against a maximum of 100 this is 0.97 * 250 - 4 = 238.5.
            double barHeight = ((ch.getValue() / max) * (FRAME_HEIGHT)) -
                               4;

            // The top edge is measured down from the frame bottom: 250 - 238.5 truncates to 11,
            // and minus 1 gives y = 10.
            int lower_y = (int) ((FRAME_HEIGHT) - barHeight) - 1;
            // Bars sit at steps of bar width plus spacing, shifted by half a gap, so 40-pixel bars
            // start at x = 5, 55, 105 and so on.
            int lower_x = (int) (((SPACING + barWidth) * num) +
                                 (SPACING / 2.0));
            // Vertical gradient from a darker shade at the bar top to the value's own colour at
            // its bottom.
            GradientPaint gp = new GradientPaint(0, lower_y,
                                                 ch.getColor().darker(), 0,
                                                 (int) (lower_y + barHeight),
                                                 ch.getColor());

            // Draw the data
            g.setPaint(gp);
            g.fill(new Rectangle(lower_x, lower_y, (int) barWidth,
                                 (int) barHeight));
            // White text is used only when the bar top is above the label's text top, so the label
            // lies over the bar.
            g.setColor(lower_y <= 200 - g.getFontMetrics().getAscent() ? Color.WHITE : Color.BLACK);

            // The label sits at a fixed y of 200, in white over the bar, or in black when the bar
            // does not reach it.
            g.drawString(StringUtil.format(ch.getValue()), lower_x + 5, 200);
            num++;
        }
    }

    public static void main(String[] args) {
        JFrame f = new JFrame("Chart");

        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(252, 252);

        final BarChart bc = new BarChart();

        bc.addValue(new ChartValue("XX", 100, Color.RED));
        bc.addValue(new ChartValue("YY", 97, Color.BLUE));
        bc.addValue(new ChartValue("zz", 27));
        bc.addValue(new ChartValue("dddd", 100));
        bc.addValue(new ChartValue("dddd", 67));

        JPanel pp = new JPanel() {
            public void paint(Graphics g) {
                super.paint(g);
                bc.draw((Graphics2D) g, 0, 0);
            }
        };

        f.getContentPane().add(pp);
        f.setVisible(true);
    }
}
