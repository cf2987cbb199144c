/*
 * Reads the data, definition, row and c format that XMLDataExporter writes back into a
 * CachedDataModel, acting as its own SAX handler. load() blocks the model, opens a progress dialog
 * and parses the stream on a SwingWorker with this object as the handler. startElement, characters
 * and endElement then work as a small state machine: the children of the definition element become
 * variable names, and the c children of each row element become one row. Each finished row passes
 * through updateFillAndAdd before it reaches the model. Fields such as definition, vars, row,
 * rowvector and cellcontent carry state from one callback to the next and are not reset by load().
 */
package de.ixnotro.data.datamodel;

import de.ixnotro.data.Data;
import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.ProgressDialog;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.html.HTMLEntities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataLoader extends DefaultHandler {
	/**
	 * status is CELLDEF only while a variable element inside the definition is open, and
	 * endElement tests only for that value.
	 */
	private final static int UNKNOWN = 0;
	private final static int CELLDEF = 1;
	private final static int DATA = 2;
	private final static int CELLDATA = 3;
	
	private boolean definition = false;
	private Vector<String> vars = new Vector<String>();
	private Vector<String> rowvector = null;
	private Vector<PropertyChangeListener> propertychangelistener =
		new Vector<PropertyChangeListener>();

	private int colnum = -1;
	private int status = UNKNOWN;
	private int cell = 0;
	private int row = 0;
	private int expecting_amount = 0;
	private String cellcontent = null;
	private CachedDataModel cache;

	public XMLDataLoader(CachedDataModel datamodel) {
		this.cache = datamodel;

	}
	public void load(final InputStream is, final DelayedCallback cb) {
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
			
			@Override
			public synchronized Void doInBackground() {
			
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// no DOCTYPE, so no external entities
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					SAXParser saxParser = factory.newSAXParser();					
					InputSource so = new InputSource(is);
					saxParser.parse(so,XMLDataLoader.this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return null;
			}
			
			@Override
			public void done() {
				pd.stop();
				cache.blockedBy(null);
				cb.done();
			}
			
		};
		worker.execute();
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
		return row;
	}

	/**
	 * Text is kept only while a c element is open. The parser may deliver it in several chunks
	 * (it splits at entities), so they are appended as they are and trimmed when the cell ends.
	 */
	public synchronized void characters(char[] buf, int start, int length) {
		String s = new String(buf, start, length);
		if (this.cellcontent != null) {
			this.cellcontent += s;
		}
	}

	
	public synchronized void startElement(String uri, String sName, String qName, Attributes attributes) {
		// Falls back to the qualified name when the local name is empty, as it is with a parser
		// that is not namespace-aware; endElement compares the qualified name directly.
		String eName = sName;
		if ("".equals(eName)) {
			eName = qName;
		}
		if (eName.equals("data")) {
			this.status = UNKNOWN;
			// The rows attribute is optional, and without it the dialog gets no maximum. A
			// non-numeric value throws NumberFormatException, which ends the parse.
			String rs = attributes.getValue("rows");
			if (rs != null) {
				this.expecting_amount = Integer.parseInt(rs);
				notifyListener(new PropertyChangeEvent(this, "expectation", this.expecting_amount, this.expecting_amount));
			}
		}
		if (eName.equals("definition") && !definition) {
			colnum = 0;
			
			definition = true;
			return;
		}
		if (eName.equals("row") && !definition) {
			this.status = DATA;
			colnum = 0;
			this.rowvector = new Vector<String>();
			// row counts rows as they start, so getProgress() is 1 while the first row is read.
			row++;
			notifyListener(new PropertyChangeEvent(this, "reading", row - 1, row));
			return;
		}
		if (eName.equals("c") && !definition) {
			status = CELLDATA;
			cell++;
			colnum++;
			// A non-null cellcontent switches characters() on for this cell.
			cellcontent = new String();

			return;
		}
		// Reached only inside the definition, since the branches above need !definition, so every
		// child element, even one named row or c, adds its element name as a variable.
		if (definition) {
			colnum++;
			
			status = CELLDEF;
			vars.add(eName);
			return;
		}
	}

	public synchronized void endElement(String uri, String localName, String tag) {
		// Closing a variable element only clears CELLDEF, so the next end tag, the definition's
		// own, is recognised by its status.
		if (definition && status == CELLDEF) {
			status = UNKNOWN;
			return;
		}
		if (tag.equals("row") && !definition) {
			status = UNKNOWN;
			if (rowvector != null) {
				try {
					updateFillAndAdd(rowvector);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		// The collected names replace the model's variables in one call; an exception here is
		// printed and parsing goes on.
		if (tag.equals("definition") && status != CELLDEF) {
			try {
				this.cache.setVariables(vars);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			definition = false;
			status = UNKNOWN;
		}
		if (tag.equals("c") && !definition) {
			status = UNKNOWN;
			// Surrounding whitespace is trimmed and HTML entities left in the text after XML
			// parsing are decoded before the value is stored; resetting cellcontent stops text
			// collection until the next c.
			this.rowvector.add(HTMLEntities.unhtmlentities(cellcontent.trim()));
			cellcontent = null;
			return;
		}
	}
	
	/**
	 * Counts the values Data.isMissing reports as missing. When a __fill variable exists at an
	 * index above 0, that cell is overwritten with the share of non-missing values as a percent in
	 * the pattern ##, so 4 values with 1 missing give 3 / 4 * 100 = 75. The old value of the
	 * __fill cell is part of this count. The row is then added; any exception is printed instead
	 * of passed on.
	 */
	public synchronized void updateFillAndAdd(Vector<String> row) {
	try {

				int varcount = row.size();
				int miss = 0;
				for (Iterator<String> it = row.iterator(); it.hasNext(); ){
					String v = it.next(); 
					if (Data.isMissing(v)) {
						miss++;
					}								
				}
				int fillindex = this.cache.getVariables().indexOf("__fill");
				if (fillindex > 0) {
					row.set(fillindex, StringUtil.format((double) (varcount - miss) / varcount * 100, "##"));
				}

				this.cache.addRow(row);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
