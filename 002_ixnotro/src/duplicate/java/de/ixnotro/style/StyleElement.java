/*
 * Base for the parts drawn in the style editor: each holds a hit rectangle, receives the shared
 * StyleIO through setStyle and reports edits to its ChangeListeners. The editor calls the cursor
 * and popup hooks; static helpers convert between Color and "#rrggbb" text.
 */
package de.ixnotro.style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class StyleElement extends JComponent
{
    /**
     * Step that lighter adds to or takes from each channel.
     */
    final static int INSIDE_INC = 7;

    protected String name;
    /**
     * Hit rectangle: top-left corner offsetX and offsetY, size lengthX and lengthY, in panel
     * pixels.
     */
    protected int offsetX;
    protected int offsetY;
    protected int lengthX;
    protected int lengthY;

    protected StyleIO style;

    protected StyleEditor repainter;

    private Vector<ChangeListener> changelistener = new Vector<ChangeListener>();

    public StyleElement(int ox, int oy, int lx, int ly)
    {
        offsetX = ox;
        offsetY = oy;
        lengthX = lx;
        lengthY = ly;
        // Every element covers the editor's 600x800 canvas; only the offset fields limit where it
        // reacts.
        setSize(600, 800);
    }

    public abstract String getStyleName();

    public void setRepainter(StyleEditor s)
    {
        repainter = s;
    }

    public void addChangeListener(ChangeListener l)
    {
        changelistener.add(l);
    }

    protected void notifyChangeListener()
    {
        // Each listener gets a new ChangeEvent with this element as its source.
        Iterator<ChangeListener> it = changelistener.iterator();
        while (it.hasNext())
            it.next().stateChanged(new ChangeEvent(this));
    }

    protected void forceRepaint()
    {
        if (repainter != null) repainter.repaint();
    }

    public boolean isInside(int x, int y)
    {
        // Half-open test: for HeadLineID (40,40,50,50) x=40 is inside but x=90 is not.
        if (offsetX <= x && offsetY <= y && offsetX + lengthX > x && offsetY + lengthY > y)
                return true;
        else
                return false;
    }

    public void cursorInside(int x, int y)
    {
    }

    public void cursorOutside(int x, int y)
    {
    }

    public void popup(int x, int y)
    {
        System.out.println("popup " + getClass().getSimpleName());
    }

    public abstract void setStyle(StyleIO s);

    public void paint(Graphics2D g)
    {
        super.paint(g);
    }

    public static String toHexColor(Color c)
    {
        // Each channel is padded to two hex digits: Color(10,200,5) gives "#0ac805".
        String red = Integer.toHexString(c.getRed());
        if (red.length() < 2) red = "0" + red;
        String green = Integer.toHexString(c.getGreen());
        if (green.length() < 2) green = "0" + green;
        String blue = Integer.toHexString(c.getBlue());
        if (blue.length() < 2) blue = "0" + blue;
        return "#" + red + green + blue;
    }

    // Shifts each channel by INSIDE_INC, downwards where it would overflow.
    public static Color lighter(Color c)
    {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();

        // With INSIDE_INC 7, red 100 becomes 107, while 248 is not below 248 and becomes 241.
        if (r < 255 - INSIDE_INC)
                r += INSIDE_INC;
        else
                r -= INSIDE_INC;
        if (g < 255 - INSIDE_INC)
                g += INSIDE_INC;
        else
                g -= INSIDE_INC;
        if (b < 255 - INSIDE_INC)
                b += INSIDE_INC;
        else
                b -= INSIDE_INC;

        Color nc = new Color(r, g, b);

        return nc;
    }

    public static Color parseColor(String s)
    {
        // "#ccccff" gives (204,204,255); any length other than six, such as "fff", yields white,
        // and non-hex digits throw NumberFormatException.
        s = s.replaceAll("#", "");
        if (s.length() == 6)
        {
            String rs = s.substring(0, 2);
            String gs = s.substring(2, 4);
            String bs = s.substring(4, 6);
            int r = Integer.parseInt(rs, 16);
            int g = Integer.parseInt(gs, 16);
            int b = Integer.parseInt(bs, 16);
            return new Color(r, g, b);
        }
        else
                return Color.WHITE;
    }

}
