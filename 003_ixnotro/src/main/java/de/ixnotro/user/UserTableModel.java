package de.ixnotro.user;

import de.ixnotro.data.Data;
import de.ixnotro.util.xml.XMLNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Table of users keyed by a pin. Column 0 "N" holds a row number and is never editable. Columns
 * named in attachedVariables are copied from the data node and are read-only.
 */
public class UserTableModel extends DefaultTableModel {

	private Vector<String> attachedVariables = new Vector<String>();

	public UserTableModel() {
		addColumn("N");
		addColumn("pin");
		addColumn("Note");
	}

	/**
	 * Clear table model and restore the default columns
	 */
	public void clear() {
		// An empty identifier vector also removes every column, so the three default columns must
		// be added again afterwards.
		setDataVector(new Vector(), new Vector());
		attachedVariables.clear();
		addColumn("N");
		addColumn("pin");
		addColumn("Note");
	}

	/**
	 * Add a column from data-node to the userlist.
	 * @param s Column to clone from data-table into user-table
	 */
	public void attachDataVariable(String s) {
		String newcolumnname = s;
		// findColumn returns the first match, so a clashing name gets an "X" prefix to stay
		// reachable, e.g. "Note" becomes "XNote". The prefixed name is the one stored and later
		// checked by isAttachedColumn.
		if (findColumn(s) >= 0)
			newcolumnname = "X" + s;

		// remember the attached columnname
		attachedVariables.add(newcolumnname);
		addColumn(newcolumnname);
		int newcol = findColumn(newcolumnname);
		// get a reference to data-node
		Data data = Data.getInstance();
		// go through all rows
		for (int row = 0; row < getRowCount(); row++) {
			// get current data
			// IDEA: we could attach the data-node (jtable) to make changes
			// in data-JTable propagate in user-JTable and vice-versa
			Vector<Object> rowdata = dataVector.get(row);
			String pin = rowdata.get(getPinColumn()).toString();
			// search Column __pin in data-node
			String val = "";
			// If several data rows carry the same pin, the last one wins. With no match the cell
			// stays "".
			for (int j = 0; j < data.getRowCount(); j++) {
				String datapin = data.getValue("__pin", j);
				if (datapin.equals(pin))
					val = data.getValue(s, j);
			}
			rowdata.set(newcol, val);
		}
		fireTableStructureChanged();
	}
	public void removeAttachedVariable(String s)
	{
		attachedVariables.remove(s);
		int coltorem = findColumn(s);
		// remove header-information
		columnIdentifiers.remove(coltorem);		
		// remove the column's value from every row
		for (int row = 0; row < getRowCount();row++) {
			Vector<Object> rowdata = dataVector.get(row);
			// Header and rows drop the same index, so every cell stays under its own column name.
			rowdata.removeElementAt(coltorem);
		}
		fireTableStructureChanged();

	}
	public int getPinColumn() {
		return findColumn("pin");
	}

	public void sortBy(int colIndex, boolean ascending) {
		Vector<?> data = getDataVector();
		// Rows are reordered in place, and a structure change is fired so the view reloads all of
		// them.
		Collections.sort(data, new ColumnSorter(colIndex, ascending));
		fireTableStructureChanged();
	}

	class ColumnSorter implements Comparator {
		int colIndex;
		boolean ascending;

		ColumnSorter(int colIndex, boolean ascending) {
			this.colIndex = colIndex;
			this.ascending = ascending;
		}

		/**
		 * Empty strings and nulls sort last in both directions. Cells compare numerically only
		 * when both are Numbers. Everything else compares as text, so ascending puts "10" before
		 * "9".
		 */
		public int compare(Object a, Object b) {
			Vector v1 = (Vector) a;
			Vector v2 = (Vector) b;
			Object o1 = v1.get(colIndex);
			Object o2 = v2.get(colIndex);

			// Treat empty strings like nulls
			if (o1 instanceof String && ((String) o1).length() == 0) {
				o1 = null;
			}
			if (o2 instanceof String && ((String) o2).length() == 0) {
				o2 = null;
			}

			// Sort nulls so they appear last, regardless of sort order
			if (o1 == null && o2 == null) {
				return 0;
			} else if (o1 == null) {
				return 1;
			} else if (o2 == null) {
				return -1;
			} else if (o1 instanceof Number && o2 instanceof Number) {
				if (ascending) {
					return ((Comparable) o1).compareTo(o2);
				} else {
					return ((Comparable) o2).compareTo(o1);
				}
			} else {
				if (ascending) {
					return o1.toString().compareTo(o2.toString());
				} else {
					return o2.toString().compareTo(o1.toString());
				}
			}
		}
	}

