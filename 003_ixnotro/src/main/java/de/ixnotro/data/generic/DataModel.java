package de.ixnotro.data.generic;

import java.util.Vector;

/**
 * A table of string values, variables as columns and cases as rows, with access by index.
 */
public interface DataModel {

	/**
	 * Set the variables and drop all data
	 * @param name name of the table owner (project)
	 * @param variables
	 * @throws Exception
	 */
	public void setVariablesAndClearData(String name, Vector<String> variables) throws Exception;

	/**
	 * Get the number of cases
	 * @return
	 */
	public int getCaseCount();

	/**
	 * Get the number of variables
	 * @return
	 */
	public int getVariableCount();

	/**
	 * Get the name of the variable at index idx
	 * @param idx
	 * @return
	 */
	public String getVariableName(int idx);

	/**
	 * Get the index of the variable name
	 * @param name
	 * @return
	 */
	public int indexOfVariable(String name);

	/**
	 * Rename the variable at index idx to newName
	 * @param idx
	 * @param newName
	 */
	public void renameVariable(int idx, String newName);

	/**
	 * Get a list of the variable names
	 * @return
	 */
	public Vector<String> getVariables();

	/**
	 * Remove all cases, keep the variables
	 */
	public void clearData();

	/**
	 * Remove all variables and cases
	 */
	public void clear();

	/**
	 * Add a variable
	 * @param variable
	 * @throws Exception
	 */
	public void addVariable(String variable) throws Exception;

	/**
	 * Remove the variable at idx
	 * @param idx
	 * @throws Exception
	 */
	public void removeVariable(int idx) throws Exception;

	/**
	 * Add a case with empty values
	 * @throws Exception
	 */
	public void addEmptyRow() throws Exception;

	/**
	 * Add a case
	 * @param row one value per variable
	 * @throws Exception
	 */
	public void addRow(Vector<String> row) throws Exception;

	/**
	 * Remove the case at row
	 * @param row
	 * @throws Exception
	 */
	public void removeRow(int row) throws Exception;

	/**
	 * Get a value
	 * @param row
	 * @param col
	 * @return
	 * @throws Exception
	 */
	public String get(int row, int col) throws Exception;

	/**
	 * Set a value
	 * @param row
	 * @param col
	 * @param value
	 * @throws Exception
	 */
	public void set(int row, int col, String value) throws Exception;
}
