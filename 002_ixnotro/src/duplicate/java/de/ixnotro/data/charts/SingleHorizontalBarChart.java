/*
 * Draws one value as a thin horizontal bar whose length is that value taken as a percentage of 196
 * pixels. Only one ChartValue is held: each addValue replaces it, and clearValues resets it to
 * zero, which draws no bar. draw works from static size fields shared by all instances and ignores
 * its width and height arguments. paintborder chooses between a bordered 200 by 10 frame with the
 * bar inset by 2 pixels and a bare 196 by 6 strip with the bar at the origin.
 */
package de.ixnotro.data.charts;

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

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SingleHorizontalBarChart implements Imaginable {
    public static int FRAME_HEIGHT = 10;
    public static int FRAME_WIDTH = 200;
    public static int HEIGHT = 6;
    public static int WIDTH = 196;
    /**
     * Starts at zero so draw has a value before any addValue call.
     */
    private ChartValue data = new ChartValue("", 0);
    private boolean paintborder = true;
    private Color backgroundcolor = Color.WHITE;

    public SingleHorizontalBarChart() {
    }

    public SingleHorizontalBarChart(float value) {
        data = new ChartValue("", value, Color.BLUE);
    }

    public void setPaintBorder(boolean border) {
        this.paintborder = border;
    }

    public void setBackgroundColor(Color color) {
        this.backgroundcolor = color;
    }

    public void clearValues() {
        data = new ChartValue("", 0);
    }

    public void addValue(LabeledData value) {
        // The value must be a ChartValue; any other LabeledData fails the cast.
        data = (ChartValue) value;
    }

    public void addValue(String label, float value) {
        data = new ChartValue(label, value);
    }

    public BufferedImage getImage() {
        BufferedImage im = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) im.createGraphics();

        draw(g, WIDTH, HEIGHT);
        g.dispose();

        return im;
    }

    public void draw(Graphics2D g, int width, int height) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (paintborder) {
            g.setColor(backgroundcolor);
            g.fill(new Rectangle(0, 0, FRAME_WIDTH, FRAME_HEIGHT));
            g.setColor(Color.BLACK);
            // One less than the frame size keeps the right and bottom edges of the outline inside
            // a frame-sized image.
            g.drawRect(0, 0, FRAME_WIDTH-1, FRAME_HEIGHT-1);
        } else {
            g.setColor(backgroundcolor);
            g.fill(new Rectangle(0, 0, WIDTH, HEIGHT));
        }

        int lower_y = 2; // lower point on the y-axis
        int lower_x = 2; // lower point on the x-axis
        // bar length is the value as a percentage of 196 pixels
        int barWidth = (int) (196.0F * data.getValue() / 100.0);
        // With the 55 used in main the bar is (int) 107.8 = 107 pixels long; values over 100 run
        // past the 196-pixel track.
        int barHeight = 6;

        // Horizontal gradient across the full track, so a short bar shows only the darker start of
        // it.
        GradientPaint gp = new GradientPaint(0, 0, data.getColor().darker(), WIDTH, 0, data.getColor());

        // Draw the data
        g.setPaint(gp);
        // With a border the bar sits inside the outline at (2, 2); without one it starts at the
        // top-left corner.
        if (paintborder)
          g.fill(new Rectangle(lower_x, lower_y, barWidth, barHeight));
        else
          g.fill(new Rectangle(0, 0, barWidth, barHeight));
    }

    public static void main(String[] args) {
        JFrame f = new JFrame("SingleAcrossBarChart");

        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        f.setSize(209, 38);

        final SingleHorizontalBarChart acbc = new SingleHorizontalBarChart();

        acbc.addValue(new ChartValue("XX", 55, Color.BLUE));

        JPanel pp = new JPanel() {
            public void paint(Graphics g) {
                super.paint(g);
                acbc.draw((Graphics2D) g, 1, 2);
            }
        };

        f.getContentPane().add(pp);

        f.setVisible(true);
    }
}
