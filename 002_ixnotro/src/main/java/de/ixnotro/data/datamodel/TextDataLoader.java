/*
 * Reads tab-separated text into a CachedDataModel on a SwingWorker thread and merges its columns
 * with the variables the model already has. read() blocks the model and opens a progress dialog.
 * The worker holds the model's monitor while reading: the first line names the columns, and each
 * later non-empty line becomes a row. done() closes the dialog, unblocks the model and runs the
 * callback.
 */
package de.ixnotro.data.datamodel;

import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.ProgressDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.swing.SwingWorker;

public class TextDataLoader {
	private CachedDataModel cache;
	private Vector<PropertyChangeListener> propertychangelistener =
		new Vector<PropertyChangeListener>();
	private int row = 0;
	private int expecting_amount = 0;

	public TextDataLoader(CachedDataModel data) {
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
		return this.expecting_amount;
	}
	public int getProgress() {
		return this.row;
	}
	public synchronized void read(final Reader r, final DelayedCallback cb) {
		this.cache.blockedBy(this);
		final ProgressDialog pd = new ProgressDialog("Loading...");
		pd.start();
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("expectation")) {
					pd.setMax(getExpectingAmount());
				}
				else {
					pd.setProgress(getProgress());
				}
			}
		});
		SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
			public Void doInBackground()  {
				
				
				synchronized(cache) {				
					try {
						BufferedReader reader = new BufferedReader(r);
						String line = null;
						int linenum = 0;
						Vector<String> colnames = null;
						int colcount = 0;
						int[] colpos = null;

						while ((line = reader.readLine()) != null) {
							if (linenum == 0) {
								// Each header name maps to an existing variable of that name or to
								// a newly added one, and colpos[i] holds the model index for file
								// column i. With variables x, y and the header y, z, the variable
								// z is added and colpos becomes {1, 2}. A name given twice maps
								// both columns to one index, so the later column's value wins.
								String vals[] = line.split("\t");
								colpos = new int[vals.length];
								for (int i = 0; i < vals.length; i++) {
									String col = vals[i];
									colcount++;
									int colindex = cache.indexOfVariable(col);
									if (colindex < 0) {
										cache.addVariable(col);
										colindex = cache.indexOfVariable(col);
									}
									colpos[i] = colindex;
									colnames = cache.getVariables();
								}
							} else if (line.length() > 0) {
								Vector<String> row = new Vector<String>();
								// keep trailing empty cells
								String vals[] = line.split("\t", -1);
								for (int k = 0; k < colnames.size(); k++) {
									row.add("");
								}
								for (int c = 0; c < colcount; c++) {
									// Missing values at the end of a line become empty strings,
									// and values beyond the header's column count are ignored.
									row.set(colpos[c], c < vals.length ? vals[c] : "");
								}
								cache.addRow(row);
							}
							linenum++;
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}	

				}
				return null;
			}
			public void done() {
				pd.stop();
				cache.blockedBy(null);
				cb.done();
			}
		};
		worker.execute();
	}

}
