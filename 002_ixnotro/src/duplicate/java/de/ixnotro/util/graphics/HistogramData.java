/*
 * Counts float values into equal-width buckets that start at offset, and adds buckets as they are
 * needed. getValue(i) returns the count in bucket i.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.util.Vector;

public class HistogramData implements LabeledData {

	
	private String label;
	private Color color;
	private double intervall;
	private double offset;
	private Vector<Integer> data = new Vector<Integer>();
	private int[] adata;
	public HistogramData(double inter,double off,String label,Color color)
	{
		this.intervall = inter;
		this.offset=off;
		this.label=label; this.color=color;
	}
	public Color getColor() {
		return color;
	}
	public String getLabel() {
	return label;
	}
	public int getSize() {
		return data.size();
	}
	public void addValue(float v)
	{
		if(v<offset) return;
		// Values below offset are dropped. With offset 0 and intervall 2, the value 5.3 goes to
		// bucket 2, and the list is first padded with zero buckets up to that index.
		int lade = (int)((v-offset)/intervall);
		if(data.size()<=lade) 
			for(int i=data.size();i<=lade;i++)
				data.add(0);
		data.set(lade,data.get(lade)+1);
	}
	public float getValue() {
		return 0;
	}
	public float getValue(int i) {
		return (float)data.get(i);
	}

}
