/*
 * Presents the variables of a form item as rows of an editable four-column Swing table: name,
 * label, and the before and behind texts. The constructor fills a LinkedList from
 * formItem.getVariables(), and the JTable reads and writes single cells through getValueAt and
 * setValueAt. The property panel adds or removes whole rows and finally takes the list back
 * through getVariables. Renaming a variable is checked against the codebook held in Globals under
 * the key "codebook".
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.Globals;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class VariableTableModel extends DefaultTableModel {

    /**
     * Row index equals list index for every row.
     */
    protected LinkedList<Variable> variables = new java.util.LinkedList<Variable>();

    /**
     * Builds a new Variable from each of the item's variables, so the rows are separate objects
     * from those in the item's list.
     */
    public VariableTableModel(FormItem formItem) {
        Iterator<Variable> varit = formItem.getVariables().iterator();
        while (varit.hasNext()) {
            variables.add(new Variable(varit.next()));
        }
    }

    public void addVariable(Variable variable) {
        variables.add(variable);
    }

    public void removeVariable(Variable variable) {
        variables.remove(variable);
    }

    public void removeVariable(int index) {
        variables.remove(index);
    }

    public void removeLastVariable() {
        variables.removeLast();
    }

    public Variable getVariableAt(int row) {
        return variables.get(row);
    }

    /**
     * Inserts at row instead of replacing, shifting the current row and all after it down by one.
     */
    public void setVariableAt(Variable variable, int row) {
        variables.add(row, variable);
    }

    public int getRowCount() {
        if (variables == null) {
            return 0;
        } else {
            return variables.size();
        }
    }

    public int getColumnCount() {
        return 4;
    }

    public String getColumnName(int col) {
        if (col == 0) {
            return "Variable";
        } else if (col == 1) {
            return "Label";
        } else if (col == 2) {
            return "Before";
        } else {
            return "Behind";
        }

    }

    public Class<?> getColumnClass(int col) {
        // Every column is edited as plain text.
        return String.class;
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public Object getValueAt(int row, int col) {
        if (col == 0) {
            return variables.get(row).getName();
        } else if (col == 1) {
            return variables.get(row).getLabel();
        } else if (col == 2) {
            return variables.get(row).getBefore();
        } else {
            return variables.get(row).getBehind();
        }
    }

    public void setValueAt(Object s, int row, int col) {
        if (col == 0) {
            try {
                String var = s.toString();
                // The duplicate check is skipped when the name is unchanged, so confirming an edit
                // without altering it raises no warning; a name used elsewhere only warns, and the
                // next line still sets it.
                if (!variables.get(row).getName().equals(var)&&
                        Variable.variableExists((Codebook) Globals.get("codebook"), s.toString())) {
                    JOptionPane.showMessageDialog(null, "Variable " + s.toString() + " already exists!", "Warning", JOptionPane.WARNING_MESSAGE);
                }
                variables.get(row).setName(s.toString());
            } catch (IllegalVariableNameException ex) {
                JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
            }
        } else if (col == 1) {
            variables.get(row).setLabel(s.toString());
        } else if (col == 2) {
            variables.get(row).setBefore(s.toString());
        } else if (col == 3) {
            variables.get(row).setBehind(s.toString());
        } else if (col == 4) {
            // subitem is stored as null or a non-empty String
            if (s == null) {
                variables.get(row).setSubItem(null);
            } else if (s.toString().length() < 1) {
                variables.get(row).setSubItem(null);
            } else {
                variables.get(row).setSubItem(s.toString());
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through the model after this call show up
     * in it.
     */
    public LinkedList<Variable> getVariables() {
        return variables;
    }
}
