/*
 * Presents a closed-answer item's values as rows of an editable Swing table with Value, Label and
 * Missing columns, plus an Other column when other-support is on. The constructors build a new
 * Value from each of the item's values, and every cell read or write then goes to the values list
 * rather than to the inherited data vector. getValues() hands that list back to the caller.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.Value;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.table.DefaultTableModel;

public class ValueTableModel extends DefaultTableModel {

    /**
     * Row i of the table is values.get(i), so the list order is the row order.
     */
    protected LinkedList<Value> values = new LinkedList<Value>();

    private boolean othersupport = false;

    public ValueTableModel(CloseAnswerItem i) {

        Iterator<Value> ansit = i.getValues().iterator();

        while (ansit.hasNext()) {

            values.add(new Value(ansit.next()));

        }

    }

    /**
     * othersupport only sets the column count, which is 4 with the Other column and 3 without it.
     */
    public ValueTableModel(CloseAnswerItem i, boolean othersupport) {

        this.othersupport = othersupport;

        Iterator<Value> ansit = i.getValues().iterator();

        while (ansit.hasNext()) {

            values.add(new Value(ansit.next()));

        }

    }

    public LinkedList<Value> getValues() {

        return values;

    }

    public void addValue(Value a) {

        values.add(a);

    }

    public void removeValue(int i) {

        values.remove(i);

    }

    public void removeValue(Value a) {

        values.remove(a);

    }

    public void removeLastValue() {

        values.removeLast();

    }

    public Value getValueAt(int row) {

        return values.get(row);

    }

    /**
     * Inserts v at row and shifts later rows down by one, so the row count grows, unlike
     * setValueAt(Object,int,int), which edits the row already there.
     */
    public void setValueAt(Value v, int row) {

        values.add(row, v);

    }

    public int getRowCount() {

        // DefaultTableModel's constructor can call this overridden method before the values field
        // initialiser has run, so a null list reports 0 rows.
        if (values == null) {
            return 0;
        }

        return values.size();

    }

    public int getColumnCount() {

        // With othersupport false, JTable never asks for column 3, so the Other branches in the
        // methods below stay unreached.
        return othersupport ? 4 : 3;

    }

    public String getColumnName(int col) {

        if (col == 0) {
            return "Value";
        }

        if (col == 1) {
            return "Label";
        }

        if (col == 2) {
            return "Missing";
        }

        return "Other";

    }

    public Class<?> getColumnClass(int col) {
        // Only column 2, Missing, is Boolean, which makes JTable draw it as a checkbox. Columns 0,
        // 1 and 3 are edited as text.
        if ((col != 0) && (col != 1) && (col != 3)) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    public boolean isCellEditable(int row, int col) {

        return true;

    }

    public Object getValueAt(int row, int col) {

        if (col == 0) {
            return values.get(row).getValue();
        }

        if (col == 1) {
            return values.get(row).getLabel();
        }

        if (col == 2) {
            return new Boolean(values.get(row).isMissing());
        }

        // Any column index of 3 or above falls through to the Other reference.
        return values.get(row).getOtherReference();

    }

    public void setValueAt(Object s, int row, int col) {

        if (col == 0) {

            values.get(row).setValue(s.toString());
            return;

        }

        if (col == 1) {

            values.get(row).setLabel(s.toString());
            return;

        }

        if (col == 2) {

            // The cast expects the Boolean that the checkbox editor supplies for this column.
            values.get(row).setMissing((Boolean) s);
            return;

        }

        // A null or empty entry clears the reference, so "" and null both end up stored as null.
        if (s == null) {

            values.get(row).setOtherReference(null);

        } else if (s.toString().length() < 1) {

            values.get(row).setOtherReference(null);

        } else {

            values.get(row).setOtherReference(s.toString());

        }

    }

}
