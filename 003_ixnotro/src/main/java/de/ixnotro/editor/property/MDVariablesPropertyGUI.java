/*
 * Panel for editing a form item's variables in a table with add and remove buttons, backed by
 * MDVariableTableModel. New variables get names not yet used in the codebook or in the table. The
 * "Other" column offers the ids of the item's children, plus a blank entry, through a combo box
 * editor. The remove button is enabled only while a row is selected, kept current through the
 * table's selection events. ok and apply copy the table's variables into the item before the
 * superclass runs.
 */
package de.ixnotro.editor.property;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.Variable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class MDVariablesPropertyGUI extends PropertyGUI implements ListSelectionListener
{

  private JLabel text = new JLabel();
  private JTable variableTable = new JTable();
  private VariableTableModel varmodel;
  private JButton add = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Plus16.gif")));
  private JButton remove = new JButton(new ImageIcon(getClass().getClassLoader().getResource("de/images/Minus16.gif")));
  private JTextField subject = new JTextField();
  
  public MDVariablesPropertyGUI(FormItem formItem)
  {
    super(formItem);
    varmodel = new MDVariableTableModel(formItem);

    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(new TitledBorder("Variables"));

    JToolBar tb = new JToolBar();
    tb.setFloatable(false);
    tb.setOrientation(JToolBar.VERTICAL);
    add.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        try
        {
          // The prefix is the item id plus "_" when that id is a valid variable name, otherwise
          // "V". An item "Q1" thus gets "Q1_1", "Q1_2" and so on.
          String v="";
          if (Variable.isCorrectVariableName(item.getId()))  v=createUniqueVariable(item.getId()+"_");
          else v=createUniqueVariable("V");
          varmodel.addVariable(new Variable(v));
        } catch (IllegalVariableNameException e)
        {
           e.printStackTrace();
        }
        varmodel.fireTableDataChanged();
      }
    });
    tb.add(add);
    remove.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Removes the selected row; the button is disabled while no row is selected.
        varmodel.removeVariable(variableTable.getSelectedRow());
         varmodel.fireTableDataChanged();
      }
  });
  // No row is selected yet, so the remove button starts out disabled.
  remove.setEnabled(variableTable.getSelectedRow()>=0);
    tb.add(remove);
    p.add(tb,BorderLayout.WEST);

    variableTable.setModel(varmodel);
    variableTable.setDragEnabled(true);
    variableTable.setTransferHandler(new TableVariableTransferHandler());
    variableTable.setDropMode(DropMode.INSERT_ROWS);
    variableTable.getSelectionModel().addListSelectionListener(this);
    variableTable.getColumnModel().getColumn(0).setPreferredWidth(40);
    TableColumn otherCol = variableTable.getColumnModel().getColumn(5);
    // Slot 0 holds an empty string so the reference can be cleared, and child ids fill slots 1
    // onward. The loop casts item to CloseAnswerItem, so the item must be one.
    String[] childitems=new String[item.getChildCount()+1];
    childitems[0]="";
    for (int index=0;index<((CloseAnswerItem)item).getChildCount();index++)
      childitems[index+1]=((FormItem)item.getChildAt(index)).getId();

    otherCol.setCellEditor(new ComboBoxEditor(childitems));

    JScrollPane sc= new JScrollPane(variableTable);
    p.add(sc,BorderLayout.CENTER);

    container.add(p);
  }

    public class ComboBoxEditor extends DefaultCellEditor
  {

    public ComboBoxEditor(String[] items)
    {
        super(new JComboBox(items));
    }
  }

  /**
   * Builds names from the prefix plus a counter starting at 1, and returns the first name found
   * neither in the codebook nor in the table's rows. The table's rows are checked because they may
   * not have been written to the codebook yet. For example, with prefix "V" and V1 and V2 taken,
   * it returns "V3".
   */
  private String createUniqueVariable(String prefix)
  {
    Vector<String> vars=new Vector<String>();

    QtafiClient.codebook.collectVariables(vars);

    for (int r=0;r<varmodel.getRowCount();r++)
      vars.add(varmodel.getVariableAt(r).getName());
    int num=0;
    String var="";
    do
    {
      num++;
      var=prefix+num;
    } while (vars.contains(var));
    vars.clear();
    vars=null;
    return var;
  }

  public void valueChanged(ListSelectionEvent e)
  {
    remove.setEnabled(variableTable.getSelectedRow()>=0);
  }

   public void ok()
  {
    item.setVariables(varmodel.getVariables(),this);
    super.ok();
  }

  public void apply()
  {
    item.setVariables(varmodel.getVariables(),this);
    super.apply();
  }

  public void cancel()
  {
    super.cancel();

  }

}
