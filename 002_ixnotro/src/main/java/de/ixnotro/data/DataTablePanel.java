/*
 * Shows the case data held in a shared cache in a JTable, with a numbered row header, a toolbar,
 * and popup menus. The popups offer copying, row deletion, and per-column filter, frequency,
 * recode, rename and removal actions. Data comes from a server request run in a SwingWorker
 * (download) or from XML read from a file or stream (open). Each path fills datacache and then
 * calls reloadCache. reloadCache wraps the cache in a new Data model and refreshes the row header.
 * The inner renderers and the row header's list model read the current data field on each call, so
 * they always follow the model most recently installed. Saving writes datacache back out as XML.
 */
package de.ixnotro.data;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabListener;
import de.ixnotro.TabPanel;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.datamodel.DefaultDataHolder;
import de.ixnotro.data.datamodel.FileDataModel;
import de.ixnotro.data.datamodel.JNLPDataModel;
import de.ixnotro.data.datamodel.XMLDataExporter;
import de.ixnotro.data.datamodel.XMLDataLoader;
import de.ixnotro.util.Activatable;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.Globals;
import de.ixnotro.util.ProgressDialog;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Listens to its own row header list, not to the table; the table and its header get separate
 * listeners in the constructor.
 */
public class DataTablePanel extends TabPanel implements Activatable,
		MouseListener, ListSelectionListener {

	private final JTable table;
	/**
	 * Model currently installed in the table; reloadCache replaces it, and the inner classes read
	 * this field at call time.
	 */
	private Data data;
	/**
	 * Store filled by the loaders and read by the exporters; it is created once in the constructor
	 * and stays null if creating the model threw.
	 */
	private CachedDataModel datacache;
	private DataTableToolbar toolbar;
	/**
	 * True until a download finishes or a file is opened; activate only downloads while it is
	 * true.
	 */
	private boolean firstload = true;
	private boolean filter = false;
	private JList rowHeader;
	private boolean wizardCanceled = false;
	/**
	 * Variable name to codebook item; the header renderer replaces the map on every paint, and
	 * ColoredRenderer reads whatever it last collected.
	 */
	private HashMap<String, FormItem> allvars = new HashMap<String, FormItem>();

	public CachedDataModel getCache() {
		return datacache;
	}

	public Data getData() {
		return data;
	}

	/**
	 * The model is swapped before the structure change is announced, so listeners see the new
	 * Data. The row header's model is refreshed because its size comes from data.getRowCount().
	 */
	public void reloadCache() {
		data = new Data(datacache);
		table.setModel(data);
		refreshRowHeader();
		data.notifyStructureChange();
	}

	private void refreshRowHeader() {
		// A new model makes the JList re-read its size, which ListModel takes from
		// data.getRowCount().
		rowHeader.setModel(new ListModel());
	}

	class VariableType {
		public String variable;
		public int type;

		public VariableType(String v, int t) {
			this.variable = v;
			this.type = t;
		}
	}

	class Values {
		double[] values;
		String[] labels;
		String[] indexes;
	}

	/**
	 * Builds an HTML tooltip per column: any active filter, then the codebook item with its value
	 * labels or a fixed text for the built-in __ columns, then a frequency table for small tables.
	 */
	class TableHeaderRenderer extends JLabel implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object val,
				boolean b1, boolean b2, int row, int col) {
			setText(val.toString());
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setBackground(UIManager.getColor("TableHeader.background"));

			String varName = table.getColumnName(col);
			// Rebuilt on each header paint so the lookup follows the current codebook.
			allvars = new HashMap<String, FormItem>();
			QtafiClient.codebook.collectVariables(allvars);
			FormItem item = allvars.get(varName);

			StringBuffer sb = new StringBuffer();
			sb.append("<html><body bgcolor=\"#ffffff\">");
			if (data.hasFilterForVariable(val.toString())) {
				Filter varFilter = data.getFilterForVar(val.toString());
				sb.append("<h3>Filter: " + varFilter + "</h3>");
				sb.append("<hr/>");
			}

			if (item != null) {				
				sb.append("<h2>" + item.getId() + " " + item.getSubject()+" ("+item.getClass().getSimpleName()+")"+"</h2>");
				sb.append("<b>" + varName + "</b> - "
						+ item.getVariableLabel(varName) + "<br>");

				// Closed-answer items list every coded value with its label.
				if (item instanceof CloseAnswerItem) {
					CloseAnswerItem ca = (CloseAnswerItem) item;
					for (int i = 0; i < ca.getValueCount(); i++)
						sb.append("<li>" + ca.getValue(i).getValue() + " - "
								+ ca.getValue(i).getLabel() + "</li>");
				}
			} else {
				if (varName.equals("__n")) {
					sb.append("<h3>Case number</h3>");	
				} else if (varName.equals("__id")) {
					sb.append("<h3>Internal identity</h3>");	
				} else if (varName.equals("__pin")) {
					sb.append("<h3>Personal identity number if available</h3>");	
				} else if (varName.equals("__logins")) {
					sb.append("<h3>Count of logins</h3>");	
				} else if (varName.equals("__fill")) {
					sb.append("<h3>Grade of not missings</h3>");		
				} else if (varName.equals("__inited")) {
					sb.append("<h3>Origination of this case</h3>");
				} else if (varName.equals("__lastchange")) {
					sb.append("<h3>Time of last change on this case</h3>");	
				} else if (varName.equals("__lastaccessedpage")) {
					sb.append("<h3>Page, which was accessed last time</h3>");
				} else if (varName.equals("__maxaccessedpage")) {
					sb.append("<h3>the maximal page, which was accessed</h3>");
				} else {
					// Columns found neither in the codebook nor among the built-in names get a
					// yellow header; setOpaque is needed because a JLabel paints no background
					// otherwise.
					sb.append("<h3>not defined</h3>");
					setOpaque(true);
					setBackground(Color.YELLOW);
				}
			}
			sb.append("<hr/>");
			// Frequencies are computed over the whole cache on every render, so only tables under
			// 100 rows include them: 99 rows do, 100 do not.
			if (table.getRowCount() < 100)
				sb.append(FrequencyDialog.buildFrequency(varName,
						new DefaultDataHolder(datacache)));

			sb.append("</body></html>");
			setToolTipText(sb.toString());

			// Orange header text marks a filtered column.
			if (data.hasFilterForVariable(val.toString()))
				setForeground(Color.ORANGE);
			else
				setForeground(Color.BLACK);

			return this;
		}
	}

	/**
	 * Picks a Web Start or file-backed cache, then builds the table, header rendering, drag
	 * support and row header. A failure creating the cache is only printed.
	 */
	public DataTablePanel() {
		try {
			if (QtafiClient.WEBSTART) {
				System.out.println("is webstart");
				datacache = new JNLPDataModel();
			} else
				datacache = new FileDataModel();

			Globals.register("datacache", datacache);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setLayout(new BorderLayout());

		// Empty placeholder model until the first load calls reloadCache.
		data = new Data();
		table = new JTable(data);

		toolbar = new DataTableToolbar(this);

		// Kontext Menue
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				popup(me);
			}

			public void mouseReleased(MouseEvent me) {
				popup(me);
			}

			public void mouseClicked(MouseEvent me) {
				popup(me);
			}

			// Different platforms raise the popup trigger on different mouse events (press on
			// Linux, release on Windows), so press, release and click are checked.
			public void popup(MouseEvent me) {
				if (me.isPopupTrigger()) {
					JPopupMenu pop = new JPopupMenu();

					JMenuItem all = new JMenuItem("Select all");
					all.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent ae) {
							table.selectAll();
						}
					});

					pop.add(all);

					if (!table.getSelectionModel().isSelectionEmpty()) {
						JMenuItem copy = new JMenuItem("Copy selection");
						copy.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent ae) {
								Clipboard cb = Toolkit.getDefaultToolkit()
										.getSystemClipboard();
								table.getTransferHandler().exportToClipboard(
										table, cb,
										TransferHandler.COPY);
							}
						});
						pop.add(copy);
					}

					// Shown where the event happened; the mouse position is null once the
					// pointer has left the panel.
					pop.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});

		// With both row and column selection on, JTable selects single cells and rectangular
		// ranges, which the copy item and drag export use.
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);

		table.setDragEnabled(true);
		// Columns keep their own widths and the scroll pane scrolls sideways; download sets each
		// width to 70.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		allvars = new HashMap<String, FormItem>();

		table.setDefaultRenderer(Object.class, new ColoredRenderer());

		JTableHeader header = table.getTableHeader();

		header.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				header.columnAtPoint(e.getPoint());
			}

		});

		header.setDefaultRenderer(new TableHeaderRenderer());

		// Header drags are exported through this handler; ColumnHeaderListener.mouseDragged starts
		// the export.
		header.setTransferHandler(new VariableDataTransferHandler());

		ColumnHeaderListener colheaderlistener = new ColumnHeaderListener();
		header.addMouseListener(colheaderlistener);
		header.addMouseMotionListener(colheaderlistener);

		JScrollPane scroller = new JScrollPane(table);

		// Row cell height is fixed to the table's row height so each number lines up with its row.
		rowHeader = new JList<>(new ListModel());
		rowHeader.addMouseListener(this);
		rowHeader.addListSelectionListener(this);
		rowHeader.setFixedCellWidth(40);
		rowHeader.setCellRenderer(new RowHeaderRenderer());
		rowHeader.setFixedCellHeight(table.getRowHeight());
		scroller.setRowHeaderView(rowHeader);

		add(scroller, BorderLayout.CENTER);
		add(toolbar, BorderLayout.NORTH);
	}

	public DataHolder getDataHolder() {
		return new DefaultDataHolder(datacache);
	}

	/**
	 * The JList only re-reads the size when a fresh model is set, hence refreshRowHeader after row
	 * or filter changes. Elements are zero-based, so the first row shows 0.
	 */
	class ListModel extends AbstractListModel {

		public int getSize() {
			return data.getRowCount();
		}

		public Object getElementAt(int index) {
			return Integer.toString(index);
		}
	}

	/**
	 * In columns whose codebook item is an ME, non-empty values that Data.isNumber rejects turn
	 * red: "abc" is red, while "" and "12" stay white.
	 */
	class ColoredRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			String varName = table.getColumnName(column);
			FormItem item = allvars.get(varName);
			if (item instanceof ME) {
				if (value.toString().length() > 0 && !Data.isNumber(value.toString()))
					setBackground(Color.RED);
				else
					setBackground(Color.WHITE);
			} else
				setBackground(Color.WHITE);

			// The background set above is used for unselected cells; the superclass applies
			// selection colours to selected ones.
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}

	}

	/**
	 * Flagged rows show their index struck through, other rows show it in bold.
	 */
	class RowHeaderRenderer extends JLabel implements ListCellRenderer {
		Font font = null;

		public RowHeaderRenderer() {
			// Plain font derived once and reused for every cell.
			font = getFont().deriveFont(Font.PLAIN);
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean selected, boolean focus) {

			setFont(font);
			if (data.isFlagged(index))
				setText("<html><s>" + value.toString() + "</s></html>");
			else
				setText("<html><b>" + value.toString() + "</b></html>");
			setHorizontalAlignment(CENTER);

			setOpaque(true);

			// Row-header selection is passed on to the table in valueChanged, not while painting.
			if (selected) {
				setBackground(Color.BLUE);
			} else
				setBackground(UIManager.getColor("TableHeader.background"));
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}
	}

	public void reload() {
		download();
	}

	/**
	 * Downloads only on the first activation and only with auto-load on; after any finished
	 * download or file open it returns at once.
	 */
	public void activate() {
		if (!firstload)
			return;
		if (!QtafiClient.dataautoload)
			return;
		download();
	}

	public void passivate() {

	}

	public class ColumnHeaderListener extends MouseAdapter {
		public void mouseReleased(MouseEvent e) {
			popup(e);

			TableColumnModel colModel = table.getColumnModel();
			// getColumnIndexAtX returns -1 beyond the last column, so a column is selected only
			// for a real one.
			int vColIndex = colModel.getColumnIndexAtX(e.getX());
			int mColIndex = table.convertColumnIndexToModel(vColIndex);
			if (vColIndex >= 0)
				table.setColumnSelectionInterval(vColIndex, vColIndex);

		}

		public void mouseClicked(MouseEvent e) {
			popup(e);
		}

		public void mousePressed(MouseEvent e) {
			popup(e);
		}

		/**
		 * The view index gives the shown column name; the model index is passed to the menu.
		 */
		private void popup(MouseEvent e) {
			if (e.isPopupTrigger()) {

				TableColumnModel colModel = table.getColumnModel();
				int vColIndex = colModel.getColumnIndexAtX(e.getX());
				int mColIndex = table.convertColumnIndexToModel(vColIndex);

				String varName = table.getColumnName(vColIndex);
				ColumnPopMenu menu = new ColumnPopMenu(mColIndex, varName,
						e.getX(), e.getY());

				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		/**
		 * Every drag on the header starts a copy export through the header's transfer handler.
		 */
		public void mouseDragged(MouseEvent e) {
			TableColumnModel colModel = table.getColumnModel();
			int vColIndex = colModel.getColumnIndexAtX(e.getX());
			table.convertColumnIndexToModel(vColIndex);

			JComponent component = (JComponent) e.getSource();
			TransferHandler handler = component.getTransferHandler();
			handler.exportAsDrag(component, e, TransferHandler.COPY);
		}
	}

	/**
	 * Filter items depend on whether data already filters varName: edit and remove if so,
	 * otherwise create.
	 */
	class ColumnPopMenu extends JPopupMenu {
		int x, y;

		ColumnPopMenu(int modelColumn, String varName, int x, int y) {
			this.x = x;
			this.y = y;

			JMenu filt = new JMenu("Filter " + varName);
			add(filt);
			if (data.hasFilterForVariable(varName)) {
				JMenuItem edit = new JMenuItem("Edit Filter");
				edit.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {						
						Filter fi = data.getFilterForVar(varName);
						
						if (fi == null)
							fi = new Filter(varName);
						
						FilterDialog fd = new FilterDialog(fi);
						int res = fd.showDialog();
						// The filter is stored only when showDialog returns OPTION_OK.
						if (res == FilterDialog.OPTION_OK) {
							data.addFilter(fi);
							refreshRowHeader();
						}						
					}
				});
				filt.add(edit);
				JMenuItem rem = new JMenuItem("Remove Filter");
				rem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Filter fi = data.getFilterForVar(varName);
						// The row header is refreshed so its count follows the model again.
						data.removeFilter(fi);
						refreshRowHeader();
					}

				});
				filt.add(rem);
			} else {

				JMenuItem crt = new JMenuItem("Create Filter");
				crt.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Filter fi = data.getFilterForVar(varName);
						if (fi == null)
							fi = new Filter(varName);
						FilterDialog fd = new FilterDialog(fi);
						int res = fd.showDialog();
						if (res == FilterDialog.OPTION_OK) {
							data.addFilter(fi);
							refreshRowHeader();
						}						
					}

				});
				filt.add(crt);
			}

			JMenuItem fr = new JMenuItem("Frequency of " + varName);
			fr.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads datacache directly rather than the Data model.
					FrequencyDialog fd = new FrequencyDialog(varName,
							new DefaultDataHolder(datacache));
					fd.showDialog();
				}
			});
			add(fr);
			
			JMenu manipulation = new JMenu("Data manipulation");
			add(manipulation);			

			JMenuItem recode = new JMenuItem("Recode " + varName + "...");
			recode.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					RecodeDialog rd = new RecodeDialog(varName, data);
					rd.showDialog();
				}
			});
			manipulation.add(recode);
			JMenuItem rename = new JMenuItem("Rename " + varName + "...");
			rename.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					RenameDialog rn = new RenameDialog(varName, data);
					rn.showDialog();
				}
			});
			manipulation.add(rename);
			JMenuItem remove = new JMenuItem("Remove " + varName);
			remove.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The column is looked up by name when clicked rather than by modelColumn.
					int index = data.findColumn(varName);
					data.removeColumn(index);
				}
			});
			manipulation.add(remove);
		}
	}

	/**
	 * The data goes into the project file as the data element that open(InputStream) reads back.
	 * A failure reaches the caller.
	 */
	public void save(OutputStream os) {
		try {
			new XMLDataExporter(datacache).writeData(os);
		} catch (IOException e) {
			// IOException is wrapped unchecked.
			throw new RuntimeException(e);
		}
	}

	public void open(InputStream is) {		
		// Cleared first so rows from an earlier load are not mixed in. The table is rebuilt only
		// in the loader's done callback. firstload is left unchanged here, unlike in open().
		datacache.clear();
		XMLDataLoader loader = new XMLDataLoader(datacache);		
		loader.load(is, new DelayedCallback() {
			public void done() {
				reloadCache();
			}
		});		
	}
	
	/**
	 * Loads a user-chosen XML file and remembers its folder as the default path. Clearing
	 * firstload stops a later activate from replacing the file's data with a server download.
	 */
	public void open() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showOpenDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				datacache.clear();
				firstload = false;
				final File f = chooser.getSelectedFile();
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				XMLDataLoader loader = new XMLDataLoader(datacache);				
				loader.load(new FileInputStream(f), new DelayedCallback() {
					public void done() {
						reloadCache();
					}
				});
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The exporter writes asynchronously, so the stream stays open and is closed in its done
	 * callback.
	 */
	public void save() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				final File f = chooser.getSelectedFile();
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				final FileOutputStream fos = new FileOutputStream(f);
				
				XMLDataExporter exp = new XMLDataExporter(datacache);
				exp.write(fos,new DelayedCallback() {
					public void done() {
						try {
							fos.close();
						} catch (IOException e) {							
							e.printStackTrace();
						}
					}});

			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
		}
	}

	public void upload() {
	}
	
	/**
	 * One progress dialog shared by every download.
	 */
	final ProgressDialog pd = new ProgressDialog("Loading...");
	static {
		ToolTipManager tm = ToolTipManager.sharedInstance();
		tm.setInitialDelay(100); // milliseconds
		tm.setDismissDelay(10000);
		tm.setReshowDelay(0);
	}

	
	/**
	 * Posts a getData request for all data, tagged with the client's name, id and project, and the
	 * loader fills datacache from the reply. Loader events update pd: an "expectation" event sets
	 * the maximum, any other sets the progress.
	 */
	public void download() {
		
		pd.start();			
		final XMLDataLoader xmlhandler = new XMLDataLoader(datacache);
		xmlhandler.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("expectation")) {				
					pd.setMax(xmlhandler.getExpectingAmount());					
				} else {		
					pd.setProgress(xmlhandler.getProgress());					
				}
			}
		});
		
				
		final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {						
			// Runs off the event thread. Result 0 prints OK, any other value ERR; exceptions are
			// only printed, so the worker always completes.
			public synchronized Void doInBackground() {								
				XMLSocket socket = new XMLSocket(QtafiClient.host, QtafiClient.file);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("requestAction", "getData");
				params.put("value", "all");				
				params.put("__name", QtafiClient.name);
				params.put("__id", QtafiClient.id);
				params.put("__project", QtafiClient.project);				
				
				try {		
					int res = socket.postRequest(params, xmlhandler);					
					System.out.print("Load data... "
								+ ((res == 0) ? "OK" : "ERR") + "\n");
				} catch (Exception e) {
					System.out.print(e.getMessage());
					e.printStackTrace();
				}
				return null;
			}
			
			// Runs on the event thread after the request ends, successful or not. The dialog
			// always stops and the table is rebuilt from whatever the cache holds.
			public void done() {				
				pd.stop();
				firstload = false;
				reloadCache();
				for (int i = 0; i < table.getColumnCount(); i++)					
					table.getColumnModel().getColumn(i).setPreferredWidth(70);							
			}
		};
		worker.execute();	
	}

	public String getTitle() {
		return "Data";
	}

	public void addTabListener(TabListener tl) {

	}

	public void removeTabListner(TabListener tl) {

	}

	public boolean isChanged() {
		return false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Press, release and click all call popup, as the popup trigger differs by platform.
	 */
	public void mousePressed(MouseEvent me) {
		popup(me);
	}

	public void mouseReleased(MouseEvent me) {
		popup(me);
	}

	public void mouseClicked(MouseEvent me) {
		popup(me);
	}

	public void popup(MouseEvent me) {
		if (me.isPopupTrigger()) {
			JPopupMenu pop = new JPopupMenu();

			// Label shows the selection at popup time; with nothing selected getSelectedIndex
			// gives -1.
			JMenuItem del = new JMenuItem("Delete row "
					+ rowHeader.getSelectedIndex());
			del.setActionCommand("delrow");

			del.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					// Read again at click time rather than from the label.
					int n = rowHeader.getSelectedIndex();
					data.removeRow(n);
					// The row header's numbers follow the row count only when its model is refreshed.
					refreshRowHeader();

				}
			});
			pop.add(del);
			pop.show(me.getComponent(), me.getX(), me.getY());
		}
	}

	/**
	 * Mirrors the row-header selection onto the table. The lowest selected index replaces the
	 * table's row selection, then each selected index is added, so several header rows select the
	 * same table rows. With no selection i is -1 and the table keeps its selection.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int i = rowHeader.getSelectedIndex();
		if (i >= 0)
			table.setRowSelectionInterval(i, i);
		for (int s : rowHeader.getSelectedIndices())
			table.addRowSelectionInterval(s, s);
	}
}
