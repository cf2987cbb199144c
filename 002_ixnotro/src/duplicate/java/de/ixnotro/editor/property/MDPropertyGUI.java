/*
 * Builds the property panel for an MD item by adding a type selector and an editable list of
 * values to the inherited variables editor. The constructor puts a "Type:" row into the inherited
 * properties panel and a titled "Values:" panel, with add and remove buttons and drag reordering
 * of rows, into the inherited container. Edits stay in the ValueTableModel until ok() or apply()
 * copies the type and value list into the item and then calls up the chain, so the variables and
 * the common fields are written as well.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.Value;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class MDPropertyGUI extends MDVariablesPropertyGUI {

	private JButton add = new JButton(new ImageIcon(
			getClass().getClassLoader().getResource("de/images/Plus16.gif")));
	private JButton remove = new JButton(
			new ImageIcon(getClass().getClassLoader().getResource(
					"de/images/Minus16.gif")));

	private ValueTableModel valuemodel;
	private JTable valueTable = new JTable();

	private JComboBox typeSelection = new JComboBox(new Object[] { "checkbox",
			"yes/no" });

	public MDPropertyGUI(MD Value) {
		super(Value);
		properties.add(Box.createRigidArea(new Dimension(0, 5)));
		JPanel l2 = new JPanel();
		l2.setLayout(new BoxLayout(l2, BoxLayout.LINE_AXIS));
		typeSelection.setFont(new java.awt.Font("arial", 0, 10));
		// type 1 is shown as "checkbox", every other type as "yes/no"
		typeSelection.setSelectedIndex(Value.getType() == 1 ? 0
				: 1);
		l2.add(new JLabel("Type:"));
		l2.add(Box.createRigidArea(new Dimension(10, 0)));
		l2.add(typeSelection);
		properties.add(l2);

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Values:"));

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.setOrientation(JToolBar.VERTICAL);
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Every click appends a fresh Value built from "2".
				valuemodel.addValue(new Value("2"));
				valuemodel.fireTableDataChanged();
			}
		});
		tb.add(add);
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Guard so removeLastValue is never called on an empty list.
				if (valuemodel.getRowCount() == 0) {
					return;
				}
				valuemodel.removeLastValue();
				valuemodel.fireTableDataChanged();
			}
		});
		tb.add(remove);

		p.add(tb, BorderLayout.WEST);

		// Created after the button listeners are registered; they read this field only when
		// clicked, by which time it is set.
		valuemodel = new ValueTableModel(Value);

		valueTable.setModel(valuemodel);

		valueTable.setDragEnabled(true);
		valueTable.setTransferHandler(new TableAnswerTransferHandler());
		valueTable.setDropMode(DropMode.INSERT_ROWS);

		valueTable.getColumnModel().getColumn(2).setPreferredWidth(20);

		JScrollPane sc = new JScrollPane(valueTable);
		p.add(sc, BorderLayout.CENTER);
		container.add(p);
	}

	/**
	 * Combo index 0 maps back to type 1 and index 1 to type 2, so a loaded type such as 3 shows as
	 * "yes/no" and is saved as 2.
	 */
	public void ok() {
		((MD) item).setType(
				typeSelection.getSelectedIndex() == 0 ? 1
						: 2, this);
		((MD) item).setValues(valuemodel.getValues(), this);
		// Continues into MDVariablesPropertyGUI.ok(), which stores the variables and then the
		// common fields.
		super.ok();
	}

	/**
	 * Performs the same writes as ok() and continues into the parent's apply().
	 */
	public void apply() {
		((MD) item).setType(
				typeSelection.getSelectedIndex() == 0 ? 1
						: 2, this);
		((MD) item).setValues(valuemodel.getValues(), this);
		super.apply();
	}

	/**
	 * Nothing to revert here, because the item only changes in ok() or apply().
	 */
	public void cancel() {
		super.cancel();
	}

}
