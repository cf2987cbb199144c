/*
 * Read-only view of a named, colored series of float values addressed by index from 0 to getSize()
 * - 1.
 */
package de.ixnotro.util.graphics;

import java.awt.Color;

public interface LabeledData {
    public String getLabel();

    public Color getColor();

    public float getValue();

    public float getValue(int index);

    public int getSize();
}
