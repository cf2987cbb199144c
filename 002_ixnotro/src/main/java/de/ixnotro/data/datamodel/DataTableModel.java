/*
 * Presents a CachedDataModel as a Swing table, with rows as model rows and columns as variables.
 * Every cell is a String and every cell is editable. Structural edits go to the cache first and
 * then fire table events so attached views rebuild. Without a cache, the counts are 0 and cells
 * read as empty strings. getValue and setValue address cells by column name.
 */
package de.ixnotro.data.datamodel;

import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DataTableModel extends AbstractTableModel {

	/**
	 * Null after the no-arg constructor. The getters then report an empty table.
	 */
	protected CachedDataModel cache = null;
	protected String tablename;

	public DataTableModel() {}

	public DataTableModel(CachedDataModel c) {
		this.cache = c;
	}

	public CachedDataModel getDataModel() {
		return cache;
	}

	@Override
	public int getRowCount() {
		if (cache == null)
			return 0;

		return cache.getRowCount();
	}
	
	/**
	 * Fires a structure change so views rebuild their columns. Failures are printed, not thrown.
	 */
	public synchronized void addColumn(Object column) {
		if(cache==null) return;

		try {
			cache.addVariable(column.toString());
			this.fireTableStructureChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public synchronized void removeRow(int row) {
		try {
			synchronized (DataTableModel.this) {
				// Removes the row first, then fires a data change so views re-read the row count.
				cache.removeRow(row);
				this.fireTableDataChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void renameColumn(int col, String name) {
		cache.renameVariable(col, name);
		fireTableStructureChanged();
	}

	public void removeColumn(int col) {
		try {
			cache.removeVariable(col);
			fireTableStructureChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<String> getColumnNames() {
		if(cache==null) return new Vector<String>();

		Vector<String> names = new Vector<String>();
		for (int i = 0; i < getColumnCount(); i++) {
			names.add(getColumnName(i));
		}

		return names;
	}

	public int getSize() {
		if(cache==null) return 0;

		return getRowCount();
	}

	public void notifyChange() {
		fireTableDataChanged();
		
	}

	public void notifyStructureChange() {
		fireTableStructureChanged();
		
	}

	@Override
	public int getColumnCount() {
		if(cache==null) return 0;
		return this.cache.getVariableCount();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public String getColumnName(int column) {
		return cache.getVariableName(column);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// every cell is editable
		return true;
	}
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(cache==null) return;
		try {
			// A failed store is rethrown as an IllegalStateException naming the cell, whereas
			// getValueAt shows "ERR" instead.
			cache.set(row, col, value.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Could not store value at row " + row + ", column " + col, e);
		}
	}
	@Override
	public Object getValueAt(int row, int col) {
		if(cache==null) return "";
		try {
			return cache.get(row, col);
		} catch (Exception e) {
			e.printStackTrace();
			return "ERR";
		}
	}

	public String getValue(String var, int row) {
		if(findColumn(var)>=0) {
			// Timestamp columns give only the part before the first space, e.g. "2021-03-07 14:05"
			// gives "2021-03-07". A value without a space is returned whole.
			if(var.equals("__inited")||var.equals("__lastchange")) {
				Object value = getValueAt(row, findColumn(var));
				String[] parts = value.toString().split(" "); 
				if(parts.length>1) return parts[0];
				return value.toString();
			}
			return getValueAt(row, findColumn(var)).toString();
		}
		// "-9" is returned for an unknown column name, the same missing-value code the trend chart
		// skips.
		return "-9";
	}

	public void setValue(String var, int row, String value) {
		// An unknown column name is ignored without any error.
		if(findColumn(var)>=0) 
			  this.setValueAt(value, row, findColumn(var));
		
	}

	public void clear() {
		cache.clear();
		this.fireTableStructureChanged();
	}

	public boolean isFlagged(int idx) {
		try {
			// Asks the cache's skip for layer 0. An IOException is printed and the row reported as
			// not flagged.
			return this.cache.skip(idx, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
