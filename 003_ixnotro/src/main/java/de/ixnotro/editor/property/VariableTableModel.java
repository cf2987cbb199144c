/*
 * Presents a form item's variables as an editable four-column table of name, label, before text
 * and behind text, backed by a list of new Variable objects built from the item's variables. Cell
 * edits go straight into those objects. Renaming is checked against the shared codebook and
 * reported in dialogs, and getVariables() returns the list for the caller to write back.
 */
package de.ixnotro.editor.property;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.Variable;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class VariableTableModel extends DefaultTableModel {

    /**
     * List order is row order, and rows added or removed here don't reach the form item until a
     * caller takes getVariables().
     */
    protected LinkedList<Variable> variables = new LinkedList<Variable>();

    public VariableTableModel(FormItem i) {

        Iterator<Variable> varit = i.getVariables().iterator();

        while (varit.hasNext()) {

            variables.add(new Variable(varit.next()));

        }

    }

    public void addVariable(Variable v) {

        variables.add(v);

    }

    public void removeVariable(Variable v) {

        variables.remove(v);

    }

    public void removeVariable(int i) {

        variables.remove(i);

    }

    public void removeLastVariable() {

        variables.removeLast();

    }

    public Variable getVariableAt(int row) {

        return variables.get(row);

    }

    public void setVariableAt(Variable v, int row) {

        // Inserts rather than replaces: v becomes row `row` and the later rows move down one.
        variables.add(row, v);

    }

    public int getRowCount() {

        // Guards the call DefaultTableModel's constructor makes before the variables field is
        // initialised.
        if (variables == null) {
            return 0;
        }

        return variables.size();

    }

    public int getColumnCount() {

        // Column 4 (Other) is handled by getColumnName, getValueAt and setValueAt, but JTable only
        // reaches it if getColumnCount is overridden to report five.
        return 4;

    }

    public String getColumnName(int col) {

        if (col == 0) {
            return "Variable";
        }

        if (col == 1) {
            return "Label";
        }

        if (col == 2) {
            return "Before";
        }

        if (col == 3) {
            return "Behind";
        }

        return "Other";

    }

    public Class<?> getColumnClass(int col) {

        return String.class;

    }

    public boolean isCellEditable(int row, int col) {

        return true;

    }

    public Object getValueAt(int row, int col) {

        if (col == 0) {
            return variables.get(row).getName();
        }

        if (col == 1) {
            return variables.get(row).getLabel();
        }

        if (col == 2) {
            return variables.get(row).getBefore();
        }

        if (col == 3) {
            return variables.get(row).getBehind();
        }

        return variables.get(row).getOtherReference();

    }

    public void setValueAt(Object s, int row, int col) {

        if (col == 0) {

            String var;

            try {

                var = s.toString();

                // The duplicate warning only fires when the name really changes, so committing
                // "V1" again on the row already named V1 stays silent. After the warning the new
                // name is still set.
                if (!variables.get(row).getName().equals(var) && Variable.variableExists(QtafiClient.codebook, s.toString())) {
                    JOptionPane.showMessageDialog(null,
                            "Variable " + s.toString() + " already exists!", "Warning", JOptionPane.WARNING_MESSAGE);
                }

                variables.get(row).setName(s.toString());

            } catch (IllegalVariableNameException ex) {
                // An illegal name is reported in an error dialog here instead of propagating into
                // the JTable editing code.
                JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
            }

            return;

        }

        if (col == 1) {

            variables.get(row).setLabel(s.toString());
            return;

        }

        if (col == 2) {

            variables.get(row).setBefore(s.toString());
            return;

        }

        if (col == 3) {

            variables.get(row).setBehind(s.toString());
            return;

        }

        // An empty string, such as the blank first choice of a combo box editor, is stored as a
        // null reference, the same as null. Column indexes above 4 are ignored.
        if (col == 4) {

            if (s == null) {

                variables.get(row).setOtherReference(null);

            } else if (s.toString().length() < 1) {

                variables.get(row).setOtherReference(null);

            } else {

                variables.get(row).setOtherReference(s.toString());

            }

        }

    }

    public LinkedList<Variable> getVariables() {
        return variables;
    }

}
