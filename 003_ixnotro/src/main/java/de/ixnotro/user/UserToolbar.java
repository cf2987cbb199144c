/*
 * Builds the toolbar above a pin table and wires every button and menu item to the UserTableModel
 * taken from the panel's JTable. The actions cover opening and saving, deleting, reloading,
 * creating, clearing, text and Open Document import and export, highlighting and attaching a data
 * variable. Each file dialog starts in QtafiClient.defaultlocalpath and writes the chosen file's
 * folder back to it, so the next dialog opens there. The toolbar also listens to the table's
 * selection so the Delete button follows it.
 */
package de.ixnotro.user;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.Data;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.opendocument.OpenDocumentReader;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.Spreadsheet;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.xml.XMLNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides the pins toolbar.
 */
public class UserToolbar extends JToolBar implements ListSelectionListener {

	/**
	 * Created once and put into a fresh popup on every flyout click, so its listener is attached
	 * only one time.
	 */
	private JMenuItem openlocal = new JMenuItem("Open..."); // open a pin definition from file

	private JMenuItem savelocal = new JMenuItem("Save..."); // save a pin definition to file

	/**
	 * A narrow arrow button whose click shows a popup holding the open and save items.
	 */
	private JButton filemenu = new JButton(new ImageIcon(	// display a menu with save and open
	QtafiClient.class.getClassLoader().getResource("de/images/flyout.gif")));

	/**
	 * Shared by all the actions below; cast from the table's model, so the constructor throws
	 * ClassCastException if the panel's table uses another model type.
	 */
	private final UserTableModel user;

	private final UserTablePanel userpanel;

	private JTable table;

	/**
	 * Kept as a field because valueChanged enables and disables it.
	 */
	private JButton delete;

