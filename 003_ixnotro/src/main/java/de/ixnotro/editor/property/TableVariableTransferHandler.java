package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.Variable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Moves Variable rows by drag and drop within a table backed by a VariableTableModel (or MDVariableTableModel).
 */
public class TableVariableTransferHandler extends TransferHandler {

	public TableVariableTransferHandler() {
	}

	public boolean canImport(TransferHandler.TransferSupport support) {
		// we only import Variable, and only by drop
		if (support.isDrop() && support.isDataFlavorSupported(VARIABLE_FLAVOR)) {
			return true;
		}
		return false;
	}

	public boolean importData(TransferHandler.TransferSupport support) {
		// if we cant import, get out
		if (!canImport(support)) {
			return false;
		}

		JComponent comp = (JComponent) support.getComponent();
		if (comp instanceof JTable) {
			JTable table = (JTable) comp;

			if (table.getModel() instanceof VariableTableModel) {
				VariableTableModel model = (VariableTableModel) table.getModel();

				// fetch the data and move it to the drop row
				try {
					Variable transfer = (Variable) support.getTransferable()
							.getTransferData(VARIABLE_FLAVOR);

					JTable.DropLocation dropLocation = (JTable.DropLocation) support
							.getDropLocation();
					// With INSERT_ROWS this is the insertion point. It can equal the row count
					// when dropping below the last entry.
					int row = dropLocation.getRow();

					// The variable is removed before it is placed at the drop row, so the model never
					// holds it twice.
					for (int i = 0; i < row; i++) {
						if (transfer.equals(model.getVariableAt(i))) {
							// the removal shifts the drop row up by one
							row--;
							break;
						}
					}
					model.removeVariable(transfer);
					model.setVariableAt(transfer, row);
					model.fireTableStructureChanged();

				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return true;
			}
		}
		return false;
	}

	public Transferable createTransferable(JComponent c) {
		if (c instanceof JTable) {
			JTable ta = (JTable) c;
			VariableTableModel vamo = (VariableTableModel) ta.getModel();
			// Exports the variable of the currently selected row.
			return new VariableTransferable(vamo.getVariableAt(ta.getSelectedRow()));
		}

		return null;
	}

	public int getSourceActions(JComponent c) {
		// Only moves are offered, which matches importData taking the variable out of its old place.
		return MOVE;
	}

	public static final DataFlavor VARIABLE_FLAVOR = new DataFlavor(Variable.class,
			"Variable");

	class VariableTransferable implements Transferable {
		private Variable variable;
		/**
		 * The string flavor is listed, but getTransferData answers it with null. Only VARIABLE_FLAVOR
		 * carries data.
		 */
		private DataFlavor flavors[] = { VARIABLE_FLAVOR, DataFlavor.stringFlavor };

		public VariableTransferable(Variable v) {
			variable = v;
		}

		/**
		 * Returns an array of DataFlavor objects indicating the flavors the
		 * data can be provided in. The array should be ordered according to
		 * preference for providing the data (from most richly descriptive to
		 * least descriptive).
		 * 
		 * @return an array of data flavors in which this data can be
		 *         transferred
		 */
		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public Object getTransferData(DataFlavor df)
				throws UnsupportedFlavorException, IOException {
			if (df.equals(VARIABLE_FLAVOR)) {
				return variable;
			}
			return null;
		}

		public boolean isDataFlavorSupported(DataFlavor df) {
			if (df.equals(VARIABLE_FLAVOR)) {
				return true;
			}
			return false;
		}
	}

}
