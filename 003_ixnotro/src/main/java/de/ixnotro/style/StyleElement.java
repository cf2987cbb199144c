/*
 * Base for the rectangular parts of the style preview: each holds a hit region, the sheet it reads
 * through setStyle, the editor it repaints through, and listeners that are told of edits.
 * StyleEditor calls isInside to find the element under the mouse, then calls cursorInside,
 * cursorOutside or popup on it; subclasses override these and report edits with
 * notifyChangeListener. The static helpers convert between Color and CSS hex strings.
 */
package de.ixnotro.style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class StyleElement extends JComponent {

	/**
	 * Step that lighter adds to or subtracts from each color channel.
	 */
	static final int INSIDE_INC=7;
	
	protected String name;
	protected int offsetX;
	protected int offsetY;
	protected int lengthX;
	protected int lengthY;
	protected StyleIO style;
	protected StyleEditor repainter;		
	private Vector<ChangeListener> changelistener = new Vector<ChangeListener>();

	public StyleElement(int ox, int oy, int lx, int ly) {
		offsetX = ox;
		offsetY = oy;
		lengthX = lx;
		lengthY = ly;
		// The component covers the full 600x800 canvas; the offset and length fields, not the
		// component bounds, decide where it reacts.
		setSize(600,800);
	}

	public abstract String getStyleName();
	
	public void setRepainter(StyleEditor s) {repainter = s;}

	public void addChangeListener(ChangeListener l) {changelistener.add(l);}
	
	protected void notifyChangeListener() {
		// Each call sends a new ChangeEvent, with this element as its source, to every listener in
		// the order they were added.
		Iterator it = changelistener.iterator();
		while(it.hasNext()) {
			((ChangeListener)it.next()).stateChanged(new ChangeEvent(this));
		}		
	}
	
	
	protected void forceRepaint() {if(repainter!=null) repainter.repaint();}	

	public boolean isInside(int x, int y) {
		// Bounds are half-open: HeadLineID(40,40,50,50) contains x 40..89 and y 40..89.
		if(offsetX<=x && offsetY<=y && offsetX+lengthX>x && offsetY+lengthY>y)
			return true;
		else
			return false;
	}

	public void cursorInside(int x, int y) {}
	
	public void cursorOutside(int x, int y) {}
	
	public void popup(int x, int y) {
		System.out.println("popup "+this.getClass().getSimpleName());		
	}
	
	public abstract void setStyle(StyleIO s);

	public void paint(Graphics2D g) {
		super.paint(g);				
	}

	
	public static String toHexColor(Color c) {
		String red = Integer.toHexString(c.getRed());
		// Pads each channel to two digits, e.g. Color(10,0,255) gives #0a00ff.
		if(red.length()<2) red = "0"+red;		
		String green = Integer.toHexString(c.getGreen());
		if(green.length()<2) green = "0"+green;
		String blue = Integer.toHexString(c.getBlue());
		if(blue.length()<2) blue = "0"+blue;
		return "#"+red+green+blue;		
	}
	
	public static Color lighter(Color c) {
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		
		// Below 248 the channel gains 7, otherwise it loses 7, so it stays within 0..255: 255
		// becomes 248 and 200 becomes 207.
		if(r<248) r+=INSIDE_INC; else r-=INSIDE_INC;
		if(g<248) g+=INSIDE_INC; else g-=INSIDE_INC;
		if(b<248) b+=INSIDE_INC; else b-=INSIDE_INC;
		
		return new Color(r, g, b);
	}
	
	public static Color parseColor(String s) {
		s = s.replaceAll("#", "");
		// Only six hex digits parse, e.g. #ccccff gives (204,204,255); other lengths give white,
		// and non-hex digits throw NumberFormatException.
		if(s.length() == 6) {
			String rs = s.substring(0, 2);
			String gs = s.substring(2, 4);
			String bs = s.substring(4, 6);
			int r = Integer.parseInt(rs, 16);
			int g = Integer.parseInt(gs, 16);
			int b = Integer.parseInt(bs, 16);			
			return new Color(r, g, b);
		}	
		return Color.WHITE;
	}


}
