/*
 * A table model that lists single skip conditions as rows of variable, value and operator. The
 * constructor copies each of the item's filters into a fresh "ignore_if" node, so edits change
 * only these copies until a caller reads them through getFilters. Every cell is editable, and each
 * write replaces the matching attribute.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class FilterTableModel extends DefaultTableModel {
    private Vector<XMLNode> ignore_commands = new Vector<XMLNode>();
    
    public FilterTableModel(FormItem formItem) {
        super();
        
        Iterator<XMLNode> it = formItem.getFilters().iterator();
        while (it.hasNext()) {
            XMLNode n = it.next();
            XMLNode nn = new XMLNode("ignore_if");
            // A missing attribute is filled with an empty string, so every copy carries all three
            // attributes.
            if (n.hasAttribute("variable"))
                nn.setAttribute("variable", n.getAttribute("variable"));
            else
                nn.setAttribute("variable", "");
            if (n.hasAttribute("value"))
                nn.setAttribute("value", n.getAttribute("value"));
            else
                nn.setAttribute("value", "");
            if (n.hasAttribute("operator"))
                nn.setAttribute("operator", n.getAttribute("operator"));
            else
                nn.setAttribute("operator", "");
            ignore_commands.add(nn);
        }
    }
    
    /**
     * A new row gets the placeholder values "var", "val" and "IS"; fireTableDataChanged redraws
     * the whole table.
     */
    public void addFilter() {
        XMLNode nn = new XMLNode("ignore_if");
        nn.setAttribute("variable", "var");
        nn.setAttribute("value", "val");
        nn.setAttribute("operator", "IS");
        ignore_commands.add(nn);
        fireTableDataChanged();
    }
    
    /**
     * An index outside 0..size-1, such as -1 when nothing is selected, makes Vector.remove throw
     * ArrayIndexOutOfBoundsException.
     */
    public void removeFilter(int row) {
        ignore_commands.remove(row);
        fireTableDataChanged();
    }
    
    /**
     * Returns the model's own vector, so the caller sees later edits and can change the rows.
     */
    public Vector<XMLNode> getFilters() {
        return ignore_commands;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getRowCount()
     */
    public int getRowCount() {
        // Guards calls made by the superclass constructor before the field initializer has run.
        if (ignore_commands == null) return 0;
        return ignore_commands.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 3;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
        if (col == 0) return "Variable";
        if (col == 1) return "Value";
        // Any column other than 0 and 1 is treated as the operator column.
        return "Operator";
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
        if (col == 0) return ignore_commands.get(row).getAttribute("variable");
        if (col == 1) return ignore_commands.get(row).getAttribute("value");
        return ignore_commands.get(row).getAttribute("operator");
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object s, int row, int col) {
        // Calls s.toString(), so a null value throws a NullPointerException; no change event is
        // fired after a write.
        if (col == 0) ignore_commands.get(row).setAttribute("variable", s.toString());
        else if (col == 1) ignore_commands.get(row).setAttribute("value", s.toString());
        else ignore_commands.get(row).setAttribute("operator", s.toString());
    }
}
