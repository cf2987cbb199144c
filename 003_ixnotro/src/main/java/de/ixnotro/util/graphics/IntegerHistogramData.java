/*
 * Counts values into bins of width interval between start and end. The bins covering the range are
 * created up front, so an empty histogram still reports its full size, and getValue(i) is the
 * count in bin i.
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

    public IntegerHistogramData(int inter,
                                int start,
                                int end,
                                String label,
                                Color color) {
        this.interval = inter;
        this.start = start;
        this.end = end;

        this.label = label;
        this.color = color;

        //  Initialize data vector
        for (int i = 0; i < (end - start) / interval; i++)
            data.add(0);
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
        // Ignore values out of bound
        if (value < start || value > end)
            return;

        // The division is done in float: with start 0 and interval 10, the value 99.5 gives
        // (int)9.95 = 9.
        int lade = (int)((value - start) / interval);

        // A value equal to end can index one past the preallocated bins. With start 0, end 100 and
        // interval 10, the value 100 gives index 10, so an eleventh bin is appended.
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
