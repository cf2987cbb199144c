/*
 * Holds a labeled, colored series of float values in the order they were added. getValue(i) reads
 * back the i-th value, while the no-argument getValue always returns 0.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.util.Vector;

public class ChartData implements LabeledData {
	
	private String label;
	private Color color;
	private Vector<Float> data = new Vector<Float>();
	public ChartData(String label,Color color)
	{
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
		data.add(v);
	}
	public float getValue() {
		return 0;
	}
	public float getValue(int i) {
		return data.get(i);
	}

}
