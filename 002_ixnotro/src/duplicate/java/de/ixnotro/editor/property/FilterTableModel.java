/*
 * Table model that shows a form item's filter as a flat list of ignore_if elements, with Variable,
 * Value and Operator columns. The constructor copies each child of the item's filter into a new
 * ignore_if element and fills a missing attribute with an empty string, so cell edits change these
 * new elements rather than the item's own. getFilters hands the live list to the caller.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class FilterTableModel extends DefaultTableModel {
	/**
	 * One ignore_if element per row, in row order.
	 */
	private Vector<XMLNode> ignore_commands;

	public FilterTableModel(FormItem item) {
		super();
		this.ignore_commands = new Vector<XMLNode>();
		// Every child of the filter becomes a row whatever its tag; only the variable, value and
		// operator attributes are carried over.
		Iterator<XMLNode> it = item.getFilter().getAll().iterator();
		while(it.hasNext()) {
			XMLNode source = it.next();
			XMLNode xml = new XMLNode("ignore_if");
			if (source.hasAttribute("variable")) {
				xml.setAttribute("variable", source.getAttribute("variable"));
			}
			else {
				xml.setAttribute("variable", "");
			}
			if (source.hasAttribute("value")) {
				xml.setAttribute("value", source.getAttribute("value"));
			}
			else {
				xml.setAttribute("value", "");
			}
			if (source.hasAttribute("operator")) {
				xml.setAttribute("operator", source.getAttribute("operator"));
			}
			else {
				xml.setAttribute("operator", "");
			}
			this.ignore_commands.add(xml);
		}
	}

	/**
	 * Appends a row with placeholder variable, value and operator IS, then tells the table to
	 * redraw.
	 */
	public void addFilter() {
		XMLNode nn = new XMLNode("ignore_if");
		nn.setAttribute("variable", "var");
		nn.setAttribute("value", "val");
		nn.setAttribute("operator", "IS");
		this.ignore_commands.add(nn);
		this.fireTableDataChanged();
	}

	/**
	 * index must be a valid row, or Vector.remove throws ArrayIndexOutOfBoundsException.
	 */
	public void removeFilter(int index) {
		this.ignore_commands.remove(index);
		this.fireTableDataChanged();
	}

	public Vector<XMLNode> getFilters() {
		return this.ignore_commands;
	}

	public int getRowCount() {
		// called by the super constructor before the list exists
		if (this.ignore_commands == null) {
			return 0;
		}
		else {
			return this.ignore_commands.size();
		}
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int col) {
		if (col == 0) {
			return "Variable";
		}
		if (col == 1) {
			return "Value";
		}
		return "Operator";
	}

	public boolean isCellEditable(int x, int y) {
		return true;
	}

	/**
	 * Columns 0 and 1 map to variable and value; any other column index reads the operator.
	 */
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return this.ignore_commands.get(row).getAttribute("variable");
		}
		if (col == 1) {
			return this.ignore_commands.get(row).getAttribute("value");
		}
		return this.ignore_commands.get(row).getAttribute("operator");
	}

	/**
	 * value must not be null, since toString is called on it. The column mapping matches
	 * getValueAt.
	 */
	public void setValueAt(Object value, int row, int col) {
		if (col == 0) {
			this.ignore_commands.get(row).setAttribute("variable", value.toString());
			return;
		}
		if (col == 1) {
			this.ignore_commands.get(row).setAttribute("value", value.toString());
			return;
		}
		this.ignore_commands.get(row).setAttribute("operator", value.toString());
	}
}
