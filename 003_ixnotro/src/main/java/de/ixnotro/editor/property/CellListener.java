/*
 * Declares a callback that hands one changed cell value to a listener.
 */
package de.ixnotro.editor.property;

public interface CellListener {
    public void cellChanged(Object value);
}
