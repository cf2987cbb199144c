/*
 * A tree-table model for a form item's skip conditions, under an unlabeled FilterNode root whose
 * children are conditions and AND/OR groups. The constructor turns the item's filter XML into
 * nodes recursively, and toXML walks the tree the same way to rebuild XML under a given element.
 * The add and remove methods change the node tree and then notify listeners through the swingx
 * modelSupport. Four columns show the node itself, the variable, the value and the operator;
 * groups cannot be edited in any column.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Models the Filters.
 * Is TreeTableModel.
 * 
 */
public class FilterTreeTableModel extends AbstractTreeTableModel {
    private FormItem item;
    private FilterNode root;

    public FilterTreeTableModel(FormItem formItem) {
        super();
        
        item = formItem;
        root = new FilterNode();
        // Without a filter the root stays empty and hasFilter returns false.
        if (formItem.getFilter() == null) return;
        addFilters(formItem.getFilter(), root);
        if (root.getChildCount() == 0) return;
        // Only the path [root] reaches the private helper; the other arguments are ignored.
        this.fireTreeStructureChanged(root, new Object[]{root}, new int[]{0, 1}, new Object[]{root.getChildren()});    
    }
    
    /*
     * adds nodes from xml to parent.
     */
    private static void addFilters(XMLNode xml, FilterNode parent) {
        if (xml == null) return;
        // Text children are skipped. Every other child becomes a FilterNode, and its own children
        // are added under it.
        if (xml.getChildCount() == 0) return;
        Iterator<XMLNode> it = xml.getAll().iterator();
        while (it.hasNext()) {
            XMLNode nn = it.next();
            if (nn.getTag() == XMLNode.TEXTTAG) continue;
            FilterNode ff = new FilterNode(nn);
            parent.add(ff);
            addFilters(nn, ff);
        }
    }
    
    /**
     * Adds to xml the Filters.
     * @param n xml to add elements to.
     */
    public void toXML(XMLNode n) {
        toXML(root, n);
    }
    
    
    private static void toXML(FilterNode filter, XMLNode xml) {
        // Appends each child's element under xml and then fills that element from the child's
        // children. For example, a root holding an OR group with two conditions gives filter >
        // ignore_group(condition=OR) > two ignore_if elements.
        if (xml == null) return;
        Enumeration<TreeNode> en = filter.children();
        while (en.hasMoreElements()) {
            FilterNode nn = (FilterNode) en.nextElement();
            XMLNode n = nn.getXMLNode();
            xml.append(n);
            toXML(nn, n);
        }
    }
    
    /**
     * Adds a Filter to the root.
     */
    public void addFilter() {
        // A new condition starts with variable "variable", value "1", and the operator "IS" from
        // the FilterNode constructor.
        FilterNode fn = new FilterNode(FilterNode.FILTER);
        fn.setVariable("variable");
        fn.setValue("1");
        root.add(fn);
        int ii = root.getIndex(fn);
        this.fireTreeStructureChanged(root, new Object[] {root}, new int[]{ii}, new Object[]{fn});   
    }
    
    /**
     * Adds a Filter to parent.
     * @param parent is the parent of the new filter.
     */
    public void addFilter(FilterNode parent) {
        FilterNode fn = new FilterNode(FilterNode.FILTER);
        fn.setVariable("variable");
        fn.setValue("1");
        parent.add(fn);
        int ii = parent.getIndex(fn);
        // The path [root, parent] assumes parent sits directly under the root, which holds because
        // groups are only added at the root.
        this.fireTreeStructureChanged(parent, new Object[] {root, parent}, new int[]{ii}, new Object[]{fn});    
    }
    
    public void addANDGroup() {
        FilterNode fn = new FilterNode(FilterNode.AND_GROUP);
        root.add(fn);
        int ii = root.getIndex(fn);
        this.fireTreeStructureChanged(root, new Object[] {root}, new int[]{ii}, new Object[]{fn});
    }
    
