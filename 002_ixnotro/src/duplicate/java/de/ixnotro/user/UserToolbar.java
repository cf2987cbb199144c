/*
 * Builds the toolbar of a user table panel and binds each control to that panel's UserTableModel.
 * A small flyout button passes open and save to the panel, while Delete, Reload, Create pins and
 * Clear act on the model directly. Import and Export popups move the pin column, and for
 * spreadsheets a note column too, between the model and tab-separated text or OpenDocument
 * spreadsheet files. Each approved file dialog stores its folder in Globals under
 * "defaultlocalpath", so the next dialog opens there. The toolbar also listens to the table's
 * selection and enables Delete only while a row is selected.
 */
package de.ixnotro.user;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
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
 * The userdialogpanels-toolbar.
 * Implements a cute Open Document filter
 */
public class UserToolbar extends JToolBar implements ListSelectionListener {
    /**
     * The file menu items are created once and reused, so they keep their listeners across every
     * popup the flyout button builds.
     */
    private JMenuItem openlocal = new JMenuItem("Open...");
    private JMenuItem savelocal = new JMenuItem("Save...");
    /**
     * The flyout icon is loaded as a classpath resource through the class loader of QtafiClient.
     */
    private JButton filemenu = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/flyout.gif")));
    /**
     * Cast from the table's model in the constructor, so the panel's table must carry a
     * UserTableModel or construction fails with a ClassCastException.
     */
    private final UserTableModel user;
    private final UserTablePanel userpanel;
    private JTable table;
    /**
     * Kept as a field because valueChanged switches its enabled state whenever the selection
     * changes.
     */
    private JButton delete;

