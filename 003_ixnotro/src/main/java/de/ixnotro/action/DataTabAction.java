package de.ixnotro.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Action to tell a mainframe to switch to the
 * datatab of the mainframe maintabframe.
 */
public class DataTabAction extends AbstractAction
{
	public static final String ACTION_KEY = "mainframe/datatab/";
	private ActionListener listener;
	
	public DataTabAction(ActionListener listener)
	{
		this.listener = listener;
		// The command key is the lookup key in ActionHandler, so performAction(ACTION_KEY) reaches
		// this action.
		putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_KEY);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Forwards the event unchanged to the listener given at construction.
		listener.actionPerformed(e);
	}
}
