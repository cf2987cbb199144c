package de.ixnotro.data.datamodel;

import java.io.IOException;
import java.util.Vector;

/**
 * Interface that defines a runtime-Form of Data with access by variable-name.
 */
public interface CachedDataModel {
	/**
	 * Test, if the variable exists in the model
	 * @param variable
	 */
	public boolean variableExists(String variable);

	/**
	 * Get the name of the variable at index idx
	 * @param idx
	 * @return
	 */
	public String getVariableName(int idx);


	/**
	 * Rename the variable at index idx to newName
	 * @param idx
	 * @param newName
	 */
	public void renameVariable(int idx, String newName);

	/**
	 * Get the Index of the Variable name
	 * @param name
	 * @return
	 */
	public int indexOfVariable(String name);

	/**
	 * Get a list of the avaialble variable names
	 * @return
	 */
	public Vector<String> getVariables();

	/**
	 * Set the variables to variablenames
	 * @param variables
	 */
	public void setVariables(String ... variables) throws IOException;

	/**
	 * Vector counterpart of setVariables(String...).
	 */
	public void setVariables(Vector<String> variables) throws IOException;

	/**
	 * Add a variable
	 * @param variable
	 * @throws IOException
	 */
	public void addVariable(String variable) throws IOException;

	/**
	 * Remove a variable
	 * @param variable
	 * @throws IOException
	 */
	public void removeVariable(String variable) throws IOException;

	/**
	 * Remove the variable at idx
	 * @param idx
	 * @throws IOException
	 */
	public void removeVariable(int idx) throws IOException;

	/**
	 * Get the number of variables in the model
	 * @return
	 */
	public int getVariableCount();


	/**
	 * Register an object that holds a lock on the data of this model.
	 */
	public void blockedBy(Object lock);

	/**
	 * DataTableModel.clear calls clear() and then fires a table structure change.
	 */
	public void clearData();
	public void clear();
	
	/**
	 * Add a new emty Row at the last Position
	 * @throws IOException
	 */
	public void addEmptyRow() throws IOException;
	
	/**
	 * Add the values in the vector as teh last row
	 * @param value
	 * @throws IOException
	 */
	public void addRow(Vector<String> value) throws IOException;
	
	/**
	 * Remove the row at idx
	 * @param idx
	 * @throws IOException
	 */
	public void removeRow(int idx) throws IOException;


	/**
	 * Get the number of rows, yet
	 * @return
	 */
	public int getRowCount();

	/**
	 * Get the given variable at given row
	 * @param row
	 * @param variable
	 * @return
	 * @throws IOException
	 */
	public String get(int row, String variable) throws IOException;


	/**
	 * Get the Value of column col at row
	 * @param row
	 * @param col
	 * @return
	 */
	public String get(int row, int col) throws IOException;


	/**
	 * Set the variable's value for a specific row
	 * @param row
	 * @param variable
	 * @param value
	 * @throws IOException
	 */
	public void set(int row, String variable, String value) throws IOException;


	/**
	 * Set var column row with value
	 * @param row
	 * @param col
	 * @param value
	 * @throws IOException
	 */
	public void set(int row, int col, String value) throws IOException;

	/**
	 * Each flag operation has a form without a layer and one with an explicit layer.
	 */
	public void flag(int r) throws IOException;
	public void flag(int r, int layer) throws IOException;


	public void unflag(int r) throws IOException;
	public void unflag(int r, int layer) throws IOException;
	public boolean isFlagged(int r) throws IOException;
	public boolean isFlagged(int r, int layer) throws IOException;

	

	/**
	 * DataTableModel.isFlagged and DefaultDataHolder.skip read flags through skip, not isFlagged.
	 * DataTableModel always asks for layer 0.
	 */
	public boolean skipUntil(int row, int layer) throws IOException;
	public boolean skip(int row, int ... layers) throws IOException;

}
