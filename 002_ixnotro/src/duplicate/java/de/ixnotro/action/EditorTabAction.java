/*
 * Forwards a Swing action to a shared ActionListener and sets its action command to ACTION_KEY, so
 * the listener can tell editor-tab events apart by their command string.
 */
package de.ixnotro.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public class EditorTabAction extends AbstractAction {

	public static final String ACTION_KEY = "mainframe/editortab/";

		private ActionListener listener;

		public EditorTabAction(ActionListener al)
		{
			listener = al;
			putValue(ACTION_COMMAND_KEY, ACTION_KEY);
			
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Call the wrapped control listener
			listener.actionPerformed(e);
		}
		
	
}
