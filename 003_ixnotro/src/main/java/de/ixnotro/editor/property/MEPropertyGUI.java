/*
 * Adds a field size spinner to the variables panel for an ME item. ok and apply write the spinner
 * value as the item's length before the superclass runs.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ME;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class MEPropertyGUI extends VariablesPropertyGUI

{

  private SpinnerNumberModel lengthspinnermodel;
  
  public MEPropertyGUI(FormItem formItem)
  {
    super(formItem);

  properties.add(Box.createRigidArea(new Dimension(0,5)));
  JPanel m = new JPanel();
  m.setLayout(new BoxLayout(m,BoxLayout.LINE_AXIS));
  JSpinner lengthSpinner = new JSpinner();
  lengthSpinner.setFont(new Font("arial",Font.PLAIN,10));
  // Allowed sizes run from 1 to 30 in steps of 1. SpinnerNumberModel throws
  // IllegalArgumentException if the item's current length lies outside that range.
  lengthspinnermodel = new SpinnerNumberModel(((ME)item).getLength(),1,30,1);
  lengthSpinner.setModel(lengthspinnermodel);
  m.add(new JLabel("Field size:"));
  m.add(Box.createRigidArea(new Dimension(10,0)));
  m.add(lengthSpinner);
  properties.add(m);

  }
  
  public void ok()
  {
	  ((ME)item).setLength(lengthspinnermodel.getNumber().intValue(), this);
	  super.ok();
  }

  public void apply()
  {	  
      ((ME)item).setLength(lengthspinnermodel.getNumber().intValue(), this);
	  super.apply();  
  }

  public void cancel()
  {
	  super.cancel();
  }
 

}
