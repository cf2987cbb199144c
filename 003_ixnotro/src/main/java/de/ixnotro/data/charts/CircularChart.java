/*
 * Draws a pie chart of labelled values at whatever size draw is given, onto a Graphics2D or into
 * an image. Values are read as percentages of a full circle, or, with auto-scaling on, as shares
 * of their running sum. draw makes two passes over the list: one fills the slices clockwise from
 * the top, and the other writes each label with its truncated percentage at the middle of its
 * slice. draw overwrites the size fields, so getImage renders at the size of the last draw call.
 */
package de.ixnotro.data.charts;

import de.ixnotro.util.StringUtil;
import de.ixnotro.util.graphics.ChartValue;
import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.LabeledData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *  A chart in the form of a pie.
 *
 */
public class CircularChart implements Imaginable{

	private int HEIGHT = 180;
	private int FRAME_HEIGHT = 250;
	private int WIDTH = 180;
	private int FRAME_WIDTH = 250;
	private int LABEL_RADIUS = 110;

	private LinkedList<LabeledData> data;
	private boolean autoScale;
	private double sum;
	private int rotation;

	private static final Color[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.GRAY, Color.ORANGE, Color.PINK};

	private static final Font font = new Font("Arial",Font.PLAIN,12);

	public CircularChart(){
		data = new LinkedList<LabeledData>();
		autoScale = false;
		sum = 0;
		rotation = 0;
	}

	public void setRotation(int rot){
		this.rotation = rot;
	}

	public void setAutoScale(boolean s){
		autoScale = s;
	}

	public boolean getAutoScale(){
		return autoScale;
	}

	public void clearValues(){
		data.clear();
		sum = 0;
	}

	public void addValue(LabeledData v){
		data.add(v);
		sum += v.getValue();
	}

	public void addValue(String label, float value){
		addValue(label,value,new Color((float)Math.random(),(float)Math.random(),(float)Math.random()));
	}

	public static Color getRandomColor(){
		return new Color((float)Math.random(),(float)Math.random(),(float)Math.random());
	}

	public void addValue(String label, float value, Color c){
		data.add(new ChartValue(label, value, c));
		sum += value;
	}

	public BufferedImage getImage(){
		BufferedImage im = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setBackground(Color.WHITE);
		g.fillRect(0,0,FRAME_WIDTH, FRAME_HEIGHT);
		draw(g,FRAME_WIDTH,FRAME_HEIGHT);
		g.dispose();
		return im;
	}

	public void draw(Graphics2D p, int w, int h){

		p.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The pie is 70% of the given size and centred. Labels sit on a circle whose radius is the
		// pie's horizontal radius, so they straddle the rim: at 500x500 the pie is 350 wide and
		// labels are 175 from the centre.
		FRAME_WIDTH = w;
		FRAME_HEIGHT = h;
		WIDTH = (int)(w*0.7);
		HEIGHT = (int)(h*0.7);
		LABEL_RADIUS = (int)(WIDTH * 0.5);
		
		double factor = 1.0;
		if(autoScale){
			// Turns each value into a percentage of the total. In main the values sum to 658, so
			// 180 becomes about 27.4 percent, a sweep of about 98.5 degrees.
			factor = 100.0/sum;
		}

		// AWT arcs count degrees counterclockwise from three o'clock, so 90 is the top and the
		// negative extent below sweeps clockwise.
		double start = 90 + rotation;
		int n = 0;
		Iterator it = data.iterator();
		while(it.hasNext()){
			ChartValue ch = (ChartValue) it.next();
			// Slice colour comes from position, not from the value's own colour. Slices past the
			// seventh get a new random colour on every draw.
			if(n < colors.length){
				p.setColor(colors[n]);
			}else{
				p.setColor(getRandomColor());
			}
			double percent = ch.getValue()*factor;
			double angle = (percent * 360)/100;
			p.fillArc((FRAME_WIDTH-WIDTH)/2, (FRAME_HEIGHT-HEIGHT)/2, WIDTH, HEIGHT, (int)(start),(int)(-angle));
			start = start - angle;
			n++;
		}

		p.setColor(Color.BLACK);
		start = 90 + rotation;
		p.setFont(font);
		Iterator labelIt = data.iterator();
		while(labelIt.hasNext()){
			ChartValue ch = (ChartValue) labelIt.next();

			double percent = ch.getValue()*factor;
			double angle = (percent * 360)/100;
			String ls = ch.getLabel()+" ("+StringUtil.format((int)percent)+"%)";
			int sw = p.getFontMetrics().stringWidth(ls);
			// The label is anchored at the slice's mid-angle, start minus half its sweep. The
			// angle is negated because screen y grows downward, and the text is centred
			// horizontally on that point.
			p.drawString(ls,
				(int)(FRAME_WIDTH / 2 + LABEL_RADIUS*Math.cos(Math.PI*((-start+(angle/2))/180)))-(sw/2),
				(int)(FRAME_HEIGHT / 2 + LABEL_RADIUS*Math.sin(Math.PI*((-start+(angle/2))/180)))
			 );
			start = start - angle;
		}

	}

	public static void main(String[] args)throws Exception{

		JFrame fr = new JFrame("");
		fr.setSize(505,510);
		final CircularChart cch = new CircularChart();
		cch.setAutoScale(true);
		
		cch.addValue("First",180);
		cch.addValue("Second",90);
		cch.addValue("Third",343);
		cch.addValue("Fourth",45);
			
		JPanel pp = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
				cch.draw((Graphics2D)g,500,500);
			}
		};
		
		fr.getContentPane().add(pp);
		fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fr.setVisible(true);
	
	}
}
