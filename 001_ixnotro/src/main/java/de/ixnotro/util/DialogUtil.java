package de.ixnotro.util;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;

public class DialogUtil {

	/**
	 * Centers the given dialog horizontally and vertically on the screen 
	 * @param d the dialog to be centered
	 */
	public static void centerDialog(JDialog d) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = d.getSize();
		d.setLocation((screenSize.width - dialogSize.width)/2,
				(screenSize.height - dialogSize.height)/2);
	}
}
