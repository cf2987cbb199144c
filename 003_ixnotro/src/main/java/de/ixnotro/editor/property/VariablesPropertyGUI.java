/*
 * Shows a property panel where a form item's variables can be edited in a table, added with a
 * generated unique name, or removed with the selected row. Edits live only in the table model
 * until ok() or apply() passes the model's list to item.setVariables. For MD and OR items, the
 * Other column gets a combo box of the item's child ids, and the header shows a tooltip over
 * column 2. The panel listens to the table selection so that the remove button is enabled only
 * while a row is selected.
 */
package de.ixnotro.editor.property;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Variable;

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

public class VariablesPropertyGUI extends PropertyGUI implements ListSelectionListener {

    private JLabel text = new JLabel();
    private JTable variableTable = new JTable();
    private VariableTableModel varmodel;
    private JButton add = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Plus16.gif")));
    private JButton remove = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Minus16.gif")));
    private JTextField subject = new JTextField();

    public VariablesPropertyGUI(FormItem i) {

        super(i);


        // The model is built from i, so it holds the rows the table edits instead of the item's
        // own list.
        varmodel = new MDVariableTableModel(i);

        JPanel p = new JPanel(new BorderLayout());

        p.setBorder(new TitledBorder("Variables"));

        JToolBar tb = new JToolBar();

        tb.setFloatable(false);
        tb.setOrientation(JToolBar.VERTICAL);

        add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent a) {

                try {

                    String v = "";

                    // The item number becomes the name prefix when it is itself a legal variable
                    // name. For example, number "Q3" yields "Q31", "Q32" and so on, and otherwise
                    // the prefix is "V".
                    if (Variable.isCorrectVariableName(item.getNumber())) {
                        v = createUniqueVariable(item.getNumber());
                    } else {
                        v = createUniqueVariable("V");
                    }

                    varmodel.addVariable(new Variable(v));

                } catch (IllegalVariableNameException e) {
                    e.printStackTrace();
                }

                // Runs even when the constructor threw, so the table repaints in both cases.
                varmodel.fireTableDataChanged();

            }

        }

        );

        tb.add(add);

        remove.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // The button is enabled only while getSelectedRow() is 0 or more, so this is never
                // called with -1 by a click.
                varmodel.removeVariable(variableTable.getSelectedRow());

                varmodel.fireTableDataChanged();

            }

        }

        );

        // Nothing is selected yet, so remove starts disabled until valueChanged enables it.
        remove.setEnabled(variableTable.getSelectedRow() >= 0);
        tb.add(remove);

        p.add(tb, BorderLayout.WEST);

        variableTable.setModel(varmodel);
        variableTable.setDragEnabled(true);
        // Rows can be dragged and dropped between rows through the TableVariableTransferHandler.
        variableTable.setTransferHandler(new TableVariableTransferHandler());
        variableTable.setDropMode(DropMode.INSERT_ROWS);

        variableTable.getSelectionModel().addListSelectionListener(this);

        if ((i instanceof MD) || (i instanceof OR)) {

            variableTable.getColumnModel().getColumn(2).setPreferredWidth(20);

            // Column index 4 exists here only because the model's column count covers an Other
            // column for MD and OR items.
            TableColumn otherCol = variableTable.getColumnModel().getColumn(4);
            // Slot 0 holds "" so the editor can clear the reference. With 3 children the choices
            // are "", id0, id1 and id2.
            String childitems[] = new String[item.getChildCount() + 1];
            childitems[0] = "";

            for (int ii = 0; ii < ((CloseAnswerItem) item).getChildCount(); ii++) {
                childitems[ii + 1] = ((FormItem) item.getChildAt(ii)).getId();

            }
            otherCol.setCellEditor(new ComboBoxEditor(childitems));

            variableTable.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent evt) {
                    TableColumn col = null;
                    JTableHeader header = (JTableHeader) evt.getSource();
                    JTable table = header.getTable();
                    TableColumnModel colModel = table.getColumnModel();
                    // getColumnIndexAtX gives the view position, so the tooltip follows whatever
                    // column sits at the third position.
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

    public class ComboBoxEditor extends DefaultCellEditor {

        public ComboBoxEditor(String[] items) {
            super(new JComboBox(items));
        }
    }

    /**
     * Returns prefix plus the lowest counter from 1 up that is in neither the codebook nor the
     * unsaved table rows. The rows are checked too because new names are not yet in the codebook.
     * For example, with V1 and V2 taken, prefix "V" gives "V3".
     */
    private String createUniqueVariable(String prefix) {

        Vector<String> vars = new Vector<String>();

        QtafiClient.codebook.collectVariables(vars);

        for (int r = 0; r < varmodel.getRowCount(); r++) {
            vars.add(varmodel.getVariableAt(r).getName());
        }

        int num = 0;

        String var = "";

        do {
            num++;
            var = prefix + num;
        } while (vars.contains(var));

        vars.clear();
        vars = null;

        return var;

    }

    public void valueChanged(ListSelectionEvent e) {
        // Called on every selection change. With no row selected, getSelectedRow() is -1 and the
        // button turns off.
        remove.setEnabled(variableTable.getSelectedRow() >= 0);
    }

    public void ok() {

        // Pushes the edited list to the item before the superclass handles the rest of ok.
        item.setVariables(varmodel.getVariables(), this);

        super.ok();

    }

    public void apply() {

        item.setVariables(varmodel.getVariables(), this);

        super.apply();

    }

    public void cancel() {

        // Writes nothing from varmodel, unlike ok and apply.
        super.cancel();

    }

}
