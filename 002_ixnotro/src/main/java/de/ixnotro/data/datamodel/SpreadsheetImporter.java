/*
 * Imports the first table of an OpenDocument spreadsheet XML tree into a CachedDataModel on a
 * SwingWorker thread while a progress dialog follows it. read() blocks the model, registers a
 * listener that turns "expectation" events into the dialog's maximum and all other events into its
 * progress, and starts the worker. The worker descends office:body, office:spreadsheet and
 * table:table, clears the model, then runs readColumns, which turns the header row into variables,
 * and readBody, which adds each later row. The fields content, spreadsheet, tableroot, row and
 * expecting_amount pass state between read, the worker and these helpers, and each read overwrites
 * them.
 */
package de.ixnotro.data.datamodel;

import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.ProgressDialog;
import de.ixnotro.util.xml.XMLNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingWorker;

public class SpreadsheetImporter {
	private CachedDataModel cache;
	private XMLNode content;
	private XMLNode tableroot;
	private XMLNode spreadsheet;
	private int colnum = 0;
	private Vector<PropertyChangeListener> propertychangelistener =
		new Vector<PropertyChangeListener>();
	private int row = 0;
	private int expecting_amount = 0;

	public SpreadsheetImporter(CachedDataModel tb) {
		this.cache = tb;
	}

	public void addPropertyChangeListener(PropertyChangeListener pc) {
		this.propertychangelistener.add(pc);
	}

	/**
	 * Calls every registered listener in turn on the calling thread; readBody calls it from the
	 * worker thread, so progress updates arrive there, not on the event thread.
	 */
	public void notifyListener(PropertyChangeEvent ce) {
		for (PropertyChangeListener l : this.propertychangelistener) {
			l.propertyChange(ce);
		}
	}
	
	public int getExpectingAmount() {
		return this.expecting_amount;
	}
	
	public int getProgress() {
		return row;
	}

