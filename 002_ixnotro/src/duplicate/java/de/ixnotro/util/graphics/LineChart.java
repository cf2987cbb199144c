/*
 * Plots each added LabeledData as a polyline on a white area of the static WIDTH by HEIGHT size.
 * The y axis is flipped so that larger values sit higher. draw uses these static fields in place
 * of its w and h arguments. getImage sizes an RGB image the same way and renders into it through
 * draw.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LineChart implements Imaginable{
	
	public static int HEIGHT = 200;
	public static int WIDTH = 300;
	public static int LINE=2;
	private Vector<LabeledData> data = new Vector<LabeledData>();

	
	public void addValue(LabeledData v) {
		data.add(v);
	}

	public void clearValues() {
		
	}

	public void draw(Graphics2D g,int w,int h) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0,0,WIDTH, HEIGHT);
		for(LabeledData ld : data) {
			plot(ld,g);
		}
	}
	
	private void plot(LabeledData ld, Graphics2D g)
	{
		// Spreads the points so the last index lands at x = WIDTH; 20 values over 300 pixels gives
		// about 15.79 pixels per step.
		double intervall=WIDTH/(ld.getSize()-1.0);
		// Scales the series maximum to HEIGHT, which after the flip in drawLine is the top edge.
		double scale=HEIGHT/max(ld);;
		int x0=0,x1=0,y0=0,y1=0;;
		if(ld.getSize()==0) return;
		// x0 starts at 0 and y0 at the first point, so the first drawLine has zero length and each
		// later one joins consecutive points.
		y0=(int)(ld.getValue(0)*scale);
		g.setColor(ld.getColor());
		for(int i=0;i<ld.getSize();i++) {
			float v = ld.getValue(i);
			
			x1=(int)(intervall*i);
			y1=(int)(v*scale);
			g.drawLine(x0,HEIGHT-y0,x1,HEIGHT-y1);
			
			x0=x1;
			y0=y1;
		}
	}
	
	private float max(LabeledData ld) {
		float max=Float.MIN_VALUE;
		for(int i=0;i<ld.getSize();i++) {
			float v = ld.getValue(i);
			if(v>max) max=v;
		}
		return max;
	}

	public BufferedImage getImage() {
		BufferedImage im = new BufferedImage(WIDTH,HEIGHT,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=im.createGraphics();
		draw(g,WIDTH,HEIGHT);
		g.dispose();
		return im;
	}
	public static void main(String[] args)
	{
		JFrame f = new JFrame("LineChart");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(350,250);

		final LineChart bc = new LineChart();
		ChartData cd = new ChartData("XXX",Color.RED);
		for(int n=0;n<20;n++) cd.addValue((float)Math.random());
		bc.addValue(cd);
		JPanel pp = new JPanel() {
			public void paint(Graphics g) {
				super.paint(g);
				bc.draw((Graphics2D)g,350,250);
		      
			}
		};
		f.getContentPane().add(pp);
		f.setVisible(true);
	}
	
}
