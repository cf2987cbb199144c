/*
 * Draws a vertical bar chart of labelled values into a fixed 250x250 area, either onto a given
 * Graphics2D or into a new image. addValue appends a value and keeps a running sum and maximum.
 * draw scales each bar against that maximum, so the largest bar spans nearly the full height, and
 * writes each value as text near the bottom. clearValues resets the list and both running figures.
 */
package de.ixnotro.data.charts;

import de.ixnotro.util.StringUtil;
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
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A vertical bar chart.
 *
 */
public class BarChart implements Imaginable{

	public static int HEIGHT = 180;
	public static int FRAME_HEIGHT = 250;
	public static int WIDTH = 180;
	public static int FRAME_WIDTH = 250;
	public static int SPACING = 10;

	private LinkedList<LabeledData> data;
	private boolean autoScale;
	private double sum;
	private double max;

	public BarChart(){
		data = new LinkedList<LabeledData>();
		autoScale = false;
		sum = 0;
		// Starts at the smallest positive double, so any positive first value replaces it.
		max = Double.MIN_VALUE;
	}

	public void clearValues(){
		data.clear();
		sum = 0;
		max = Double.MIN_VALUE;
	}

	public void addValue(LabeledData v){
		data.add(v);
		sum += v.getValue();
		if(v.getValue() > max){
			max = v.getValue();
		}
	}

	public void addValue(String label, float fv){
		LabeledData v = new ChartValue(label, fv);
		data.add(v);
		sum += v.getValue();
		if(v.getValue() > max){
			max = v.getValue();
		}
	}

	public BufferedImage getImage(){
		BufferedImage im = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		draw(g,0,0);
		g.dispose();
		return im;
	}

	/**
	 * Only the static frame constants are read; w and h are unused. Each stored item is cast to
	 * ChartValue, so values passed to addValue(LabeledData) must be ChartValue instances.
	 */
	public void draw(Graphics2D p, int w, int h){
		p.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Each bar gets an equal share of the frame width, minus one gap. With 5 values this is
		// 250/5 - 10 = 40 pixels.
		double barWidth = (double)FRAME_WIDTH/(data.size()) - SPACING;

		p.setColor(Color.WHITE);
		p.fill(new Rectangle(0,0,FRAME_WIDTH,FRAME_HEIGHT));
		p.setColor(Color.BLACK);
		p.drawRect(0,0,FRAME_WIDTH,FRAME_HEIGHT);

		int num = 0;
		Iterator it = data.iterator();
		while(it.hasNext()){
			ChartValue ch = (ChartValue) it.next();

			// A value equal to max gives a 246-pixel bar. Value 50 with max 100 gives 121, so its
			// top lands at (int)(250 - 121) - 1 = 128. Each slot's x also adds half a gap, so slot
			// 1 starts at 50 + 5 = 55.
			double barHeight = ((double)ch.getValue()/max * FRAME_HEIGHT) - 4;
			int lower_y = (int)(FRAME_HEIGHT - barHeight) - 1;
			int lower_x = (int)(((barWidth+SPACING)*num)+(double)SPACING/2);

			GradientPaint gp = new GradientPaint(0,lower_y,ch.getColor().darker(),0,(int)(lower_y+barHeight),ch.getColor(),false);
			p.setPaint(gp);
			p.fill(new Rectangle(lower_x,lower_y,(int)barWidth, (int)barHeight));

			// With a font ascent of 12, white text is used when the bar's top is at y 188 or
			// above.
			p.setColor(lower_y <= 200 - p.getFontMetrics().getAscent() ? Color.WHITE : Color.BLACK);
			// The label is drawn at a fixed y of 200, in white over the bar, or in black when the bar is too short to hold it.
			p.drawString(StringUtil.format(ch.getValue()),lower_x+5,200);

			num++;
		}
	}

	public static void main(String[] args) {
		JFrame f = new JFrame("Chart");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(252, 252);

		final BarChart bc = new BarChart();
		bc.addValue(new ChartValue("XX",100,Color.RED));
		bc.addValue(new ChartValue("YY",97,Color.BLUE));
		bc.addValue(new ChartValue("zz",27));
		bc.addValue(new ChartValue("dddd",100));
		bc.addValue(new ChartValue("dddd",67));
		JPanel pp = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
				bc.draw((Graphics2D)g,0,0);
			}
		};
		f.getContentPane().add(pp);
		f.setVisible(true);

	}
}
