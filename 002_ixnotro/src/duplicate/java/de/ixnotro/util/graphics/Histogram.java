/*
 * Draws each added LabeledData as a row of vertical bars on a white area, filled with a gradient
 * of the series color. The bars are scaled so that the largest value in the series reaches near
 * the top. draw stores the size, then for each series paints its label, a rule at y 18 and the
 * maximum, and calls onebar once per value. onebar reads the max and height fields that draw has
 * just set, so it only gives correct bars when called from draw.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Histogram implements Imaginable {
	
	
	public int SPACING=5;
	private Vector<LabeledData> data = new Vector<LabeledData>();
	private boolean autoScale = false;
	private double sum =0;
	/**
	 * Shared between draw and onebar and overwritten for each series, so onebar always scales
	 * against the series being drawn.
	 */
	private double max=Double.MIN_VALUE;
	
	public void clearValues() {
		data.clear();
	}
	
	public void addValue(LabeledData v) {
		data.add(v);
	}
	
	public BufferedImage getImage() {
		return null;
	}
	public void draw(Graphics2D g, int width, int height) {
		this.width=width; this.height=height;
		frame_width = width+20; frame_height = height+20;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fill(new Rectangle(0,0,width,height));
		int num=0;
		for(LabeledData ld : data) {
			g.setColor(ld.getColor());
			g.drawString(ld.getLabel(),width/2-20,12);
			max=max(ld);
			g.setColor(Color.BLACK);
			g.drawLine(35, 18, width, 18);
			g.drawString(Integer.toString((int)max),10, 22);
				
			GradientPaint gp = new GradientPaint(0, 0, ld.getColor().darker(), 0, height, ld.getColor());
			g.setPaint(gp);
		
			// Divides the width evenly and leaves SPACING as a gap; 250 pixels over 10 values
			// gives 25 - 5 = 20 per bar.
			double barWidth=((double)width/ld.getSize())-SPACING;
			for(int i=0;i<ld.getSize();i++)
				onebar(ld.getValue(i),(float)barWidth,i, ld.getColor(),g);
		}
	}
	
	private void onebar(float val,float barWidth,int num,Color c, Graphics2D g) {
		// A value equal to max gets height-20 pixels; with height 250 the bar is 230 tall and its
		// top is 250-230-2 = 18, on the rule.
		double barHeight = (val/max)*(height-20);
		int lower_y = (int)(height-barHeight)-2;
		// Shifts each bar by one slot plus half the gap; bar 2 with width 20 starts at 25*2 + 2.5,
		// truncated to 52.
		int lower_x = (int)((double)(barWidth+SPACING)*num+SPACING/2.0);
		
	    g.fill(new Rectangle(lower_x,lower_y,(int)barWidth,(int)barHeight));	
	}
	private float max(LabeledData ld) {
		float max=Float.MIN_VALUE;
		for(int i=0;i<ld.getSize();i++) {
			float v = ld.getValue(i);
			if(v>max) max=v;
		}
		return max;
	}
	
	public static void main(String[] args)
	{
		JFrame f = new JFrame("Chart");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(252,252);
		
		// Buckets of width 2 from 0, so the random values in [0,10) fill buckets 0 to 4, which
		// gives five bars.
		HistogramData hd = new HistogramData(2,0,"",Color.RED);
		for(int n=0;n<100000;n++) hd.addValue((float)(Math.random()*10));
		final Histogram bc = new Histogram();
		bc.addValue(hd);
		JPanel pp = new JPanel() {
			public void paint(Graphics g) {
				super.paint(g);
				bc.draw((Graphics2D)g,250,250);
		      
			}
		};
		f.getContentPane().add(pp);
		f.setVisible(true);
	}
	
	

	private int height=180;
	private int frame_height=200;;
	private int width=180;
	private int frame_width=200;;

}
