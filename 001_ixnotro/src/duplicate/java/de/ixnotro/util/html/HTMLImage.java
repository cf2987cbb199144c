/*
 * Draws an in-memory image as the view of an HTML IMG element at the image's own pixel size. The
 * constructor reads width and height from the image, and both paint and getPreferredSpan use them.
 */
package de.ixnotro.util.html;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.ImageView;

/**
 * HTMLEditor HTMLImage
 */
public class HTMLImage extends ImageView implements ImageObserver {

    private Image   image;

    private int     width   = 250;

    private int     height  = 250;

    public HTMLImage(Image im, Element el) {
        super(el);

        image = im;

        // The image must be a BufferedImage or the cast throws; the 250 defaults are always
        // replaced here.
        width = ((BufferedImage) im).getWidth();
        height = ((BufferedImage) im).getHeight();

    }

    public void paint(Graphics g, Shape shape) {

        Rectangle bounds = shape.getBounds();

        if (image != null) {
            g.drawImage(image, bounds.x, bounds.y, width, height, this);
        }
    }

    public float getPreferredSpan(int axis) {

        switch (axis) {
        case View.X_AXIS:
            // Adds 10 pixels of room on each axis, so a 100 by 40 image asks for 110 by 50.
            return width + 10;

        case View.Y_AXIS:
            return height + 10;
        default:
            throw new IllegalArgumentException("Invalid axis: " + axis);
        }

    }

    public float getAlignment(int axis) {

        switch (axis) {
        case View.Y_AXIS:
            // Alignment 1 on the Y axis puts the image's bottom on the line's baseline.
            return 1;
        default:
            return super.getAlignment(axis);
        }

    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int width,
            int height) {
        // Returning false tells the image source that no further updates are wanted.
        return false;
    }

}
