package de.ixnotro.util.graphics;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Every subclass of this interface can be transformed to an pixel image
 */
public interface Imaginable {
    public void clearValues();

    public void addValue(LabeledData value);

    public void draw(Graphics2D g,
                     int width,
                     int height);

    /**
     * May return null; Histogram does.
     */
    public BufferedImage getImage();
}
