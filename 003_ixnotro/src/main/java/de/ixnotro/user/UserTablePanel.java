/*
 * Shows the user table in a tab and moves it between the table model, local XML files and the
 * server. The model's events set the tab status to CHANGED through tableChanged; a download then
 * sets LOADED and a successful upload sets SAVED. The first activation starts a background
 * download, and the parsed result is applied on the event thread. A shared renderer can highlight
 * pins that also appear in the data node, and a header popup sorts by a column or removes an
 * attached column.
 */
package de.ixnotro.user;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabPanel;
import de.ixnotro.data.Data;
import de.ixnotro.util.Activatable;
import de.ixnotro.util.CommonFileSelector;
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

public class UserTablePanel extends TabPanel implements Activatable,TableModelListener  {
	private JTable table;
	private UserTableModel usertablemodel;
	/**
	 * Read by ColoredRenderer while painting; off until setHighlightReturnedPins turns it on.
	 */
	private boolean highlight_returned_pins = false;
	// Set while a download started by activate runs, so a second activation does not load again.
	private boolean loading = false;
	
	public UserTablePanel() {
		setLayout(new java.awt.BorderLayout());
		usertablemodel = new UserTableModel();
		table = new JTable(usertablemodel);
	    // DefaultTableModel reports Object as the class of every column, so this renderer paints
	    // every cell.
	    table.setDefaultRenderer(Object.class,new ColoredRenderer());

		// With auto resize off, columns keep their preferred widths (100 after a download) and the
		// table scrolls sideways.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new ColumnHeaderListener());
		add(new JScrollPane(table), "Center");
		add(new UserToolbar(this), "North");
		// Added after the model's constructor has created its columns, so building the panel does
		// not mark the tab changed.
		usertablemodel.addTableModelListener(this);
	}
	public void setHighlightReturnedPins(boolean b) {
		highlight_returned_pins = b;
		// The renderer reads the flag only while painting, so a repaint is needed for the change
		// to show.
		table.repaint();
	}
	class ColoredRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// One renderer component paints every cell, so its background is reset for each cell.
			// Column is a view index and is converted to the model index of the pin column.
			setBackground(null);
			if (highlight_returned_pins) {
				// Model column 1 is "pin", the second column the model adds in its constructor.
				// When highlighting is on, all other columns are painted white.
				if (table.convertColumnIndexToModel(column) == 1) {
					// Runs a full scan of the data rows for each pin cell painted.
					if (dataContainsPin((String) value)) { 
						setBackground(Color.GREEN); 
					}
				} else setBackground(Color.WHITE); 
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	/**
	 * Linear search of the data node's __pin column. A pin that matches no row gives false.
	 */
	private boolean dataContainsPin(String pin) {
		Data d = Data.getInstance();
		for (int n = 0; n < d.getRowCount(); n++) {
			String p = d.getValue("__pin", n);
			if (p.equals(pin)) return true;
		}
		return false;
	}
	public JTable getTable() {
		return table;
	}
	class Loader implements Runnable {
		public void run() {
			download();
		}
	}
	
	/**
	 * Any model event counts as an edit, including a sort, a column change or rows added by read.
	 */
	public void tableChanged(TableModelEvent te) {
		status = CHANGED;
		notifyTabListener();
	}
	@Override
	public String getTitle() {
		// The asterisk marks unsaved changes.
		return "User" + (status == CHANGED ? " *" : "");
	}
	@Override
	public void open() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showOpenDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();
		    	  // Remembers the chosen folder as the start folder for the next dialog.
		    	  QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				BufferedReader in = new BufferedReader(new FileReader(f));
				StringBuffer sb = new StringBuffer();
				String line;
				// Lines are joined with no separator, so line breaks in the file do not reach the
				// parser.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				SimpleXML sx = new SimpleXML();
				XMLNode doc = sx.parse(sb.toString());
				// read adds rows and columns to what the table already holds, so opening a file
				// merges it with the current users.
				usertablemodel.read(doc);
			} catch (Exception ex) {
				// A failed read or parse is only printed, and the table keeps whatever rows were
				// added before the failure.
				ex.printStackTrace();
			}
		}
	}
	@Override
	public void save() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();
		    	  QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				SimpleXML sx = new SimpleXML();
				XMLNode root = new XMLNode("qtafi");
				// write stores only N, pin and Note for each row, and N is renumbered from the row
				// index. Other columns are not saved.
				usertablemodel.write(root);
				StringBuffer ss = sx.serialize(root);
				BufferedWriter rew = new BufferedWriter(new FileWriter(f));
				try {
					rew.write(ss.toString());
					rew.flush();
				} finally {
					// Closing in finally releases the file even when the write fails.
					rew.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public void activate() {
		// Only the first activation loads. The download runs on its own thread and fills the table
		// on the event thread.
		if (status != INITED || loading)
			return;
		// Set before the thread starts, so a second activation made while the download runs
		// returns at once.
		loading = true;
		new Thread(new Loader()).start();
	}
	public void passivate() {
		// nothing todo
	}
	@Override
	public void download() {
		XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
		Map<String,String> v = new HashMap<String,String>();
		v.put("requestAction", "getFile");
		v.put("value", ".user");
		v.put("__name", QtafiClient.name);
		v.put("__id", QtafiClient.id);
		v.put("__project", QtafiClient.project);
		// This call blocks the calling thread, which is the Loader thread when activate started
		// the download.
		final Response res = s.postRequest(v);
		Runnable apply = new Runnable() {
			public void run() {
				// Cleared before parsing, so the guard in activate lets a later activation try
				// again after a failure.
				loading = false;
				QtafiClient.out.write("Load user..." + res.toString() + "\n");
				try {
					SimpleXML sx = new SimpleXML();
					XMLNode doc = sx.parse(res.getContent().toString());
					usertablemodel.read(doc);
				} catch (Exception e) {
					QtafiClient.out.write(e.getMessage());
					e.printStackTrace();
					// A failed download leaves the status, so the next activation tries again.
					return;
				}
				for (int i = 0; i < table.getColumnCount(); i++) {
					// Resets every column, including ones that read has just added, to a width of
					// 100.
					table.getColumnModel().getColumn(i).setPreferredWidth(100);
				}
				// This is set after read, whose model events have already set status to CHANGED, so a
				// fresh download ends unmodified.
				status = LOADED;
				notifyTabListener();
			}
		};
		// The table is filled on the event thread.
		if (SwingUtilities.isEventDispatchThread())
			apply.run();
		else
			SwingUtilities.invokeLater(apply);
	}
	@Override
	public void upload() {
		// Only INITED and SAVED are skipped, so a tab that is LOADED but unedited is still posted.
		if (status == INITED || status == SAVED)
			return;
		// Serialising and posting both run on the event thread, after any pending events, so the
		// model is read on the thread that edits it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
				Map<String, String> v = new HashMap<String, String>();
				v.put("requestAction", "postFile");
				v.put("value", ".user");
				v.put("filename", ".user");
				v.put("__name", QtafiClient.name);
				v.put("__id", QtafiClient.id);
				v.put("__project", QtafiClient.project);
				try {
					SimpleXML sx = new SimpleXML();
					XMLNode root = new XMLNode("qtafi");
					usertablemodel.write(root);
					Response res = s.postRequest(v, sx.serialize(root));
					QtafiClient.out.write("Post user..." + res.toString() + "\n");
					// A failed post leaves the tab changed, so the next upload sends it again.
					if (!res.getMessage().equals("ok"))
						return;
				} catch (Exception e) {
					QtafiClient.out.write(e.getMessage());
					e.printStackTrace();
					return;
				}
				// Reached only when the server answered "ok".
				status = SAVED;
				notifyTabListener();
			}
		});
	}
	public class ColumnHeaderListener extends MouseAdapter {
		/**
		 * The popup trigger is checked on press, release and click
		 */
		@Override
		public void mouseReleased(MouseEvent evt) {
			popup(evt);
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			popup(evt);
		}

		@Override
		public void mousePressed(MouseEvent evt) {
			popup(evt);
		}

		private void popup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				TableColumnModel colModel = table.getColumnModel();
				// The x position gives a view index. It is turned into a model index because the
				// user can reorder columns, while the title is taken by view index.
				int vColIndex = colModel.getColumnIndexAtX(e.getX());
				int mColIndex = table.convertColumnIndexToModel(vColIndex);
				String v = table.getColumnName(vColIndex);
				PopMenu p = new PopMenu(mColIndex, v);
				p.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	class PopMenu extends JPopupMenu {
		/**
		 * i is a model column index. sortBy reorders the model's rows by that column, with empty
		 * and null cells last in both directions.
		 */
		PopMenu(final int i, String s) {
			JMenu sort = new JMenu("Sort " + s + "...");
			add(sort);
			JMenuItem asc = new JMenuItem("ascending");
			asc.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					usertablemodel.sortBy(i, true);
				}
			});
			JMenuItem desc = new JMenuItem("descending");
			desc.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					usertablemodel.sortBy(i, false);
				}
			});
			sort.add(asc);
			sort.add(desc);
			// Columns from data-node have option "Remove column"
			if (usertablemodel.isAttachedColumn(i)) {
				JMenuItem remo = new JMenuItem("Remove column");
				remo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The column name is looked up again when the item is clicked, and
						// removeAttachedVariable finds the column by that name.
						usertablemodel.removeAttachedVariable(usertablemodel.getColumnName(i));
					}
				});
				add(remo);
			}
		}
	}
}
