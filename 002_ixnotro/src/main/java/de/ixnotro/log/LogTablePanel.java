/*
 * Shows the log records in a table tab, with a numbered row header, popup menus on the column
 * headers and a LogView summary beneath. The records live in the static cache logcache, which is
 * built when the class loads and shared by every panel. load fetches the records from the server
 * in a SwingWorker, and open reads them from an XML file. Both end in reloadCache, which wraps the
 * cache in a fresh LogData and hands it to the table, the row header and the LogView. The panel
 * listens to its LogData, so deleting a row or calling clear refreshes the LogView, and save
 * writes the cache back to an XML file.
 */
package de.ixnotro.log;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabListener;
import de.ixnotro.TabPanel;
import de.ixnotro.data.FrequencyDialog;
import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.data.datamodel.DefaultDataHolder;
import de.ixnotro.data.datamodel.FileDataModel;
import de.ixnotro.data.datamodel.JNLPDataModel;
import de.ixnotro.data.datamodel.XMLDataExporter;
import de.ixnotro.data.datamodel.XMLDataLoader;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.ProgressDialog;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The panel is itself the listener for its row header (popup and selection), for the delete-row
 * menu item and for its table model.
 */
public class LogTablePanel extends TabPanel implements MouseListener,
		ListSelectionListener, ActionListener, TableModelListener {
	
	/** The cached log data */
	private static CachedDataModel logcache;

	private JTable table;

	/**
	 * The model behind the table; reloadCache replaces it, so a reference obtained earlier keeps
	 * pointing at the old instance.
	 */
	private LogData data;

	private LogView logview;

	private LogToolbar toolbar;

	/**
	 * Stays true until a server load finishes or a file is opened; activate starts a load only
	 * while it is true.
	 */
	private boolean firstload = true;

	/**
	 * Row numbers shown beside the table; its model reports as many entries as data has rows.
	 */
	private JList rowHeader;

	private boolean wizardCanceled = false;

	/**
	 * Renders every column header as a centered label and picks a tooltip that explains the column
	 * by its name; a name not in the list gets "not defined" and a yellow background.
	 */
	class TableHeaderRenderer extends JLabel implements TableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object val,
				boolean isSelected, boolean hasFocus, int row, int col) {
			setText(val.toString());
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(SwingConstants.CENTER);
			setBackground(UIManager.getColor("TableHeader.background"));
			// The name is looked up by view column index, so the tooltip stays with a column after
			// it has been dragged elsewhere.
			String columnName = table.getColumnName(col);
			StringBuffer sb = new StringBuffer();
			sb.append("<html><body bgcolor=\"#ffffff\">");
			if (columnName.equals("n")) {
				sb.append("<h3>Case number</h3>");
			} else if (columnName.equals("requesttime")) {
				sb.append("<h3>Time of the request</h3>");
			} else if (columnName.equals("writetime")) {
				sb.append("<h3>Time of writing the page</h3>");
			} else if (columnName.equals("requestpage")) {
				sb.append("<h3>Page which was requested</h3>");
			} else if (columnName.equals("writepage")) {
				sb.append("<h3>Page which was written</h3>");
			} else if (columnName.equals("ip")) {
				sb.append("<h3>IP Address</h3>");
			} else if (columnName.equals("status")) {
				sb.append("<h3>status (error code)</h3>");
				sb.append("<ul>");
				sb.append("<li>0 - OK</li>");
				sb.append("<li>1 - authentication error</li>");
				sb.append("<li>2 - configuration error</li>");
				sb.append("<li>99 - unknown error</li>");
				sb.append("</ul>");
			} else if (columnName.equals("get")) {
				sb.append("<h3>GET request</h3>");
			} else if (columnName.equals("post")) {
				sb.append("<h3>POST request (if logged)</h3>");
			} else if (columnName.equals("advanced")) {
				sb.append("<h3>various</h3>");
			} else {
				sb.append("<h3>not defined</h3>");
				setOpaque(true);
				setBackground(Color.YELLOW);
			}
			sb.append("<hr/>");
			sb.append("</body></html>");
			setToolTipText(sb.toString());
			return this;
		}

	}

	public LogTablePanel() {
		setLayout(new BorderLayout());
		data = LogData.getInstance();
		// LogToolbar reads getData from this panel inside its constructor, so data must be
		// assigned on the line before this one.
		toolbar = new LogToolbar(this);
		// LogData.buildInatance has already run in the static initializer, which executes before
		// any constructor of this class.
		table = new JTable(data);
		// Columns keep their own widths and the table scrolls horizontally instead of squeezing
		// them into the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// JTableHeader中を右クリックする
		JTableHeader header = table.getTableHeader();
		header.setDefaultRenderer(new TableHeaderRenderer());
		header.addMouseListener(new ColumnHeaderListener());

		JScrollPane scroller = new JScrollPane(table);

		// Registers the panel so that tableChanged refreshes the LogView on every model event.
		data.addTableModelListener(this);
		rowHeader = new JList(new ListModel());
		rowHeader.addMouseListener(this);
		rowHeader.addListSelectionListener(this);
		rowHeader.setFixedCellWidth(40);
		rowHeader.setCellRenderer(new RowHeaderRenderer());
		// Uses the same height as the table rows, so each number lines up with its row while both
		// scroll together in the row header viewport.
		rowHeader.setFixedCellHeight(table.getRowHeight());
		scroller.setRowHeaderView(rowHeader);

		logview = new LogView();
		logview.setPreferredSize(new Dimension(700, 220));
		add(toolbar, BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
		add(logview, BorderLayout.SOUTH);
	}
	
	/** Clears the log data and the cache */
	public void clear() {
		// Empties the shared cache; notifyChange then lets data's listeners react, and the LogView
		// is handed the data again explicitly.
		logcache.clearData();
		data.notifyChange();
		logview.setLogData(data);
		repaint();
	}

	/** Get the visible data */
	public LogData getData() {
		return data;
	}

	/** Returns the cached data */
	public CachedDataModel getCachedData() {
		return logcache;
	}

	// List Datenmodel
	class ListModel extends AbstractListModel {

		public int getSize() {
			return data.getRowCount();
		}

		public Object getElementAt(int index) {
			// Labels are zero-based indexes, the same numbers used for selection and deletion; for
			// example, the third row shows "2".
			return Integer.toString(index);
		}
	}

	class RowHeaderRenderer extends JLabel implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object val,
				int index, boolean selected, boolean focus) {
			setText(val.toString());
			setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(true);
			// The selected row number is painted blue, and the others use the table header
			// background.
			if (selected) {
				setBackground(Color.BLUE);
			} else {
				setBackground(UIManager.getColor("TableHeader.background"));
			}
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}

	}

	@Override
	public void activate() {
		// Only the first activation fetches data; later tab switches keep the current records
		// until Reload is used.
		if (!firstload)
			return;
		
		load();
	}

	@Override
	public void passivate() {

	}
	
	public class ColumnHeaderListener extends MouseAdapter {
		/**
		 * Which mouse event counts as the popup trigger depends on the platform, so press, release
		 * and click all pass through the same check.
		 */
		public void mouseReleased(MouseEvent evt) {
			popup(evt);
		}

		public void mouseClicked(MouseEvent evt) {
			popup(evt);
		}

		public void mousePressed(MouseEvent evt) {
			popup(evt);
		}

		private void popup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				TableColumnModel colModel = table.getColumnModel();
				int vColIndex = colModel.getColumnIndexAtX(e.getX());
				// The model index is passed to ColumnPopMenu, while the visible name comes from
				// the view index.
				int mColIndex = table.convertColumnIndexToModel(vColIndex);
				// ヘッダ名を取得しておく

				String v = table.getColumnName(vColIndex);
				ColumnPopMenu menu = new ColumnPopMenu(mColIndex, v, e.getX(), e.getY());
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	class ColumnPopMenu extends JPopupMenu {
		int x;
		int y;

		ColumnPopMenu(final int column, final String s, int x, int y) {
			this.x = x;
			this.y = y;
			JMenuItem frequencyItem = new JMenuItem(new StringBuilder("Frequency of ").append(s).toString());
			frequencyItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Opens a frequency dialog for the column name over the whole cache, wrapped
					// in a DefaultDataHolder.
					FrequencyDialog dialog = new FrequencyDialog(s, new DefaultDataHolder(logcache));
					dialog.showDialog();
				}

			});
			add(frequencyItem);

			JMenuItem remove = new JMenuItem(new StringBuilder("Remove ").append(s).toString());
			remove.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Looks the column up by name in the current model and removes it.
					data.removeColumn(data.findColumn(s));
				}
			});
			add(remove);
		}
	}

	static {
		// Runs once at class load and reads QtafiClient.WEBSTART. Any exception is only
		// printed; logcache then stays null and no LogData instance is built.
		try {
			if(QtafiClient.WEBSTART) {
				logcache = new JNLPDataModel("LOGDATA");
			} else {
				logcache = new FileDataModel("LOGDATA");
			}
			LogData.buildInatance(logcache);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * One progress dialog per panel, reused by every load.
	 */
	final ProgressDialog pd = new ProgressDialog("Loading...");
	
	public void load() {
		// create and show the process...
		pd.start();
		// Marks the cache as blocked by this panel while loading; done releases it by passing
		// null.
		logcache.blockedBy(this);
		final XMLDataLoader xmlhandler = new XMLDataLoader(logcache);
		xmlhandler.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {

				// The "expectation" event sets the progress maximum, and every other property
				// change reports progress.
				if (evt.getPropertyName().equals("expectation")) {
					pd.setMax(xmlhandler.getExpectingAmount());
				} else {
					pd.setProgress(xmlhandler.getProgress());
				}
			}
		});
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			// Runs off the event thread. An exception is only printed, and firstload still becomes
			// false, so a failed fetch does not run again on activation.
			public synchronized Void doInBackground() {
				XMLSocket socket = new XMLSocket(QtafiClient.host, QtafiClient.file); 
				Map<String, String> params = new HashMap<String, String>();
				params.put("requestAction", "getLog");
				params.put("value", "statistic");
				params.put("__name", QtafiClient.name);
				params.put("__id", QtafiClient.id);
				params.put("__project", QtafiClient.project);
				try {
					int res = socket.postRequest(params, xmlhandler);
					// A result of 0 is printed as OK; any other value is printed as ERR.
					System.out.print(new StringBuilder().append("Load log... ").append(res == 0 ? "OK"
							: "ERR").append("\n").toString());
				} catch (Exception e) {
					System.out.print(e.getMessage());
					e.printStackTrace();
				}
				firstload = false;
				return null;
			}

			// Runs on the event thread after doInBackground returns, which is why the Swing
			// updates are made here.
			public void done() {
				pd.stop();
				logcache.blockedBy(null);
				reloadCache();
				// setModel in reloadCache recreates the table columns at the default width, so
				// each one is set back to 70 pixels.
				for (int i = 0; i < table.getColumnCount(); i++) {
					table.getColumnModel().getColumn(i).setPreferredWidth(70);
				}
			}
		};
		worker.execute();

	}

	@Override
	public String getTitle() {
		return "Log";
	}

	@Override
	public void addTabListener(TabListener tl) {
		
	}

	@Override
	public void removeTabListner(TabListener tl) {
		
	}

	public boolean isChanged() {
		return false;
	}

	@Override
	public void upload() {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		popup(e);
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		popup(me);
	}
	
	@Override
	public void mouseClicked(MouseEvent me) {
		popup(me);
	}
	
	public void popup(MouseEvent me) {
		if (me.isPopupTrigger()) {
			JPopupMenu pop = new JPopupMenu();
			JMenuItem del = new JMenuItem("Delete row "
					+ rowHeader.getSelectedIndex());
			del.setActionCommand("delrow");
			del.addActionListener(this);
			pop.add(del);
			// Places the menu at the current mouse position relative to the panel.
			pop.show(this, getMousePosition().x, getMousePosition().y);
		}
	}

	public void actionPerformed(ActionEvent ae) {
		// An index of -1 (nothing selected) leaves the data unchanged.
		int i = rowHeader.getSelectedIndex();
		if (i >= 0) {
			data.removeRow(i);
			// Installs a new ListModel so the row header drops to the new row count.
			rowHeader.setModel(new ListModel());
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		int i = rowHeader.getSelectedIndex();
		// The row header and the table use the same indexes, so selecting header entry 4 selects
		// table row 4.
		if (i >= 0)
			table.setRowSelectionInterval(i, i);
	}

	
	public void tableChanged(TableModelEvent arg0) {
		logview.setLogData(data);
		repaint();
	}
	
	public void reloadCache() {
		// Builds a new LogData over the same cache; the table, the row header, the listener and
		// the LogView are then moved to it.
		data = new LogData(logcache);
		table.setModel(data);
		rowHeader.setModel(new ListModel());
		data.notifyStructureChange();
		// The panel follows the new model's changes (a deleted row) as it did the old one's.
		data.addTableModelListener(this);
		logview.setLogData(data);
		repaint();
	}
	
	public void open() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File"); //$NON-NLS-1$
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showOpenDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				// Empties the cache and sets firstload to false, so a later first activation does
				// not fetch from the server over the records from the file.
				logcache.clear();
				firstload = false;
				File f = chooser.getSelectedFile();
				QtafiClient.defaultlocalpath = chooser.getSelectedFile()
						.getParentFile().getAbsolutePath();
				XMLDataLoader loader = new XMLDataLoader(logcache);
				// The loader reports completion through the callback, and reloadCache runs only
				// then.
				loader.load(new FileInputStream(f), new DelayedCallback() {
					@Override
					public void done() {
						reloadCache();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void save() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();
				QtafiClient.defaultlocalpath = chooser.getSelectedFile()
						.getParentFile().getAbsolutePath();
				// The stream stays open until the exporter's callback closes it, after the write
				// has finished.
				final FileOutputStream fos = new FileOutputStream(f);
				XMLDataExporter exp = new XMLDataExporter(logcache);
				exp.write(fos, new DelayedCallback() {
					@Override
					public void done() {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
