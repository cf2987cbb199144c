/*
 * Renders a preloaded image for an HTML element at the image's own pixel size, and does not load
 * anything from the element's src.
 */
package de.ixnotro.util.html;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.text.Element;
import javax.swing.text.html.ImageView;

public class HTMLImage extends ImageView implements ImageObserver {
	private  Image image ;
	 
	private int width = 250;
	private int height = 250;
	
	public HTMLImage( Image im, Element el ){
		super ( el );
		image = im;
		// The cast means only BufferedImage instances are accepted, and their size replaces the
		// 250 default.
		this.width = ((BufferedImage)im).getWidth();
		this.height = ((BufferedImage)im).getHeight();
	}
	
	

	public void paint(Graphics g, Shape a){
		  
		Rectangle bounds = a.getBounds();
		 
		if( image!=null ) g.drawImage(image, bounds.x, bounds.y, width, height, this);
	}
	

	public float getPreferredSpan( int axis ) {
		switch ( axis ) {
			case X_AXIS:
				// Adds 10 pixels of padding, so a 200 by 100 image asks for 210 by 110.
				return width+10;
			case Y_AXIS:
				return height+10;
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
		}
	}
	public float getAlignment( int axis ) {
		switch (axis) {
			case Y_AXIS:
				// A Y alignment of 1 places the image's bottom edge on the text baseline.
				return 1;
			default:
					return super.getAlignment(axis);
		}
	}	

	public boolean imageUpdate(Image img, int flags, 
							int x, int y, int width, 
							int height){

		// Returning false tells AWT that no further updates are wanted.
		return false;
	}



}
