/*
 * Named, colored series of float values kept in insertion order and read back by index for charts.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;
import java.util.Vector;

public class ChartData implements LabeledData {
    private String label;
    private Color color;
    private Vector<Float> data = new Vector<Float>();

    public ChartData(String label,
                     Color color) {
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
        data.add(value);
    }

    /**
     * The index-free accessor always returns 0, whatever has been added.
     */
    public float getValue() {
        return 0;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getSize() - 1.
     */
    public float getValue(int index) {
        return data.get(index).floatValue();
    }
}
