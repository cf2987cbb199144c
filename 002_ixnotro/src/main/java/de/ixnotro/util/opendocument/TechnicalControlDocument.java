/*
 * Writes a plain-text report that checks how codebook items and their variables are named. The
 * constructor opens the report file, asks the user for an HS id in a dialog and writes a header.
 * control then has the codebook format itself with CodebookFormatterFactory, whose
 * GenericFormatter writes each item's id and, for ids starting with Z or H, lists its variables.
 * Variables whose prefix does not match are marked with "->" and "(!)". close must be called last,
 * because it writes the E5 note and closes the writer.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.Folder;
import de.ixnotro.codebook.composite.Foot;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.Head;
import de.ixnotro.codebook.composite.NavigationButton;
import de.ixnotro.codebook.composite.PIN;
import de.ixnotro.codebook.composite.Page;
import de.ixnotro.codebook.composite.ProgressBar;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class TechnicalControlDocument implements de.ixnotro.data.report.Appendable<String> {
	
	private Map<String,FormItem> extern_ids = null;
	private Codebook extern_cb = null;
	private boolean checked_extern = false;
	
	protected FormatterFactory<String> formatterFactory = null;
	
	protected BufferedWriter writer;
	/**
	 * HS id typed in the constructor's dialog. H items and their VH variables are checked against
	 * it as a prefix.
	 */
	private String HS = "";
	/**
	 * Set when any formatted item has the number E5, and read only by close.
	 */
	private boolean hasE5 = false;
	
	public TechnicalControlDocument(String file) {
		formatterFactory = new CodebookFormatterFactory();
		try {
			writer = new BufferedWriter(new FileWriter(file));
		} catch (Exception ex) {
			// Wraps the failure in an unchecked exception, so construction fails instead of
			// leaving writer null.
			throw new IllegalStateException("Cannot open report file: " + file, ex);
		}
		HS = JOptionPane.showInputDialog(null, "HS ID", "");
		
		write("Hochschule "+QtafiClient.project+" ("+HS+")\n\n");
	}
	
	/**
	 * Formats QtafiClient.codebook.
	 */
	public void control(Codebook cb){
		// This document is passed as the Appendable, so anything the formatting appends goes
		// through append and write into the report.
		QtafiClient.codebook.format(formatterFactory, this, true, null);
	}


	class CodebookFormatterFactory implements FormatterFactory<String> {
		public Formatter<String> getFormatter(FormItem fi) {
			// Returns null for these layout and container types. Every other FormItem gets a new
			// GenericFormatter.
			if (fi instanceof Page) return null;
			if (fi instanceof Codebook) return null;
			if (fi instanceof Head) return null;
			if (fi instanceof ProgressBar) return null;
			if (fi instanceof NavigationButton) return null;
			if (fi instanceof Folder) return null;
			if (fi instanceof Foot) return null;   
			if (fi instanceof PIN) return null;
			if (fi instanceof HL) return null;
			return new GenericFormatter();
		}
		
	}
	
	/**
	 * Write errors are printed and swallowed, so one failed write does not stop the traversal.
	 */
	protected void write(String text){
		try {
			writer.write(text);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void close() {
		try {
			// The E5 note must be written before the writer is closed.
			if (hasE5) write("\n\nhas E5");
			writer.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	class GenericFormatter implements Formatter<String> {

		public void before(FormItem f, de.ixnotro.data.report.Appendable<String> appendable,
				FormatterAttributes attributes) {
			String id = f.getId();
			if (f.getNumber() != null)
				if (f.getNumber().equals("E5")) {
					hasE5 = true;
				}
			// For an externally defined item, the imported item's id is reported and checked
			// instead of the item's own id.
			if (f.getExterndefinition() != null) id = f.getImportedItem().getId();
			
			write(id+"\n");
			
			// Example: id Z12 gives num "12". Variable V123 is listed plainly because it starts
			// with V12, while V34 or X1 are listed with "->" and "(!)".
			if (id.startsWith("Z")) {
				String num = id.substring(1);
				List<Variable> vars = f.getVariables();
				Iterator<Variable> varit = vars.iterator();
				while (varit.hasNext()) {
					Variable v = varit.next();
					String vn = v.getName();
					if (vn.startsWith("V")) {
						if (!vn.startsWith("V"+num)) write("\t->" + vn+"\t(!)\n"); else
						write("\t" + vn+"\n");
					} else { write("\t->" + vn+"\t(!)\n"); }
				}
			} else if (id.startsWith("H")) {
				// Example with HS "7": id H7a passes and H8 gets "Error id". Variable VH71 is
				// listed plainly, while VH8 or V1 are flagged.
				if (!id.startsWith("H"+HS)) write("Error id\n");
				List<Variable> vars = f.getVariables();
				Iterator<Variable> varit = vars.iterator();
				while (varit.hasNext()) {
					Variable v = varit.next();
					String vn = v.getName();
					if (vn.startsWith("VH")) {
						if (!vn.startsWith("VH"+HS)) write("\t->" + vn+"\t(!)\n"); else
						write("\t" + vn+"\n");
					} else { write("\t->" + vn+"\t(!)\n"); }
				}
			}
			write("\n");
		}

		public void behind(FormItem f, de.ixnotro.data.report.Appendable<String> appednable) {
		}

		public void between(FormItem f, int num,
				de.ixnotro.data.report.Appendable<String> appendable) {
		}

	}

	/**
	 * Strings appended during formatting go straight into the report file.
	 */
	public void append(String s) {
		write(s);
	}

	public DataHolder getData() {
		return null;
	}


}
