/*
 * Chart placeholder whose methods do nothing and whose getImage returns null. main passes that
 * image to ImageIO to write a PNG file.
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

	public BufferedImage getImage(){
		return null;
	}

	public void clearValues(){
	}
	
	public void addValue(LabeledData v){
	}

	public void draw(Graphics2D p, int w, int h){
	
	}
	
	public static void main(String[] args)
	throws IOException
	{
		FreeChartTest tt = new FreeChartTest();
		ImageIO.write(tt.getImage(),"png",new File("c:/pie.png"));
	}
}
