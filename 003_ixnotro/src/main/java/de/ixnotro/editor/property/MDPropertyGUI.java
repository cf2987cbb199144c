/*
 * Extends the multi-variable panel with a type choice and an editable list of values for an MD
 * item. The type combo maps index 0 to MD.CHECKBOX and index 1 to MD.YES_NO, both when reading the
 * item and when writing back. The value table edits a ValueTableModel built from the item. ok and
 * apply write the type and the values into the item, then call the superclass, which writes the
 * variables.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.Value;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class MDPropertyGUI extends MDVariablesPropertyGUI

{

  private JButton add = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Plus16.gif")));
  private JButton remove = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Minus16.gif")));
  private ValueTableModel valuemodel;
  private JTable valueTable = new JTable();

  private JComboBox typeSelection=new JComboBox(new Object[]{"checkbox","yes/no"});

  public MDPropertyGUI(MD item)
  {
    super(item);

    properties.add(Box.createRigidArea(new Dimension(0,5)));

    JPanel l = new JPanel();
    l.setLayout(new BoxLayout(l,BoxLayout.LINE_AXIS));
    typeSelection.setFont(new Font("arial",Font.PLAIN,10));
    // type 1 is checkbox, type 2 is yes/no
    typeSelection.setSelectedIndex((item.getType()==MD.CHECKBOX)?0:1);
    l.add(new JLabel("Type:"));
    l.add(Box.createRigidArea(new Dimension(10,0)));
    l.add(typeSelection);
    properties.add(l);


    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(new TitledBorder("Values:"));

    JToolBar tb = new JToolBar();
    tb.setFloatable(false);
    tb.setOrientation(JToolBar.VERTICAL);
    // The listener reads valuemodel only when the button is clicked, so assigning the model
    // further down in the constructor is early enough.
    add.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // New rows start with the value "2". fireTableDataChanged makes the table redraw all rows.
        valuemodel.addValue(new Value("2"));
        valuemodel.fireTableDataChanged();
      }
    });
    tb.add(add);

      remove.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Returning on an empty model means removeLastValue is never called when there are no
          // rows.
          if (valuemodel.getRowCount()==0) return;
          valuemodel.removeLastValue();
          valuemodel.fireTableDataChanged();
        }
      });
      tb.add(remove);
      p.add(tb,BorderLayout.WEST);

      valuemodel = new ValueTableModel(item);
      valueTable.setModel(valuemodel);
      valueTable.setDragEnabled(true);
      // Dragging is enabled, and drops insert rows between existing ones; the transfer itself is
      // handled by TableAnswerTransferHandler.
      valueTable.setTransferHandler(new TableAnswerTransferHandler());
      valueTable.setDropMode(DropMode.INSERT_ROWS);
      // Column index 2 requires the value model to have at least three columns.
      valueTable.getColumnModel().getColumn(2).setPreferredWidth(20);

      JScrollPane sc= new JScrollPane(valueTable);
      p.add(sc,BorderLayout.CENTER);

      container.add(p);
  }
  
  public void ok()
  {
	  ((MD)item).setType((typeSelection.getSelectedIndex()==0)?MD.CHECKBOX:MD.YES_NO, this);
	  ((MD)item).setValues(valuemodel.getValues(), this);
	  super.ok();
  }

  public void apply()
  {
	  ((MD)item).setType((typeSelection.getSelectedIndex()==0)?MD.CHECKBOX:MD.YES_NO, this);
	  ((MD)item).setValues(valuemodel.getValues(), this);
	  super.apply();
  }

  public void cancel()
  {
	  super.cancel();
  }

}
