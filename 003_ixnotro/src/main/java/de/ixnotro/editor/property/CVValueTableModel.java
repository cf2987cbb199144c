/*
 * Shows the value list of a CV as a five-column Swing table: value, label, category, missing flag
 * and a fifth column for the other reference. Each cell is read from the element at that row of
 * the inherited values list, and each edit writes back into that same element, so no row is added
 * or removed here.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.CV;

import javax.swing.JComboBox;

public class CVValueTableModel extends ValueTableModel {

    public CVValueTableModel(CV cv) {
        super(cv);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 5;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
        if (col == 0) return "Value";
        if (col == 1) return "Label";
        if (col == 2) return "Category";
        if (col == 3) return "Missing";
        return "Other";
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int col) {
        // The column class tells JTable how to draw each column: text for the first three, a
        // Boolean for the missing flag and JComboBox.class for the fifth.
        if (col == 0 || col == 1 || col == 2) return String.class;
        if (col == 3) return Boolean.class;
        return JComboBox.class;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
        if (col == 0) return values.get(row).getValue();
        if (col == 1) return values.get(row).getLabel();
        if (col == 2) return values.get(row).getCategory();
        // Wraps the flag in a Boolean to match the class that getColumnClass gives column 3.
        if (col == 3) return new Boolean(values.get(row).isMissing());
        return values.get(row).getOtherReference();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int row, int col) {
        // Columns 0 to 2 store value.toString(), so a null value there throws a
        // NullPointerException, and column 3 casts the value to Boolean.
        if (col == 0) values.get(row).setValue(value.toString());
        else if (col == 1) values.get(row).setLabel(value.toString());
        else if (col == 2) values.get(row).setCategory(value.toString());
        else if (col == 3) values.get(row).setMissing(((Boolean) value).booleanValue());
        else {
          // In the other-reference column, null and the empty string both clear the reference; for
          // example "" stores null, while "x" stores "x".
          if (value == null)
             values.get(row).setOtherReference(null);
          else {
             if (value.toString().length() < 1)
                values.get(row).setOtherReference(null);
             else
                values.get(row).setOtherReference(value.toString());
          }
       }
    }
   
}
