/*
 * Writes a CachedDataModel as XML. write() runs on a SwingWorker behind a progress dialog and
 * wraps the output of writeData() in a qtafi root after an XML declaration. writeData() makes two
 * passes over the model: the first measures each column, the second writes the definition and then
 * the rows. Progress is kept in the row field and sent to the dialog's listener once per written
 * row.
 */
package de.ixnotro.data.datamodel;

import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.ProgressDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.SwingWorker;

public class XMLDataExporter {
  
	private CachedDataModel cache;
	private Vector<PropertyChangeListener> propertychangelistener =
		new Vector<PropertyChangeListener>();
	private int row = 0;
	private int expecting_amount = 0;
	
	public XMLDataExporter(CachedDataModel data) {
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
		// Read live from the cache, so the values carried by the expectation event do not matter.
		return this.cache.getRowCount();
	}
	
	public int getProgress() {
		return row;
	}
	
	public void write(final OutputStream out, final DelayedCallback cb) {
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
	      public synchronized Void doInBackground() {
	        // The event carries expecting_amount, which this class leaves at 0; the dialog
	        // listener takes its maximum from getExpectingAmount() instead.
	        XMLDataExporter.this.notifyListener(new PropertyChangeEvent(this, "expectation", XMLDataExporter.this.expecting_amount, XMLDataExporter.this.expecting_amount));
	          try {				
	            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n".getBytes());	
	            out.write("<qtafi>\n".getBytes());	
	            writeData(out);
	            out.write("</qtafi>\n".getBytes());

	          } catch (IOException ex) {
	            // An IOException is only printed, the output stays partial and done() still runs
	            // the callback; neither path closes out.
	            ex.printStackTrace();
	          }	
	        return null;
	      }
          public void done() {
            pd.stop();
            cb.done();
          }
	    };
	    worker.execute();	
	  }

	/**
	 * Writes the data element: the definition with one element per variable, then one row element
	 * per row. write() puts it into a whole document; a project file holds it as the data tab's entry.
	 */
	public void writeData(OutputStream out) throws IOException {
	    int colcount = XMLDataExporter.this.cache.getVariableCount();
	    // The first pass finds each column's largest UTF-8 byte length, with & counted as
	    // &amp; and < as &lt;. For example, "a&b" counts as 7 bytes.
	    int[] lengths = new int[colcount];

	    for (int c = 0; c < XMLDataExporter.this.cache.getVariableCount(); c++) {
	      lengths[c] = 0;
	    }

	    for (int r = 0; r < XMLDataExporter.this.cache.getRowCount(); r++) {
	      for (int c = 0; c < colcount; c++) {
	        String content = XMLDataExporter.this.cache.get(r, c);
	        String val = null;
	        // A null cell counts as -9, 2 bytes, the same text the second pass writes for it.
	        if (content == null) {
	          val = "-9";
	        } else {
	          val = content.toString();
	        }
	        val = val.replaceAll("&", "&amp;");
	        val = val.replaceAll("<", "&lt;");
	        // Lengths count UTF-8 bytes, not characters, so a value ä counts 2.
	        if (val.getBytes("UTF-8").length > lengths[c]) {
	          lengths[c] = val.getBytes("UTF-8").length;
	        }
	      }
	    }
	    out.write("<data>\n".getBytes("UTF-8"));
	    out.write("<definition>\n".getBytes("UTF-8"));
	    for (int c = 0; c < colcount; c++) {
	      // Each variable becomes an element named after it, such as <age maxlength="3"/>.
	      out.write(new StringBuilder().append("<").append(XMLDataExporter.this.cache.getVariableName(c)).append(" maxlength=\"").append(lengths[c]).append("\"/>\n").toString().getBytes("UTF-8") );
	    }
	    out.write("</definition>\n".getBytes("UTF-8"));

	    // row is both the loop index and the progress counter that getProgress() returns.
	    XMLDataExporter.this.row = 0;
	    while(XMLDataExporter.this.row < XMLDataExporter.this.cache.getRowCount()) {
	      out.write("<row>\n".getBytes("UTF-8"));
	      // Cells are positional c elements with no variable name, so they line up with the
	      // definition only by their order.
	      for (int c = 0; c < colcount; c++) {
	        String content = XMLDataExporter.this.cache.get(XMLDataExporter.this.row, c);
	        if (content == null ) { content = "-9"; }
	        content = content.replaceAll("&", "&amp;");
	        content = content.replaceAll("<", "&lt;");
	        // Only & and < are escaped, as in the first pass, so maxlength equals the byte length
	        // of the longest written c text; a<b is written as a&lt;b, 6 bytes.
	        out.write(new StringBuilder().append("<c>").append(content).append("</c>\n").toString().getBytes("UTF-8") );
	      }
	      out.write("</row>\n".getBytes("UTF-8"));
	      // Sent after the row is written but before row++, so getProgress() returns the index of
	      // the row just finished.
	      XMLDataExporter.this.notifyListener(new PropertyChangeEvent(this, "reading", XMLDataExporter.this.row - 1, XMLDataExporter.this.row));
	      XMLDataExporter.this.row++;
	    }
	    out.write("</data>\n".getBytes("UTF-8"));
	}


}
