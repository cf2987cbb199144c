package de.ixnotro.util.spss;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Collects variable definitions, value labels and data rows in memory. Nothing is written until
 * flushToStream or flushToFile, and neither clears what was collected.
 */
public class SPSSSyntaxWriter implements SPSSWriter {
	/**
	 * An Enumeration of possible variables Formats for SPSS
	 */
	public static class FORMAT {
		/**
		 * Codes 1 to 3 are numeric and 10 to 13 are string formats. getTypeAsString writes any
		 * other int as A10.
		 */
		public final static int F1_0 = 1 ;
		public final static int F2_0 = 2 ;
		public final static int F10_2 = 3 ;
		public final static int A10 = 10 ;
		public final static int A50 = 11 ;
		public final static int A250 = 12 ;
		public final static int A1000 = 13 ;
	}
	
	/**
	 * Definition of each SPSS variable
	 */
	class VariableDefinition {
		public String name ;
		public String label ;
		public int type ;
		public String[] missing ;
		
		/**
		 * Constructor
		 * @param n the Name of the variable
		 * @param l the label (description) of the variable
		 * @param t the variable type. See <code>FORMAT</code>
		 * @param mis the missing values of the variable
		 */
		public VariableDefinition(String n, String l, int t, String[] mis) {
			name = n ;
			label = l ;
			type = t ;
			missing = mis ;
		}
		
		/**
		 * Returns a string representation of the data type
		 * @return the SPSS format string, "A10" for unknown types
		 */
		public String getTypeAsString() {
			switch(type) {
			case FORMAT.F1_0 : {
				return "F1.0" ;
			}
			case FORMAT.F2_0 : {
				return "F2.0" ;
			}
			case FORMAT.F10_2 : {
				return "F10.2" ;
			}
			case FORMAT.A10 : {
				return "A10" ;
			}
			case FORMAT.A50 : {
				return "A50" ;
			}
			case FORMAT.A250 : {
				return "A250" ;
			}
			case FORMAT.A1000 : {
				return "A1000" ;
			}			
			default: return "A10" ;
			}
			
		}
	}
	
	/**
	 * Datastructure to hold value labels
	 */
	class ValueDefinition {
		/** the variables and the values **/
		public String[] values ;
		/** the labels (description) of values **/
		public String[] labels ;
		/** for which variable? **/
		public String forVariable ;
		
		/**
		 * Constructor
		 * @param val the variable values
		 * @param lab the human readable string representation of the variable values. 
		 * @param forvar The name of the variable for which the labels are written
		 */
		public ValueDefinition(String[] val, String[] lab, String forvar) {
			values = val ;
			labels = lab ;
			forVariable = forvar ;		
		}
	}
	
	/**
	 * The known Variables
	 */
	private Vector<VariableDefinition> variables = new Vector<VariableDefinition>() ;
	/**
	 * The known Values
	 */
	private Vector<ValueDefinition> values = new Vector<ValueDefinition>() ;
	/**
	 * The buffer for the actual data
	 */
	private StringBuffer databuffer = new StringBuffer() ;
	/**
	 * The last line number
	 */
	private int line = 0 ;
	
	/**
	 * Creates a new variable for the SPSS dataset
	 * @param varname The name of the variable
	 * @param label The label (description) of the variable
	 * @param type The data type of this variable. see <code>FORMAT</code>
	 * @throws Exception if writing the variable into the SPSS datastructure will fail
	 */
	public void variable(String varname, String label, int type) throws Exception { 
		// The warning does not reject the name; the variable is still added once the dialog is
		// closed. Showing the dialog needs a display.
		if (varname.length() > 8) {
			JOptionPane.showMessageDialog(null, "Variable name " + varname + " contains more then 8 characters", "Variable Export Warning", JOptionPane.WARNING_MESSAGE) ;
		}
		variables.add(new VariableDefinition(varname, label, type, null)) ;
	}
	/**
	 * Creates a new variable for the SPSS dataset
	 * @param varname The name of the variable
	 * @param label The label (description) of the variable
	 * @param type The data type of this variable. see <code>FORMAT</code>
	 * @param mis a String array containing the values used to represent missing values.
	 * @throws Exception if writing the variable into the SPSS datastructure will fail
	 */
	public void variable(String varname, String label, int type, String[] mis) throws Exception {
		if (varname.length() > 8) {
			JOptionPane.showMessageDialog(null, "Variable name " + varname + " contains more then 8 characters", "Variable Export Warning", JOptionPane.WARNING_MESSAGE) ;
		}
		// Missing values are dropped here only for A10 and A50; A250 and A1000 keep them.
		// flushToStream writes whatever is kept, while flushToFile skips all four string formats.
		if ((type == FORMAT.A10) || (type == FORMAT.A50) ) {
			variables.add(new VariableDefinition(varname, label, type, null)) ;
		} else {
			variables.add(new VariableDefinition(varname, label, type, mis)) ;
		}
	}
	

