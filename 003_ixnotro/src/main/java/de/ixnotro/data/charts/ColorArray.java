/*
 * Maps an index to a colour, optionally as a hex string: the first seven indexes use a fixed
 * palette, and later ones get a computed shade.
 */
package de.ixnotro.data.charts;

import java.awt.Color;

public class ColorArray{
	
	private static final Color[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.GRAY, Color.ORANGE, Color.PINK};
	
	
	public static Color getColor(int n){
		if(n < colors.length){
			return colors[n];
		}else{
			// For n = 300, red and green are 45 and blue is 210, which getHTMLColor renders as
			// #2D2DD2.
			int c1 = n%255;
			int c2 = n%255;
			int c3 = 255-c1;
			return new Color(c1,c2,c3);
		}
	}
	
	public String getHTMLColor(int n){
		Color c = getColor(n);
		return String.format("#%02X%02X%02X",c.getRed(),c.getGreen(),c.getBlue()); 
	}
	
	public static void main(String[] args)
	{
		System.out.println(getColor(6));
	}
}
