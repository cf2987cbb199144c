/*
 * Builds the property panel that edits a form item's variables in a table. The constructor picks
 * MDVariableTableModel for MD and OR items and VariableTableModel otherwise. It wires a vertical
 * toolbar whose add button appends a row with a generated unique name and whose remove button
 * deletes the selected row. For MD and OR items it also narrows column 2, puts a combo box of the
 * item's child ids into column 5 and shows a header tooltip for column 2. The table's changes
 * reach the item only when ok or apply passes the model's list to item.setVariables.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.Globals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to the table's row selection so the remove button can follow it.
 */
public class VariablesPropertyGUI extends PropertyGUI implements ListSelectionListener {

    private JLabel text = new JLabel();
    private JTable variableTable = new JTable();
    private VariableTableModel varmodel;
    private JButton add = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Plus16.gif")));
    private JButton remove = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Minus16.gif")));
    private JTextField subject = new JTextField();

    public VariablesPropertyGUI(FormItem formItem) {
        super(formItem);

        // MD and OR items need the six columns of MDVariableTableModel, whose column 5 is the subitem.
        varmodel = ((formItem instanceof MD) || (formItem instanceof OR)) ? new MDVariableTableModel(formItem) : new VariableTableModel(formItem);

        // Create variable panel
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder("Variables"));

        // Create Toolbar
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.setOrientation(JToolBar.VERTICAL);

        // add variable button
        add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                try {
                    String variableName = "";
                    // create unique variable
                    if (Variable.isCorrectVariableName(item.getNumber())) {
                        // use number of item as prefix if it is a correct variable name
                         variableName = createUniqueVariable(item.getNumber());
                    } else {
                        // otherwise create varibale name with prefix "V"
                        variableName = createUniqueVariable("V");
                    }
                    // The new row goes to the end of the model's list.
                    varmodel.addVariable(new Variable(variableName));
                } catch (IllegalVariableNameException e) {
                    e.printStackTrace();
                }
                // Runs even when naming failed, so the table redraws after every click.
                varmodel.fireTableDataChanged();
            }
        });
        tb.add(add);

        // remove variable button
        remove.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The button is enabled only while a row is selected, so in normal use the index
                // names a real row.
                varmodel.removeVariable(variableTable.getSelectedRow());
                varmodel.fireTableDataChanged();
            }
        });
        // No row is selected yet, so the button starts disabled until valueChanged enables it.
        remove.setEnabled(variableTable.getSelectedRow() >= 0);
        tb.add(remove);
        p.add(tb, BorderLayout.WEST);


        // create variable table
        variableTable.setModel(varmodel);
        variableTable.setDragEnabled(true);
        // Rows can be dragged and dropped; INSERT_ROWS makes a drop land between rows rather than
        // onto one.
        variableTable.setTransferHandler(new TableVariableTransferHandler());
        variableTable.setDropMode(DropMode.INSERT_ROWS);
        variableTable.getSelectionModel().addListSelectionListener(this);

        // MD and OR items get a subitem combo box and a header tooltip
        if ((formItem instanceof MD) || (formItem instanceof OR)) {
            // narrow other support column
            variableTable.getColumnModel().getColumn(2).setPreferredWidth(20);

            // add combo boxes (operators)
            TableColumn operatorCol = variableTable.getColumnModel().getColumn(5);

            // set displayed items on combo box
            String[] childitems = new String[item.getChildCount() + 1];
            // The empty first entry gives the combo box a blank choice; with two children the
            // array holds "", the id of child 0 and the id of child 1.
            childitems[0] = "";
            for (int ii = 0; ii < ((CloseAnswerItem) item).getChildCount(); ii++) {
                childitems[ii + 1] = ((FormItem) item.getChildAt(ii)).getId();
            }
            operatorCol.setCellEditor(new ComboBoxEditor(childitems));

            // listener for tooltips for other support
            variableTable.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {

                public void mouseMoved(MouseEvent evt) {
                    TableColumn col = null;
                    JTableHeader header = (JTableHeader) evt.getSource();
                    JTable table = header.getTable();
                    TableColumnModel colModel = table.getColumnModel();
                    // getColumnIndexAtX gives the view column under the pointer, or -1 outside
                    // every column, which falls to the else branch and clears the tooltip.
                    int vColIndex = colModel.getColumnIndexAtX(evt.getX());
                    if (vColIndex == 2) {
                        header.setToolTipText("Other support");
                    } else {
                        header.setToolTipText(null);
                    }
                }
            });

        }
        JScrollPane sc = new JScrollPane(variableTable);
        p.add(sc, BorderLayout.CENTER);
        container.add(p);
    }

    /**
     * Cell editor backed by a combo box over a fixed list of strings; the chosen string becomes
     * the value passed to the model's setValueAt.
     */
    public class ComboBoxEditor extends DefaultCellEditor {

        public ComboBoxEditor(String[] items) {
            super(new JComboBox(items));
        }
    }

    /**
     * Returns prefix followed by the smallest number from 1 up that is not already taken. It
     * checks both the codebook's variables and the table's rows, since rows added in this panel
     * may not be in the codebook yet. For example, with prefix V and names V1 and V2 taken, num
     * runs 1, 2, 3 and V3 is returned.
     */
    private String createUniqueVariable(String prefix) {
        Vector<String> vars = new java.util.Vector<String>();
        // collect variables
        ((Codebook) Globals.get("codebook")).collectVariables(vars);

        // extract display varibles names
        for (int row = 0; row < varmodel.getRowCount(); row++) {
            vars.add(varmodel.getVariableAt(row).getName());
        }
        // Starting at 0 and incrementing before use makes 1 the first suffix tried.
        int num = 0;
        String var = "";
        do {
            num++;
            var = prefix + num;
        } while (vars.contains(var));

        // clear vector
        vars.clear();
        vars = null;
        return var;
    }

    public void valueChanged(ListSelectionEvent e) {
        // enable remove button only while a row is selected
        remove.setEnabled(variableTable.getSelectedRow() >= 0);
    }

    /**
     * Writes the edited list to the item before delegating to the superclass; apply does the same.
     */
    public void ok() {
        item.setVariables(varmodel.getVariables(), this);
        super.ok();
    }

    public void apply() {
        item.setVariables(varmodel.getVariables(), this);
        super.apply();
    }

    /**
     * Does not pass the model's list to the item, so edits made in the table are not written
     * through setVariables.
     */
    public void cancel() {
        super.cancel();
    }
}
