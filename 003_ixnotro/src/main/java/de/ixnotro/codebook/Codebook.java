/*
 * Keeps the root of a page tree in step with XML, tracks a changed flag and a duplicate-variable
 * warning, and notifies registered change listeners. deserialize parses text with SimpleXML, finds
 * the "codebook" element under the root and hands it to read, which rebuilds the children through
 * FormFactory by tag name and then recomputes the warning. serialize runs the other way, wrapping
 * the output of write in a "qtafi" root. Nodes read under "declare" are kept as raw XMLNode
 * objects and appended back as they are on write.
 */
package de.ixnotro.codebook;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormFactory;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.editor.format.ProjectFormatter;
import de.ixnotro.editor.property.FormItemPropertyGUI;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Codebook is the top element of the whole composite structure of the active
 * project part. It contains all pages which are visible for the user in the editor.
 */
public class Codebook
	extends FormItem
{
	
	/**
	 * Warning codes held in warning; checkVariables sets one of these two values each time it
	 * runs.
	 */
	public static final int WARNING_NO_WARNING = 0;
	
	
	//Warnings
	public static final int WARNING_DOUBLE_VARS = 1;
	
	
	private final String name;
	private boolean changed = false;
	private Vector<ChangeListener> changelistener = new Vector<ChangeListener>();
	private String lastchange;
	private int warning = WARNING_NO_WARNING;
	/**
	 * Raw "declare" nodes from the last read; null until read has run, and write skips them while
	 * null.
	 */
	private List<XMLNode> declarations = null;
	
	public Codebook()
	{
		// The default name is taken from the static QtafiClient.project at construction time.
		name = QtafiClient.project;
		formatter = new ProjectFormatter();
	}
	
	public Codebook(String n)
	{
		name = n;
		formatter = new ProjectFormatter();
	}
	
	public int getWarning()
	{
		return warning;
	}
	
	public void addChangeListener(ChangeListener cl)
	{
		changelistener.add(cl);
	}
	
	public void removeChangeListener(ChangeListener cl)
	{
		changelistener.remove(cl);
	}
	
	/**
	 * Each listener gets its own new ChangeEvent, in the order listeners were added; the changed
	 * flag is not touched here.
	 */
	public void fireCodebookChanged()
	{
		Enumeration<ChangeListener> en = changelistener.elements();
		while(en.hasMoreElements())
			en.nextElement().stateChanged(new ChangeEvent(this));
	}
	
	public boolean isChanged()
	{
		return changed;
	}
	
	/**
	 * Existing children are cleared first, so a second read replaces the tree rather than
	 * appending to it; lastchange keeps its old value when the attribute is absent.
	 */
	public void read(XMLNode doc)
	{
		children.clear();
		if (doc.hasAttribute("lastchange"))
			lastchange = doc.getAttribute("lastchange");
	
		declarations = doc.get("declare");
		
		List<XMLNode> pages = doc.getAll();
		if(pages == null)
			return;
		
		Iterator<XMLNode> it = pages.iterator();
		while(it.hasNext())
		{
			XMLNode node = it.next();
			// Text nodes between elements are skipped, and tags FormFactory cannot map are
			// dropped, including "declare", for which it returns null.
			if(node.getTag().equals(XMLNode.TEXTTAG))
				continue;
			FormItem fi = FormFactory.create(node.getTag());
			if(fi == null)
				continue;
			else
				addChild(fi);
			
			fi.read(node);
		}
		
		//Perform check variables
		checkVariables();
	}
	
	
	/**
	 * The time stamp is written to the XML but not stored in lastchange. Output order is
	 * declarations, then variables as "variable" nodes, then children tagged with their simple
	 * class name, which is the name FormFactory.create expects when reading back.
	 */
	public void write(XMLNode doc)
	{	
		doc.setAttribute("lastchange", getTime());
		
		if(declarations != null)
		{
			Iterator<XMLNode> it = declarations.iterator();
			while(it.hasNext())
			{
				doc.append(it.next());
			}
		}
		
		if(variables.size() > 0)
		{
			Iterator it = variables.iterator();
			while(it.hasNext())
			{
				Variable variable = (Variable)it.next();
				XMLNode child = new XMLNode("variable", variable.getName());
				variable.write(child);
				doc.append(child);
			}
		}
		
		if(children.size() > 0)
		{
			
			Iterator it = children.iterator();
			while(it.hasNext())
			{
				FormItem child = (FormItem)it.next();
				XMLNode childnode = new XMLNode(child.getClass().getSimpleName());
				child.write(childnode);
				doc.append(childnode);
			}
		}		
	}
	
	
	public String getLastChange()
	{
		if (lastchange == null)
			return "";
		return lastchange;
	}

	public JPanel getPropertyDialog() {
		
		return new FormItemPropertyGUI(this);
	}
	
	
	/**
	 * Unlike the String overload, this one sets changed but does not notify listeners; parse
	 * exceptions are printed and leave changed as it was.
	 */
	public void deserialize(StringBuffer s)
	{
		try {
			SimpleXML sx = new SimpleXML();		
			XMLNode root = sx.parse(s);	
			XMLNode cb = root.getFirst("codebook");
			if(cb == null)
				return;
			
			read(cb);	
			changed = true;
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}	
	}
	
	public void deserialize(String s)
	{
		try {
			SimpleXML sx = new SimpleXML();		
			XMLNode root = sx.parse(s);	
			XMLNode cb = root.getFirst("codebook");
			if(cb == null)
				return;
			
			read(cb);	
			changed = true;
			fireCodebookChanged();
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}		
	}
	
	public StringBuffer serialize()
	{
		
		SimpleXML sx = new SimpleXML();	
		XMLNode root = new XMLNode("qtafi");
		root.setAttribute("xmlns:qtafi", "http://localhost/qtafi3");	
		XMLNode cb = new XMLNode("codebook");
		root.append(cb);
		
		write(cb);
		return sx.serialize(root);	
	}	
	
	/**
	 * Calendar months are zero-based, hence the +1, and no field is zero-padded: month index 2 is
	 * written as 3, and minute 7 as "7", not "07".
	 */
	private String getTime()
	{
		Calendar calendar = Calendar.getInstance ();
		calendar.setTimeInMillis (System.currentTimeMillis ());
		return ""+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+
		calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
	}
	
	
	/**
	 * checkDoubleVariables fills doublevars; a non-empty result sets WARNING_DOUBLE_VARS,
	 * otherwise the warning is reset, and the duplicate names are returned to the caller.
	 */
	public Vector<String> checkVariables()
	{
		Vector<String> vars = new Vector<String>();
		Vector<String> doublevars = new Vector<String>();

		checkDoubleVariables(vars,doublevars);
		
		
		if(doublevars.size() > 0)
		{
			warning = WARNING_DOUBLE_VARS;
		}
		else
			warning = WARNING_NO_WARNING;
		
		return doublevars;  	
	}
		

	public Icon getIcon()
	{	
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/project.png"));	
	}
	
	public String toString()
	{
		return "Codebook";	
	}
}