	/**
	 * Puts all labels (description) of all values of one variable into the SPSS data structure
	 * @param val the Array containing all values of one variable
	 * @param label the Array containing all human readable representation of the variablevalues. Must have same length as <code>val</code>.
	 * @param forvariable the name of the variable this description is for.
	 * @throws Exception if writing to the SPSS datastructure fails.
	 */
	public void value(String[] val, String[] label, String forvariable) throws Exception {
		// The arrays are stored as given, not copied, so changes made to them before flushing
		// appear in the output.
		values.add(new ValueDefinition(val, label, forvariable)) ;
	}

	/**
	 * Puts all labels (description) of all values of one variable into the SPSS data structure
	 * @param val the Array containing all values of one variable
	 * @param label the Array containing all human readable representation of the variablevalues. Must have same length as <code>val</code>.
	 * @param forvariable the name of the variable this description is for.
	 * @throws Exception if writing to the SPSS datastructure fails.
	 */
	public void value(double[] val, String[] label, String forvariable) throws Exception {
		String[] vals =  new String[val.length] ;
		for(int i=0; i< val.length; i++) {
			// The cast truncates toward zero, so 2.9 becomes "2" and -1.5 becomes "-1".
			vals[i] = Integer.toString((int) val[i]) ;
		}
		values.add(new ValueDefinition(vals, label, forvariable)) ;
	}

	/**
	 * Puts all labels (description) of all values of one variable into the SPSS data structure
	 * @param val the Array containing all values of one variable
	 * @param label the Array containing all human readable representation of the variablevalues. Must have same length as <code>val</code>.
	 * @param forvariables the names of the variables this description is for.
	 * @throws Exception if writing to the SPSS datastructure fails.
	 */
	public void value(String[] val, String[] label, String[] forvariables) throws Exception {
		// Each variable gets its own entry, and all entries share the same two arrays.
		for(int i=0; i<forvariables.length; i++) {
			value(val, label,forvariables[i]) ;
		}
	}


	/**
	 * Puts all labels (description) of all values of one variable into the SPSS data structure
	 * @param val the Array containing all values of one variable
	 * @param label the Array containing all human readable representation of the variablevalues. Must have same length as <code>val</code>.
	 * @param forvariables the names of the variables this description is for.
	 * @throws Exception if writing to the SPSS datastructure fails.
	 */
	public void value(double[] val, String[] label, String[] forvariables) throws Exception {
		for(int i=0; i<forvariables.length; i++) {
			value(val, label,forvariables[i]) ;
		}
	}


	/**
	 * Helper method: appends the elements of <code>v</code> to <code>bb</code>, separated by <code>between</code>
	 */
	private static void join(StringBuffer bb, Vector<String> v, String between) {
		int size = v.size() ;
		for(int i=0; i<size; i++) {
			bb.append(v.get(i)) ;
			if (i < size-1) {
				bb.append(between) ;
			}
		}
	}
	
