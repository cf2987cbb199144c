/*
 * Counts values in the range start to end into integer-width buckets. It creates the buckets up
 * front and adds more on demand, and getValue(i) returns the count in bucket i.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.util.Vector;

public class IntegerHistogramData implements LabeledData {
	private String label;

	private Color color;

	private int interval;

	private int start;

	private int end;

	private Vector<Integer> data = new Vector<Integer>();

	public IntegerHistogramData(int inter, int start, int end, String label,
			Color color) {
		this.interval = inter;
		this.start = start;
		this.end = end;
		this.label = label;
		this.color = color;
		// Integer division sets the number of initial buckets; start 0, end 10 and interval 3 give
		// 3 zero buckets.
		for (int i = 0; i < (end - start) / interval; i++) {
			data.add(0);
		}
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

	public void addValue(float v) {
		// A value equal to end is kept. With start 0, end 10 and interval 5, the value 10 maps to
		// bucket 2, which gets appended after the two buckets created up front.
		if (v < start || v > end)
			return;
		int lade = (int) ((v - start) / interval);
		if (data.size() <= lade)
			for (int i = data.size(); i <= lade; i++)
				data.add(0);
		data.set(lade, data.get(lade) + 1);
	}

	public float getValue() {
		return 0;
	}

	public float getValue(int i) {
		return (float) data.get(i);
	}

}
