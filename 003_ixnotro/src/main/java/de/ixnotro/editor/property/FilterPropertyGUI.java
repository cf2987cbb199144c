/*
 * A panel for editing the conditions under which a form item is skipped. A FilterTreeTableModel
 * built from the item backs a JXTreeTable. The toolbar adds AND groups, OR groups and single
 * conditions, and removes the selected node. The selection listener keeps the selected field
 * pointing at the node of the selected row, which the add and remove buttons read. ok and apply
 * write the tree back to the item as a "filter" XML element, or clear the item's filter when the
 * tree is empty.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTreeTable;

public class FilterPropertyGUI extends JPanel implements ListSelectionListener {
    protected FormItem item;

    private JXTreeTable table;
    private FilterTreeTableModel filtermodel;

    private JButton addandgroup = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/and16.gif")));
    private JButton addorgroup = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/or16.gif")));
    private JButton add = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Plus16.gif")));
    private JButton remove = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Minus16.gif")));
    /**
     * Holds the node of the selected row, or null; valueChanged sets it and the add and remove
     * buttons read it.
     */
    private FilterNode selected = null;
    
    public FilterPropertyGUI(FormItem formItem) {
        super();
        setLayout(new BorderLayout());
        item = formItem;
        
        JLabel label = new JLabel("This element will be skipped if at least one of the conditions below is true.");
        label.setPreferredSize(new Dimension(200, 50));
        label.setFont(new Font("Arial", Font.ITALIC, 12));
        add(label, BorderLayout.NORTH);

        filtermodel = new FilterTreeTableModel(formItem);
        table = new JXTreeTable();
        // Single selection means selected always refers to at most one node.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTreeTableModel(filtermodel);
        
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.setOrientation(JToolBar.VERTICAL);      
        addandgroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filtermodel.addANDGroup();
            }
        });
        tb.add(addandgroup);
        addorgroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filtermodel.addORGroup();
            }
        });
        tb.add(addorgroup);
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new condition goes into the selected group. With nothing selected, or with a
                // single condition selected, it goes under the root. Groups are only added at the
                // root, so the tree is at most root, then group, then condition.
                if (selected == null)
                    filtermodel.addFilter();
                else if (selected.getType() == FilterNode.AND_GROUP)
                    filtermodel.addFilter(selected);
                else if (selected.getType() == FilterNode.OR_GROUP)
                    filtermodel.addFilter(selected);
                else
                    filtermodel.addFilter();
            }
        });
        tb.add(add);
        // The table starts with no selection, so the remove button starts disabled.
        remove.setEnabled(table.getSelectedRow() >= 0);
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // removeFilter returns at once when selected is null.
                filtermodel.removeFilter(selected);
            }
        });
        tb.add(remove);        
        add(tb, BorderLayout.WEST);

        // Column 3 is the operator column, which is edited by picking one of the strings in sel.
        TableColumn operatorCol = table.getColumnModel().getColumn(3);
        operatorCol.setCellEditor(new ComboBoxEditor(sel));
        // The model's columns never change: a structure change at the root (a filter or group
        // added there) must not rebuild them, which would drop the combo box editor.
        table.setAutoCreateColumnsFromModel(false);
        table.getSelectionModel().addListSelectionListener(this);
        
        add(new JScrollPane(table), BorderLayout.CENTER);
    }
    
    /**
     * Field initializers run before the constructor body, so sel is already filled when the
     * constructor builds the column 3 editor, even though it is declared below the constructor.
     */
    private String[] sel = {"IS", "IS_NOT", "IS_SMALLER", "IS_GREATER"};
    
    public class ComboBoxEditor extends DefaultCellEditor {
        public ComboBoxEditor(String[] items) {
            super(new JComboBox(items));
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow is -1 without a selection, which disables removal.
        remove.setEnabled(table.getSelectedRow() >= 0);
        ((DefaultListSelectionModel) e.getSource()).getLeadSelectionIndex();
        // The selected node comes from the selected row's tree path (the tree selection model is
        // brought in step only after this listener). A missing model or an empty path clears it.
        if (table.getTreeSelectionModel() == null) {
            selected = null;
            return;
        }
        if (table.getPathForRow(table.getSelectedRow()) == null) {
            selected = null;
            return;
        }
        // For example, selecting a group row stores that group, so the next new condition goes
        // inside it.
        selected = (FilterNode) table.getPathForRow(table.getSelectedRow()).getLastPathComponent();
    }

    /**
     * Edits stay in the model's nodes until ok or apply writes them to the item, so there is
     * nothing to undo here.
     */
    public void cancel() {
        // do nothing
    }

    public void ok() {
        // An empty tree clears the item's filter instead of storing an empty "filter" element.
        if (! filtermodel.hasFilter()) {
            item.setFilter(null);
            return;
        }
        XMLNode n = new XMLNode("filter");
        filtermodel.toXML(n);
        item.setFilter(n);
    }

    /**
     * Does the same as ok.
     */
    public void apply() {
        if (! filtermodel.hasFilter()) {
            item.setFilter(null);
            return;
        }
        XMLNode n = new XMLNode("filter");
        filtermodel.toXML(n);
        item.setFilter(n);
    }


}