	/**
	 * Writes the SPSS file to a stream
	 * @param os the stream to write the data into
	 * @throws Exception if writing to the OutputStream fails.
	 */
	public void flushToStream(OutputStream os) throws Exception {
		StringBuffer buf = new StringBuffer() ;
		buf.append("* SPSS Syntax File generated by de.ixnotro.util.spss.SPSSSyntaxWriter.\n") ;	
		// Variablen
		buf.append("* Variables.\n") ;
		// Variables are declared in the order they were added, and appendRow values must follow
		// that order. With no variables this writes "DATA LIST FREE /.".
		buf.append("DATA LIST FREE /") ;
		for(int i=0; i< variables.size(); i++) {
			VariableDefinition vd = variables.get(i) ;
			buf.append(vd.name + " (" +  vd.getTypeAsString() + ")") ; 
			if (i < variables.size()-1) {
				buf.append(",\n") ;
			}
		}
		buf.append(".\n") ;
		buf.append("\n") ;
		
		// Variablen Labels
		buf.append("* Variable Labels.\n") ;
		buf.append("VAR LABEL ") ; 
		for(int i=0; i< variables.size(); i++) {
			VariableDefinition vd = variables.get(i) ;
			String lll = vd.label ;
			// A blank or whitespace-only label falls back to the variable name. A null label
			// throws NullPointerException at trim().
			if (lll.trim().length() == 0) {
				lll = vd.name ;
			}
			lll = lll.replace("\"", "\"\"") ;
			if (i == 0) {
				buf.append(vd.name +  " \"" + lll.trim() + "\"\n") ;
			} else {
				buf.append("/" + vd.name +  " \"" + lll.trim() + "\"\n") ;
			}
		}
		buf.append(".\n") ;
		buf.append("\n") ;
		
		// Value Labels
		int valuelabellen = 0 ;
		buf.append("* Value Labels.\n") ;
		buf.append("VALUE LABEL ") ; 
		for (int i=0; i<values.size(); i++) {
			ValueDefinition vd = values.get(i) ;
			buf.append(" /" + vd.forVariable) ;
			for(int v = 0; v < vd.values.length; v++) {
				// Labels are read by the index of values, so labels needs at least as many entries
				// as values. A null label leaves that value out of the command.
				String lab = vd.labels[v] ; 
				if (lab != null) {
					// shorten very long labels
					if (lab.length() > 50) {
						// Labels longer than 50 characters keep their first 50 plus "...", so they
						// come out 53 characters long.
						lab = lab.substring(0, 50) + "..." ;
					}
					String s = " " + vd.values[v] +  " \"" + lab.replace("\"", "\"\"") + "\"" ;
					// An entry starts a new output line when it would push the running length past
					// 50 characters. An entry like ` 1 "yes"` counts 8, so six fit on a line (48)
					// and the seventh wraps.
					if (valuelabellen + s.length() > 50) {
						buf.append("\n") ;
						valuelabellen = 0 ;
					}
					buf.append(s) ;
					valuelabellen += s.length() ;
				}
			}
			buf.append("\n") ;
		}
		buf.append(".\n") ;
		buf.append("\n") ;
		
		// Missing Values
		buf.append("* Missing value.\n") ;
		buf.append("MISSING VALUE ") ;
		boolean firstmissing = true ;
		for(int i = 0; i < variables.size(); i++) {
			VariableDefinition vd = variables.get(i) ;
			if (vd.missing != null) {
				if (!firstmissing) {
					buf.append(" / ") ;
				}
				firstmissing = false ;
				buf.append(vd.name) ;
				buf.append(" (") ;
				for(int missi =0; missi < vd.missing.length; missi++) {
					buf.append(vd.missing[missi]) ;
					if (missi < vd.missing.length -1) {
						buf.append(",") ;
					}
				}
				buf.append(")") ;
			}
			// A line break follows the variables at index 0, 5, 10 and so on, counted over all
			// variables, including those without missing values.
			if (i % 5 == 0) {
				buf.append("\n") ;
			}
		}
		buf.append(".\n") ;
		buf.append("\n") ;
		
		buf.append("BEGIN DATA.\n") ;
		buf.append(databuffer) ;
		buf.append("\n") ;
		buf.append("END DATA.\n") ;
		
		// getBytes() uses the platform default charset, and the stream is left open for the
		// caller.
		os.write(buf.toString().getBytes()) ;
	}
	public void flushToFile(File f) throws Exception {
		StringBuffer buf = new StringBuffer() ;
		buf.append("* SPSS Syntax File generated by de.ixnotro.util.spss.SPSSSyntaxWriter.\n") ;	
		// Variablen
		buf.append("* Variables.\n") ;
		// The data file path is the syntax file's absolute path with ".txt" appended. For example,
		// /tmp/study.sps reads its data from /tmp/study.sps.txt, which is written below after the
		// syntax file.
		buf.append("DATA LIST FILE=\"" + f.getAbsolutePath()+".txt\" FREE /") ;
		for(int i=0; i< variables.size(); i++) {
			VariableDefinition vd = variables.get(i) ;
			buf.append(vd.name + " (" +  vd.getTypeAsString() + ")") ; 
			if (i < variables.size()-1) {
				buf.append(",\n") ;
			}
		}
		buf.append(".\n") ;
		buf.append("EXECUTE.\n") ;
		buf.append("\n") ;
		
		// Variablen Labels
		buf.append("* Variable Labels.\n") ;
		buf.append("VAR LABEL ") ; 
		for(int i=0; i< variables.size(); i++) {
			VariableDefinition vd = variables.get(i) ;
			String lll = vd.label ;
			if (lll.trim().length() == 0) {
				lll = vd.name ;
			}
			lll = lll.replace("\"", "\"\"") ;
			if (i == 0) {
				buf.append(vd.name +  " \"" + lll.trim() + "\"\n") ;
			} else {
				buf.append("/" + vd.name +  " \"" + lll.trim() + "\"\n") ;
			}
		}
		buf.append(".\n") ;
		buf.append("\n") ;
		
		// Value Labels
		int valuelabellen = 0 ;
		buf.append("* Value Labels.\n") ;
		buf.append("VALUE LABEL ") ; 
		for (int i=0; i<values.size(); i++) {
			ValueDefinition vd = values.get(i) ;
			buf.append(" /" + vd.forVariable) ;
			for(int v = 0; v < vd.values.length; v++) {
				String lab = vd.labels[v] ; 
				if (lab != null) {
					// shorten very long labels
					if (lab.length() > 50) {
						lab = lab.substring(0, 50) + "..." ;
					}
					String s = " " + vd.values[v] +  " \"" + lab.replace("\"", "\"\"") + "\"" ;
					if (valuelabellen + s.length() > 50) {
						buf.append("\n") ;
						valuelabellen = 0 ;
					}
					buf.append(s) ;
					valuelabellen += s.length() ;
				}
			}
			buf.append("\n") ;
		}
		buf.append(".\n") ;
		buf.append("\n") ;
		
		// Missing Values
		buf.append("* Missing value.\n") ;
		buf.append("MISSING VALUE ") ;
		boolean firstmissing = true ;
		for(int i = 0; i < variables.size(); i++) {
			VariableDefinition vd = variables.get(i) ;
			// don't write missings for text-type variables
			if (vd.type != FORMAT.A10 && vd.type != FORMAT.A50 && vd.type != FORMAT.A250 && vd.type != FORMAT.A1000) {
				if (vd.missing != null) {
					if (!firstmissing) {
						buf.append(" / ") ;
					}
					firstmissing = false ;
					buf.append(vd.name) ;
					buf.append(" (") ;
					for(int missi =0; missi < vd.missing.length; missi++) {
						buf.append(vd.missing[missi]) ;
						if (missi < vd.missing.length -1) {
							buf.append(",") ;
						}
					}
					buf.append(")") ;
				}
				if (i % 5 == 0) {
					buf.append("\n") ;
				}
			}
		}
		buf.append("\n.\n") ;
		buf.append("\n") ;
		
		// The syntax file is written in the platform default charset, while the data file below is
		// written as UTF-8.
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(buf.toString().getBytes()) ;
		}
		
		try (FileOutputStream dos =  new FileOutputStream(new File(f.getAbsolutePath() + ".txt"))) {
			OutputStreamWriter writer = new OutputStreamWriter(dos, "UTF-8") ;
			writer.write(databuffer.toString()) ;
			writer.close() ;
		}
	}

	/**
	 * Adds one row to the SPSS data structure
	 * @param v a array containing all elements for this row in the dataset. Must have one element for each defined variable.
	 * @throws Exception if writing to the SPSS datastructure fails.
	 */
	public void appendRow(Object[] v) throws Exception {
		for(int i=0; i<v.length; i++) {
			// Values are separated by blanks to match the FREE format declared in DATA LIST, and
			// each row ends with a newline. The number of values is not checked against the
			// variables, and a null element throws NullPointerException.
			databuffer.append(v[i].toString().trim() + " ") ;
		}
		databuffer.append("\n") ;
	}


}
