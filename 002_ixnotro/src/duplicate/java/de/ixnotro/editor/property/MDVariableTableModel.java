/*
 * Table model that exposes six editable columns for each variable of a form item: name, label,
 * before text, behind text, category and sub-item. Reads and writes go straight to the Variable
 * objects in the inherited variables list, so a committed cell edit changes the variable at once.
 * A rename first checks the codebook for a name clash, and an illegal name is reported in a
 * dialog.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.Globals;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class MDVariableTableModel extends VariableTableModel {

	public MDVariableTableModel(FormItem i) {
		super(i);
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		if (col == 0)
			return "Variable";
		if (col == 1)
			return "Label";
		if (col == 2)
			return "Before";
		if (col == 3)
			return "Behind";
		if (col == 4)
			return "Category";
		// Any index not matched above, column 5 included, falls through to "Subitem".
		return "Subitem";
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Column 5 reports JComboBox as its class; the combo editor itself is installed by
		// MDVariablesPropertyGUI.
		if (col == 5)
			return JComboBox.class;

		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0)
			return variables.get(row).getName();

		if (col == 1)
			return variables.get(row).getLabel();

		if (col == 2)
			return variables.get(row).getBefore();

		if (col == 3)
			return variables.get(row).getBehind();

		if (col == 4)
			return variables.get(row).getCategory();

		return variables.get(row).getSubItem();
	}

	@Override
	public void setValueAt(Object s, int row, int col) {
		if (col == 0)
			try {
				String var = s.toString();
				// The warning appears only when the name really changes and is already in the
				// codebook; it is a notice only, and execution still reaches the rename below.
				if (!variables.get(row).getName().equals(var)
						&& Variable
								.variableExists(
										(Codebook) Globals.get("codebook"),
										s.toString()))
					JOptionPane
							.showMessageDialog(
									null,
									"Variable " + s.toString()
											+ " already exists!", "Warning",
									JOptionPane.WARNING_MESSAGE);

				// An IllegalVariableNameException raised in this block is shown as an error dialog
				// instead of propagating.
				variables.get(row).setName(s.toString());

			} catch (IllegalVariableNameException ex) {
				JOptionPane.showMessageDialog(null, ex.toString(),
						"IllegalVariableName", JOptionPane.ERROR_MESSAGE);
			}
		else if (col == 1)
			variables.get(row).setLabel(s.toString());
		else if (col == 2)
			variables.get(row).setBefore(s.toString());
		else if (col == 3)
			variables.get(row).setBehind(s.toString());
		else if (col == 4)
			variables.get(row).setCategory(s.toString());
		else if (col == 5) {
			// Null or an empty string, such as the blank first combo entry, clears the sub-item to
			// null rather than storing "".
			if (s == null)
				variables.get(row).setSubItem(null);
			else if (s.toString().length() < 1)
				variables.get(row).setSubItem(null);
			else
				variables.get(row).setSubItem(s.toString());
		}
	}
}
