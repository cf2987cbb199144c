/*
 * A result view with an empty panel: refresh and actionPerformed do nothing, and getResultPanel
 * returns the panel made in the constructor.
 */
package de.ixnotro.data.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class PlotResult extends DefaultStatisticResult implements ActionListener {
	
	private ResultPanel panel;
	
	private class ResultPanel extends JPanel {
		
	}
	
	public PlotResult() {
		panel = new ResultPanel();
	}
	
	public void actionPerformed(ActionEvent e) {
		
	}
	
	public Component getResultPanel() {
		return panel;
	}
	
	public void refresh() {
		
	}
	
}
