package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TE;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Property page of a TE: the variables plus the field size and the prefilled text.
 */
public class TEPropertyGUI extends VariablesPropertyGUI

{

  private SpinnerNumberModel sizespinnermodel;
  private JTextField prefilledfield;

  public TEPropertyGUI(FormItem formItem)
  {
    super(formItem);

  properties.add(Box.createRigidArea(new Dimension(0,5)));
  JPanel m = new JPanel();
  m.setLayout(new BoxLayout(m,BoxLayout.LINE_AXIS));
  JSpinner sizeSpinner = new JSpinner();
  sizeSpinner.setFont(new Font("arial",Font.PLAIN,10));
  // TE accepts any size from 0 up, so the spinner has no upper bound.
  sizespinnermodel = new SpinnerNumberModel(Integer.valueOf(((TE)item).getSize()),Integer.valueOf(0),null,Integer.valueOf(1));
  sizeSpinner.setModel(sizespinnermodel);
  m.add(new JLabel("Field size:"));
  m.add(Box.createRigidArea(new Dimension(10,0)));
  m.add(sizeSpinner);
  properties.add(m);

  properties.add(Box.createRigidArea(new Dimension(0,5)));
  JPanel p = new JPanel();
  p.setLayout(new BoxLayout(p,BoxLayout.LINE_AXIS));
  prefilledfield = new JTextField();
  prefilledfield.setText(((TE)item).getPrefilled());
  p.add(new JLabel("Prefilled:"));
  p.add(Box.createRigidArea(new Dimension(10,0)));
  p.add(prefilledfield);
  properties.add(p);

  }

  public void ok()
  {
	  ((TE)item).setSize(sizespinnermodel.getNumber().intValue(), this);
	  ((TE)item).setPrefilled(prefilledfield.getText(), this);
	  super.ok();
  }

  public void apply()
  {
	  ((TE)item).setSize(sizespinnermodel.getNumber().intValue(), this);
	  ((TE)item).setPrefilled(prefilledfield.getText(), this);
	  super.apply();
  }

  public void cancel()
  {
	  super.cancel();
  }


}
