/*
 * Draws a pie chart where each value becomes a filled slice running clockwise from the rotation
 * point. A second pass writes each label with its whole-number percentage at the middle of its
 * slice. Values are read as percentages of a full circle unless autoScale is on; then they are
 * scaled to their share of the running sum kept by addValue. draw stores the area it is given back
 * into the frame fields, so later getImage calls and draws centre the pie in the size given last.
 */
package de.ixnotro.data.charts;

import de.ixnotro.util.StringUtil;
import de.ixnotro.util.graphics.ChartValue;
import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.LabeledData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class CircularChart implements Imaginable {
    private int HEIGHT = 180;
    private int FRAME_HEIGHT = 250;
    private int WIDTH = 180;
    private int FRAME_WIDTH = 250;
    /**
     * Distance from the centre to each label's anchor; with the default 180-pixel pie (radius 90),
     * labels sit 20 pixels beyond the rim.
     */
    private int LABEL_RADIUS = 110;
    private LinkedList<LabeledData> data = new LinkedList<LabeledData>();
    private boolean autoScale = false;
    private double sum = 0;
    private int rotation = 0; // rotation (startpoint of pies, 12 o'clock is 0)
    /**
     * The first seven slices take these colours in order; later slices get a fresh random colour
     * on every draw, so they can change between repaints.
     */
    private static final Color[] colors = { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.GRAY, Color.ORANGE, Color.PINK };
    private Font font = new Font("Arial", Font.PLAIN, 12);

    public CircularChart() {
    }

    public CircularChart(int width, int height, int imagewidth, int fontsize) {
        this.FRAME_WIDTH = width;
        this.FRAME_HEIGHT = height;
        this.font = new Font("Arial", Font.PLAIN, fontsize);
        this.WIDTH = imagewidth;
        this.HEIGHT = imagewidth;
        // Half the pie diameter, which places labels on the rim itself.
        this.LABEL_RADIUS = (int) (0.5 * imagewidth);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public boolean getAutoScale() {
        return this.autoScale;
    }

    public void clearValues() {
        data.clear();
        sum = 0;
    }

    public void addValue(LabeledData v) {
        data.add(v);
        sum += v.getValue();
    }

    public void addValue(String label, float value) {
        // The random colour is stored with the value, but draw picks slice colours from the
        // palette by position.
        addValue(label, value, new Color((float) Math.random(), (float) Math.random(), (float) Math.random()));
    }

    public static Color getRandomColor() {
        return new Color((float) Math.random(), (float) Math.random(), (float) Math.random());
    }

    public void addValue(String label, float value, Color c) {
        data.add(new ChartValue(label, value, c));
        sum += value;
    }

    public int getValueCount() {
        return data.size();
    }

    public BufferedImage getImage() {
        BufferedImage im = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) im.createGraphics();

        g.setBackground(Color.WHITE);
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        draw(g, FRAME_WIDTH, FRAME_HEIGHT);
        g.dispose();

        return im;
    }

    public void draw(Graphics2D g, int width, int height) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Remembered so the centring below and later calls to getImage use this area.
        this.FRAME_WIDTH = width;
        this.FRAME_HEIGHT = height;

        double factor = 1.0;

        // Makes the values add up to 100; in main the sum is 658, so 180 becomes about 27.4
        // percent. A zero sum divides to infinity.
        if (autoScale)
            factor = 100 / sum;

        // Java arcs count degrees counter-clockwise from 3 o'clock, so 90 starts at 12 o'clock;
        // the negative extent below sweeps clockwise, and each slice begins where the previous one
        // ended.
        double start = 90 + rotation;
        int n = 0;

        for (Iterator<LabeledData> it = data.iterator(); it.hasNext();) {
            ChartValue ch = (ChartValue) it.next();

            if (n < colors.length)
                g.setColor(colors[n]);
            else
                g.setColor(getRandomColor());

            double percent = (ch.getValue() * factor);
            // Converts percent to degrees: 27.4 percent gives about 98.5 degrees.
            double angle = (percent * 360) / 100;

            // A 180-pixel pie in a 500-pixel area starts at (500 - 180) / 2 = 160. Start and
            // extent are truncated to whole degrees.
            g.fillArc((FRAME_WIDTH - WIDTH) / 2, (FRAME_HEIGHT - HEIGHT) / 2, WIDTH, HEIGHT, (int) start, -(int) angle);
            start -= angle;
            n++;
        }

        g.setColor(Color.BLACK);

        // Uses the same start and angles as the slice pass, so each label lands in the middle of
        // its own slice.
        start = 90 + rotation;
        g.setFont(font);

        for (Iterator<LabeledData> it = data.iterator(); it.hasNext();) {
            ChartValue ch = (ChartValue) it.next();
            double percent = (ch.getValue() * factor);
            double angle = (percent * 360) / 100;
            String ls = ch.getLabel() + " (" + StringUtil.format((int) percent) + "%)";
            int sw = g.getFontMetrics().stringWidth(ls);

            // Arc angles run counter-clockwise while screen y grows downward, so the mid-angle is
            // negated to -start + angle / 2 before taking cos and sin. For the first slice in
            // main, -90 + 49.25 = -40.75 degrees puts the label up and right of the centre, and it
            // is then shifted left by half its width.
            g.drawString(ls,
                         (int) ((FRAME_WIDTH / 2) +
                                (LABEL_RADIUS * Math.cos((Math.PI) * (((-start + (angle / 2.0)) / 180))))) - (sw / 2),
                         (int) ((FRAME_HEIGHT / 2) + (LABEL_RADIUS * Math.sin((Math.PI) * (((-start + (angle / 2.0)) / 180))))));
            start -= angle;
        }
    }

    public static void main(String[] args) throws Exception {
        JFrame fr = new JFrame();

        fr.setSize(505,510);

        final CircularChart cch = new CircularChart();

        cch.setAutoScale(true);
        cch.addValue("First", 180);
        cch.addValue("Second", 90);
        cch.addValue("Third", 343);
        cch.addValue("Fourth", 45);

        JPanel pp = new JPanel() {
                public void paint(Graphics g) {
                    super.paint(g);
                    cch.draw((Graphics2D) g, 500, 500);
                }
            };

        fr.getContentPane().add(pp);
        fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        fr.setVisible(true);
    }
}
