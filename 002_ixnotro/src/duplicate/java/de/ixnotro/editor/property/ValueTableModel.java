/*
 * Presents the values of a closed answer item as rows of an editable Swing table, one Value per
 * row. The constructors fill a LinkedList from closeAnswerItem.getValues(), and the JTable reads
 * and writes single cells through getValueAt and setValueAt by column index. Callers add, remove
 * or fetch whole rows with the helper methods and take back the edited list through getValues.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.Value;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.table.DefaultTableModel;

public class ValueTableModel extends DefaultTableModel {

    /**
     * Backing list for the rows, where row index equals list index; getValues hands out this same
     * list, not a new one.
     */
    protected LinkedList<Value> values = new java.util.LinkedList<Value>();

    /**
     * When true the table shows a fourth column, Subitem; when false it shows only Value, Label
     * and Missing.
     */
    private boolean othersupport = false;

    /**
     * Builds a new Value from each of the item's entries, so the rows are separate objects from
     * those in the list the item returns.
     */
    public ValueTableModel(CloseAnswerItem closeAnswerItem) {
        Iterator<Value> ansit = closeAnswerItem.getValues().iterator();
        while (ansit.hasNext()) {
            values.add(new Value(ansit.next()));
        }
    }

    public ValueTableModel(CloseAnswerItem closeAnswerItem, boolean othersupport) {
        this.othersupport = othersupport;
        Iterator<Value> ansit = closeAnswerItem.getValues().iterator();
        while (ansit.hasNext()) {
            values.add(new Value(ansit.next()));
        }
    }
    
    

    public LinkedList<Value> getValues() {
        return values;
    }



    public void addValue(Value value) {
        values.add(value);
    }

    public void removeValue(int index) {
        values.remove(index);
    }

    public void removeValue(Value value) {
        values.remove(value);
    }

    public void removeLastValue() {
        values.removeLast();
    }

    public Value getValueAt(int row) {
        return values.get(row);
    }

    /**
     * Inserts at row instead of replacing, so the row that was there and every row after it move
     * down by one; row may equal getRowCount to append.
     */
    public void setValueAt(Value value, int row) {
        values.add(row, value);
    }

    public int getRowCount() {
        if (values == null) {
            return 0;
        } else {
            return values.size();
        }
    }

    public int getColumnCount() {
        // The JTable asks only for columns below this count, so index 3 is reached only when
        // othersupport is set.
        return othersupport ? 4 : 3;
    }

    public String getColumnName(int col) {
        if (col == 0) {
            return "Value";
        } else if (col == 1) {
            return "Label";
        } else if (col == 2) {
            return "Missing";
        } else {
            // Every index from 3 up is named Subitem.
            return "Subitem";
        }
    }

    public Class<?> getColumnClass(int col) {
        if (col == 0 || col == 1 || col == 3) {
            return String.class;
        } else {
            // Column 2 is reported as Boolean so the JTable draws and edits Missing as a check
            // box, which is why setValueAt can cast that column's value to Boolean.
            return Boolean.class;
        }
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public Object getValueAt(int row, int col) {
        if (col == 0) {
            return values.get(row).getValue();
        } else if (col == 1) {
            return values.get(row).getLabel();
        } else if (col == 2) {
            return new Boolean(values.get(row).isMissing());
        } else {
            return values.get(row).getSubItem();
        }
    }

    public void setValueAt(Object s, int row, int col) {
        if (col == 0) {
            // Columns 0 and 1 store the editor's value through toString, so a null cell value
            // would throw here.
            values.get(row).setValue(s.toString());
        } else if (col == 1) {
            values.get(row).setLabel(s.toString());
        } else if (col == 2) {
            values.get(row).setMissing((Boolean) s);
        } else {
            // subitem is stored as null or a non-empty String
            if (s == null) {
                values.get(row).setSubItem(null);
            } else if (s.toString().length() < 1) {
                values.get(row).setSubItem(null);
            } else {
                values.get(row).setSubItem(s.toString());
            }
        }
    }
}
