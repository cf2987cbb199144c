/*
 * A tree node for skip conditions: either a single condition (FILTER) with a variable, an operator
 * and a value, or an AND or OR group that holds other nodes. It is built from an "ignore_if" or
 * "ignore_group" XML element. getXMLNode turns it back into the node's own element only, and the
 * caller walks the children. The type also decides leaf status, whether children are allowed, and
 * the label shown in the tree.
 */
package de.ixnotro.editor.property;

import de.ixnotro.util.xml.XMLNode;

import javax.swing.tree.DefaultMutableTreeNode;

public class FilterNode extends DefaultMutableTreeNode {
    /**
     * FILTER is also the default type, so the no-argument constructor gives a condition type with
     * empty strings.
     */
    public static final int FILTER = 1;
    public static final int AND_GROUP = 2;
    public static final int OR_GROUP = 3;

    private int type = FILTER;
    private String variable = "";
    private String operator = "";
    private String value = "";
    
    public FilterNode() {
        super();
    }
    
    public FilterNode(int typ) {
        super();
        type = typ;
        // Only new single conditions get the default operator "IS"; groups keep an empty operator.
        if (type == FILTER)
            operator = "IS";
    }
    
    public FilterNode(XMLNode n) {
        super();
        // The tag picks the type. Any other tag keeps the defaults: FILTER with empty variable,
        // value and operator.
        if (n.getTag().equals("ignore_if")) {
            type = FILTER;
            variable = n.getAttribute("variable");
            value = n.getAttribute("value");
            operator = n.getAttribute("operator");
        }
        else if (n.getTag().equals("ignore_group")) {
            // Only the exact condition "OR" makes an OR group; "AND" or any other text makes an
            // AND group.
            if (n.getAttribute("condition").equals("OR")) {
                type = OR_GROUP;
                variable = "";
                value = "";
                operator = "";
            }
            else {
                type = AND_GROUP;
                variable = "";
                value = "";
                operator = "";
            }
        }
    }
    
    /**
     * Group elements carry only the condition attribute; an unknown type code returns null.
     */
    public XMLNode getXMLNode() {
        XMLNode n = null;
        if (type == FILTER) {
            n = new XMLNode("ignore_if");
            n.setAttribute("variable", variable);
            n.setAttribute("value", value);
            n.setAttribute("operator", operator);
        }
        else if (type == AND_GROUP) {
            n = new XMLNode("ignore_group");
            n.setAttribute("condition", "AND");
        }
        else if (type == OR_GROUP) {
            n = new XMLNode("ignore_group");
            n.setAttribute("condition", "OR");
        }
        return n;
    }
    
    public int getType() {
        return type;
    }
    
    public void setVariable(String v) {
        this.variable = v;
    }
    
    public String getVariable() {
        return variable;
    }
    
    public void setValue(String v) {
        this.value = v;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setOperator(String v) {
        this.operator = v;
    }
    
    public String getOperator() {
        return operator;
    }
    
    /**
     * The inherited children vector stays null until the first child is added, so an empty array
     * is returned in that case.
     */
    public Object[] getChildren() {
        if (children == null)
            return new Object[0];
        return children.toArray();
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.DefaultMutableTreeNode#isLeaf()
     */
    public boolean isLeaf() {
        // isLeaf and getAllowsChildren look only at the type, so an empty group still counts as a
        // non-leaf.
        if (type == FILTER)
            return true;
        else
            return false;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.tree.DefaultMutableTreeNode#getAllowsChildren()
     */
    public boolean getAllowsChildren() {
        if (type == FILTER)
            return false;
        else
            return true;
    }
    
    public String toString() {
        if (type == FILTER)
            return "ignore if";
        else if (type == AND_GROUP)
            return "AND Group";
        else if (type == OR_GROUP)
            return "OR Group";
        // Returned only for a type code other than the three constants.
        return "XXX";
    }
}