	public UserToolbar(UserTablePanel t) {
		userpanel = t;
		table = t.getTable();
		// The table and model must be read before any listener is added, since every action below
		// uses them.
		user = (UserTableModel) table.getModel();
		this.setFloatable(false);

		// local save/open

		savelocal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				userpanel.save();
			}

		});

		openlocal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				userpanel.open();
			}

		});

		// Sized to fit the arrow icon rather than a text button.
		filemenu.setPreferredSize(new Dimension(12, 20));
		filemenu.setBorderPainted(false);

		filemenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {

				// A new popup per click; adding an item that already sits in an earlier popup
				// moves it, because a Swing component has only one parent.
				JPopupMenu popup = new JPopupMenu();

				popup.add(openlocal);
				popup.add(savelocal);

				// Shown at (0, 0) relative to the button, so the menu opens over the button's
				// top-left corner.
				popup.show(filemenu, 0, 0);

			}
		});

		this.add(filemenu);

		// updates the delete button enable/disable state
		table.getSelectionModel().addListSelectionListener(this);

		// only a single interval can be selected
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		// delete a pin from the list
		delete = new JButton("Delete");
		// Starts disabled because no row is selected yet; valueChanged turns it on.
		delete.setEnabled(false);

		delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow gives the lowest selected index, so one row is removed per click
				// even when an interval is selected.
				user.removeRow(table.getSelectedRow());
			}
		});

		this.add(delete);

		JButton reload = new JButton("Reload");
		reload.setToolTipText("Realods th pins");
		reload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The model is emptied first; the panel's Loader is queued with invokeLater, so it
				// runs only after this handler returns.
				user.clear();
				SwingUtilities.invokeLater(userpanel.new Loader());
			}
		});
		this.add(reload);

		JButton create = new JButton("Create pins...");
		create.setToolTipText("Opens the dialog to create pins");
		create.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The creator gets the model itself and is not kept here.
				new PINCreator(user);
			}
		});
		this.add(create);

		JButton clearpins = new JButton("Clear");
		clearpins.setToolTipText("Removes all the pins from the userdefinition");
		clearpins.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				user.clear();
			}
		});
		this.add(clearpins);

		final JButton importb = new JButton("Import...");
		importb.setToolTipText("Imports the pins...");
		final JMenuItem txtimport = new JMenuItem("...as Text");
		final JMenuItem odsimport = new JMenuItem("...as Open Document");

		importb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				JPopupMenu popup = new JPopupMenu();

				popup.add(txtimport);
				popup.add(odsimport);

				popup.show(importb, 0, 0);
			}

		});

		this.add(importb);

		txtimport.setToolTipText("Imports pins from a text file");
		txtimport.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Column indices are looked up once per import, before any row is read.
				int pincol = user.getPinColumn();
				int ncol = user.findColumn("N");
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("txt", "Text-File");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showOpenDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					// The folder is remembered before reading, so it is kept even when the import
					// fails.
					QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
					try {
						File file = chooser.getSelectedFile();
						BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						try {
						String line = null;
						while ((line = reader.readLine()) != null) {
							Vector<String> us = new Vector<>();
							// Only the text before the first tab is used; "A17\tspare" gives the
							// pin "A17", and an empty line gives an empty pin.
							String[] sep = line.split("\t");
							// Vector.add(index, value) needs index ≤ current size, so the two
							// inserts work only in this order for the model's column layout. N is
							// the row count before the add; with 3 rows present the new row gets
							// "3".
							us.add(ncol, Integer.toString(user.getRowCount()));
							us.add(pincol, sep[0]);
							user.addRow(us);
						}
						} finally {
							reader.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(UserToolbar.this, "Import failed: " + ex.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});

		odsimport.setToolTipText("Imports pins from an Open Document Spreadsheet");
		odsimport.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("ods", "Open Document Spreadsheet");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showOpenDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					try {
						File f = chooser.getSelectedFile();
						QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
						OpenDocumentReader odr = new OpenDocumentReader(f.getAbsolutePath());
						XMLNode cont = odr.getContent();
						int pincol = user.getPinColumn();
						int notecol = user.findColumn("Note");
						int ncol = user.findColumn("N");
						// A missing level ends the import quietly, with no message, because return
						// leaves actionPerformed directly.
						if (cont == null) {
							return;
						}
						XMLNode body = cont.getFirst("office:body");
						if (body == null) {
							return;
						}
						XMLNode spreadsheetn = body.getFirst("office:spreadsheet");
						if (spreadsheetn == null) {
							return;
						}
						// Only the first table of the spreadsheet is read.
						XMLNode tablen = spreadsheetn.getFirst("table:table");
						if (tablen == null) {
							return;
						}
						// Each table row, including a header row, becomes one pin row.
						for (Iterator<XMLNode> rowit = tablen.get("table:table-row").iterator(); rowit.hasNext();) {
							XMLNode rown = rowit.next();
							Vector<String> us = new Vector<>();
							Iterator<XMLNode> cellit = rown.get("table:table-cell").iterator();
							// A row without cells ends the import through the catch below. A first
							// cell without a text:p element gives an empty pin.
							XMLNode celln = cellit.next();
							// Same insert order and N numbering as the text import.
							us.add(ncol, Integer.toString(user.getRowCount()));
							XMLNode pn = celln.getFirst("text:p");
							us.add(pincol, pn == null ? "" : pn.getContent());
							// An optional second cell fills the note column; with no second cell
							// no note is inserted, and cells after the second are ignored.
							if (cellit.hasNext()) {
								XMLNode cellnote = cellit.next();
								XMLNode no = cellnote.getFirst("text:p");
								if (no == null) {
									us.add(notecol, "");
								} else {
									us.add(notecol, no.getContent());
								}
							}
							// As with the text import, rows added before an exception stay in the
							// model.
							user.addRow(us);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(UserToolbar.this, "Import failed: " + ex.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});

		final JButton export = new JButton("Export...");
		export.setToolTipText("Exports the pins...");
		final JMenuItem txtexport = new JMenuItem("...as Text");
		final JMenuItem odsexport = new JMenuItem("...as Open Document");

		export.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {

				JPopupMenu popup = new JPopupMenu();

				popup.add(txtexport);
				popup.add(odsexport);

				popup.show(export, 0, 0);
			}

		});

		this.add(export);

		txtexport.setToolTipText("Exports pins into a text file");
		txtexport.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The text is built before the dialog opens and is dropped if the dialog is
				// cancelled.
				StringBuffer sb = new StringBuffer();
				int pincol = user.getPinColumn();
				for (int row = 0; row < user.getRowCount(); row++) {
					Object val = user.getValueAt(row, pincol);
					if (val != null) {
						sb.append(val.toString());
					} else {
						// A null pin is written as one space, so every row still takes exactly one
						// line.
						sb.append(" ");
					}
					sb.append("\n");
				}
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("txt", "Text-File");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showSaveDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
					try {
						File file = chooser.getSelectedFile();
						// No charset is given, so the platform default encoding is used, as with
						// the text import's reader.
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
						try {
							writer.write(sb.toString());
						} finally {
							writer.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(UserToolbar.this, "Export failed: " + ex.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});

		odsexport.setToolTipText("Exports the pins as Open Document Spreadsheet");
		odsexport.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Spreadsheet ss = new Spreadsheet();
				// Each model row becomes a row of two cells here: the pin first and the note
				// second, the order the Open Document import reads them in.
				Table sheetTable = new Table(QtafiClient.project);

				int pincol = user.getPinColumn();
				int notecol = user.findColumn("Note");

				for (int row = 0; row < user.getRowCount(); row++) {
					Row r = new Row();
					Cell c1;
					Object val = user.getValueAt(row, pincol);
					if (val != null) {
						c1 = new Cell("Standard", val.toString());
					} else {
						// A null pin uses the one-argument Cell constructor with an empty string;
						// a null note below uses a "Standard" cell with empty text.
						c1 = new Cell("");
					}
					r.append(c1);
					Cell c2;
					Object noteval = user.getValueAt(row, notecol);
					if (noteval != null) {
						c2 = new Cell("Standard", noteval.toString());
					} else {
						c2 = new Cell("Standard", "");
					}
					r.append(c2);
					sheetTable.appendRow(r);
				}
				// The table is added only after all rows are appended, and the whole document is
				// built before the save dialog opens.
				ss.appendTable(sheetTable);

				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("ods", "Open Document Spreadsheet");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showSaveDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					try {
						chooser.getSelectedFile();
						QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();

						// The document must be set before write is called.
						OpenDocumentWriter dw = new OpenDocumentWriter(chooser.getSelectedFile().getAbsolutePath());
						dw.setDocument(ss);
						dw.write();
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(UserToolbar.this, "Export failed: " + ex.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});

		final JCheckBox highlight_returned = new JCheckBox("Highlight returned pins");
		highlight_returned.setOpaque(false);
		highlight_returned.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The checkbox state is passed on to the panel, which does the highlighting.
				if (highlight_returned.isSelected()) {
					userpanel.setHighlightReturnedPins(true);
				} else {
					userpanel.setHighlightReturnedPins(false);
				}
			}
		});

		this.add(highlight_returned);

		final JButton attach = new JButton("Attach data variable");
		attach.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The names of the data columns, in column order, become the choices of the
				// dialog.
				Vector<String> v = new Vector<>();
				Data data = Data.getInstance();
				for (int i = 0; i < data.getColumnCount(); i++) {
					v.add(data.getColumnName(i));
				}

				// With an array of choices the dialog shows a selection box with no preset choice,
				// and it returns null on cancel.
				String sel = (String) JOptionPane.showInputDialog(attach, "Select variable", "Variables",
				JOptionPane.QUESTION_MESSAGE, null, v.toArray(), null);

				// Nothing is attached when the dialog is cancelled.
				if (sel != null) {
					user.attachDataVariable(sel);
				}
			}

		});
		this.add(attach);

		// The glue pushes the help link to the right end of the toolbar.
		this.add(Box.createHorizontalGlue());
		this.add(new HelpLink("User"));
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Runs on every selection change, including while a drag is still in progress; any
		// non-zero selected row count enables Delete.
		delete.setEnabled(table.getSelectedRowCount() != 0);
	}

}
