/*
 * Draws each LabeledData as a polyline in a fixed area set by the static WIDTH and HEIGHT fields,
 * which also size the image from getImage. Points are spaced evenly across the width, and each
 * series is scaled vertically to its own maximum. Series are drawn in insertion order over one
 * white background.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LineChart implements Imaginable {
    public static int HEIGHT = 200;
    public static int WIDTH = 300;
    public static int LINE = 2;

    private Vector<LabeledData> data = new Vector<LabeledData>();

    public LineChart() {
    }

    public void addValue(LabeledData value) {
        this.data.add(value);
    }

    public void clearValues() {
    }

    public void draw(Graphics2D g,
                     int width,
                     int height) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);

        for (Iterator it = data.iterator();
             it.hasNext(); ) {
            LabeledData ld = (LabeledData)it.next();

            plot(ld, g);
        }
    }

    private void plot(LabeledData ld, Graphics2D g) {
        // The first and last points sit at x = 0 and x = WIDTH. With 20 values the step is 300 /
        // 19 ≈ 15.79, so point 3 lands at (int)47.37 = 47.
        double intervall = WIDTH / (ld.getSize() - 1.0);
        // A value equal to the series maximum maps to y = HEIGHT and is drawn at screen row 0, the
        // top edge.
        double scale = HEIGHT / max(ld);

        int x0 = 0;
        int x1 = 0;
        int y0 = 0;
        int y1 = 0;

        if (ld.getSize() == 0)
            return;
        // Starting from the first value makes the first segment a single point, with no jump from
        // the baseline.
        y0 = (int)(ld.getValue(0) * scale);

        g.setColor(ld.getColor());

        for (int i = 0; i < ld.getSize(); i++) {
            float value = ld.getValue(i);

            x1 = (int)(intervall * i);
            y1 = (int)(value * scale);

            // Screen y grows downward, so subtracting from HEIGHT puts larger values higher.
            g.drawLine(x0, HEIGHT - y0, x1, HEIGHT - y1);

            x0 = x1;
            y0 = y1;
        }
    }

    private float max(LabeledData ld) {
        // Starts at Float.MIN_VALUE, the smallest positive float, so a series with no positive
        // values yields that value, and scale becomes very large.
        float max = Float.MIN_VALUE;

        for (int i = 0; i < ld.getSize(); i++) {
            float value = ld.getValue(i);

            if (value > max) {
                max = value;
            }
        }

        return max;
    }

    /**
     * Renders into a fresh WIDTH × HEIGHT RGB image, and the graphics context is disposed in
     * finally even if drawing throws.
     */
    public BufferedImage getImage() {
        BufferedImage im = new BufferedImage(WIDTH, HEIGHT,
                                                 BufferedImage.TYPE_INT_RGB);

        Graphics2D g = im.createGraphics();

        try {
            draw(g, WIDTH, HEIGHT);
        } finally {
            g.dispose();
        }
        return im;
    }

    public static void main(String[] args) {
        final JFrame f = new JFrame("LineChart");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(350, 250);

        final LineChart bc = new LineChart();

        ChartData cd = new ChartData("XXX", Color.RED);

        // Demo series of 20 random values in [0, 1).
        for (int n = 0; n < 20; n++) {
            cd.addValue((float)Math.random());
        }

        bc.addValue(cd);

        JPanel pp = new JPanel() {
            public void paint(Graphics g) {
                super.paint(g);

                bc.draw((Graphics2D)g, 350, 250);
            }
        };

        f.getContentPane().add(pp);
        f.setVisible(true);
    }
}