    public void addORGroup() {
        FilterNode fn = new FilterNode(FilterNode.OR_GROUP);
        root.add(fn);
        int ii = root.getIndex(fn);
        this.fireTreeStructureChanged(root, new Object[] {root}, new int[]{ii}, new Object[]{fn});    
    }
    
    public void removeFilter(FilterNode n) {
        if (n == null) return;
        FilterNode parent = (FilterNode) n.getParent();
        // The event path is the parent's: [root] for root children, [root, parent] for nodes in a
        // group (groups sit directly under the root).
        if (parent.equals(root)) {
            // The index is read before removal, because getIndex returns -1 once the node is gone.
            int ii = root.getIndex(n);
            root.remove(n);
            this.fireTreeNodesRemoved(root, new Object[]{root}, new int[]{ii}, new Object[]{n});
        }
        else {
            int ii = parent.getIndex(n);
            parent.remove(n);
            this.fireTreeNodesRemoved(parent, new Object[]{root, parent}, new int[]{ii}, new Object[]{n});
        }
    }
    
    /**
     * The swingx AbstractTreeTableModel has no fire methods of its own any more; this one and
     * fireTreeNodesRemoved hand the event to its modelSupport. path is the tree path of the
     * changed node; source, childIndices and children do not matter for a structure change.
     */
    private void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        modelSupport.fireTreeStructureChanged(new TreePath(path));
    }

    private void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        modelSupport.fireChildrenRemoved(new TreePath(path), childIndices, children);
    }

    /**
     * Is there a Filter defined?
     */
    public boolean hasFilter() {
        // The tree counts as a filter as soon as the root has any child, even an empty group.
        if (root.getChildCount() > 0)
            return true;
        else
            return false;
    }

    /**
     * Column 0 draws the tree; getValueAt returns the node itself there, so its toString label is
     * shown.
     */
    public int getHierarchicalColumn() {
        return 0;
    }
    
    public int getColumnCount() {
        return 4;
    }
    
    public String getColumnName(int col) {
        if (col == 0) return "Type";
        if (col == 1) return "Variable";
        if (col == 2) return "Value";
        return "Operator"; // == 3
    }
    
    /**
     * Columns 1 to 3 are read from the node's fields; groups return empty strings there.
     */
    public Object getValueAt(Object node, int col) {
        if (col == 0) return node;
        if (col == 1) return ((FilterNode) node).getVariable();
        if (col == 2) return ((FilterNode) node).getValue();
        return ((FilterNode) node).getOperator(); // == 3
    }
    
    /**
     * Column 0 is never editable, and group nodes are not editable in any column.
     */
    public boolean isCellEditable(Object node, int col) {
        if (col == 0) return false;
        else if (((FilterNode) node).getType() == FilterNode.AND_GROUP) return false;
        else if (((FilterNode) node).getType() == FilterNode.OR_GROUP) return false;
        else return true;
    }
    
    /**
     * Because isCellEditable blocks column 0, writes arrive only for columns 1 to 3;
     * value.toString() throws a NullPointerException on null.
     */
    public void setValueAt(Object value, Object node, int col) {
        if (col == 1) ((FilterNode) node).setVariable(value.toString());
        else if (col == 2) ((FilterNode) node).setValue(value.toString());
        else ((FilterNode) node).setOperator(value.toString()); // == 3
    }
    
    public Object getChild(Object parent, int index) {
        return ((FilterNode) parent).getChildAt(index);
    }
    
    public int getChildCount(Object parent) {
        return ((FilterNode) parent).getChildCount();
    }
    
    public int getIndexOfChild(Object parent, Object child) {
        return ((FilterNode) parent).getIndex((TreeNode) child);
    }
    
    public Object getRoot() {
        return root;
    }
    
    /**
     * A leaf here means no children, so an empty group is drawn as a leaf even though
     * FilterNode.isLeaf returns false for it.
     */
    public boolean isLeaf(Object node) {
        if (((FilterNode) node).getChildCount() == 0)
            return true;
        else
            return false;
    }
}