    /**
     * Reads the table and its model from the panel first, because every handler registered below
     * closes over these two references.
     */
    public UserToolbar(UserTablePanel t) {
        this.userpanel = t;
        this.table = t.getTable();
        user = (UserTableModel) table.getModel();

        setFloatable(false);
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
        // A width of 12 pixels keeps the flyout button a narrow arrow next to the text buttons.
        filemenu.setPreferredSize(new Dimension(12, 20));
        filemenu.setBorderPainted(false);
        filemenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // A new popup is built on each click, and adding the shared items to it moves them
                // from any earlier popup, since a Swing component has only one parent.
                JPopupMenu popup = new JPopupMenu();
                popup.add(openlocal);
                popup.add(savelocal);
                popup.show(filemenu, 0, 0);

            }
        });
        add(filemenu);

        // Delete
        table.getSelectionModel().addListSelectionListener(this);
        // Single-interval mode keeps the selection contiguous. Delete still removes only
        // getSelectedRow, the lowest selected index, so with rows 2 to 4 selected one click
        // removes row 2.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        delete = new JButton("Delete");
        // Starts disabled because nothing is selected yet, and valueChanged enables it once a row
        // is chosen.
        delete.setEnabled(false);
        delete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                user.removeRow(table.getSelectedRow());
            }
        });
        add(delete);

        JButton reload = new JButton("Reload");
        reload.setToolTipText("Realods th pins");
        reload.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The model is emptied at once, and the panel's Loader is queued on the event
                // thread to run after this handler returns.
                user.clear();
                SwingUtilities.invokeLater(userpanel.new Loader());
            }
        });
        add(reload);

        // Create
        JButton create = new JButton("Create pins...");
        create.setToolTipText("Opens the dialog to create pins");
        create.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only constructs a PINCreator over the model, which is its sole link to the
                // table.
                new PINCreator(user);
            }
        });
        add(create);

        // Clear
        JButton clearpins = new JButton("Clear");
        clearpins.setToolTipText("Removes all the pins from the userdefinition");
        clearpins.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike Reload, this empties the model without queuing a Loader, so the table
                // stays empty.
                user.clear();
            }
        });
        add(clearpins);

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
        add(importb);

        // Import Text
        txtimport.setToolTipText("Imports pins from a text file");
        txtimport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Column indices are looked up on every click, so they follow the model's current
                // columns.
                int pincol = user.getPinColumn();
                int ncol = user.findColumn("N");

                CommonFileSelector chooser = new CommonFileSelector();
                chooser.addExtension("txt", "Text-File");
                chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
                int res = chooser.showOpenDialog(null);
                if (res == JFileChooser.APPROVE_OPTION) {

                    // The folder is saved before the file is read, so it is remembered even if the
                    // import then fails.
                    Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());

                    try {
                        File file = chooser.getSelectedFile();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        try {
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            Vector<String> us = new Vector<String>();
                            // Only the field before the first tab is used. An empty line still
                            // gives one empty field, and so it adds a row with an empty pin.
                            String sep[] = line.split("\t");
                            // Vector.add(index, value) inserts into a vector that starts empty, so
                            // the N column must be index 0 and the pin column 0 or 1; ncol 0 and
                            // pincol 1 give [count, pin]. N takes the row count before adding, so
                            // with 3 rows the new row gets "3".
                            us.add(ncol, Integer.toString(user.getRowCount()));
                            us.add(pincol, sep[0]);
                            user.addRow(us);
                        }
                        } finally {
                            // Closing in finally frees the file even when a line fails partway.
                            // Rows added before the failure stay in the model.
                            reader.close();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any exception ends the import with a message dialog, and the folder
                        // already saved is kept.
                        JOptionPane.showMessageDialog(UserToolbar.this, "Import failed: " + ex.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }      // Import ODS
        });
        odsimport.setToolTipText("Imports pins from an Open Document Spreadsheet");
        odsimport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CommonFileSelector chooser = new CommonFileSelector();
                chooser.addExtension("ods", "Open Document Spreadsheet");
                chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
                int res = chooser.showOpenDialog(null);
                if (res == JFileChooser.APPROVE_OPTION) {
                    try {
                        File f = chooser.getSelectedFile();
                        // As in the text import, the folder is stored before the spreadsheet is
                        // parsed.
                        Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
                        OpenDocumentReader odr = new OpenDocumentReader(f.getAbsolutePath());
                        XMLNode cont = odr.getContent();
                        int pincol = user.getPinColumn();
                        int notecol = user.findColumn("Note");
                        int ncol = user.findColumn("N");
                        // A missing content, body or spreadsheet node ends the import silently,
                        // with no rows added and no message.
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
                        // Only the first table of the spreadsheet is read; any later tables are
                        // ignored.
                        XMLNode tablen = spreadsheetn.getFirst("table:table");
                        if (tablen != null) {
                            Iterator<XMLNode> rowit = tablen.get("table:table-row").iterator();
                            while (rowit.hasNext()) {
                                XMLNode rown = rowit.next();
                                Vector<String> us = new Vector<String>();
                                Iterator<XMLNode> cellit = rown.get("table:table-cell").iterator();
                                // A row with no cells makes next() throw, which ends the import
                                // through the catch below, keeping the rows already added. A first
                                // cell without text:p gives an empty pin.
                                XMLNode celln = cellit.next();
                                // Values are inserted in order N, pin, then note, so the note
                                // index may be at most 2. With ncol 0, pincol 1 and notecol 2 a
                                // row becomes [count, pin, note]; a row with one cell yields only
                                // two entries.
                                us.add(ncol, Integer.toString(user.getRowCount()));
                                XMLNode pn = celln.getFirst("text:p");
                                us.add(pincol, pn == null ? "" : pn.getContent());
                                // A second cell, if present, supplies the note; a missing text:p
                                // gives an empty note, and any further cells are ignored.
                                if (cellit.hasNext()) {
                                    XMLNode cellnote = cellit.next();
                                    XMLNode no = cellnote.getFirst("text:p");
                                    if (no == null) {
                                        us.add(notecol, "");
                                    } else {
                                        us.add(notecol, no.getContent());
                                    }
                                }
                                // Each row is added as soon as it is built, so a failure on a
                                // later row leaves the earlier rows in the model.
                                user.addRow(us);
                            }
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
        // Same pattern as Import: a fresh popup holding the two shared export items on each click.
        export.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                JPopupMenu popup = new JPopupMenu();
                popup.add(txtexport);
                popup.add(odsexport);
                popup.show(export, 0, 0);

            }
        });
        add(export);

        // Export Text
        txtexport.setToolTipText("Exports pins into a text file");
        txtexport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The text is built before the dialog opens, one line per row. A null pin writes a
                // single space, so rows "a" and null give "a\n \n" and line numbers still match
                // the rows.
                StringBuffer sb = new StringBuffer();
                int pincol = user.getPinColumn();
                for (int row = 0; row < user.getRowCount(); row++) {
                    Object val = user.getValueAt(row, pincol);
                    if (val != null) {
                        sb.append(val.toString());
                    } else {
                        sb.append(" ");
                    }
                    sb.append("\n");
                }

                CommonFileSelector chooser = new CommonFileSelector();
                chooser.addExtension("txt", "Text-File");
                chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
                // If the user cancels the save dialog, the built text is discarded and the stored
                // folder is left unchanged.
                int res = chooser.showSaveDialog(null);
                if (res == JFileChooser.APPROVE_OPTION) {

                    Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());

                    try {
                        File file = chooser.getSelectedFile();
                        // FileOutputStream truncates an existing file, and the writer uses the
                        // platform default charset, as does the text import reader.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                        try {
                            writer.write(sb.toString());
                        } finally {
                            // Closing in finally flushes the buffered text and releases the file
                            // even if write throws.
                            writer.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(UserToolbar.this, "Export failed: " + ex.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }    // Export ODS
        });
        odsexport.setToolTipText("Exports the pins as Open Document Spreadsheet");
        odsexport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Builds one table named after the "project" global, with two cells per row, pin
                // then note, the same order the spreadsheet import reads back.
                Spreadsheet ss = new Spreadsheet();
                Table t1 = new Table(Globals.getString("project"));
                int pincol = user.getPinColumn();
                int notecol = user.findColumn("Note");
                for (int row = 0; row < user.getRowCount(); row++) {
                    Row r = new Row();
                    Object val = user.getValueAt(row, pincol);
                    Cell c1;
                    if (val != null) {
                        c1 = new Cell("Standard", val.toString());
                    } else {
                        // A null pin uses the one-argument Cell constructor, while a null note
                        // below gets a "Standard" cell with empty text.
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
                    t1.appendRow(r);
                }
                ss.appendTable(t1);
                CommonFileSelector chooser = new CommonFileSelector();
                chooser.addExtension("ods", "Open Document Spreadsheet");
                chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
                int res = chooser.showSaveDialog(null);
                if (res == JFileChooser.APPROVE_OPTION) {
                    try {
                        chooser.getSelectedFile();
                        Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());

                        // The document must be set on the writer before write is called, and the
                        // file is named by the chosen path as given.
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
        // Starts unchecked, and the panel is told the state only when the box is clicked.
        final JCheckBox highlight_returned = new JCheckBox("Highlight returned pins");
        highlight_returned.setOpaque(false);

        highlight_returned.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Passes the checkbox state on to the panel, which applies the highlighting.
                if (highlight_returned.isSelected()) {
                    userpanel.setHighlightReturnedPins(true);
                } else {
                    userpanel.setHighlightReturnedPins(false);
                }
            }
        });
        add(highlight_returned);
        final JButton attach = new JButton("Attach data variable");
        attach.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Vector<String> v = new Vector<String>();
                // The variables offered are the column names of a Data view over the cache stored
                // in Globals under "datacache", which must be a CachedDataModel.
                Data data = new Data((CachedDataModel) Globals.get("datacache"));
                for (int i = 0; i < data.getColumnCount(); i++) {
                    v.add(data.getColumnName(i));
                }
                // The input dialog returns null on cancel, so nothing is attached unless a name
                // was chosen.
                String sel = (String) JOptionPane.showInputDialog(attach, "Select variable", "Variables", JOptionPane.QUESTION_MESSAGE, null, v.toArray(), null);
                if (sel != null) {
                    user.attachDataVariable(sel);
                }
            }
        });
        add(attach);

        // The glue takes up the spare width, which pushes the help link to the right end of the
        // toolbar.
        add(Box.createHorizontalGlue());
        add(new HelpLink("User"));
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Runs on every selection change, including intermediate adjusting events, and enables
        // Delete exactly when at least one row is selected.
        delete.setEnabled(table.getSelectedRowCount() != 0);
    }
}
