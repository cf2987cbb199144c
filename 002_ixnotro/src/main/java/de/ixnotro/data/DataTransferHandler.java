/*
 * Transfer handler whose clipboard export does nothing when called.
 */
package de.ixnotro.data;

import java.awt.datatransfer.Clipboard;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DataTransferHandler extends TransferHandler {

	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		
	}

}
