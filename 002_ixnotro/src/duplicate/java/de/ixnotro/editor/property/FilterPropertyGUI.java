/*
 * Builds the filter editing panel for a form item. It holds a tree table over a
 * FilterTreeTableModel, a vertical toolbar whose buttons add groups or conditions or remove the
 * selected node, and a combo-box editor for the operator column. Selection events keep selected
 * pointing at the chosen FilterNode, and the add-static and remove actions read it. ok and apply
 * turn the model into a new filter element and store it on the item, or clear the filter when the
 * tree is empty. Edits live only in the model until then, and cancel does nothing.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

import org.jdesktop.swingx.JXTreeTable;

public class FilterPropertyGUI extends JPanel implements ListSelectionListener {
	/**
	 * The item whose filter the model reads at construction and which ok and apply replace.
	 */
	protected FormItem item;

	private JXTreeTable table;
	private FilterTreeTableModel filtermodel;
	/**
	 * Button icons are loaded from classpath resources through the class loader.
	 */
	private JButton addandgroup	= new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/and16.gif")));
	private JButton addorgroup	= new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/or16.gif")));
	private JButton addstatic	= new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/StaticFilter16.png")));
	private JButton addshow		= new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/ShowFilter16.png")));
	private JButton addenable	= new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/EnableFilter16.png")));
	private JButton remove		= new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("de/images/Minus16.gif")));
	/**
	 * The node picked in the tree, kept up to date by valueChanged; null when nothing is selected.
	 */
	private FilterNode selected	= null;

	/**
	 * The operator choices offered in column 3; these strings are what gets stored in a node's
	 * operator.
	 */
	private String[] sel		= new String[] { "IS", "IS_NOT", "IS_SMALLER", "IS_GREATER" };

	public FilterPropertyGUI(FormItem item) {
		super();
		this.setLayout(new BorderLayout());
		this.item = item;

		JToolBar helpbar = new JToolBar();
		helpbar.setFloatable(false);
		helpbar.add(Box.createHorizontalGlue());
		helpbar.add(new HelpLink("Filter"));
		JPanel header = new JPanel(new BorderLayout());
		header.add(helpbar, BorderLayout.NORTH);
		this.add(header, BorderLayout.PAGE_START);

		JLabel label = new JLabel("This element will be skipped if at least one of the conditions below is true.");
		label.setPreferredSize(new Dimension(200, 50));
		label.setFont(new Font("Arial", Font.ITALIC, 12));
		header.add(label, BorderLayout.CENTER);

		// The model is built from the item's current filter before the table is set up, so
		// existing conditions appear as soon as the panel opens.
		this.filtermodel = new FilterTreeTableModel(item);
		this.table = new JXTreeTable();
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table.setTreeTableModel(this.filtermodel);

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.setOrientation(JToolBar.VERTICAL);
		addandgroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				filtermodel.addANDGroup();
			}
		});
		tb.add(addandgroup);
		addorgroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				filtermodel.addORGroup();
			}
		});
		tb.add(addorgroup);
		addstatic.setToolTipText("Adds a static \"ignore if\" filter");
		addstatic.addActionListener(new ActionListener() {
			// A static filter goes inside the selected node only when that node is an AND or OR
			// group. With no selection, or with a condition selected, it goes under the root
			// instead.
			public void actionPerformed(ActionEvent event) {
				if (selected == null) {
					filtermodel.addStaticFilter();
				}
				else {
					if (selected.getType() == FilterNode.AND_GROUP) {
						filtermodel.addStaticFilter(selected);
					}
					else if (selected.getType() == FilterNode.OR_GROUP) {
						filtermodel.addStaticFilter(selected);
					}
					else {
						filtermodel.addStaticFilter();
					}
				}
			}
		});
		tb.add(addstatic);
		addshow.setToolTipText("Adds a dynamic \"show if\" filter");
		// Show filters always go under the root, whatever is selected; the enable button below
		// behaves the same way.
		addshow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (selected == null) {
					filtermodel.addShowFilter();
				}
				else {
					filtermodel.addShowFilter();
				}
			}
		});
		tb.add(addshow);
		addenable.setToolTipText("Adds a dynamic \"enable if\" filter");
		addenable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (selected == null) {
					filtermodel.addEnableFilter();
				}
				else {
					filtermodel.addEnableFilter();
				}
			}
		});
		tb.add(addenable);
		// Starts disabled because no row is selected yet; valueChanged keeps it in step after
		// that.
		remove.setEnabled(this.table.getSelectedRow() >= 0);
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// After the node is removed, the model is set on the table again so the view is
				// rebuilt from the changed tree.
				filtermodel.removeFilter(selected);
				table.setTreeTableModel(filtermodel);
			}
		});
		tb.add(remove);

		this.add(tb, BorderLayout.WEST);

		// Column 3 is the model's Operator column. This must run after setTreeTableModel, because
		// the table only has its four columns once the model is set.
		TableColumn operatorCol = this.table.getColumnModel().getColumn(3);
		operatorCol.setCellEditor(new ComboBoxEditor(sel));
		this.table.getSelectionModel().addListSelectionListener(this);

		this.add(new JScrollPane(this.table), BorderLayout.CENTER);
	}

	/**
	 * Wraps a JComboBox so that editing a cell means picking one of the given strings.
	 */
	public class ComboBoxEditor extends DefaultCellEditor {
		public ComboBoxEditor(String[] items) {
			super(new JComboBox(items));
		}
	}

	/**
	 * Enables remove whenever a row is selected, then resolves the tree selection to its last path
	 * node. When there is no tree selection model or no path, selected becomes null, so the add
	 * actions fall back to the root.
	 */
	public void valueChanged(ListSelectionEvent e) {
		this.remove.setEnabled(this.table.getSelectedRow() >= 0);
		((DefaultListSelectionModel)e.getSource()).getLeadSelectionIndex();
		if (this.table.getTreeSelectionModel() == null) {
			this.selected = null;
			return;
		}
		if (this.table.getTreeSelectionModel().getSelectionPath() == null) {
			this.selected = null;
			return;
		}
		// Every node of this model, root included, is a FilterNode, so this cast holds.
		TreeNode node = (TreeNode)this.table.getTreeSelectionModel().getSelectionPath().getLastPathComponent();
		this.selected = (FilterNode)node;
	}

	/**
	 * An empty tree stores null, so the item never keeps an empty filter element. Otherwise the
	 * top-level nodes, with everything below them, become children of a new filter element.
	 */
	public void ok() {
		if (!this.filtermodel.hasFilter()) {
			item.setFilter(null);
			return;
		}
		XMLNode xml = new XMLNode("filter");
		this.filtermodel.toXML(xml);
		this.item.setFilter(xml);
	}

	/**
	 * Works exactly like ok: the item's filter is replaced from the current tree.
	 */
	public void apply() {
		if (!this.filtermodel.hasFilter()) {
			this.item.setFilter(null);
			return;
		}
		XMLNode xml = new XMLNode("filter");
		this.filtermodel.toXML(xml);
		this.item.setFilter(xml);
	}

	public void cancel() {
	}
}
