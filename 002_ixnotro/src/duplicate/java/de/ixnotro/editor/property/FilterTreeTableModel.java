/*
 * Tree-table model over a tree of FilterNode objects that hangs from an empty root node and is
 * built from a form item's filter XML. The constructor and addFilters turn each non-text XML
 * element into a node, recursively. toXML walks the tree the other way and appends each node's
 * element under its parent's element. The add and remove methods change the tree and fire the
 * matching event so a JXTreeTable redraws. The columns are Type (the node itself, shown through
 * toString), Variable, Value and Operator.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class FilterTreeTableModel extends AbstractTreeTableModel {
	private FormItem item;
	/**
	 * Holds the top-level filters; toXML emits only its descendants, never the root itself.
	 */
	private FilterNode root;

	public FilterTreeTableModel(final FormItem fieldItem) {
        this.item = fieldItem;
        this.root = new FilterNode();
        // Without a filter the tree is only the empty root.
        if(fieldItem.getFilter() == null) {
        	return;
        }
        addFilters(fieldItem.getFilter(), this.root);
        if (this.root.getChildCount() == 0) {
            return;
        }
        // Reports the subtree below the root as changed once the loaded nodes are in place.
        this.fireTreeStructureChanged(
        		this.root,		// source
        		new Object[] {this.root},	// path (prefix)
        		new int[] {0, 1},			// indices where we have been changed
        		new Object[] {this.root.getChildren()});
    }

	/**
	 * Recurses depth-first and skips text children, so whitespace between tags makes no node. For
	 * example, a filter holding ignore_group(OR) with two ignore_if elements gives root, then OR
	 * Group, then two ignore if leaves.
	 */
	private static void addFilters(XMLNode xml, FilterNode parent) {
		if (xml == null) {
			return;
		}
		if (xml.getChildCount() == 0) {
			return;
		}
		Iterator<XMLNode> it = xml.getAll().iterator();
		while (it.hasNext()) {
			XMLNode f = it.next();
			if (f.getTag() != XMLNode.TEXTTAG) {
				FilterNode fn = new FilterNode(f);
				parent.add(fn);
				addFilters(f, fn);
			}
		}
	}

	public void toXML(XMLNode root) {
		FilterTreeTableModel.toXML(this.root, root);
	}

	/**
	 * Each child's element is appended to xml before recursing into that child, so the XML nesting
	 * and the sibling order follow the tree.
	 */
	private static void toXML(FilterNode filter, XMLNode xml) {
		if (xml == null) {
			return;
		}
		Enumeration<?> children = filter.children();
		while (children.hasMoreElements()) {
			FilterNode child = (FilterNode)children.nextElement();
			XMLNode childXml = child.getXMLNode();
			xml.append(childXml);
			FilterTreeTableModel.toXML(child, childXml);
		}
	}

	/**
	 * New conditions start with the placeholder variable "variable" and value "1", and the
	 * constructor adds operator IS. index is the new last position; for example, it is 2 when the
	 * root already had two children.
	 */
	public void addStaticFilter() {
		FilterNode filter = new FilterNode(FilterNode.IGNORE_IF);
		filter.setVariable("variable");
		filter.setValue("1");
		this.root.add(filter);
		int index = this.root.getIndex(filter);

		this.fireTreeStructureChanged(
				this.root,						// source
				new Object[] {this.root},		// path (prefix)
				new int[] {index},			// indices where we have been changed
				new Object[] {filter});

	}

	/**
	 * Same as addStaticFilter() but under parent. The event path built here is right only when
	 * parent is the root or one of its direct children.
	 */
	public void addStaticFilter(FilterNode parent) {
		FilterNode filter = new FilterNode(FilterNode.IGNORE_IF);
		filter.setVariable("variable");
		filter.setValue("1");
		parent.add(filter);
		int index = parent.getIndex(filter);

		this.fireTreeStructureChanged(
				parent,							// source
				parent == this.root ? new Object[] {this.root}
						: new Object[] {this.root, parent},		// path (prefix)
				new int[] {index},			// indices where we have been changed
				new Object[] {filter});
	}

	/**
	 * Show and enable filters are always added at the root.
	 */
	public void addShowFilter() {
		FilterNode filter = new FilterNode(FilterNode.SHOW_IF);
		filter.setVariable("variable");
		filter.setValue("1");
		this.root.add(filter);
		int index = this.root.getIndex(filter);

		this.fireTreeStructureChanged(
				this.root,						// source
				new Object[] {this.root},		// path (prefix)
				new int[] {index},			// indices where we have been changed
				new Object[] {filter});
	}

	public void addEnableFilter() {
		FilterNode filter = new FilterNode(FilterNode.ENABLE_IF);
		filter.setVariable("variable");
		filter.setValue("1");
		this.root.add(filter);
		int index = this.root.getIndex(filter);

		this.fireTreeStructureChanged(
				this.root,						// source
				new Object[] {this.root},		// path (prefix)
				new int[] {index},			// indices where we have been changed
				new Object[] {filter});
	}

	/**
	 * A group gets no variable or value and its cells are read-only; conditions go into it through
	 * addStaticFilter(parent).
	 */
	public void addANDGroup() {
		FilterNode filter = new FilterNode(FilterNode.AND_GROUP);
		this.root.add(filter);
		int index = this.root.getIndex(filter);

		this.fireTreeStructureChanged(
				this.root,						// source
				new Object[] {this.root},		// path (prefix)
				new int[] {index},			// indices where we have been changed
				new Object[] {filter});
	}

	public void addORGroup() {
		FilterNode filter = new FilterNode(FilterNode.OR_GROUP);
		this.root.add(filter);
		int index = this.root.getIndex(filter);

		this.fireTreeStructureChanged(
				this.root,						// source
				new Object[] {this.root},		// path (prefix)
				new int[] {index},			// indices where we have been changed
				new Object[] {filter});
	}

	/**
	 * A null argument, meaning nothing is selected, is ignored. The index is taken before removal
	 * because the event must report where the node was. For a nested node the path lists the root
	 * and then the parent, as in addStaticFilter(parent).
	 */
	public void removeFilter(FilterNode filter) {
		if (filter == null) {
			return;
		}
		FilterNode parent = (FilterNode)filter.getParent();
		if (parent.equals(this.root)) {
			int index = this.root.getIndex(filter);
			this.root.remove(filter);
			this.fireTreeNodesRemoved(this.root,
					new Object[] {this.root},
					new int[] {index},
					new Object[] {filter});
		}
		else {
			int index = parent.getIndex(filter);
			parent.remove(filter);
			this.fireTreeNodesRemoved(
					parent,
					new Object[] {this.root,
					parent},
					new int[] {index},
					new Object[] {filter});
		}
	}

	/**
	 * True as soon as one top-level node exists, even if it is an empty group.
	 */
	public boolean hasFilter() {
		if (this.root.getChildCount() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getHierarchicalColumn() {
		return 0;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		if (col == 0) {
			return "Type";
		}
		else if (col == 1) {
			return "Variable";
		}
		else if (col == 2) {
			return "Value";
		}
		return "Operator";
	}

	@Override
	public Object getValueAt(Object node, int col) {
		// Column 0 returns the node itself, whose toString supplies the type label.
		if (col == 0) {
			return node;
		}
		else if (col == 1) {
			return ((FilterNode) node).getVariable();
		}
		else if (col == 2) {
			return ((FilterNode) node).getValue();
		}
		return ((FilterNode) node).getOperator();
	}

	@Override
	public boolean isCellEditable (Object node, int col)
	{
		// The Type column and group rows are read-only. Every other cell of a condition is
		// editable, including the operator of show-if and enable-if nodes, although getXMLNode
		// only writes an operator for ignore-if.
		if (col == 0) {
			return false;
		}
		if (((FilterNode) node).getType() == FilterNode.AND_GROUP) {
			return false;
		}
		if (((FilterNode) node).getType() == FilterNode.OR_GROUP) {
			return false;
		}
		return true;
	}

	@Override
	public void setValueAt(Object value, Object node, int col)
	{
		// Column 0 never reaches here because it is not editable; any column other than 1 and 2
		// sets the operator.
		if (col == 1) {
			((FilterNode) node).setVariable(value.toString());
		}
		else if (col == 2) {
			((FilterNode) node).setValue(value.toString());
		}
		else {
			((FilterNode) node).setOperator(value.toString());
		}
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((FilterNode) parent).getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((FilterNode) parent).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((FilterNode) parent).getIndex((TreeNode) child);
	}

	@Override
	public Object getRoot() {
		return this.root;
	}

	@Override
    public boolean isLeaf(Object node) {
        // Leaf status here comes from the child count, so an empty group shows as a leaf in the
        // table, unlike in FilterNode.isLeaf.
        if (((FilterNode) node).getChildCount() == 0)
        {
            return true;
        }
        return false;
    }
}
