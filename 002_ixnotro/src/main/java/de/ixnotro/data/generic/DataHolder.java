package de.ixnotro.data.generic;

import java.util.Vector;

/**
 * Row and column view used by the report builders. DefaultDataHolder answers "-9" for unknown
 * variables and for failed reads, and SVGTrend skips that marker.
 */
public interface DataHolder {
	
	/**
	 * @param variableName
	 */
	public int findColumn(String variableName);

	public String getColumnName(int col);
    
	/**
	 * @param col
	 */
	public void addColumn(Object col);

	/**
	 * Add a row to the data form
	 * @param rowdata
	 */
	public void addRow(Vector<String> rowdata);

	public int getRowCount();

	public int getColumnCount();
	public String getValue(String var, int row);
	public String getValue(int row, int col);
	public void setValue(String var, int row, String value);

	/**
	 * Is this case to be skipped?
	 * @param row
	 * @param layer
	 * @return
	 */
	public boolean skip(int row, int layer);
  
}
