/*
 * Represents one node of a filter tree. A node is either a leaf condition (ignore if, show if,
 * enable if) holding a variable, an operator and a value, or an AND/OR group that holds further
 * nodes. The XML constructor and getXMLNode convert between a node and one XML element of its own.
 * Walking the children is left to the tree model. Leaf status and whether children are allowed are
 * decided by type, not by the actual child count.
 */
package de.ixnotro.editor.property;

import de.ixnotro.util.xml.XMLNode;

import javax.swing.tree.DefaultMutableTreeNode;

public class FilterNode extends DefaultMutableTreeNode {
	/**
	 * Type codes stored in type: 1 to 3 are leaf conditions and 4 and 5 are groups; isLeaf,
	 * getAllowsChildren, toString and getXMLNode all switch on these values.
	 */
	public final static int IGNORE_IF	= 1;
	public final static int SHOW_IF		= 2;
	public final static int ENABLE_IF	= 3;
	public final static int AND_GROUP	= 4;
	public final static int OR_GROUP	= 5;

	/**
	 * These defaults describe a bare ignore-if node with empty strings; the no-argument
	 * constructor keeps them, and the tree model uses such a node as its root.
	 */
	private int type			= IGNORE_IF;
	private String variable		= "";
	private String operator		= "";
	private String value		= "";

	public FilterNode() {
	}

	/**
	 * Only an ignore-if node gets its operator preset to IS; every other type keeps an empty
	 * operator.
	 */
	public FilterNode(int type) {
		this.type = type;
		if (type == IGNORE_IF) {
			this.operator = "IS";
		}
	}

	/**
	 * The type comes from the tag; a tag other than the four handled keeps the defaults
	 * (ignore-if, empty strings). show_if and enable_if read no operator attribute, so theirs
	 * stays empty. An ignore_group whose condition is anything but OR, for example AND, becomes an
	 * AND group.
	 */
	public FilterNode(XMLNode xml) {
		if (xml.getTag().equals("ignore_if")) {
			this.type = IGNORE_IF;
			this.variable = xml.getAttribute("variable");
			this.value = xml.getAttribute("value");
			this.operator = xml.getAttribute("operator");
		}
		else if (xml.getTag().equals("show_if")) {
			this.type = SHOW_IF;
			this.variable = xml.getAttribute("variable");
			this.value = xml.getAttribute("value");
		}
		else if (xml.getTag().equals("enable_if")) {
			this.type = ENABLE_IF;
			this.variable = xml.getAttribute("variable");
			this.value = xml.getAttribute("value");
		}
		else if (xml.getTag().equals("ignore_group")) {
			if (xml.getAttribute("condition").equals("OR")) {
				this.type = OR_GROUP;
				this.variable = "";
				this.value = "";
				this.operator = "";
			}
			else {
				this.type = AND_GROUP;
				this.variable = "";
				this.value = "";
				this.operator = "";
			}
		}
	}

	/**
	 * Builds one element without children, and returns null for a type outside 1 to 5. Group nodes
	 * write only their condition, so a group comes back through the constructor as ignore_group
	 * with AND or OR.
	 */
	public XMLNode getXMLNode() {
		XMLNode xml = null;
		if (this.type == IGNORE_IF) {
			xml = new XMLNode("ignore_if");
			xml.setAttribute("variable", this.variable);
			xml.setAttribute("value", this.value);
			xml.setAttribute("operator", this.operator);
		}
		if (this.type == SHOW_IF) {
			xml = new XMLNode("show_if");
			xml.setAttribute("variable", this.variable);
			xml.setAttribute("value", this.value);
		}
		if (this.type == ENABLE_IF) {
			xml = new XMLNode("enable_if");
			xml.setAttribute("variable", this.variable);
			xml.setAttribute("value", this.value);
		}
		else if (this.type == AND_GROUP) {
			xml = new XMLNode("ignore_group");
			xml.setAttribute("condition", "AND");
		}
		else if (this.type == OR_GROUP) {
			xml = new XMLNode("ignore_group");
			xml.setAttribute("condition", "OR");
		}
		return xml;
	}

	public int getType() {
		return this.type;
	}

	public void setVariable(String s) {
		this.variable = s;
	}

	public String getVariable() {
		return this.variable;
	}

	public void setValue(String s) {
		this.value = s;
	}

	public String getValue() {
		return this.value;
	}

	public void setOperator(String o) {
		this.operator = o;
	}

	public String getOperator() {
		return this.operator;
	}

	/**
	 * DefaultMutableTreeNode keeps children null until the first add, so a node that never had a
	 * child yields an empty array here instead of failing.
	 */
	public Object[] getChildren() {
		if (children == null) {
			return new Object[0];
		}
		return children.toArray();
	}

	/**
	 * An AND or OR group counts as a non-leaf even with no children; the tree model's own isLeaf
	 * uses the child count instead.
	 */
	public boolean isLeaf() {
		if (this.type == IGNORE_IF || this.type == SHOW_IF || this.type == ENABLE_IF) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean getAllowsChildren() {
		if (this.type == IGNORE_IF || this.type == SHOW_IF || this.type == ENABLE_IF) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Label shown in the Type column, because the tree model returns the node itself for that
	 * column; XXX covers any type outside 1 to 5.
	 */
	public String toString() {
		if (this.type == IGNORE_IF) {
			return "ignore if";
		}
		if (this.type == SHOW_IF) {
			return "show if";
		}
		if (this.type == ENABLE_IF) {
			return "enable if";
		}
		if (this.type == AND_GROUP) {
			return "AND Group";
		}
		if (this.type == OR_GROUP) {
			return "OR Group";
		}
		return "XXX";
	}
}
