package de.ixnotro.data.generic;

import java.util.Vector;

/**
 * Writes a new table row by row in one pass.
 */
public interface DataModelGenerator {

	/**
	 * Append a case
	 * @param row one value per variable
	 */
	public void addRow(Vector<String> row);

	/**
	 * Complete the table after the last row
	 */
	public void finish();
}
