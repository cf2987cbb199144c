/*
 * Base for style elements that hold a font and foreground and background colors. Hovering moves
 * the preview one pixel right and down, and leaving moves it back, each time followed by a
 * repaint.
 */
package de.ixnotro.style;

import java.awt.Color;

public abstract class DefaultStyleElement extends StyleElement {
    protected Font font = new Font();
    protected Color foreground = Color.BLACK;
    protected Color background = Color.WHITE;
    
    public DefaultStyleElement(int ox, int oy, int lx, int ly) {
        super(ox, oy, lx, ly);
    }
    
    public void cursorInside(int x, int y) {
        offsetX++;
        offsetY++;
        forceRepaint();
    }
    
    public void cursorOutside(int x, int y) {
        offsetX--;
        offsetY--;
        forceRepaint();
    }
 
}
