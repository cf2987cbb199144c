/*
 * Panel for editing a form item's variable list in a table, with add and remove buttons, drag
 * reordering and a combo box that picks one of the item's children as a variable's sub-item. The
 * table model holds the working copy, and ok() and apply() pass its list to the item before
 * PropertyGUI writes the common fields. The selection listener keeps the remove button enabled
 * only while a row is selected. New variables get names unused both in the codebook and among the
 * table rows not yet saved.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.Globals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class MDVariablesPropertyGUI extends PropertyGUI implements
		ListSelectionListener {

	private JLabel text = new JLabel();
	private JTable variableTable = new JTable();
	private VariableTableModel varmodel;
	private JButton add = new JButton(new ImageIcon(
			getClass().getClassLoader().getResource("de/images/Plus16.gif")));
	private JButton remove = new JButton(
			new ImageIcon(getClass().getClassLoader().getResource(
					"de/images/Minus16.gif")));

	private JTextField subject = new JTextField();

	/**
	 * Cell editor offering a fixed list of strings; installed on the sub-item column.
	 */
	public class ComboBoxEditor extends DefaultCellEditor {
		public ComboBoxEditor(String[] items) {
			super(new JComboBox(items));
		}
	}

	public MDVariablesPropertyGUI(FormItem i) {
		super(i);
		varmodel = new MDVariableTableModel(i);
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Variables"));

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.setOrientation(JToolBar.VERTICAL);
		// The name prefix is the item's id plus "_" when the id is a valid variable name,
		// otherwise "V"; for example, id "q3" gives "q3_1", or "q3_2" if "q3_1" is taken.
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					String v = "";
					if (Variable.isCorrectVariableName(item.getId()))
						v = createUniqueVariable(item.getId() + "_");
					else
						v = createUniqueVariable("V");

					// If an IllegalVariableNameException is raised, no variable is added, the
					// trace is printed and the table still refreshes.
					varmodel.addVariable(new Variable(v));
				} catch (IllegalVariableNameException e1) {

					e1.printStackTrace();
				}
				varmodel.fireTableDataChanged();
			}
		});
		tb.add(add);
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The remove button is disabled while no row is selected, so clicking it always
				// supplies a selected row index.
				varmodel.removeVariable(variableTable.getSelectedRow());
				varmodel.fireTableDataChanged();
			}
		});
		// A fresh table has no selection, so the button starts disabled.
		remove.setEnabled(variableTable.getSelectedRow() >= 0);
		tb.add(remove);

		p.add(tb, BorderLayout.WEST);

		variableTable.setModel(varmodel);
		variableTable.setDragEnabled(true);
		variableTable.setTransferHandler(new TableVariableTransferHandler());
		variableTable.setDropMode(DropMode.INSERT_ROWS);
		variableTable.getSelectionModel().addListSelectionListener(this);

		variableTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		TableColumn operatorCol = variableTable.getColumnModel().getColumn(5);
		// Slot 0 is "" so a sub-item can be cleared; children with ids "a" and "b" give {"", "a",
		// "b"}. The item must be a CloseAnswerItem, or the cast in the loop fails.
		String[] childitems = new String[item.getChildCount() + 1];
		childitems[0] = "";
		for (int ii = 0; ii < ((CloseAnswerItem) item).getChildCount(); ii++)
			childitems[ii + 1] = ((FormItem) item.getChildAt(ii)).getId();

		operatorCol.setCellEditor(new ComboBoxEditor(childitems));
		JScrollPane sc = new JScrollPane(variableTable);
		p.add(sc, BorderLayout.CENTER);
		container.add(p);
	}

	/**
	 * Collects every name in the codebook plus the current table rows, which covers unsaved
	 * additions, then tries prefix1, prefix2 and so on, returning the first name not in that set.
	 */
	private String createUniqueVariable(String prefix) {
		Vector<String> vars = new Vector<String>();
		((Codebook) Globals.get("codebook")).collectVariables(vars);
		for (int r = 0; r < varmodel.getRowCount(); r++)
			vars.add(varmodel.getVariableAt(r).getName());

		String var = "";
		int num = 0;
		while (true) {
			num++;
			var = prefix + num;
			if (!vars.contains(var))
				break;
		}

		vars.clear();
		vars = null;
		return var;

	}

	/**
	 * Runs on every selection change and enables remove only when a row is selected.
	 */
	public void valueChanged(ListSelectionEvent e) {
		remove.setEnabled(variableTable.getSelectedRow() >= 0);
	}

	/**
	 * Writes the variable list first, then PropertyGUI.ok() writes the common fields.
	 */
	public void ok() {
		item.setVariables(varmodel.getVariables(), this);
		super.ok();
	}

	public void apply() {
		item.setVariables(varmodel.getVariables(), this);
		super.apply();
	}

	public void cancel() {
		super.cancel();
	}

}
