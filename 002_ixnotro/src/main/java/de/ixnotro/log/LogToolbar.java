/*
 * Builds the log tab's toolbar: a flyout to open and save XML files, Reload, an export menu for
 * tab-separated text or a spreadsheet, Clear, a server-side clear, a report writer and a help
 * link. The file, load and clear actions call back into the LogTablePanel passed in. The exports
 * and the report read the LogData taken from that panel when the toolbar is built. Every file
 * dialog starts in QtafiClient.defaultlocalpath and stores the chosen file's folder back there.
 */
package de.ixnotro.log;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.DefaultDataHolder;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.Spreadsheet;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class LogToolbar extends JToolBar {

	private JButton open = new JButton(new ImageIcon(QtafiClient.class
			.getClassLoader().getResource("de/images/open16.gif")));

	private JButton save = new JButton(new ImageIcon(QtafiClient.class
			.getClassLoader().getResource("de/images/save16.gif")));

	private JMenuItem openlocal = new JMenuItem("Open...");

	private JMenuItem savelocal = new JMenuItem("Save...");

	private JButton filemenu = new JButton(new ImageIcon(QtafiClient.class
			.getClassLoader().getResource("de/images/flyout.gif")));

	public LogToolbar(final LogTablePanel ltb) {
		setFloatable(false);
		// Read once here; a new LogData that the panel's reloadCache assigns later does not reach
		// this variable.
		final LogData data = ltb.getData();

		savelocal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ltb.save();
			}
		});
		openlocal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ltb.open();
			}
		});
		// A narrow button that only opens the open/save flyout.
		filemenu.setPreferredSize(new Dimension(12, 20));
		filemenu.setBorderPainted(false);
		filemenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JPopupMenu popup = new JPopupMenu();
				popup.add(openlocal);
				popup.add(savelocal);
				// The flyout appears at the top-left corner of the button.
				popup.show(filemenu, 0, 0);
			}
		});
		add(filemenu);

		JButton reload = new JButton("Reload");
		reload.setToolTipText("Loads the data from the server");
		reload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ltb.load();
			}
		});
		add(reload);
		
		final JButton export = new JButton("Export...");
		export.setToolTipText("Exports the log");
		final JMenuItem txtexport = new JMenuItem("...as Text");
		final JMenuItem odsexport = new JMenuItem("...as Open Document");

		export.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JPopupMenu popup = new JPopupMenu();
				popup.add(txtexport);
				popup.add(odsexport);
				popup.show(export, 0, 0);
			}
		});
		add(export);

		txtexport.setToolTipText("Exports the log tabulator separated");
		txtexport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StringBuffer sb = new StringBuffer();
				int row, col;
				Object cellValue;
				// The header line is written inside the loop at row 0, so a table with no rows
				// produces an empty file.
				for (row = 0; row < data.getRowCount(); row++) {
					if (row == 0) {
						for (col = 0; col < data.getColumnCount(); col++) {
							sb.append(data.getColumnName(col));
							sb.append("\t"); // tab to separate cells
						}
						sb.append("\n"); // end of a line
					}
					for (col = 0; col < data.getColumnCount(); col++) {
						cellValue = data.getValueAt(row, col);
						if (cellValue != null) {
							// Line breaks are removed so each record stays on one line; for
							// example, "a\nb" is written as "ab". Every cell, the last one
							// included, is followed by a tab, and a null cell is written as -9.
							sb.append(cellValue.toString().replaceAll("\n", ""));
						} else {
							sb.append("-9");
						}
						sb.append("\t");
					}
					sb.append("\n"); // end of a row
				}
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("txt", "Text-File");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showSaveDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					try {
						File file = chooser.getSelectedFile();
						QtafiClient.defaultlocalpath = chooser
								.getSelectedFile().getParentFile()
								.getAbsolutePath();
						// OutputStreamWriter is given no charset here, so the platform default
						// encoding applies; finally closes the writer even when the write throws.
						BufferedWriter writer = new BufferedWriter(
								new OutputStreamWriter(new FileOutputStream(
										file)));
						try {
							writer.write(sb.toString());
						} finally {
							writer.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, "Export failed: "
								+ ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}

			}
		});
		odsexport.setToolTipText("Exports the log as Open Document Spreadsheet");
		odsexport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Cell cell;
				Spreadsheet spreadsheet = new Spreadsheet();
				// The sheet is named after the current project.
				Table sheet = new Table(QtafiClient.project, true);
				int row, col;
				Object cellValue;
				for (row = 0; row < data.getRowCount(); row++) {
					if (row == 0) {
						Row headerRow = new Row();
						for (col = 0; col < data.getColumnCount(); col++) {
							cell = new Cell("Standard", data.getColumnName(col));
							headerRow.append(cell);
						}
						sheet.appendRow(headerRow);
					}
					Row dataRow = new Row();
					for (col = 0; col < data.getColumnCount(); col++) {
						cellValue = data.getValueAt(row, col);
						if (cellValue == null) {
							// A null cell becomes the number -9.0, matching the -9 written by the
							// text export.
							dataRow.append(new Cell(-9.0));
						} else {
							String text = cellValue.toString();
							// Ampersands are escaped before the number check; Data.isNumber then
							// decides between a numeric cell, parsed with parseDouble, and a text
							// cell.
							text = text.replaceAll("&", "&amp;");
							if (Data.isNumber(text)) { // Number
								cell = new Cell("Standard",
										Double.parseDouble(text));
								dataRow.append(cell);
							} else { // String
								cell = new Cell("Standard", text);
								dataRow.append(cell);
							}
						}
					}
					sheet.appendRow(dataRow);
				}
				spreadsheet.appendTable(sheet);
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("ods", "Open Document Spreadsheet");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showSaveDialog(null);
				// The spreadsheet is fully built before the dialog, so cancelling discards it
				// without writing.
				if (res == JFileChooser.APPROVE_OPTION) {
					try {

						chooser.getSelectedFile();
						QtafiClient.defaultlocalpath = chooser
								.getSelectedFile().getParentFile()
								.getAbsolutePath();
						OpenDocumentWriter writer = new OpenDocumentWriter(
								chooser.getSelectedFile().getAbsolutePath());
						writer.setDocument(spreadsheet);
						writer.write();
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, "Export failed: "
								+ ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}

			}
		});

		JButton cleardata = new JButton("Clear");
		cleardata.setToolTipText("Deletes all the log data");
		cleardata.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ltb.clear();
			}
		});
		add(cleardata);

		JButton cleardatabase = new JButton("Clear log database");
		cleardatabase.setToolTipText("Deletes all log data on the server");
		cleardatabase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Server data is deleted only after the user confirms with Yes.
				int res = JOptionPane
						.showConfirmDialog(
								null,
								"Are you really want to clear the access data on the server?",
								"Confirm", JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					XMLSocket socket = new XMLSocket(QtafiClient.host, QtafiClient.file);
					Map<String, String> params = new HashMap<String, String>();
					params.put("requestAction", "clearLog");
					params.put("value", "log");
					params.put("__name", QtafiClient.name);
					params.put("__id", QtafiClient.id);
					params.put("__project", QtafiClient.project);
					// The request runs synchronously on the event thread, and the response is only
					// printed to the console.
					Response response = socket.postRequest(params);
					System.out.print(new StringBuilder()
							.append("Clear log...")
							.append(response
									.toString()).append("\n").toString());
				}
			}
		});

		add(cleardatabase);

		JButton report = new JButton("Report");
		report.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					CommonFileSelector chooser = new CommonFileSelector();
					chooser.addExtension("odt", "Open Text Document");
					chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
					int res = chooser.showSaveDialog(null);
					if (res == JFileChooser.APPROVE_OPTION) {
						chooser.getSelectedFile();
						QtafiClient.defaultlocalpath = chooser
								.getSelectedFile().getParentFile()
								.getAbsolutePath();
						// The report reads data's underlying model and must be formatted before
						// the writer receives it.
						LogReport logReport = new LogReport(new DefaultDataHolder(data.getDataModel()));
						logReport.format();
						OpenDocumentWriter writer = new OpenDocumentWriter(
								chooser.getSelectedFile().getAbsolutePath());
						writer.setDocument(logReport);
						writer.write();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "Report failed: "
							+ ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		add(report);
		// The glue pushes the help link to the right end of the toolbar.
		add(Box.createHorizontalGlue());

		add(new HelpLink("Log"));
	}

	public void actionPerformed(ActionEvent e) {
	}

}
