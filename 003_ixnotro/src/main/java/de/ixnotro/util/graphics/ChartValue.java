package de.ixnotro.util.graphics;

import java.awt.Color;

/**
 * One labeled value of a chart (a bar or a slice). Without a given color it is drawn blue.
 */
public class ChartValue implements LabeledData {
    private String label;
    private float value;
    private Color color;

    public ChartValue(String label, float value) {
        this(label, value, Color.BLUE);
    }

    public ChartValue(String label, float value, Color color) {
        this.label = label;
        this.value = value;
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public int getSize() {
        return 1;
    }

    public float getValue() {
        return value;
    }

    public float getValue(int index) {
        return value;
    }

}
