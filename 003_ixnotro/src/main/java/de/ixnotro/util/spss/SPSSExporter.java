/*
 * Turns the questionnaire codebook into SPSS variable definitions and value labels, then feeds
 * survey data rows through the same writer. A caller first runs generateSyntaxFormat or
 * generateNativeFormat, which replaces the writer, clears both lists, declares idnum plus one
 * variable per item variable and sets dataDefinitionDefined. appendData then routes each
 * DataHolder to the append method for that writer, building one row per data row in exportvars
 * order, and toFile writes out the syntax writer. Errors caught here are shown in message dialogs
 * rather than passed to the caller.
 */
package de.ixnotro.util.spss;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.RAW;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.XHTML;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.NumberFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SPSSExporter
{
  /**
   * Value labels of one closed item: values[i] is the numeric code that labels[i] names, and
   * indexes lists the item's variable names that share these labels.
   */
  class Values{
    double values[];
    String labels[];
    String indexes[];
  }

  /**
   * Kinds of export variable, kept in VariableType.type; appendSyntaxData picks its cell
   * conversion by this kind.
   */
  class TYPE{
    public static final int NUMERIC = 1;
    public static final int FLOATING = 2;
    public static final int ALPHANUMERIC = 3;

  }

  /**
   * Pairs a variable name with its TYPE kind; the list of these fixes the column order of every
   * exported row.
   */
  class VariableType{
    public String variable;
    public int type;

    public VariableType(String v,int t){
      variable = v;
      type = t;
    }
  }

  /**
   * The separator is set through a static call before any FLOATING value is formatted in
   * appendSyntaxData.
   */
  public SPSSExporter(){
    // we have to set the default decimal separator to ","
    NumberFormatter.setDecimalSeparator(',');
  }

  /**
   * Variables accepted so far, in declaration order; entry k becomes column k+1 of each row, after
   * the id in column 0.
   */
  private Vector<VariableType> exportvars = new Vector<VariableType>();
  /**
   * Value labels gathered during the item loop and written only after every variable has been
   * declared.
   */
  private Vector<SPSSExporter.Values> values = new Vector<SPSSExporter.Values>();

  /**
   * Chosen by the generate methods; its runtime class decides which append method appendData uses
   * and whether toFile works.
   */
  private SPSSWriter writer = null;

  /**
   * Set once the item loop completes; the append methods write nothing until then, and the
   * generate methods don't set it back to false.
   */
  private boolean dataDefinitionDefined = false;

  /**
   * Export warnings for the caller to show; this copy reports its errors in dialogs, so it stays empty.
   */
  public StringBuffer export_errors = new StringBuffer();

  /**
   * Rejects a name already present, ignoring case, so "Q1" after "q1" returns false and gets no
   * column; the check is a linear scan of exportvars.
   */
  private boolean addVariable(VariableType var){
    for(VariableType existing : exportvars){
      if(existing.variable.equalsIgnoreCase(var.variable)){
        return false;
      }
    }
    exportvars.add(var);
    return true;
  }

  /**
   * With no writer yet, before any generate call, neither branch matches and the data is dropped.
   */
  public void appendData(DataHolder data){
    if(writer instanceof de.ixnotro.util.spss.SPSSNativeWriter){
      appendNativeData(data);
    }
    else if(writer instanceof de.ixnotro.util.spss.SPSSSyntaxWriter){
      appendSyntaxData(data);
    }
  }

  public void generateSyntaxFormat(){
    writer = new SPSSSyntaxWriter();
    exportvars.clear();
    values.clear();
    try{
      // Declared first so it matches column 0, which the append methods fill from the "__n" field.
      writer.variable("idnum","Identity number",SPSSSyntaxWriter.FORMAT.F10_2);
      Vector<FormItem> items  = new Vector<FormItem>();
      QtafiClient.codebook.collectItems(items);
      for(FormItem item : items){
        // An item that imports another is exported as the item it imports.
        if(item.getImportedItem() != null) item = item.getImportedItem();
        if(item instanceof CV || item instanceof MD || item instanceof OR){
          // variables of type CloseAnswerItem
          CloseAnswerItem caitem = (CloseAnswerItem)item;
          // Filled with every variable name of the item, duplicates included, because the name is
          // stored before addVariable decides; value labels are later written for all of them.
          String variables[] = new String[item.getVariableCount()];
          for(int varIndex=0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            variables[varIndex] = var;
            if(!addVariable(new VariableType(var,TYPE.NUMERIC))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              // Declared F2_0 with "-9" as missing value, the same -9 that appendSyntaxData writes
              // for blank or unparsable numeric cells.
              writer.variable(var,item.getVariableLabel(var),SPSSSyntaxWriter.FORMAT.F2_0,new String[]{"-9"});
            }
          }
          // Parallel arrays sized by the answer count; a code that fails to parse leaves its slot
          // at 0.0.
          double vals[] = new double[caitem.getValueCount()];
          String labels[] = new String[caitem.getValueCount()];
          for(int valIndex=0;valIndex<caitem.getValueCount();valIndex++){
            try{
              vals[valIndex]= Double.parseDouble(caitem.getValue(valIndex).getValue());
            }
            catch(NumberFormatException nex){
              JOptionPane.showMessageDialog(null,"can not parse answer of "+caitem.getValue(valIndex).getValue()+" of "+caitem.getId(),"NumberFormatException",JOptionPane.ERROR_MESSAGE);
              // The answer keeps no label (the writer skips a null label) and the export goes on.
              continue;
            }
            labels[valIndex] = caitem.getValueLabel(valIndex);
          }

          Values entry = new SPSSExporter.Values();
          entry.values = vals;
          entry.labels = labels;
          entry.indexes = variables;
          values.add(entry);
        }
        else if(item instanceof ME){
          // variables of ME items
          for(int varIndex = 0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            if(!addVariable(new VariableType(var,TYPE.FLOATING))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              // FLOATING makes appendSyntaxData format these cells with a decimal pattern instead
              // of parsing an integer.
              writer.variable(var,item.getVariableLabel(var),SPSSSyntaxWriter.FORMAT.F10_2,new String[]{"-9"});
            }
          }
        }
        else if(item instanceof TE){
          // variables of TE items
          for(int varIndex = 0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            if(!addVariable(new VariableType(var,TYPE.ALPHANUMERIC))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              // Free-text answers get a 250-character string variable.
              writer.variable(var,item.getVariableLabel(var),SPSSSyntaxWriter.FORMAT.A250,new String[]{"-9"});
            }
          }
        }
        else if(item instanceof TL){
          // variables of TL items
          for(int varIndex = 0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            if(!addVariable(new VariableType(var,TYPE.ALPHANUMERIC))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              // TL answers get a 1000-character string variable, the widest format used here.
              writer.variable(var,item.getVariableLabel(var),SPSSSyntaxWriter.FORMAT.A1000,new String[]{"-9"});
            }
          }
        }
        else if(item instanceof XHTML || item instanceof RAW){
          // variables of XHTML and RAW items
          for(int varIndex=0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            if(!addVariable(new VariableType(var,TYPE.NUMERIC))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              // XHTML and RAW variables are declared like closed answers, so their cells must
              // parse as integers or become -9.
              writer.variable(var,item.getVariableLabel(var),SPSSSyntaxWriter.FORMAT.F2_0,new String[]{"-9"});
            }
          }
        }
      }
      // Reached only if no exception left the loop; value labels follow so that every variable
      // they name already exists.
      dataDefinitionDefined = true;

      // all values of all closed answers
      for(Values entry : values){
        writer.value(entry.values,entry.labels,entry.indexes);
      }
    }
    catch(SPSSWriterException spssex){
      JOptionPane.showMessageDialog(null,spssex.getMessage(),"SPSSWriterException",JOptionPane.ERROR_MESSAGE);
    }
    catch(IOException ioex){
      JOptionPane.showMessageDialog(null,ioex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog(null,ex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
  }

  private void appendSyntaxData(DataHolder data){
    if(dataDefinitionDefined==false){
      return;
    }
    try{
      for(int row=0;row<data.getRowCount();row++){
        // Slot 0 is the id and slots 1..n follow exportvars, so each row has exportvars.size()+1
        // values.
        Object vals[] = new Object[exportvars.size()+1];

        // A missing or non-integer "__n" throws past the inner catches and ends the row loop at
        // the outer catch; rows already appended stay in the writer.
        vals[0] = Integer.parseInt(data.getValue("__n",row).toString());

        int col=1;
        for(VariableType vartype : exportvars){
          if(vartype.type==TYPE.NUMERIC){
            try
            {
              String val = data.getValue(vartype.variable,row).toString();
              // Blank or whitespace-only cells become the declared missing value, so "  " gives
              // -9. A cell like " 3" is not blank, but Integer.parseInt rejects the space, so it
              // also ends as -9 through the catch.
              if(val.trim().length()==0){
                val = "-9";
              }
              vals[col] = Integer.parseInt(val);
            }
            catch(NumberFormatException nex){
              JOptionPane.showMessageDialog(null,"can not parse value ("+data.getValue(vartype.variable,row).toString()+") of "+vartype.variable,"NumberFormatException",JOptionPane.ERROR_MESSAGE);
              vals[col] = -9;
            }
          }
          else if(vartype.type==TYPE.FLOATING){
            try{
              String val = data.getValue(vartype.variable,row).toString();
              double v = Data.parseFloat(val);
              // The cell is passed as text formatted by the pattern "#.##" with ',' as decimal
              // separator, the same separator set in the constructor.
              vals[col] = NumberFormatter.format("#.##",',',v);
            }
            catch(NumberFormatException nex){
              JOptionPane.showMessageDialog(null,"can not parse value (float)("+data.getValue(vartype.variable,row).toString()+") of "+vartype.variable,"NumberFormatException",JOptionPane.ERROR_MESSAGE);
              vals[col] = -9;
            }
          }
          else{
            // Text cells: double quotes become single quotes and line feeds become spaces before
            // the value is wrapped in double quotes, so He said "hi" followed by a line feed and
            // ok becomes "He said 'hi' ok".
            String val = data.getValue(vartype.variable,row);
            val = val.replaceAll("\"", "'");
            val = val.replaceAll("\n", " ");
            vals[col] = '"'+val+'"';
          }
          col++;
        }
        // The writer receives values in exportvars order, matching the variable declarations.
        writer.appendRow(vals);
      }
    }
    catch(SPSSWriterException spssex){
      JOptionPane.showMessageDialog(null,spssex.getMessage(),"SPSSWriterException",JOptionPane.ERROR_MESSAGE);
    }
    catch(IOException ioex){
      JOptionPane.showMessageDialog(null,ioex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog(null,ex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Same pass as generateSyntaxFormat with native formats; here ME variables are plain numeric, TE
   * and TL share one alphanumeric format, and XHTML and RAW items get no variables.
   */
  public void generateNativeFormat(){
    writer = new SPSSNativeWriter();
    exportvars.clear();
    values.clear();

    try{
      writer.variable("idnum","Identity number",SPSSNativeWriter.FORMAT.NUMERIC);

      Vector<FormItem> items  = new Vector<FormItem>();
      QtafiClient.codebook.collectItems(items);
      for(FormItem item : items){
        // An item that imports another is exported as the item it imports.
        if(item.getImportedItem() != null) item = item.getImportedItem();
        if(item instanceof CV || item instanceof MD || item instanceof OR){
          // variables of type CloseAnswerItem
          CloseAnswerItem caitem = (CloseAnswerItem)item;
          String variables[] = new String[item.getVariableCount()];
          for(int varIndex=0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            variables[varIndex] = var;
            if(!addVariable(new VariableType(var,TYPE.NUMERIC))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              writer.variable(var,item.getVariableLabel(var),SPSSNativeWriter.FORMAT.NUMERIC,new String[]{"-9"});
            }
          }
          double vals[] = new double[caitem.getValueCount()];
          String labels[] = new String[caitem.getValueCount()];
          for(int valIndex=0;valIndex<caitem.getValueCount();valIndex++){
            try{
              vals[valIndex]= Double.parseDouble(caitem.getValue(valIndex).getValue());
            }
            catch(NumberFormatException nex){
              JOptionPane.showMessageDialog(null,"can not parse answer of "+caitem.getValue(valIndex),"NumberFormatException",JOptionPane.ERROR_MESSAGE);
              // An unparsable answer code ends the whole method here: later items are not
              // declared, this call does not set dataDefinitionDefined, and no value labels are
              // written.
              return;
            }
            labels[valIndex] = caitem.getValueLabel(valIndex);
          }

          Values entry = new SPSSExporter.Values();
          entry.values = vals;
          entry.labels = labels;
          entry.indexes = variables;
          values.add(entry);
        }
        else if(item instanceof ME){
          // variables of ME items
          for(int varIndex = 0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            if(!addVariable(new VariableType(var,TYPE.NUMERIC))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              // ME values are declared numeric here, so appendNativeData reads them as doubles
              // like any other number.
              writer.variable(var,item.getVariableLabel(var),SPSSNativeWriter.FORMAT.NUMERIC,new String[]{"-9"});
            }
          }
        }
        else if(item instanceof TE || item instanceof TL){
          // variables of TE and TL items
          for(int varIndex = 0;varIndex<item.getVariableCount();varIndex++){
            String var = item.getVariable(varIndex).getName();
            if(!addVariable(new VariableType(var,TYPE.ALPHANUMERIC))){
              JOptionPane.showMessageDialog(null,"variable "+var+" exists more then once","ExportVariableException",JOptionPane.ERROR_MESSAGE);
            }
            else{
              writer.variable(var,item.getVariableLabel(var),SPSSNativeWriter.FORMAT.ALPHANUMERIC,new String[]{"-9"});
            }
          }
        }
      }
      // Set only when every item was processed without leaving the method early.
      dataDefinitionDefined = true;

      // all values of all closed answers
      for(Values entry : values){
        writer.value(entry.values,entry.labels,entry.indexes);
      }
    }
    catch(SPSSWriterException spssex){
      JOptionPane.showMessageDialog(null,spssex.getMessage(),"SPSSWriterException",JOptionPane.ERROR_MESSAGE);
    }
    catch(IOException ioex){
      JOptionPane.showMessageDialog(null,ioex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog(null,ex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Native rows carry an Integer id in slot 0, Double values for numeric cells and unchanged
   * strings for the rest.
   */
  private void appendNativeData(DataHolder data){
    if(dataDefinitionDefined==false){
      return;
    }
    try{
      for(int row=0;row<data.getRowCount();row++){
        Object vals[] = new Object[exportvars.size()+1];

        vals[0] = Integer.parseInt(data.getValue("__n",row).toString());

        int col=1;
        for(VariableType vartype : exportvars){
          if(vartype.type==SPSSNativeWriter.FORMAT.NUMERIC){
            try
            {
              // Parsed as a double, so "2.5" stays 2.5; an empty cell fails the parse and becomes
              // -9d after a dialog.
              vals[col] = Double.parseDouble(data.getValue(vartype.variable,row).toString());
            }
            catch(NumberFormatException nex){
              JOptionPane.showMessageDialog(null,"can not parse value of "+vartype.variable,"NumberFormatException",JOptionPane.ERROR_MESSAGE);
              vals[col] = -9d;
            }
          }
          else{ // must be alphanumeric
            // Passed as stored, with no quoting or line-feed replacement, unlike the syntax path.
            vals[col] = data.getValue(vartype.variable,row);
          }
          col++;
        }
        // Any exception outside the inner catch stops the remaining rows; earlier rows stay
        // appended.
        writer.appendRow(vals);
      }
    }
    catch(SPSSWriterException spssex){
      JOptionPane.showMessageDialog(null,spssex.getMessage(),"SPSSWriterException",JOptionPane.ERROR_MESSAGE);
    }
    catch(IOException ioex){
      JOptionPane.showMessageDialog(null,ioex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog(null,ex.getMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   * Works only after generateSyntaxFormat. Any other writer, or none at all, fails the cast, and
   * an error message is shown.
   */
  public void toFile(String f){
    // Writes whatever the syntax writer has gathered from variable definitions, value labels and
    // appended rows.
    try {
      ((SPSSSyntaxWriter)writer).flushToFile(new File(f));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null,e.getMessage(),"FileNotFoundException",JOptionPane.ERROR_MESSAGE);
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null,e.getMessage(),"Exception",JOptionPane.ERROR_MESSAGE);
    }

  }


}
