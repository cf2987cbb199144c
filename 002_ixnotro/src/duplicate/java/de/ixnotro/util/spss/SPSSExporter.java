/*
 * Turns the global codebook into an SPSS export. A generate method picks a syntax or native
 * writer, declares an identity variable and then one variable per codebook item variable, and
 * records the name and type of each declared variable in exportvars in declaration order.
 * appendData then builds each data row in that same order, with the identity number in slot 0, and
 * hands it to the writer. A generate call must come first: appendData writes nothing until
 * dataDefinitionDefined is set, and it dispatches on the writer that call created. Problems with
 * single values collect in export_errors, while writer and I/O exceptions end the step with a
 * message dialog.
 */
package de.ixnotro.util.spss;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.PIN;
import de.ixnotro.codebook.composite.RAW;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.XHTML;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.util.Globals;
import de.ixnotro.util.NumberFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SPSSExporter
{
  /**
   * Value labels for one closed item: values[i] is labelled labels[i], and the set applies to
   * every variable name in indexes.
   */
  class Values
  {

    double values[];
    String labels[];
    String indexes[];
  }

  /**
   * Type codes stored in VariableType; appendSyntaxData uses them to choose how each cell is
   * converted.
   */
  class TYPE {
    public static final int NUMERIC = 1;
    public static final int FLOATING = 2;
    public static final int ALPHANUMERIC = 3;
  }

  /**
   * Name and type code of one declared variable; exportvars keeps these in the column order of the
   * written rows.
   */
  class VariableType
  {
    public String variable;
    public int    type;
    public VariableType (String this_variable, int type)
    {
      this.variable = this_variable;
      this.type     = type;
    }
  }

  public SPSSExporter ()
  {
    // The decimal separator is set through a static call, so it is a class-level setting shared
    // with every other user of NumberFormatter.
    NumberFormatter.setDecimalSeparator(',');
  }

  /**
   * Gets one line for each value that was skipped or defaulted during definition or data export;
   * nothing here clears it, so messages from several exports accumulate.
   */
  public StringBuffer             export_errors = new StringBuffer();
  private Vector<VariableType>    exportvars    = new Vector<VariableType>();
  private Vector<Values>          values        = new Vector<Values>();
  private SPSSWriter              writer        = null;
  /**
   * Set once all variables are declared; both append methods return at once while it is false.
   */
  private boolean                 dataDefinitionDefined = false;

  /**
   * The duplicate check ignores case, so Age and AGE collide. On a collision nothing is added and
   * the caller reports the name instead of declaring it, which keeps exportvars aligned with the
   * writer's variables.
   */
  private boolean addVariable (VariableType var)
  {
    for (VariableType vt : exportvars)
    {
      if (vt.variable.equalsIgnoreCase(var.variable))
        return false;
    }
    exportvars.add(var);
    return true;
  }

  public void appendData (DataHolder data)
  {
    // Uses the writer from the last generate call; before any such call writer is null, neither
    // test matches and the data is dropped.
    if (writer instanceof SPSSNativeWriter)
      appendNativeData (data);
    else
    if (writer instanceof SPSSSyntaxWriter)
      appendSyntaxData (data);
  }

  public void generateSyntaxFormat ()
  {
    // Each call starts over with a new writer and cleared lists, so calling it again discards any
    // earlier definition.
    writer = new SPSSSyntaxWriter();
    exportvars.clear();
    values.clear();
    try
    {
      CloseAnswerItem caitem = null;
      // The identity variable is declared first but never enters exportvars; appendSyntaxData
      // supplies its value separately as slot 0 of each row.
      writer.variable("IDNUM", "Identity number", 3);
      Vector<FormItem>vec = new Vector<FormItem> ();
      ((Codebook)Globals.get("codebook")).collectItems(vec);
      for (FormItem item : vec)
      {
        // Closed items get numeric variables plus one set of value labels shared by all of their
        // variables; the labels are kept in values and written after every variable is declared.
        if (item instanceof CV || item instanceof MD || item instanceof OR)
        {
          caitem = (CloseAnswerItem)item;
          String variables[] = new String [item.getVariableCount()];
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            // The name is stored before the duplicate check, so indexes also lists names that were
            // rejected as duplicates.
            variables[index] = this_variable;
            if (!addVariable(new VariableType(this_variable, TYPE.NUMERIC)))
              export_errors.append("Error: variable ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              2, new String[]{"-9"});
          }
          // Parallel arrays: a value and its label share one index.
          double vals[] = new double [caitem.getValueCount()];
          String labels[] = new String [caitem.getValueCount()];
          for (int valindex = 0; valindex < caitem.getValueCount(); valindex++)
          {
            try {
              vals[valindex] = Double.parseDouble(caitem.getValue(valindex).getValue());
            }
            catch (NumberFormatException nex)
            {
              export_errors.append("Error: can not parse answer of ").append(caitem.getValue(valindex).getValue()).append("\n");
              // The answer keeps no label (the writer skips a null label) and the export continues.
              continue;
            }
            labels[valindex] = caitem.getValueLabel(valindex);
          }
          Values e = new Values();
          e.values  = vals;
          e.labels  = labels;
          e.indexes = variables;
          values.add(e);
        }
        else
        if (item instanceof ME)
        {
          // Declared as FLOATING, so appendSyntaxData writes these cells as numbers formatted with
          // two decimals and a comma separator.
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            if (!addVariable(new VariableType(this_variable, TYPE.FLOATING)))
              export_errors.append("Error: variable ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              3, new String[]{"-9"}
                             );
          }
        }
        else
        if (item instanceof TE)
        {
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            if (!addVariable(new VariableType(this_variable, TYPE.ALPHANUMERIC)))
              export_errors.append("Error: variable ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              12, new String[]{"-9"}
                             );
          }
        }
        else
        if (item instanceof TL)
        {
          // Same as the TE branch except for the format code passed to the writer.
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            if (!addVariable(new VariableType(this_variable, TYPE.ALPHANUMERIC)))
              export_errors.append("Error: variable ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              13, new String[]{"-9"}
                             );
          }
        }
        else
        if (item instanceof XHTML || item instanceof RAW)
        {
          // Treated as numeric, like closed items, but without value labels.
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            if (!addVariable(new VariableType(this_variable, TYPE.NUMERIC)))
              export_errors.append("Error: variable ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              2, new String[]{"-9"}
                             );
          }
        }
        else
        if (item instanceof PIN)
        {
          // This variable takes its cells from the __pin column instead of a column named after
          // the variable.
          addVariable(new VariableType("PIN", TYPE.ALPHANUMERIC));
          writer.variable("PIN",
                          "PIN to access the survey",
                          11, new String[]{"-9"}
                         );
        }
      }
      // Set before the value labels are written, so a writer exception while writing labels still
      // leaves data appending enabled.
      dataDefinitionDefined = true;
      // Value labels go out only after every variable declaration.
      for (Values e : values)
      {
        writer.value(e.values, e.labels, e.indexes);
      }
    }
    catch (SPSSWriterException spssex)
    {
      JOptionPane.showMessageDialog(null, spssex.getMessage(), "SPSSWriterException", JOptionPane.ERROR_MESSAGE);
    }
    catch (IOException ioex)
    {
      JOptionPane.showMessageDialog(null, ioex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(null, ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Builds one row per data row and writes each row only when it is complete. A failure outside
   * the per-cell catches, such as a non-integer __n, aborts the rest of the call with a dialog and
   * leaves the rows already written in place.
   */
  private void appendSyntaxData (DataHolder data)
  {
    if (!dataDefinitionDefined)
      return;
    try
    {
      for (int row = 0; row < data.getRowCount(); row++)
      {
        Object vals[] = new Object [exportvars.size() + 1];
        vals[0] = Integer.parseInt(data.getValue("__n", row).toString());
        int col = 1;
        // The iteration order is the declaration order, so cell col always matches the col-th
        // declared variable after IDNUM.
        for (Iterator<VariableType> colit = exportvars.iterator(); colit.hasNext();)
        {
          VariableType vartype = colit.next();
          // PIN is matched by name before any type test, because its column name differs from the
          // variable name.
          if (vartype.variable.equals("PIN"))
          {
            String val = data.getValue("__pin", row).toString();
            // Quoted as the other text cells, so an empty pin keeps its place in the row.
            vals[col] = "\"" + val + "\"";
          }
          else
          if (vartype.type == TYPE.NUMERIC)
          {
            try
            {
              String val = data.getValue(vartype.variable, row).toString();
              // A blank or whitespace-only cell becomes the missing value -9 before parsing. Other
              // text, such as "3.0", fails Integer.parseInt, is reported, and is also written as
              // -9.
              if (val.trim().length() == 0)
                val = "-9";
              vals[col] = Integer.parseInt(val);
            }
            catch (NumberFormatException nex)
            {
              export_errors.append("Error: can not parse value \"").append(data.getValue(vartype.variable, row).toString()).append("\" of ").append(vartype.variable).append("\n");
              vals[col] = -9;
            }
          }
          else
          if (vartype.type == TYPE.FLOATING)
          {
            try
            {
              String val = data.getValue(vartype.variable, row).toString();
              // Only a NumberFormatException is turned into -9, and that fallback cell is an
              // Integer while successful cells are formatted strings.
              double value = Data.parseFloat(val);
              String  formatted = NumberFormatter.format("#.##", ',', value);
              vals[col] = formatted;
            }
            catch (NumberFormatException nex)
            {
              export_errors.append("Error: can not parse float value \"").append(data.getValue(vartype.variable, row).toString()).append("\" of ").append(vartype.variable).append("\n");
              vals[col] = -9;
            }
          }
          else
          {
            // Inner double quotes become single quotes and newlines become spaces before wrapping,
            // so He said "hi" followed by a line break and ok is written as "He said 'hi' ok".
            String val = data.getValue(vartype.variable, row);
            val = val.replaceAll("\"", "'");
            val = val.replaceAll("\n", " ");
            vals[col] = "\"" + val + "\"";
          }
          col++;
        }
        writer.appendRow(vals);
      }
    }
    catch (SPSSWriterException spssex)
    {
      JOptionPane.showMessageDialog(null, spssex.getMessage(), "SPSSWriterException", JOptionPane.ERROR_MESSAGE);
    }
    catch (IOException ioex)
    {
      JOptionPane.showMessageDialog(null, ioex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(null, ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Follows the same sequence as generateSyntaxFormat but with native format codes. ME variables
   * are stored as NUMERIC, TE and TL share one branch, and XHTML, RAW and PIN items are not
   * declared.
   */
  public void generateNativeFormat ()
  {
    writer = new SPSSNativeWriter();
    exportvars.clear();
    values.clear();
    try
    {
      CloseAnswerItem caitem = null;
      writer.variable("idnum", "Identity number", SPSSNativeWriter.FORMAT.NUMERIC);
      Vector<FormItem>vec = new Vector<FormItem> ();
      ((Codebook)Globals.get("codebook")).collectItems(vec);
      for (FormItem item : vec)
      {
        if (item instanceof CV || item instanceof MD || item instanceof OR)
        {
          caitem = (CloseAnswerItem)item;
          String variables[] = new String [item.getVariableCount()];
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            variables[index] = this_variable;
            if (!addVariable(new VariableType(this_variable, TYPE.NUMERIC)))
              export_errors.append("Error: ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              SPSSNativeWriter.FORMAT.NUMERIC, new String[]{"-9"}
                             );
          }
          double vals[] = new double [caitem.getValueCount()];
          String labels[] = new String [caitem.getValueCount()];
          for (int valindex = 0; valindex < caitem.getValueCount(); valindex++)
          {
            try {
              vals[valindex] = Double.parseDouble(caitem.getValue(valindex).getValue());
            }
            catch (NumberFormatException nex)
            {
              export_errors.append("Error: can not parse answer of ").append(caitem.getValue(valindex)).append("\n");
              // The method returns here without setting dataDefinitionDefined, so later appendData
              // calls write nothing for this definition.
              return;
            }
            labels[valindex] = caitem.getValueLabel(valindex);
          }
          Values e = new Values();
          e.values  = vals;
          e.labels  = labels;
          e.indexes = variables;
          values.add(e);
        }
        else
        if (item instanceof ME)
        {
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            if (!addVariable(new VariableType(this_variable, TYPE.NUMERIC)))
              export_errors.append("Error: ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              SPSSNativeWriter.FORMAT.NUMERIC, new String[]{"-9"}
                             );
          }
        }
        else
        if (item instanceof TE || item instanceof TL)
        {
          for (int index = 0; index < item.getVariableCount(); index++)
          {
            String this_variable = item.getVariable(index).getName();
            if (!addVariable(new VariableType(this_variable, TYPE.ALPHANUMERIC)))
              export_errors.append("Error: ").append(this_variable).append(" exists more then once\n");
            else
              writer.variable(this_variable,
                              item.getVariableLabel(this_variable),
                              SPSSNativeWriter.FORMAT.ALPHANUMERIC, new String[]{"-9"}
                             );
          }
        }
      }
      dataDefinitionDefined = true;
      for (Values e : values)
      {
        writer.value(e.values, e.labels, e.indexes);
      }
    }
    catch (SPSSWriterException spssex)
    {
      JOptionPane.showMessageDialog(null, spssex.getMessage(), "SPSSWriterException", JOptionPane.ERROR_MESSAGE);
    }
    catch (IOException ioex)
    {
      JOptionPane.showMessageDialog(null, ioex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(null, ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * An unparsable numeric cell is reported and written as the missing value -9.
   */
  private void appendNativeData (DataHolder data)
  {
    if (!dataDefinitionDefined)
      return;
    try
    {
      for (int row = 0; row < data.getRowCount(); row++)
      {
        Object vals[] = new Object [exportvars.size() + 1];
        // Slot 0 carries the identity number, matching the idnum variable declared first.
        vals[0] = Integer.parseInt(data.getValue("__n", row).toString());
        int col = 1;
        for (Iterator<VariableType> colit = exportvars.iterator(); colit.hasNext();)
        {
          VariableType vartype = colit.next();
          // Stored type codes are compared with SPSSNativeWriter.FORMAT.NUMERIC. A matching cell
          // is parsed as a double, and any other cell is passed on as the raw value from the data
          // holder.
          if (vartype.type == SPSSNativeWriter.FORMAT.NUMERIC)
          {
            try
            {
              vals[col] = Double.parseDouble(data.getValue(vartype.variable, row).toString());
            }
            catch (NumberFormatException nex)
            {
              export_errors.append("Error: can not parse answer of ").append(vartype.variable).append("\n");
              vals[col] = -9d;
            }
          }
          else
          {
            vals[col] = data.getValue(vartype.variable, row);
          }
          col++;
        }
        writer.appendRow(vals);
      }
    }
    catch (SPSSWriterException spssex)
    {
      JOptionPane.showMessageDialog(null, spssex.getMessage(), "SPSSWriterException", JOptionPane.ERROR_MESSAGE);
    }
    catch (IOException ioex)
    {
      JOptionPane.showMessageDialog(null, ioex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(null, ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Only a writer from generateSyntaxFormat can be flushed. After generateNativeFormat the cast
   * fails and an error message is shown.
   */
  public void toFile (String path)
  {
    try {
      ((SPSSSyntaxWriter)writer).flushToFile(new File(path));
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, e.getMessage(), "FileNotFoundException", JOptionPane.ERROR_MESSAGE);
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, e.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
    }
  }
}
