/*
 * Provides the property panel for a choice item. It adds a type selector and a table of the item's
 * values to the inherited variables panel. The values table uses a CVValueTableModel with drag and
 * drop that inserts rows, and its column 4 offers the ids of the item's children. ok and apply
 * write the selected type and then the model's values back to the item before the superclass runs;
 * cancel only delegates.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Value;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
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

public class CVPropertyGUI extends VariablesPropertyGUI implements ListSelectionListener {

	private JButton add = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/Plus16.gif")));		
	private JButton remove = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/Minus16.gif")));		
	private CVValueTableModel valuemodel;
	private JTable valuetable = new JTable();
	/**
	 * The four layout types the choice item can be switched to; the item's current type is
	 * preselected below.
	 */
	private JComboBox typeSelection = new JComboBox(new Object[]{"radiobutton", "pulldown", "hierarchic", "horizontal"});
	
	public CVPropertyGUI(CV item) {
		super(item);
		
    	properties.add(Box.createRigidArea(new Dimension(0, 5)));    	
		JPanel l=new JPanel();
    	l.setLayout(new BoxLayout(l, BoxLayout.LINE_AXIS));
    	typeSelection.setFont(new Font("arial", Font.PLAIN, 10));
    	typeSelection.setSelectedItem(item.getType());
    	l.add(new JLabel("Type:"));
    	l.add(Box.createRigidArea(new Dimension(10, 0)));
    	l.add(typeSelection);
    	properties.add(l);		
		
		JPanel p=new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Values"));
		JToolBar tb=new JToolBar();
		tb.setFloatable(false);
		tb.setOrientation(JToolBar.VERTICAL);
		
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The new value's code is the row count plus one, computed before the value is
				// added.
				valuemodel.addValue(new Value(findAnswerValue()));
				valuemodel.fireTableDataChanged();
			}
		});
		tb.add(add);
		
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valuemodel.removeValue(valuetable.getSelectedRow());
				valuemodel.fireTableDataChanged();				
			}
		});		
		// No row is selected yet, so the button starts disabled.
		remove.setEnabled(valuetable.getSelectedRow() >=0 ? true : false);
		tb.add(remove);				
		p.add(tb,BorderLayout.WEST);
					
		valuemodel=new CVValueTableModel(item);
		valuetable.setModel(valuemodel);
		// Dragging goes through TableAnswerTransferHandler, and INSERT_ROWS makes drops land
		// between rows rather than on them.
		valuetable.setDragEnabled(true);
		valuetable.setTransferHandler(new TableAnswerTransferHandler());
		valuetable.setDropMode(DropMode.INSERT_ROWS);
		
		valuetable.getSelectionModel().addListSelectionListener(this);

		TableColumn otherCol = valuetable.getColumnModel().getColumn(4);
		// Column 4's editor offers an empty entry followed by the ids of the item's children.
		String[] childitems=new String[item.getChildCount()+1];
		childitems[0]="";
		for (int i=0;i<item.getChildCount();i++) {
			childitems[i+1]=((FormItem)item.getChildAt(i)).getId();
		}
		otherCol.setCellEditor(new CVPropertyGUI.ComboBoxEditor(childitems));
		
		// Narrows the two columns whose short headers are explained by the tooltips set below.
		valuetable.getColumnModel().getColumn(3).setPreferredWidth(20);
		valuetable.getColumnModel().getColumn(4).setPreferredWidth(20);
		
		valuetable.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent evt) {
				TableColumn col = null;
				
				// The listener sits on the header, so the event source is the header and the table
				// is reached through it.
				JTableHeader header = (JTableHeader) evt.getSource(); 
				JTable table = header.getTable();
				TableColumnModel colModel = table.getColumnModel(); 
				// This is the view index under the mouse. Columns 3 and 4 get tooltips, and
				// anything else, including -1 outside any column, clears the tooltip.
				int vColIndex = colModel.getColumnIndexAtX(evt.getX());
				
				if (vColIndex == 3) {
					header.setToolTipText("Missing");
				} else if (vColIndex == 4) {
					header.setToolTipText("Other support");
				} else {
					header.setToolTipText(null);
				}
			}
		 });		
		
		JScrollPane sc=new JScrollPane(valuetable);
		p.add(sc,BorderLayout.CENTER);
		container.add(p);		
		
	}	
	
	public class ComboBoxEditor extends DefaultCellEditor {
		public ComboBoxEditor(String[] items) {
			super(new JComboBox(items));
		}
	}	
	
	public String findAnswerValue() {
		// Example: with three rows the next code is "4".
		return Integer.toString(valuemodel.getRowCount()+1);
	}	
	
	public void ok() {
		((CV)item).setType(typeSelection.getSelectedItem().toString(), this);
		((CV)item).setValues(valuemodel.getValues(), this);
		
		
		super.ok();
	}

	/**
	 * Type is written before values, each call passing this panel, and only then does the
	 * superclass apply.
	 */
	public void apply() {
		((CV)item).setType(typeSelection.getSelectedItem().toString(), this);
		((CV)item).setValues(valuemodel.getValues(), this);
		super.apply();
	}	
	
	public void cancel() {
		super.cancel();
	}
	
	public void valueChanged(ListSelectionEvent e) {
		remove.setEnabled(valuetable.getSelectedRow() >=0 ? true : false);	
		// After the minus button is updated, the event is also forwarded to the superclass
		// handler.
		super.valueChanged(e);
	}	
}
