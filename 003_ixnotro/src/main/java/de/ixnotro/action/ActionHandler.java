package de.ixnotro.action;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.Action;

/**
 * ActionHandling for Submenues, Buttons and other elements of
 * the Qtafi application.
 */
public class ActionHandler
{
	/**
	 * put all actions of the mainframe in this hashtable for 
	 * perform easily also on buttons which have no direct
	 * reference to the actionlistener e.g. buttons in dialogs etc.
	 */
	private Hashtable<String,Action> actions;

	public ActionHandler()
	{
		actions = new Hashtable<String, Action>();
	}
	
	
	public void putAction(Action a)
	{
		// Actions are keyed by their ACTION_COMMAND_KEY value, so a later action with the same
		// command replaces the earlier one. An action without that value throws
		// NullPointerException here.
		actions.put(a.getValue(Action.ACTION_COMMAND_KEY).toString(), a);
	}
	
	public Action getAction(String key)
	{
		return actions.get(key);
	}
	
	public void performAction(String actionkey)
	{
		Action a = actions.get(actionkey);
		// Unknown keys are ignored.
		if (a == null)
			return;
		
		// The action is its own event source, with id 0 and its own command string.
		a.actionPerformed(new ActionEvent(a, 0, a.getValue(Action.ACTION_COMMAND_KEY).toString()));
	}

}
