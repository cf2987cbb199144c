/*
 * Draws each LabeledData as a bar chart on a white width × height area. Each series gets its label
 * at the top, a black reference line at y = 18 marked with the series maximum, and then one bar
 * per value. The bars are filled with a vertical gradient from the darker series color at the top
 * to the series color at the bottom. Every series is scaled to its own maximum and drawn over the
 * same area. The max field is set in draw and read by onebar, so onebar must only run after
 * max(ld) has been stored for the current series.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Histogram implements Imaginable {
    private int height = 180;
    private int frame_height = 200;
    private int width = 180;
    private int frame_width = 200;
    public int SPACING = 5;

    private Vector<LabeledData> data = new Vector<LabeledData>();

    private boolean autoScale = false;
    private double sum = 0;
    private double max = Double.MIN_VALUE;

    public Histogram() {
    }

    public void clearValues() {
        data.clear();
    }

    public void addValue(LabeledData value) {
        this.data.add(value);
    }

    public BufferedImage getImage() {
        return null;
    }

    public void draw(Graphics2D g,
                     int width,
                     int height) {
        this.width = width;
        this.height = height;
        this.frame_width = width + 20;
        this.frame_height = height + 20;

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fill(new Rectangle(0, 0, width, height));

        int num = 0;

        for (Iterator it = data.iterator(); it.hasNext(); ) {
            LabeledData ld = (LabeledData)it.next();

            g.setColor(ld.getColor());

            g.drawString(ld.getLabel(), width / 2 - 20, 12);

            // Überprüfe das Maximum
            max = max(ld);

            // Zeige das Maximum
            g.setColor(Color.BLACK);
            g.drawLine(35, 18, width, 18);
            g.drawString(Integer.toString((int)max), 10, 22);

            //Verlauf der Linie bestimmen
            GradientPaint gp =
                    new GradientPaint(0.0f, 0.0f, ld.getColor().darker(),
                                      0.0f, height, ld.getColor());
            g.setPaint(gp);

            //Jeder Balken wird mit dem selben Parameter angelegt
            double barWidth = width / (double)ld.getSize() - SPACING;

            // draw bars
            for (int i = 0; i < ld.getSize(); i++) {
                onebar(ld.getValue(i), (float)barWidth, i, ld.getColor(),
                       g);
            }
        }
    }

    private void onebar(float val,
                        float barWidth,
                        int num,
                        Color color,
                        Graphics2D g) {
        // Heights scale so that the maximum value reaches height - 20. With height 250, a value
        // equal to max is 230 high and its top lands at 250 - 230 - 2 = 18, on the reference line.
        double barHeight = val / max * (height - 20);

        //Anlegen des Balkens
        int lower_y = (int)(height - barHeight) - 2;
        // Bars step by SPACING + barWidth after a half-spacing margin: bar 2 of width 45 starts at
        // (5 + 45) * 2 + 2.5 = 102.5, truncated to 102.
        int lower_x = (int)((double)(SPACING + barWidth) * num + SPACING / 2.0);

        //Verlauf bestimmt oben gezeichnet
        g.fill(new Rectangle(lower_x, lower_y, (int)barWidth,
                             (int)barHeight));
    }

    private float max(LabeledData ld) {
        // Starts at Float.MIN_VALUE, the smallest positive float, so an empty series or one with
        // no positive values returns that tiny positive value rather than zero or a negative
        // number.
        float max = Float.MIN_VALUE;

        for (int i = 0; i < ld.getSize(); i++) {
            float value = ld.getValue(i);

            if (value > max) {
                max = value;
            }
        }

        return max;
    }

    public static void main(String[] args) {
        final JFrame f = new JFrame("Chart");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(252, 252);

        // Bins of width 2 starting at 0, so random values in [0, 10) fall into five bins of
        // roughly 20000 counts each.
        HistogramData hd = new HistogramData(2, 0, "", Color.RED);

        for (int n = 0; n < 100000; n++) {
            hd.addValue((float)(Math.random() * 10));
        }

        final Histogram bc = new Histogram();

        bc.addValue(hd);

        JPanel pp = new JPanel() {
            public void paint(Graphics g) {
                super.paint(g);

                bc.draw((Graphics2D)g, 250, 250);
            }
        };

        f.getContentPane().add(pp);
        f.setVisible(true);
    }
}
