/*
 * Adds a "Values" table for a close-answer item to the variable property panel. A ValueTableModel
 * built from the item holds the values while they are edited, and the toolbar buttons add a
 * numbered row or remove the selected one. Rows can be dragged and dropped between other rows
 * through a TableAnswerTransferHandler. Selection changes switch the remove button on or off and
 * then go on to the superclass handler. ok and apply write the model's values back to the item
 * before calling the superclass step.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.Value;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CloseAnswerPropertyGUI extends MDVariablesPropertyGUI implements ListSelectionListener {
    private JButton add = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Plus16.gif")));
    private JButton remove = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Minus16.gif")));
    
    private ValueTableModel valuemodel;
    private JTable valuetable = new JTable();
    
    public CloseAnswerPropertyGUI(CloseAnswerItem answerItem) {
        super(answerItem);
        // Uses the inherited item field, which is set by super(answerItem), so this line must come
        // after the superclass constructor.
        valuemodel = new ValueTableModel((CloseAnswerItem) item);
        
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder("Values"));
        
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.setOrientation(JToolBar.VERTICAL);
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The new value is numbered from the current row count, and fireTableDataChanged
                // then redraws the whole table.
                valuemodel.addValue(new Value(findValueValue()));
                valuemodel.fireTableDataChanged();
            }
        });
        tb.add(add);
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow is -1 when nothing is selected; the button is only enabled while
                // a row is selected, because valueChanged keeps it in step.
                valuemodel.removeValue(valuetable.getSelectedRow());
                valuemodel.fireTableDataChanged();
            }
        });
        // A fresh table has no selection, so the button starts disabled.
        remove.setEnabled(valuetable.getSelectedRow() >= 0);
        tb.add(remove);
        p.add(tb, BorderLayout.WEST);
        
        valuetable.setModel(valuemodel);
        valuetable.setDragEnabled(true);
        valuetable.setTransferHandler(new TableAnswerTransferHandler());
        // INSERT_ROWS makes a drop land between rows, not on top of one.
        valuetable.setDropMode(DropMode.INSERT_ROWS); 
        valuetable.getSelectionModel().addListSelectionListener(this);
        valuetable.getColumnModel().getColumn(2).setPreferredWidth(20);
        valuetable.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                TableColumn col = null;
                JTableHeader header = (JTableHeader)evt.getSource();
                JTable table = header.getTable();
                TableColumnModel colModel = table.getColumnModel();
                int vColIndex = colModel.getColumnIndexAtX(evt.getX());
                // Finds the view column under the mouse from its x position; only column 2 gets
                // the "Missing" tooltip, and every other column clears it.
                if(vColIndex == 2) {
                  header.setToolTipText("Missing");
                } else {
                  header.setToolTipText(null);
                }
            }
        });
        
        JScrollPane sc = new JScrollPane(valuetable);
        p.add(sc, BorderLayout.CENTER);
        container.add(p);
    }    
    
    /**
     * A cell editor that lets the user pick one of the given strings from a combo box.
     */
    public class ComboBoxEditor extends DefaultCellEditor {
        public ComboBoxEditor(String[] items) {
            super(new JComboBox(items));
        }
    }
    
    /**
     * Returns the row count plus one as text; for example, an empty table gives "1" and three rows
     * give "4".
     */
    public String findValueValue() {
        return Integer.toString(valuemodel.getRowCount()+1);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        // Updates the remove button first, then lets the superclass handle the same event.
        remove.setEnabled(valuetable.getSelectedRow() >= 0);
        super.valueChanged(e);
    }
    
    /**
     * Passes the model's values and this panel to the item before the superclass finishes.
     */
    public void ok() {
        ((CloseAnswerItem) item).setValues(valuemodel.getValues(), this);
        super.ok();
    }
    
    public void apply(){
        ((CloseAnswerItem) item).setValues(valuemodel.getValues(), this);
        super.apply();
    }
    
    /**
     * Only ok and apply call setValues, so cancel does not write the table's values to the item.
     */
    public void cancel() {
        super.cancel();
    }
    

}
