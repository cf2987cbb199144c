package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.COLUMNCONTAINERFormatter;
import de.ixnotro.editor.property.COLUMNCONTAINERPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.text.Element;

/**
 * class for the grid type form item
 */
public class COLUMNCONTAINER extends FormItem
{
	/**
	 * One column of the grid. By default ref is "", type is "input" and label is "".
	 */
	public static class Column
	{
		String ref = "";
		String type = "input";
		String label = "";


		/**
		 * The attribute order decides the result. "labelref" overrides "ref" and sets type to
		 * "label", and an explicit "type" overrides that again.
		 */
		public void read(XMLNode doc)
		{
			if (doc.hasAttribute("ref"))
				this.ref = doc.getAttribute("ref");
			if (doc.hasAttribute("labelref")) {
				this.ref = doc.getAttribute("labelref");
				this.type = "label";
			}
			if (doc.hasAttribute("type"))
				this.type = doc.getAttribute("type");
			if (doc.hasAttribute("label"))
				this.label = doc.getAttribute("label");
		}


		/**
		 * An empty ref is still written, as ref="". The label is written only when it is
		 * non-empty.
		 */
		public void write(XMLNode doc)
		{
			if (this.ref != null)
				doc.setAttribute("ref", this.ref);
			if (this.type != null)
				doc.setAttribute("type", this.type);
			if (this.label.length() > 0)
				doc.setAttribute("label", this.label);
		}


		/**
		 * will set the label of this column
		 * 
		 * @param s
		 *            the label
		 */
		public void setLabel(String s)
		{
			this.label = s;
		}


		/**
		 * retrieves the label of this column
		 * 
		 * @return the label
		 */
		public String getLabel()
		{
			return this.label;
		}


		/**
		 * will set the reference (which variable is referenced in this column);
		 * 
		 * @param s
		 */
		public void setReference(String s)
		{
			this.ref = s;
		}


		/**
		 * will return the referenced variable name of this column
		 * 
		 * @return the variable name
		 */
		public String getReference()
		{
			return this.ref;
		}


		/**
		 * will set the type of this column
		 * 
		 * @param s
		 *            the type of this column
		 */
		public void setType(String s)
		{
			this.type = s;
		}


		/**
		 * will return the type of this column
		 * 
		 * @return the type of this column
		 */
		public String getType()
		{
			return this.type;
		}

	}

	private LinkedList<Column> columns = new LinkedList<Column>();


	/**
	 * creates a columncontainer
	 */
	public COLUMNCONTAINER()
	{
		this.formatter = new COLUMNCONTAINERFormatter();
	}


	/**
	 * itemnum must parse as an int and be a valid index into the columns, otherwise parseInt or
	 * get() throws.
	 */
	public void recognizeChange(Element e, String content)
	{
		if (e.getAttributes().isDefined("itemtype")) {
			String type = (String) e.getAttributes().getAttribute("itemtype");
			if (type.equals("columnlabel")) {
				String num = (String) e.getAttributes().getAttribute("itemnum");
				int n = Integer.parseInt(num);
				Column c = this.getColumns().get(n);
				c.setLabel(content);
			}
		}
		super.recognizeChange(e, content);
	}


	/**
	 * reads the columns out of xml
	 * 
	 * @param doc
	 *            the xml document
	 */
	public void read(XMLNode doc)
	{
		// Clear first so that reading twice does not append the columns a second time.
		this.columns.clear();
		List<XMLNode> v = doc.get("column");
		if (v != null) {

			for (Iterator<XMLNode> it = v.iterator(); it.hasNext();) {
				XMLNode col = it.next();
				Column c = new Column();
				c.read(col);
				this.columns.add(c);
			}
		}
		super.read(doc);
	}


	/**
	 * writes the columns of this item into an xml node
	 * 
	 * @param doc
	 *            the node to put the columns in
	 */
	public void writeSpecific(XMLNode doc)
	{
		for (Iterator<Column> it = this.columns.iterator(); it.hasNext();) {
			Column c = it.next();
			XMLNode cn = new XMLNode("column");
			c.write(cn);
			doc.append(cn);
		}
	}


	/**
	 * updates all columns
	 * 
	 * @param c
	 *            the new columns
	 * @param changer
	 *            the initialising object
	 */
	public void setColumns(LinkedList<Column> c, Object changer)
	{
		// The caller's list is stored as it is, not copied, so later changes to it show up here.
		this.columns = c;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "columns", c, null, changer));
	}


	/**
	 * retrieves all columns
	 * 
	 * @return the list of column classes
	 */
	public LinkedList<Column> getColumns()
	{
		// Returns the internal list, so changes made through it change this item.
		return this.columns;
	}


	public JPanel getPropertyDialog()
	{
		return new COLUMNCONTAINERPropertyGUI(this);
	}


	public Icon getIcon()
	{
		return new ImageIcon(this.getClass().getClassLoader().getResource("de/images/nodes/cc.gif"));
	}


	/**
	 * creates some sample values, showing how to use that stuff
	 */
	public static COLUMNCONTAINER createItem()
	{
		// Two columns with labels only. Their ref stays "" and their type stays "input".
		COLUMNCONTAINER cc = new COLUMNCONTAINER();
		Column c1 = new Column();
		c1.setLabel("Column 1");
		cc.columns.add(c1);
		Column c2 = new Column();
		c2.setLabel("Column 2");
		cc.columns.add(c2);
		return cc;
	}
}
