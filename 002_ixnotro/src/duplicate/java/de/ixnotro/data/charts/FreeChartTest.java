/*
 * Implements Imaginable with no behaviour: adding, clearing and drawing do nothing, and getImage
 * returns null. main passes that result straight to ImageIO.write as a PNG file on a fixed path.
 */
package de.ixnotro.data.charts;

import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.LabeledData;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FreeChartTest implements Imaginable {
    public FreeChartTest() {
    }

    public void clearValues() {
    }

    public void addValue(LabeledData v) {
    }

    public void draw(Graphics2D g, int width, int height) {
    }

    public BufferedImage getImage() {
        return null;
    }

    public static void main(String[] args) throws IOException {
        FreeChartTest tt = new FreeChartTest();

        ImageIO.write(tt.getImage(), "png", new File("c:/pie.png"));
    }
}