	/**
	 * The cache stays blocked by this importer from this call until done() on the event thread. A
	 * null node is reported only by the worker, which then adds nothing, and the callback still
	 * runs.
	 */
	public synchronized void read(XMLNode n, final DelayedCallback cb) {
		this.content = n;
		cache.blockedBy(this);
		final ProgressDialog pd = new ProgressDialog("Loading...");
		pd.start();
		final PropertyChangeListener progresslistener = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// The listener ignores the event's values and reads the getters, so only the
				// property name matters.
				if (evt.getPropertyName().equals("expectation")) {
					pd.setMax(getExpectingAmount());
				} else {
					pd.setProgress(getProgress());
				}

			}
		};
		addPropertyChangeListener(progresslistener);

		SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {

			@Override
			public synchronized Void doInBackground() { 
				// Each missing level prints a message and returns before cache.clear(), so the
				// model keeps its old variables and rows.
				if (content == null) {
					System.out.println("empty content"); return null;
				}
				XMLNode body = content.getFirst("office:body");
				if (body == null) {
					System.out.println("empty body"); return null;
				}
				spreadsheet = body.getFirst("office:spreadsheet");
				if (spreadsheet == null) {
					System.out.println("empty spreadsheet"); return null;
				}
				tableroot = spreadsheet.getFirst("table:table");
				if (tableroot == null) {
					System.out.println("empty table"); return null;
				}
				cache.clear();
				// readColumns has to run first, because readBody skips the header row without
				// reading it.
				readColumns(); readBody(); 
				return null;
			}
			
			@Override
			public void done() {
				pd.stop();
				// Removing this read's listener keeps a later read from driving this stopped
				// dialog.
				propertychangelistener.remove(progresslistener);
				cache.blockedBy(null);
				// get() rethrows any exception from doInBackground wrapped in an
				// ExecutionException; it is only printed, and the callback runs either way.
				try {
					get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				cb.done();
			}
			
		};
		worker.execute();
	}

	private synchronized void readBody() {
		Vector<String> rowvector = new Vector<String>();
		List<XMLNode> l = tableroot.get("table:table-row");
		
		// Counts row elements minus the header. Rows expanded by number-rows-repeated are not
		// counted, so the progress can pass this maximum.
		expecting_amount = l.size() - 1;
		notifyListener(new PropertyChangeEvent(this, "expectation", expecting_amount, expecting_amount));
		
		Iterator<XMLNode> rowit = l.iterator();
		// first skip column definition ...
		rowit.next(); 
		boolean end = false;
		for (row = 0; rowit.hasNext(); ) {
			int col = 0;
			XMLNode rown = rowit.next();
			rowvector = new Vector<String>();
			List<XMLNode> cells = rown.get("table:table-cell");
			Iterator<XMLNode> cellit = cells.iterator();
			// read all cells ..
			while (cellit.hasNext()) {
				XMLNode celln = cellit.next();
				if (celln == null) {
					celln = new XMLNode("XXX");
					end = true;
					break;
				}
				// This expands compressed cells. A repeat of "3" adds the same text three times. A
				// non-numeric value throws NumberFormatException. SimpleXML keys attributes by their
				// local names, without the prefix.
				int repeat = 1;
				if (celln.hasAttribute("number-columns-repeated")) {
					repeat = Integer.parseInt(celln.getAttribute("number-columns-repeated"));						
				}
				// The content is computed once and then added once per repeated column.
				String c = cellContent(celln);
				for (int r = 0; r < repeat; r++) {
					rowvector.add(c);
				}
					
			}
			if (end) {break;}
			// A row stored once for several equal rows is added that many times; a row without
			// any value is added once.
			int rowrepeat = 1;
			if (rown.hasAttribute("number-rows-repeated")) {
				for (String v : rowvector) {
					if (v.length() > 0) {
						rowrepeat = Integer.parseInt(rown.getAttribute("number-rows-repeated"));
						break;
					}
				}
			}
			for (int r = 0; r < rowrepeat; r++) {
			try {
				cache.addRow(rowvector);
				row++;
				// row counts added rows, repeats included; the dialog listener reads getProgress()
				// and ignores the event's values.
				notifyListener(new PropertyChangeEvent(this, "reading", row - 1, row));
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	}

	/**
	 * When a cell has both value-type and value and the type is float, the value attribute is
	 * returned instead of the shown text. Every other case returns the content of the first text:p
	 * with all double quotes removed, so say "hi" becomes say hi, or an empty string when there is
	 * no text:p.
	 */
	private synchronized String cellContent(XMLNode cell) {
		String cont = "";

		if (cell.hasAttribute("value-type") && cell.hasAttribute("value")) {
			String ty = cell.getAttribute("value-type");
			String val = cell.getAttribute("value");
			if (ty.equalsIgnoreCase("float")) {
				cont = val;
			} else {
				XMLNode pn = cell.getFirst("text:p"); 
				if (pn == null) {
					cont = "";
				} else {
					cont = pn.getContent().replaceAll("\"" , "");
				}
			}
		} else {
			XMLNode pn = cell.getFirst("text:p"); 
			if (pn == null) {
				cont = "";
			} else {
				cont = pn.getContent().replaceAll("\"" , "");
			}
		}
		return cont;
	}

	/**
	 * Adds one variable per header cell from its first text:p and stops at the first cell without
	 * one, so the header cells after it are dropped; colnum ends as the number of variables added.
	 * Any exception is printed and ends the header read without failing the import.
	 */
	private synchronized void readColumns() {
		try {
			colnum = 0;			
			XMLNode firstrow = tableroot.getFirst("table:table-row");
			Iterator<XMLNode> cellit = firstrow.get("table:table-cell").iterator();
			while (cellit.hasNext()) {
				XMLNode celln = cellit.next();
				XMLNode pn = celln.getFirst("text:p");
				if (pn == null) { return; }
				cache.addVariable(pn.getContent());
				colnum++;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
