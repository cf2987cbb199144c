/*
 * Adds a column width spinner to the close-answer panel for an OR item. ok and apply write the
 * spinner value as the item's column width before the superclass runs.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ORPropertyGUI extends CloseAnswerPropertyGUI
{

  private SpinnerNumberModel columnwidthmodel;

  public ORPropertyGUI(FormItem formItem)
  {
    // The cast requires the form item to be a CloseAnswerItem.
    super((CloseAnswerItem)formItem);

  properties.add(Box.createRigidArea(new Dimension(0,5)));
  JPanel m = new JPanel();
  m.setLayout(new BoxLayout(m,BoxLayout.LINE_AXIS));
  JSpinner widthSpinner = new JSpinner();
  widthSpinner.setFont(new Font("arial",Font.PLAIN,10));
  // Widths run from 5 to 100 in steps of 5. SpinnerNumberModel throws IllegalArgumentException if
  // the current width lies outside that range.
  columnwidthmodel = new SpinnerNumberModel(((OR)item).getColumnWidth(),5,100,5);
  widthSpinner.setModel(columnwidthmodel);
  m.add(new JLabel("Width:"));
  m.add(Box.createRigidArea(new Dimension(10,0)));
  m.add(widthSpinner);
  properties.add(m);

  }
  
  public void ok()
  {
	  ((OR)item).setColumnWidth(columnwidthmodel.getNumber().intValue(), this);
	  super.ok();
  }

  public void apply()
  {
	  ((OR)item).setColumnWidth(columnwidthmodel.getNumber().intValue(), this);
	  super.apply();
  }

  public void cancel()
  {
	  super.cancel();
  }
  
}
