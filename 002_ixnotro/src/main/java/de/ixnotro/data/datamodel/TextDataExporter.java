/*
 * Writes a CachedDataModel as tab-separated text: a line of variable names, then one line per row.
 * write(Writer) does this on the calling thread, closes the writer after an IOException and
 * rethrows it as a RuntimeException. write(Writer, DelayedCallback) uses the same format on a
 * SwingWorker, reports each row to a progress dialog through the listeners and shows any failure
 * in a dialog. Both use the row field as the counter that getProgress() returns.
 */
package de.ixnotro.data.datamodel;

import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.ProgressDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class TextDataExporter {

	private CachedDataModel cache;
	private Vector<PropertyChangeListener> propertychangelistener =
		new Vector<PropertyChangeListener>();
	private int row = 0;
	private int expecting_amount = 0;
	
	public TextDataExporter(CachedDataModel data) {
		this.cache = data;
	}

	public void addPropertyChangeListener(PropertyChangeListener pc) {
		this.propertychangelistener.add(pc);
	}
	public void notifyListener(PropertyChangeEvent ce) {
		for (PropertyChangeListener l : this.propertychangelistener) {
			l.propertyChange(ce);
		}
	}
	
	public int getExpectingAmount() {
		// The maximum comes live from the cache's row count, not from expecting_amount.
		return this.cache.getRowCount();
	}
	
	public int getProgress() {
		return row;
	}

	public synchronized void write(Writer wr) {
		try {

			BufferedWriter writer = new BufferedWriter(wr);
			this.row = 0;
			int col = 0;

			// The header is written only together with row 0, so a model without rows gives empty
			// output even when it has variables.
			while(row < this.cache.getRowCount()) {
				if (row == 0) {
					for (col = 0; col < this.cache.getVariableCount(); col++) {
						writer.append(this.cache.getVariableName(col));
						writer.append("\t");
					}
					writer.append("\n");
				}
				for (col = 0; col < this.cache.getVariableCount(); col++) {
					String c = this.cache.get(row, col);
					// Newlines and tabs inside a value are replaced so each row stays one line
					// with fixed fields; a value a, tab, b is written as a<tab/>b.
					if (c != null) {
						c = c.replaceAll("\n", "<br/>");
						c = c.replaceAll("\t", "<tab/>");
					}
					if (c != null ) {
						writer.append(c);
					} else {
						// A null cell is written as -9.
						writer.append("-9");
					}
					// Every field, the last one included, is followed by a tab, so with 2
					// variables a line reads v1, tab, v2, tab, newline.
					writer.append("\t");
				}
				writer.append("\n");
				// Flushing after each row sends the finished lines out even if a later row fails.
				writer.flush();
				row++;
			}
			// Closing the BufferedWriter also closes wr.
			writer.close();					
		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				// After a failure the caller's writer is closed before the exception is rethrown
				// unchecked; an error while closing is ignored.
				wr.close();
			} catch (IOException closeEx) {
			}
			throw new RuntimeException(ex);
		}	
	}
	
	/**
	 * This is the background variant. It drives a progress dialog, and cb.done() runs after the
	 * worker ends, even after an IOException, which is then shown in an error dialog.
	 */
	public void write(final Writer wr, final DelayedCallback cb) {
	    final ProgressDialog pd = new ProgressDialog("Saving...");
	    pd.start();
	    addPropertyChangeListener(new PropertyChangeListener() {
	      public void propertyChange(PropertyChangeEvent evt) {
	        if (evt.getPropertyName().equals("expectation")) {
	          pd.setMax(getExpectingAmount());
	        } else {
	          pd.setProgress(getProgress());
	        }
	      }
	    });
	    SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
	      private IOException failure;
	      public synchronized Void doInBackground() {
	        // The event carries expecting_amount, which this class leaves at 0, but the listener
	        // ignores it and asks getExpectingAmount() for the cache's row count.
	        TextDataExporter.this.notifyListener(new PropertyChangeEvent(this, "expectation", TextDataExporter.this.expecting_amount, TextDataExporter.this.expecting_amount));	        
	          try {

	            BufferedWriter writer = new BufferedWriter(wr);
	            TextDataExporter.this.row = 0;
	            int col = 0;

	            while(row < TextDataExporter.this.cache.getRowCount()) {
	              if (row == 0) {
	                for (col = 0; col < TextDataExporter.this.cache.getVariableCount(); col++) {
	                  writer.append(TextDataExporter.this.cache.getVariableName(col));
	                  writer.append("\t");
	                }
	                writer.append("\n");
	              }
	              for (col = 0; col < TextDataExporter.this.cache.getVariableCount(); col++) {
	                String c = TextDataExporter.this.cache.get(row, col);
	                if (c != null) {
	                  c = c.replaceAll("\n", "<br/>");
	                  c = c.replaceAll("\t", "<tab/>");
	                }
	                if (c != null ) { 
	                  writer.append(c);
	                } else {
	                  writer.append("-9");
	                }
	                writer.append("\t");
	              }
	              writer.append("\n");
	              // Fired before row++, so getProgress() still returns 0 while the first row is
	              // reported.
	              TextDataExporter.this.notifyListener(new PropertyChangeEvent(this, "saving", row - 1, row));	        
	              writer.flush();
	              row++;
	            }
	            writer.close();					
	          } catch (IOException ex) {
	            ex.printStackTrace();
	            // The failure is stored instead of thrown so done() can show it on the event
	            // thread; the output stays partly written.
	            failure = ex;
	          }	
	        return null;
	      }
          public void done() {
            pd.stop();
            cb.done();
            // The callback runs first, and then the modal error dialog holds the event thread
            // until it is dismissed.
            if (failure != null) {
              JOptionPane.showMessageDialog(null, failure.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
            }
          }


	    };
	    worker.execute();
	  }	


}
