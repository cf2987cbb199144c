/*
 * Counts float values into bins of width intervall starting at offset, so getValue(i) is the
 * number of values in [offset + i * intervall, offset + (i + 1) * intervall). Bins are created on
 * demand, so getSize() is one past the highest bin hit so far.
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

    public HistogramData(double inter, double off, String label, Color color) {
        intervall = inter;
        offset = off;

        this.label = label;
        this.color = color;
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

    public void addValue(float value) {
        // Values below offset are dropped, and there is no upper bound.
        if (value < offset) {
            return;
        }

        // With intervall 2 and offset 0, the value 7.3 gives (int)3.65 = 3; bins 0 to 3 are then
        // created with zero counts before bin 3 is incremented.
        int lade = (int)((value - offset) / intervall);

        if (data.size() <= lade) {
            for (int index = data.size(); index <= lade; index++) {
                data.add(0);
            }
        }

        data.set(lade, data.get(lade).intValue() + 1);
    }

    public float getValue() {
        return 0;
    }

    public float getValue(int index) {
        return data.get(index).intValue();
    }

}
