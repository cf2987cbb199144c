package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.Value;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Moves Value rows by drag and drop within a table backed by a ValueTableModel.
 */
public class TableAnswerTransferHandler extends TransferHandler {

	public TableAnswerTransferHandler() {
	}

	public boolean canImport(TransferHandler.TransferSupport support) {
		// we only import Value, and only by drop
		if (support.isDrop() && support.isDataFlavorSupported(VALUE_FLAVOR)) {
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

			if (table.getModel() instanceof ValueTableModel) {
				ValueTableModel model = (ValueTableModel) table.getModel();

				// fetch the data and move it to the drop row
				try {
					Value transfer = (Value) support.getTransferable()
							.getTransferData(VALUE_FLAVOR);

					JTable.DropLocation dropLocation = (JTable.DropLocation) support
							.getDropLocation();
					// With INSERT_ROWS this is the insertion point. It can equal the row count
					// when dropping below the last entry.
					int row = dropLocation.getRow();

					// The value is removed before it is placed at the drop row, so the model never
					// holds it twice.
					for (int i = 0; i < row; i++) {
						if (transfer.equals(model.getValueAt(i))) {
							// the removal shifts the drop row up by one
							row--;
							break;
						}
					}
					model.removeValue(transfer);
					model.setValueAt(transfer, row);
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
			ValueTableModel vamo = (ValueTableModel) ta.getModel();
			// Exports the value of the currently selected row.
			return new AnswerTransferable(vamo.getValueAt(ta.getSelectedRow()));
		}

		return null;
	}

	public int getSourceActions(JComponent c) {
		// Only moves are offered, which matches importData taking the value out of its old place.
		return MOVE;
	}

	public static final DataFlavor VALUE_FLAVOR = new DataFlavor(Value.class,
			"Value");

	class AnswerTransferable implements Transferable {
		private Value answer;
		/**
		 * The string flavor is listed, but getTransferData answers it with null. Only VALUE_FLAVOR
		 * carries data.
		 */
		private DataFlavor flavors[] = { VALUE_FLAVOR, DataFlavor.stringFlavor };

		public AnswerTransferable(Value v) {
			answer = v;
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
			if (df.equals(VALUE_FLAVOR)) {
				return answer;
			}
			return null;
		}

		public boolean isDataFlavorSupported(DataFlavor df) {
			if (df.equals(VALUE_FLAVOR)) {
				return true;
			}
			return false;
		}
	}

}
