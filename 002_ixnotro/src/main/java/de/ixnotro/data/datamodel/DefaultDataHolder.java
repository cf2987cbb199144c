/*
 * Implements the DataHolder interface by passing each call to one CachedDataModel. Read failures
 * are printed and replaced by "-9", or by −1 for findColumn. setValue and addRow instead rethrow
 * failures as RuntimeException, because the interface declares no checked exceptions. Unknown
 * variable names read as "-9" and are ignored on write.
 */
package de.ixnotro.data.datamodel;

import java.io.IOException;
import java.util.Vector;
import de.ixnotro.data.generic.DataHolder;

/**
 * This is an Implementation of a {@link DataHolder} that delegates
 * to a {@link CachedDataModel}.
 */
public class DefaultDataHolder implements DataHolder {

	private CachedDataModel filedatamodel;
	public DefaultDataHolder(CachedDataModel model) {
		filedatamodel  = model;
	}

	@Override
	public void addColumn(Object column) {
		try {
			filedatamodel.addVariable(column.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public int findColumn(String variableName) {
		try {
			// A failed lookup is printed and reported as −1, like a missing column.
			return filedatamodel.indexOfVariable(variableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public String getValue(String col, int row) {
		try {
			if(!filedatamodel.variableExists(col)) {
				// An unknown variable reads as the missing-value code "-9" instead of failing.
				return "-9";
			} else if(col.equals("__inited")||col.equals("__lastchange")) {
				// Timestamps are read by their day, as the table model reads them, e.g.
				// "2021-03-07 14:05" gives "2021-03-07": the trend report counts cases per day.
				return filedatamodel.get(row, col).split(" ")[0];
			} else {
				return filedatamodel.get(row, col);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-9";
	}

	@Override
	public void setValue(String var, int row, String value) {
		try {
			// Writes to an unknown variable are skipped without any error.
			if(filedatamodel.variableExists(var)) 
				  filedatamodel.set(row, var, value);
		} catch (Exception e) {
			// Wrapped unchecked because setValue in DataHolder declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getRowCount() {
		return this.filedatamodel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return this.filedatamodel.getVariableCount();
	}

	@Override
	public String getColumnName(int col) {
		return filedatamodel.getVariableName(col);
	}
	@Override
	public String getValue(int row, int col) {
		
		try {
			return filedatamodel.get(row, col);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-9";
	}
	@Override
	public void addRow(Vector<String> rowvalues) {
		try {
			filedatamodel.addRow(rowvalues);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean skip(int row, int layer) {
		try {
			// If the model throws, the row is reported as not skipped.
			return filedatamodel.skip(row, layer);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	
}