	public boolean isUniquePin(String s) {
		int pinc = getPinColumn();
		// look through pin-column for uniques
		for (int i = 0; i < getRowCount(); i++) {
			Object o = getValueAt(i, pinc);
			if (o == null) {
				continue;
			} else {
				if (o.equals(s)) {
					return false;
				}
			}
		}
		return true;
	}

	public void read(XMLNode doc) {
		Vector<Object> rowvector = new Vector<Object>();
		int userNumber = 0;
		// Navigate to XML
		XMLNode userdefinition = doc.getFirst("userdefinition");
		if (userdefinition == null)
			return; // xml has no userdefinition-node
		List nl = userdefinition.get("user");
		if (nl == null)
			return; // no user in this xml-document

		// found some users
		for (Iterator it = nl.iterator(); it.hasNext();) {
			XMLNode user = (XMLNode) it.next();
			// skip content-nodes
			if (XMLNode.isContentNode(user))
				continue;
			// a user node
			List varlist = user.getAll();
			rowvector = new Vector(10);
			// N is not read from the file. Rows are numbered from 0 in read order, and every call
			// appends after the rows already present.
			rowvector.add(Integer.valueOf(userNumber));
			// list through all user-values
			for (Iterator it2 = varlist.iterator(); it2.hasNext();) {
				XMLNode userel = (XMLNode) it2.next();
				if (XMLNode.isContentNode(userel))
					continue;
				if (userel.getTag().equals("N"))
					continue;
				int col = findColumn(userel.getTag());
				// column with content for a user
				if (col < 0) {
					// new column, add it to columnheader
					addColumn(userel.getTag());
					col = findColumn(userel.getTag());
				}
				String cont = userel.getContent();
				if (cont == null)
					cont = "";
				// cont contains the content (if any)
				// maybe it is a new column -> rowvector is too small
				while (rowvector.size() <= col)
					rowvector.add(" ");
				rowvector.set(col, cont);
			} // for (Iterator it2...)
			addRow(rowvector);
			userNumber++;
		} // for (Iterator it=
	}

	/**
	 * 
	 * @param i Column number to check
	 * @return True, if column is attached from data-node
	 */
	public boolean isAttachedColumn(int i) {
		return attachedVariables.contains(getColumnName(i));
	}
	/** 
	 * Rejects duplicate pins; values of attached columns are not changed
	 */
	@Override
	public void setValueAt(Object o, int row, int col) {
	// A duplicate pin is rejected with a dialog and no event is fired. Attached columns keep their
	// value silently.
	if (col == getPinColumn()) {
		if (!o.equals(getValueAt(row, col)) && !isUniquePin(o.toString()))	{
			JOptionPane.showMessageDialog(null, "Pin already exists", "Error", JOptionPane.ERROR_MESSAGE);	
			return;
		}
	} 

	if (!isAttachedColumn(col)) {	
	  super.setValueAt(o,row,col);
	}
	fireTableDataChanged();
	}
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0) return false; // column N not editable
		// disable editing of column from data-node
		if (isAttachedColumn(col))
			return false;
		return true;
	}

	public void write(XMLNode n) {
		XMLNode userdefinition = new XMLNode("userdefinition");
		// Only N, pin and Note are written. N is the current row index, so numbering follows the
		// present row order. A blank Note is left out.
		for (int row = 0; row < getRowCount(); row++) {
			XMLNode user = new XMLNode("user");
			XMLNode numel = new XMLNode("N");
			numel.setContent(Integer.toString(row));
			user.append(numel);
			XMLNode pinel = new XMLNode("pin");
			Object pin = getValueAt(row, findColumn("pin"));
			pinel.setContent(pin == null ? "" : pin.toString());
			user.append(pinel);
			int notcol = findColumn("Note");
			if (notcol>=0) {
				Object note = getValueAt(row,findColumn("Note"));
				if (note != null) {
					if (note.toString().trim().length()>0) {
						XMLNode notel = new XMLNode("Note");
						notel.setContent(note.toString());
						user.append(notel);
					}
				}
				
			}
			userdefinition.append(user);
		}
		n.append(userdefinition);
	}

}
