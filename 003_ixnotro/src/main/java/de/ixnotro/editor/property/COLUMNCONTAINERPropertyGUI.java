/*
 * Provides a property panel for editing a column container's column list in a three-column table
 * of reference, label and type. The table model works on copies of the container's columns, made
 * by writing each to an XMLNode and reading it into a fresh Column. Edits reach the container only
 * when ok or apply passes the copied list to setColumns. The plus and minus buttons add a blank
 * column or delete the selected row, and the minus button is enabled only while a row is selected.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.COLUMNCONTAINER;
import de.ixnotro.codebook.composite.COLUMNCONTAINER.Column;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class COLUMNCONTAINERPropertyGUI extends PropertyGUI implements ListSelectionListener {
	
	private COLUMNCONTAINER cc;
	private ColumnTableModel columnmodel;
	private JTable columntable = new JTable(); 
	/**
	 * Both icons are loaded as class-path resources through this class's loader.
	 */
	private JButton add = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/Plus16.gif")));		
	private JButton remove = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/Minus16.gif")));		
	
	public COLUMNCONTAINERPropertyGUI(FormItem item) {
		
		super(item);

		cc = (COLUMNCONTAINER)item;
		
		JPanel p=new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Columns"));
		JToolBar tb=new JToolBar();
		tb.setFloatable(false);
		tb.setOrientation(JToolBar.VERTICAL);
		
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// columnmodel is assigned later in the constructor; the listener reads the field
				// at click time, so it is set by then.
				columnmodel.addColumn(new COLUMNCONTAINER.Column());
				columnmodel.fireTableDataChanged();
			}
		});
		tb.add(add);
		
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes by row index; the button is disabled when nothing is selected, so the
				// index is not -1 here.
				columnmodel.removeColumn(columntable.getSelectedRow());
				columnmodel.fireTableDataChanged();				
			}
		});		
		// No row is selected yet, so the button starts disabled.
		remove.setEnabled(columntable.getSelectedRow() >=0 ? true : false);
		
		tb.add(remove);		
		
		p.add(tb,BorderLayout.WEST);

		columnmodel = new ColumnTableModel();
		columntable.setModel(columnmodel);
		
		columntable.getSelectionModel().addListSelectionListener(this);

		// The reference editor offers an empty entry followed by the ids of the container's
		// children, in child order.
		TableColumn referencecol = columntable.getColumnModel().getColumn(0);
		String[] childitems=new String[item.getChildCount()+1];
		childitems[0]="";
		for (int ii=0;ii<item.getChildCount();ii++) {
			childitems[ii+1]=((FormItem)item.getChildAt(ii)).getId();
		}
		referencecol.setCellEditor(new ComboBoxEditor(childitems));
        
        TableColumn typecol = columntable.getColumnModel().getColumn(2);
        typecol.setCellEditor(new ComboBoxEditor(new String[] {"input", "label"}));

        // Narrows the type column.
        columntable.getColumnModel().getColumn(2).setPreferredWidth(20);
        
		JScrollPane sc=new JScrollPane(columntable);
		p.add(sc,BorderLayout.CENTER);
		container.add(p);
		
	}

	public class ComboBoxEditor extends DefaultCellEditor {
		public ComboBoxEditor(String[] items) {
			super(new JComboBox(items));
		}
	}
	  
	public class ColumnTableModel extends DefaultTableModel {
		
		private LinkedList<Column> columns;
		
		public ColumnTableModel() {			
			columns=new LinkedList<Column>();
			// Copies go through write and read so that the table never edits the container's own
			// Column objects.
			Iterator<Column> ansit=cc.getColumns().iterator();
			while (ansit.hasNext()) {
				Column coix=ansit.next();
				XMLNode cn=new XMLNode("cc");
				coix.write(cn);			
				Column dc=new Column();
				dc.read(cn);
				columns.add(dc);
			}			
		}
		
		public LinkedList<COLUMNCONTAINER.Column> getColumns() {
			return columns;
		}
		
		public void addColumn(Column column) {
			columns.add(column);
		}
		
		public void removeColumn(Column column) {
			columns.remove(column);
		}
		
		public void removeColumn(int n) {
			columns.remove(n);
		}
		
		public void removeLastColumn() {
			columns.removeLast(); 
		}		
		
		public Column getValueAt(int row) {
			return columns.get(row);
		}
		
		/**
		 * Inserts the column at row and shifts later rows down, rather than replacing the one
		 * there.
		 */
		public void setValueAt(Column column, int row) {
			columns.add(row, column);
		}				
		
		public int getRowCount() {
			// columns is null until this model's constructor body assigns it, so earlier calls
			// report no rows.
			if (columns == null)	// needed. strange..
				return 0;
			return columns.size();
		}
		
		public int getColumnCount() {
			return 3;
		}
		
		public String getColumnName(int col) {
			if (col == 0) {
				return "Reference";
			} else if (col == 1) {
				return "Label";
            } else {
                return "Type";
            }
		}
		
		public Class<?> getColumnClass(int col) {
			// Columns 0 and 2 are edited through the combo box editors set up in the outer
			// constructor.
			if (col == 0 || col==2)
				return JComboBox.class;
			else if (col == 1)
				return String.class;
			return Boolean.class;
		}		
		
		public boolean isCellEditable(int row, int col) {
			return true;
		}
		
		public Object getValueAt(int row, int col) {
			if (col == 0)  {
				return columns.get(row).getReference();
			} else if (col == 1) {
				return columns.get(row).getLabel();
            } else {
                return columns.get(row).getType();
            }
		}
		
		public void setValueAt(Object s, int row, int col) {
			if (col == 0)  {
				// Choosing the empty combo entry or clearing the cell stores a null reference, so
				// an empty string is never stored.
				if (s==null) {
					columns.get(row).setReference(null);
				} else if (s.toString().length()<1) {
					columns.get(row).setReference(null);
				} else {
					columns.get(row).setReference(s.toString());
				}
			} else if (col == 1) {
				// Label and type take the value's string form; column 2 is limited to input or
				// label by its editor.
				columns.get(row).setLabel(s.toString());
            } else {
                columns.get(row).setType(s.toString());
            }
		}
	}
	
	public void ok() {
		// Passes the edited copy list to the container before the superclass finishes.
		cc.setColumns(columnmodel.getColumns(), this);
		super.ok();
	}

	public void apply() {
		cc.setColumns(columnmodel.getColumns(), this);
		super.apply();
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// Keeps the minus button in step with the selection.
		remove.setEnabled(columntable.getSelectedRow() >=0 ? true : false);	
	}
}
