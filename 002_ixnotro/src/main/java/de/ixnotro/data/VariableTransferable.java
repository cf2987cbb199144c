/*
 * Carries a Variable through drag and drop or the clipboard, offering it either as the Variable
 * object or as its name string.
 */
package de.ixnotro.data;

import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.Variable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class VariableTransferable implements Transferable {
    /**
     * Built from a class, so the flavor's MIME type is the Java serialized-object type for
     * Variable.
     */
    public final static DataFlavor VARIABLE_FLAVOR = new DataFlavor(Variable.class, "Variable");
    private DataFlavor[] flavors = {VARIABLE_FLAVOR, DataFlavor.stringFlavor};
    private Variable variable;

    public VariableTransferable(Variable variable) {
        this.variable = variable;
    }

    /**
     * If the name is rejected, the stack trace is printed and variable stays null.
     */
    public VariableTransferable(String name) {
        try {
            this.variable = new Variable(name, true);
        } catch (IllegalVariableNameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any flavor other than the two listed returns null instead of raising
     * UnsupportedFlavorException.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(VARIABLE_FLAVOR))
            return this.variable;
        else if (flavor.equals(DataFlavor.stringFlavor))
            return this.variable.getName();
        else
            return null;
    }

    /**
     * The order signals preference, with the Variable flavor ahead of plain text; the same array
     * is returned on each call.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(DataFlavor.stringFlavor))
            return true;
        else if (flavor.equals(VARIABLE_FLAVOR))
            return true;
        else
            return false;
    }
}
