package de.ixnotro.data.datamodel;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.Data;
import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.ProgressDialog;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.Spreadsheet;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Writes the cache as Open Document Spreadsheet: one row of variable names, then one row per
 * case. Numbers become float cells, everything else text cells, and a null cell is written as -9.
 */
public class SpreadsheetExporter {

	private CachedDataModel cache;

	public SpreadsheetExporter(CachedDataModel data) {
		this.cache = data;
	}

	/**
	 * Writes in the background with a progress dialog; cb.done() runs after the worker ends,
	 * even after an IOException, which is then shown in an error dialog.
	 */
	public void write(final String path, final DelayedCallback cb) {
		final ProgressDialog pd = new ProgressDialog("Saving...");
		pd.setMax(cache.getRowCount());
		pd.start();
		SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
			private IOException failure;
			public Void doInBackground() {
				try {
					Spreadsheet spreadsheet = new Spreadsheet();
					Table sheet = new Table(QtafiClient.project, true);
					Row headerRow = new Row();
					for (int col = 0; col < cache.getVariableCount(); col++) {
						headerRow.append(new Cell("Standard", cache.getVariableName(col)));
					}
					sheet.appendRow(headerRow);
					for (int row = 0; row < cache.getRowCount(); row++) {
						Row dataRow = new Row();
						for (int col = 0; col < cache.getVariableCount(); col++) {
							String c = cache.get(row, col);
							if (c == null) {
								dataRow.append(new Cell(-9.0));
							} else if (Data.isNumber(c) && c.indexOf(',') < 0) {
								Cell cell = new Cell("Standard", Double.parseDouble(c));
								// The cell's own text as its value, so 51 reads back as 51, not 51.0.
								cell.setAttribute("office:value", c);
								dataRow.append(cell);
							} else {
								dataRow.append(new Cell("Standard", c));
							}
						}
						sheet.appendRow(dataRow);
						pd.setProgress(row);
					}
					spreadsheet.appendTable(sheet);
					OpenDocumentWriter writer = new OpenDocumentWriter(path);
					writer.setDocument(spreadsheet);
					writer.write();
				} catch (IOException ex) {
					ex.printStackTrace();
					failure = ex;
				}
				return null;
			}
			public void done() {
				pd.stop();
				cb.done();
				if (failure != null) {
					JOptionPane.showMessageDialog(null, failure.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		worker.execute();
	}
}
