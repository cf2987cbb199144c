/*
 * Lets a dragged table column header be exported as a variable name, as a copy only, while
 * refusing all drops onto the component it serves.
 */
package de.ixnotro.data;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;

public class VariableDataTransferHandler extends TransferHandler {
    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        return false;
    }

    @Override
    public Transferable createTransferable(JComponent component) {
        if (component instanceof JTableHeader) {
            JTableHeader head = (JTableHeader) component;
            // Without a column being dragged there is nothing to export.
            if (head.getDraggedColumn() == null) {
                return null;
            }
            // get index of dragged Column
            int col = head.getDraggedColumn().getModelIndex();
            // JTable.getColumnName takes a view index, so the dragged column's model index is
            // converted to its current view position.
            int vColIndex = head.getTable().convertColumnIndexToView(col);

            String columnName = head.getTable().getColumnName(vColIndex);

            return new VariableTransferable(columnName);
        }

        return null;
    }

    @Override
    public int getSourceActions(JComponent component) {
        return TransferHandler.COPY;
    }
}
