/*
 * Property panel for a NavigationButton, with text fields for its forward and backward labels,
 * filled from the item when the panel is built. ok and apply copy both field texts into the item,
 * forward first, then hand over to the superclass. cancel does nothing beyond the superclass.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.NavigationButton;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class NavigationButtonProperty extends PropertyGUI
{
    
    private JTextField forwardfield;
    private JTextField backwardfield;
    
    
    public NavigationButtonProperty(FormItem formItem) 
	{
		super(formItem);
		NavigationButton nb=(NavigationButton)formItem;
		
		JPanel labels=new JPanel();
		TitledBorder tborder=new TitledBorder("Labels");
		labels.setBorder(tborder);
		// Two rows by two columns, with each caption sitting to the left of its field.
		labels.setLayout(new GridLayout(2,2));
		
		labels.add(new JLabel("Forward label"));
		forwardfield=new JTextField();
		forwardfield.setText(nb.getForwardLabel());
		labels.add(forwardfield);
		
		labels.add(new JLabel("Backward label"));
		backwardfield=new JTextField();
		backwardfield.setText(nb.getBackwardLabel());
		labels.add(backwardfield);
		
		container.add(labels);
		
		// Filler that stretches to take up the spare height below the labels panel.
		container.add(new Box.Filler(new Dimension(10,5),new Dimension(10,400),new Dimension(10,600)));
	}

	public void ok()
	{
		((NavigationButton)item).setForwardLabel(forwardfield.getText(), this);
		((NavigationButton)item).setBackwardLabel(backwardfield.getText(), this);
		super.ok();
	}
	
	public void apply()
	{
		((NavigationButton)item).setForwardLabel(forwardfield.getText(), this);
		((NavigationButton)item).setBackwardLabel(backwardfield.getText(), this);
		super.apply();
	}

	public void cancel()
	{
		super.cancel();
	}
}
