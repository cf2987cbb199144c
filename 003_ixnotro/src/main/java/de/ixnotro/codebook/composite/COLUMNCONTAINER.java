/*
 * Form item that keeps an ordered list of Column descriptors, each with a reference, a type and a
 * label, and passes the rest of its state to FormItem. read and write handle the "column" child
 * nodes before delegating to the superclass. recognizeChange updates a column label when the
 * edited element carries itemtype "columnlabel" and an itemnum index. createItem builds a default
 * container with two labelled columns.
 */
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
 * A question container aligns other questions items
 * (text and close answers) into a table.
 */
public class COLUMNCONTAINER extends FormItem
{
	private LinkedList<Column> columns = new LinkedList<Column>();
	
	public COLUMNCONTAINER()
	{
		formatter = new COLUMNCONTAINERFormatter();
	}
	
	/**
	 * itemnum is parsed as a zero-based index into columns; a non-numeric or out-of-range value
	 * throws before super.recognizeChange is reached.
	 */
	public void recognizeChange(Element e, String content)
	{
	
		if(e.getAttributes().isDefined("itemtype"))
		{
			String type = (String)e.getAttributes().getAttribute("itemtype");		
			if(type.equals("columnlabel"))
			{
				String num = (String)e.getAttributes().getAttribute("itemnum");				
				int n = Integer.parseInt(num);
				Column c = getColumns().get(n);
				c.setLabel(content);
			}				
		}	
		super.recognizeChange(e, content);
	}	
	
	public void read(XMLNode doc)
	{
		// Clearing first makes a repeated read replace the columns instead of adding to them.
		columns.clear();
		List<XMLNode> v = doc.get("column");
		if(v != null)
		{
			Iterator<XMLNode> it = v.iterator();
			while(it.hasNext())
			{
				XMLNode col = it.next();
				Column c = new Column();
				c.read(col);
				columns.add(c);
			}
		}
		
		super.read(doc);
	}
		
	public void write(XMLNode doc)
	{
		
		Iterator<Column> it = columns.iterator();
		while(it.hasNext())
		{
			Column c = it.next();
			XMLNode cn = new XMLNode("column");
			c.write(cn);
			doc.append(cn);								
		}	
		
		super.write(doc);
	}
	
	public void setColumns(LinkedList<Column> c, Object changer)
	{
		// The given list itself becomes the container's list, so later changes the caller makes to
		// it show up here; the event carries it as the new value with null as the old one.
		columns = c; 
		
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "columns", c, null, 
				changer));
	}
	
	public LinkedList<Column> getColumns()
	{
		return columns;
	}
	
	public JPanel getPropertyDialog()
	{
		return new COLUMNCONTAINERPropertyGUI(this);
	}

	public Icon getIcon()
	{
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/cc.gif"));	
	}
	
	
	public static COLUMNCONTAINER createItem()
	{
		COLUMNCONTAINER cc = new COLUMNCONTAINER();
		Column c1 = new Column();
		c1.setLabel("Column 1");
		cc.columns.add(c1);
		Column c2 = new Column();
		c2.setLabel("Column 2");
		cc.columns.add(c2);
		return cc;
	}
	
	public static class Column
	{
		String ref = "";
		String type = "input";
		String label = "";
		
		public void read(XMLNode doc)
		{
			if(doc.hasAttribute("ref"))
				ref = doc.getAttribute("ref");
		  

			// labelref overrides ref and switches the type to "label", but an explicit type
			// attribute read afterwards still wins: labelref="q1" with type="input" gives ref "q1"
			// and type "input".
			if(doc.hasAttribute("labelref"))
			{
				ref = doc.getAttribute("labelref");
				type = "label";
			}

			if(doc.hasAttribute("type"))
				type = doc.getAttribute("type");
			if(doc.hasAttribute("label"))
				label = doc.getAttribute("label");
			
		}
		
		/**
		 * ref and type are written whenever they are non-null, which holds for the defaults; label
		 * is left out while empty.
		 */
		public void write(XMLNode doc)
		{
			if(ref != null)
				doc.setAttribute("ref", ref);
			if(type != null)
				doc.setAttribute("type", type);
			if(label.length() > 0)
				doc.setAttribute("label", label);
		}
		
		public void setLabel(String s)
		{
			label = s;
		}
		
		public String getLabel()
		{
			return label;
			
		}
		public void setReference(String s)
		{
			ref = s;
		}
		
		public String getReference()
		{
			return ref;			
		}
		
		public void setType(String s)
		{
			type = s;
		}
		
		public String getType()
		{
			return type;
		}
		
	}

}
