/*
 * Table model for the variables of a multi-variable item. Its six columns map to the name, label,
 * before, behind, category and other reference of the Variable in each row. Every cell is
 * editable, and column 5 is edited through a combo box. Edits are written straight into the
 * Variable objects held in the inherited list.
 */
package de.ixnotro.editor.property;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.Variable;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class MDVariableTableModel extends VariableTableModel

{

  public MDVariableTableModel(FormItem formItem)
  {
    super(formItem);
  }

  public int getColumnCount()
  {
    return 6;
  }

  public String getColumnName(int col)
  {
    if (col==0) return "Variable";
    else if (col==1) return "Label";
    else if (col==2) return "Before";
    else if (col==3) return "Behind";
    else if (col==4) return "Category";
    else return "Other";
  }
  
  public Class<?> getColumnClass(int col)
  {
    if (col==5) return JComboBox.class;
    else return String.class;
  }

  public boolean isCellEditable(int row,int col)
  {
    return true;
  }
  
  public Object getValueAt(int row,int col)
  {
    if (col==0) return variables.get(row).getName();
    else if (col==1) return variables.get(row).getLabel();
    else if (col==2) return variables.get(row).getBefore();
    else if (col==3) return variables.get(row).getBehind();
    else if (col==4) return variables.get(row).getCategory();
    else return variables.get(row).getOtherReference();
  }

  public void setValueAt(Object value,int row,int col)
  {
    // Renaming to a name already used in the codebook only shows a warning, and the new name is
    // still set. Keeping the current name skips the check; for example, retyping "Q1" on the row
    // already named "Q1" raises no warning.
    if (col==0)
    {
      try
      {
        String var=value.toString();
        if ((!variables.get(row).getName().equals(var)) && (Variable.variableExists(QtafiClient.codebook,value.toString())))
          JOptionPane.showMessageDialog(null,"Variable "+value.toString()+" already exists!","Warning",JOptionPane.WARNING_MESSAGE);
        variables.get(row).setName(value.toString());
      }
      catch (IllegalVariableNameException ex)
      {
        // An IllegalVariableNameException from the block is reported in an error dialog instead of
        // reaching the table.
        JOptionPane.showMessageDialog(null,ex.toString(),"IllegalVariableName",JOptionPane.ERROR_MESSAGE);
      }
    } else if (col==1) variables.get(row).setLabel(value.toString());
      else if (col==2) variables.get(row).setBefore(value.toString());
      else if (col==3) variables.get(row).setBehind(value.toString());
      else if (col==4) variables.get(row).setCategory(value.toString());
      else if (col==5)
      {
        // Null or empty input, such as the blank first entry of the column's combo box, clears the
        // reference instead of storing an empty string.
        if (value==null) variables.get(row).setOtherReference(null);
        else if (value.toString().length()<1) variables.get(row).setOtherReference(null);
        else variables.get(row).setOtherReference(value.toString());
      }
  }

}
