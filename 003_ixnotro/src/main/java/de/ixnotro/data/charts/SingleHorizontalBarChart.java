/*
 * Draws one value, read as a percentage, as a horizontal gradient bar in a small fixed area.
 * addValue replaces the single stored value, and clearValues resets it to zero. With a border,
 * draw fills a 200x10 frame, outlines it in black and insets the bar by 2 pixels. Without one, it
 * fills only the 196x6 bar area and draws the bar at the corner.
 */
package de.ixnotro.data.charts;

import de.ixnotro.util.graphics.ChartValue;
import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.LabeledData;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A horizontal bar (not chart) showing a single percentage value.
 *
 */
public class SingleHorizontalBarChart implements Imaginable{

	public static int FRAME_HEIGHT = 10;
	public static int FRAME_WIDTH = 200;
	public static int HEIGHT = 6;
	public static int WIDTH = 196;

	private ChartValue data = new ChartValue("",0);
	private boolean paintborder = true;
	private Color backgroundcolor = Color.WHITE;

	public SingleHorizontalBarChart(){
	}

	public SingleHorizontalBarChart(float v){
		data = new ChartValue("",v,Color.BLUE);
	}

	public void setPaintBorder(boolean v){
		paintborder = v;
	}

	public void setBackgroundColor(Color v){
		backgroundcolor = v;
	}

	public void clearValues(){
		data = new ChartValue("",0);
	}

	public void addValue(LabeledData v){
		// The argument must be a ChartValue; the previous value is discarded.
		this.data = (ChartValue)v;
	}

	public void addValue(String l,float v){
		this.data = new ChartValue(l,v);
	}

	public BufferedImage getImage(){
		BufferedImage im = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		draw(g,WIDTH,HEIGHT);
		g.dispose();
		return im;
	}

	/**
	 * Sizes come from the static constants; w and h are not read.
	 */
	public void draw(Graphics2D p, int w, int h){

		p.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if(paintborder){
			p.setColor(backgroundcolor);
			p.fill(new Rectangle(0,0,FRAME_WIDTH,FRAME_HEIGHT));
			p.setColor(Color.BLACK);
			p.drawRect(0,0,FRAME_WIDTH-1,FRAME_HEIGHT-1);
		}else{
			p.setColor(backgroundcolor);
			p.fill(new Rectangle(0,0,WIDTH,HEIGHT));
		}

		int lower_y = paintborder? 2 : 0;
		int lower_x = paintborder? 2 : 0;
		// 196 pixels stand for 100 percent, so 55 gives (int)(196 * 55 / 100.0) = 107.
		int barWidth = (int)(196*data.getValue()/100.0);
		int barHeight = 6;

		// The gradient runs from a darker shade at x = 0 to the value's own colour at x = 196,
		// whatever the bar's length.
		GradientPaint gp = new GradientPaint(0,0,data.getColor().darker(),WIDTH,0,data.getColor(),false);
		p.setPaint(gp);
		if(paintborder){
			p.fill(new Rectangle(lower_x,lower_y,barWidth,barHeight));
		}else{
			p.fill(new Rectangle(0,0,barWidth,barHeight));
		}

	}

	public static void main(String[] args) {
		JFrame f = new JFrame("SingleAcrossBarChart");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(209, 38);

		final SingleHorizontalBarChart acbc = new SingleHorizontalBarChart();
		acbc.addValue(new ChartValue("XX",55,Color.BLUE));
		JPanel pp = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
				acbc.draw((Graphics2D)g,1,2);
			}
		};
		f.getContentPane().add(pp);
		f.setVisible(true);

	}
}
