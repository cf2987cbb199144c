package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TL;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Property page of a TL: the variables plus the width (columns) and height (lines) of the text
 * area.
 */
public class TLPropertyGUI extends VariablesPropertyGUI

{

  private SpinnerNumberModel widthspinnermodel;
  private SpinnerNumberModel heightspinnermodel;

  public TLPropertyGUI(FormItem formItem)
  {
    super(formItem);

  properties.add(Box.createRigidArea(new Dimension(0,5)));
  JPanel m = new JPanel();
  m.setLayout(new BoxLayout(m,BoxLayout.LINE_AXIS));
  JSpinner widthSpinner = new JSpinner();
  widthSpinner.setFont(new Font("arial",Font.PLAIN,10));
  // The stored values have no upper bound, so neither have the spinners.
  widthspinnermodel = new SpinnerNumberModel(Integer.valueOf(((TL)item).getWidth()),Integer.valueOf(0),null,Integer.valueOf(1));
  widthSpinner.setModel(widthspinnermodel);
  m.add(new JLabel("Width:"));
  m.add(Box.createRigidArea(new Dimension(10,0)));
  m.add(widthSpinner);
  m.add(Box.createRigidArea(new Dimension(20,0)));
  JSpinner heightSpinner = new JSpinner();
  heightSpinner.setFont(new Font("arial",Font.PLAIN,10));
  heightspinnermodel = new SpinnerNumberModel(Integer.valueOf(((TL)item).getHeight()),Integer.valueOf(0),null,Integer.valueOf(1));
  heightSpinner.setModel(heightspinnermodel);
  m.add(new JLabel("Lines:"));
  m.add(Box.createRigidArea(new Dimension(10,0)));
  m.add(heightSpinner);
  properties.add(m);

  }

  public void ok()
  {
	  ((TL)item).setWidth(widthspinnermodel.getNumber().intValue(), this);
	  ((TL)item).setHeight(heightspinnermodel.getNumber().intValue(), this);
	  super.ok();
  }

  public void apply()
  {
	  ((TL)item).setWidth(widthspinnermodel.getNumber().intValue(), this);
	  ((TL)item).setHeight(heightspinnermodel.getNumber().intValue(), this);
	  super.apply();
  }

  public void cancel()
  {
	  super.cancel();
  }


}
