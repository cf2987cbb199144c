/*
 * Drag source that builds a new form item on each drag by reflectively calling createItem on the
 * given class, wrapping it in ItemTransferable, and offering copy only.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;

import java.awt.datatransfer.Transferable;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ButtonItemTransferHandler extends TransferHandler {
	private FormItem item;
	private Class<?> itemClass;
	
	public ButtonItemTransferHandler(Class<?> cl) {
		itemClass = cl;
	}

	public Transferable createTransferable(JComponent c) {
		try {
			// invoke gets a null target, so createItem must be static and take no arguments.
			Method creator = itemClass.getMethod("createItem");
			item = (FormItem) creator.invoke(null);
		}catch (Exception e) {
			e.printStackTrace();
		}
			
		return new ItemTransferable(item);
	}
	
	public int getSourceActions(JComponent c) {
		return TransferHandler.COPY;
	}
}
