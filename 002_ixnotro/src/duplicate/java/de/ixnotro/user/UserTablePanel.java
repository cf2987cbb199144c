/*
 * Shows the user table in a Swing tab and moves it between the table model, local XML files and a
 * remote server. activate starts a background Loader whose download posts a getFile request and
 * applies the parsed reply to the model on the Swing event thread; upload serializes the model and
 * posts it back. Any model event sets status to 2, a finished download sets it to 1 and a
 * successful upload sets it to 3, and getTitle marks status 2 with an asterisk. A header popup
 * sorts by a column or removes an attached one, and the renderer can color pins found in the data
 * cache.
 */
package de.ixnotro.user;

import de.ixnotro.TabPanel;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.util.Activatable;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class UserTablePanel
        extends TabPanel
        implements Activatable, TableModelListener {

    private JTable table;
    private UserTableModel usertablemodel;
    private boolean highlight_returned_pins = false;
    // Set while a download started by activate runs, so a second activation does not load again.
    private boolean loading = false;

    public UserTablePanel() {
        super();
        setLayout(new BorderLayout());

        usertablemodel = new UserTableModel();
        table = new JTable(usertablemodel);
        table.setDefaultRenderer(Object.class, new ColoredRenderer());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new ColumnHeaderListener());

        this.add(new JScrollPane(table), BorderLayout.CENTER);
        this.add(new UserToolbar(this), BorderLayout.NORTH);

        // Every later model event, including those fired by read and sortBy, reaches tableChanged
        // and marks the tab as changed.
        usertablemodel.addTableModelListener(this);
    }

    /**
     * The repaint makes the renderer run again with the new setting.
     */
    public void setHighlightReturnedPins(boolean highlight) {
        this.highlight_returned_pins = highlight;
        table.repaint();
    }

    class ColoredRenderer
            extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // The background is reset first because one renderer instance paints every cell and
            // would otherwise keep the previous cell's color.
            setBackground(null);
            // Model column 1 is the pin because the model adds N, pin and Note first. A pin cell
            // turns green when the data cache holds that pin, and every other column is painted
            // white.
            if (highlight_returned_pins) {
                // Column is a view index, so it is converted to the model index of the pin
                // column.
                if (table.convertColumnIndexToModel(column) == 1) {
                    if (dataContainsPin((String) value)) {
                        setBackground(Color.GREEN);
                    }
                } else {
                    setBackground(Color.WHITE);
                }
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Builds a Data view over the cached model and scans its "__pin" values linearly, once for
     * each pin cell painted while highlighting is on.
     */
    private boolean dataContainsPin(String pin) {
        Data data = new Data((CachedDataModel) Globals.get("datacache"));
        for (int row = 0; row < data.getRowCount(); row++) {
            String value = data.getValue("__pin", row);
            if (value.equals(pin)) {
                return true;
            }
        }
        return false;
    }

    public JTable getTable() {
        return table;
    }

    class Loader
            implements Runnable {

        /**
         * Runs on a background thread; download() hands the model changes to the Swing event
         * thread.
         */
        public void run() {
            download();
        }
    }


    // TableModelListener

    public void tableChanged(TableModelEvent te) {
        // Any model change, including reading, sorting and attaching columns, sets this status;
        // download and upload later overwrite it.
        status = 2;
        notifyTabListener();
    }


    public String getTitle() {
        return new StringBuilder("User").append(status == 2 ? " *" : "").toString();
    }

    /**
     * Lines are joined without separators before parsing, so the XML must not rely on line breaks.
     * The parent folder becomes the new default path, rows are appended to the current table, and
     * any error is only printed.
     */
    public void open() {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("xml", "XML-File");
        chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
        int res = chooser.showOpenDialog(null);

        if (res == JFileChooser.APPROVE_OPTION) {
            try {
                File f = chooser.getSelectedFile();
                Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
                BufferedReader in = new BufferedReader(new FileReader(f));
                StringBuffer sb = new StringBuffer();
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    in.close();
                }

                SimpleXML sx = new SimpleXML();
                XMLNode doc = sx.parse(sb.toString());

                usertablemodel.read(doc);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the table under a qtafi root element, the same layout upload sends. The parent folder
     * becomes the new default path, and errors are only printed.
     */
    public void save() {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("xml", "XML-File");
        chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
        int res = chooser.showSaveDialog(null);

        if (res == JFileChooser.APPROVE_OPTION) {
            try {
                File f = chooser.getSelectedFile();
                Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
                BufferedWriter rew = new BufferedWriter(new FileWriter(f));
                try {
                    SimpleXML sx = new SimpleXML();
                    XMLNode root = new XMLNode("qtafi");
                    usertablemodel.write(root);
                    StringBuffer ss = sx.serialize(root);
                    rew.write(ss.toString());
                    rew.flush();
                } finally {
                    rew.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads only while status is 0 and no load is running. The flag is cleared on the event thread
     * when the reply is applied, whether or not parsing succeeds.
     */
    public void activate() {
        if (status != 0 || loading) {
            return;
        }
        loading = true;
        new Thread(new Loader()).start();
    }

    public void passivate() {
    }

    public class ColumnHeaderListener
            extends MouseAdapter {

        public void mouseReleased(MouseEvent evt) {
            popup(evt);
        }

        public void mouseClicked(MouseEvent evt) {
            popup(evt);
        }

        public void mousePressed(MouseEvent evt) {
            popup(evt);
        }

        /**
         * The trigger is checked on press, release and click because platforms raise the popup
         * trigger on different events. The view index under the mouse is converted to a model
         * index, since columns can be dragged into another order, while the title comes from the
         * view.
         */
        private void popup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                TableColumnModel colModel = table.getColumnModel();
                int vColIndex = colModel.getColumnIndexAtX(e.getX());
                int mColIndex = table.convertColumnIndexToModel(vColIndex);

                String columnName = table.getColumnName(vColIndex);

                PopMenu p = new PopMenu(mColIndex, columnName);
                p.show(e.getComponent(), e.getX(), e.getY());
            }

        }
    }

    class PopMenu
            extends JPopupMenu {

        /**
         * Sort items pass the model column to sortBy. The remove item appears only for attached
         * columns and passes the model's column name, which is the name kept in attachedVariables.
         */
        PopMenu(final int modelColumn, String columnName) {
            JMenu sort = new JMenu(new StringBuilder("Sort ").append(columnName).append("...").toString());
            add(sort);

            JMenuItem asc = new JMenuItem("ascending");
            asc.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    usertablemodel.sortBy(modelColumn, true);
                }
            });

            JMenuItem desc = new JMenuItem("descending");
            desc.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    usertablemodel.sortBy(modelColumn, false);
                }
            });

            sort.add(asc);
            sort.add(desc);

            if (usertablemodel.isAttachedColumn(modelColumn)) {
                JMenuItem remo = new JMenuItem("Remove column");
                remo.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        usertablemodel.removeAttachedVariable(usertablemodel.getColumnName(modelColumn));
                    }
                });

                add(remo);
            }

        }
    }




    /**
     * Runs on the calling thread, normally the Loader's, and blocks on the post; only the model
     * update is handed to the event thread.
     */
    public void download() {
        XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
        Map<String, String> v = new HashMap<String, String>();
        v.put("requestAction", "getFile");
        v.put("value", ".user");
        v.put("__name", Globals.getString("name"));
        v.put("__id", Globals.getString("id"));
        v.put("__project", Globals.getString("project"));

        final Response res = s.postRequest(v);
        System.out.print(new StringBuilder("Load user...").append(res.toString()).append("\n").toString());

        Runnable apply = new Runnable() {

            public void run() {
                // Cleared before parsing so that a failed parse still lets activate try again,
                // since status stays unchanged.
                loading = false;
                try {
                    SimpleXML sx = new SimpleXML();
                    XMLNode doc = sx.parse(res.getContent().toString());
                    usertablemodel.read(doc);
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                    e.printStackTrace();
                    return;
                }
                // Every column, including ones added from the reply, gets a preferred width of 100
                // because auto resize is off.
                for (int i = 0; i < table.getColumnCount(); i++) {
                    table.getColumnModel().getColumn(i).setPreferredWidth(100);
                }

                // Set after read because the model events fired during read have already set
                // status to 2 through tableChanged; this marks the freshly loaded table as
                // unchanged.
                status = 1;
                notifyTabListener();
            }
        };
        // Model changes are made on the Swing event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            apply.run();
        } else {
            SwingUtilities.invokeLater(apply);
        }

    }

    /**
     * Does nothing while status is 0 or 3. A successful upload leaves 3 until any model change
     * replaces it with 2. The post itself runs inside invokeLater on the event thread.
     */
    public void upload() {
        if ((status == 0) || (status == 3)) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
                Map<String, String> v = new HashMap<String, String>();
                v.put("requestAction", "postFile");
                v.put("value", ".user");
                v.put("filename", ".user");
                v.put("__name", Globals.getString("name"));
                v.put("__id", Globals.getString("id"));
                v.put("__project", Globals.getString("project"));
                try {
                    SimpleXML sx = new SimpleXML();
                    // Uses the same qtafi root as save, so server and local files share one
                    // layout.
                    XMLNode root = new XMLNode("qtafi");
                    usertablemodel.write(root);
                    StringBuffer ss = sx.serialize(root);

                    Response res = s.postRequest(v, ss);

                    System.out.print(new StringBuilder("Post user...").append(res.toString()).append("\n").toString());
                    // A failed post leaves the tab changed, so the next upload sends it again.
                    if (!res.getMessage().equals("ok")) {
                        return;
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                    e.printStackTrace();
                    return;
                }
                status = 3;
                notifyTabListener();
            }
        });
    }
}
