package de.ixnotro.codebook.composite;

import de.ixnotro.editor.property.CloseAnswerPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.Element;

/** 
 * The CloseAnswerItem class is the abstract element for items
 * which have a reference to possible answers (as CV).
 */
public abstract class CloseAnswerItem  extends FormItem
{
	
	protected LinkedList<Value> values = new LinkedList<Value>();

	/**
	 * Read changes done by the user in the editorcomponent
	 */
	
	
	public void recognizeChange(Element e, String content)
	{	
		// Both attributes are required. itemnum is the index into values, and the element itself
		// is passed as the changer.
		if(e.getAttributes().isDefined("itemtype") && e.getAttributes().isDefined("itemnum"))
		{
			String type = (String)e.getAttributes().getAttribute("itemtype");			
			String num = (String)e.getAttributes().getAttribute("itemnum");			
			if(type.equals("vallab"))
			{
				setValueLabel(Integer.parseInt(num), content, e);
			}		
		}
		
		super.recognizeChange(e, content);
	}
	
	
	/**
	 * The following method reads the itemspecific options from
	 * the xml structure and fill the containing elements.
	 * 
	 * All things that all itemclasses have in common will be read 
	 * in the parent classes.
	 */
	public void read(XMLNode doc)
	{
		// Both "answer" and "value" children are read, answers first. write() emits only "value",
		// so "answer" nodes are stored as "value" afterwards.
		values.clear();
		List v = doc.get("answer");
		if(v != null)
		{
			Iterator it = v.iterator();
			XMLNode an;
			while(it.hasNext())
			{
				an = (XMLNode)it.next();
				// The node content becomes the value code before the node's other data is read.
				Value ans = new Value(an.getContent());
				ans.read(an);
				values.addLast(ans);
			}
		}
		
		List va = doc.get("value");
		if(va != null)
		{
			Iterator it = va.iterator();
			XMLNode an;
			while(it.hasNext())
			{
				an = (XMLNode)it.next();
				Value ans = new Value(an.getContent());
				ans.read(an);
				values.addLast(ans);
			}
		}

		super.read(doc);
	}
	
	/**
	 * This method writes all relevant informations to an XMLNode.
	 * 
	 * All things that all itemclasses have in common will be written 
	 * in the parent classes.
	 */	
	public void write(XMLNode doc)
	{		
		
		// Values are appended after everything the superclass writes.
		super.write(doc);
		
		Iterator it = values.iterator();
		while(it.hasNext())
		{
			Value ans = (Value)it.next();
			XMLNode an = new XMLNode("value", ans.getValue());
			ans.write(an);
			doc.append(an);					
		}
	}

	public int getValueCount()
	{
		return values.size();
	}
	
	/**
	 * Count of value wich are not missing.
	 * 
	 * @return count
	 */
	public int getValueCountWithoutMissing()
	{
		int c = 0;
		for(int i = 0; i < values.size(); i++)
			if(!isMissing(i))
				c++;
		
		return c;
	}
	
	
	/**
	 * The following method returns the label of
	 * one of its values. If i is an invalid index,
	 * a RuntimeException will be thrown.
	 */
	public String getValueLabel(int i)
	{
		// A null label is returned as "".
		String l = values.get(i).getLabel();
		if(l == null)
			return "";
			
		return l;
	}
	
	
	/**
	 * This method sets one of the labels of values, if the
	 * specified index for the value is valid. Otherwise
	 * a RuntimeException will be thrown.
	 * 
	 */
	public void setValueLabel(int i, String s, Object changer)
	{
		values.get(i).setLabel(s);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", values.get(i), null, 
				changer));
	}

	/**
	 * This method returns the label for the key
	 */
	public String getValueLabel(String key)
	{
		Iterator<Value> it = values.iterator();
		Value an;
		while(it.hasNext())
		{
			an = it.next();
			if(an.getValue().equals(key))
				return an.getLabel();
		}
		// An unknown key yields "no label". A value whose label is null returns null here, unlike
		// getValueLabel(int).
		return NO_LABEL;
	}
	
	/**
	 * Returns one of its values. If i is an invalid index,
	 * a RuntimeException will be thrown.
	 */
	public Value getValue(int i)
	{
		return values.get(i);
	}
	
	/**
	 * Sets one of its values. If i is an invalid index,
	 * a RuntimeException will be thrown.
	 */
	public void setValue(int i, Value s)
	{
		// Fires no change event.
		values.set(i, s);
	}

	
	/**
	 * This method adds a new value to the list of its values
	 */
	public void addValue(String v, String l, Object changer)
	{
		Value n = new Value(v);
		n.setLabel(l);
		values.add(n);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", n, null, 
				changer));
	}

	/**
	 * Fires no change event.
	 */
	public void addValue(String v, String l, boolean missing)
	{
		Value n = new Value(v);
		n.setLabel(l);
		n.setMissing(missing);
		values.add(n);
	}
	
	/**
	 * True if the closeanswer element has the
	 * value as one of its value otherwise false.
	 */
	public boolean hasValue(String s)
	{
		Iterator<Value> it = values.iterator();
		Value n;
		while(it.hasNext())
		{
			n = it.next();
			if(n.getValue().equals(s))
				return true;
		}	
		return false;
	}
	
	
	/**
	 * This method removes the last value of  
	 * the list of its values.
	 */
	public void removeValue(Object changer)
	{
		// Throws NoSuchElementException when there are no values.
		Value n = values.getLast();
		values.remove(n);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", n, null, 
				changer));
	}
	
	
	/**
	 * This method removes a value with the
	 * specified index.
	 */
	public void removeValue(int num)
	{
		// Fires no change event.
		Value n = values.get(num);
		values.remove(n);	
	}
	

	/**
	 * returns all values as a linkedlist
	 */
	public LinkedList<Value> getValues()
	{
		// Returns the live list, so changes to it alter this item directly.
		return values;
	}
	
	/**
	 * Sets all values.
	 * 
	 * @param anss The new values
	 * @param changer Changer for firing
	 * 
	 */
	public void setValues(LinkedList<Value> anss, Object changer)
	{
		// The given list is stored as is, without copying.
		values =anss;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", anss, null, 
				changer));
	}


	public boolean isMissing(int i)
	{
		return values.get(i).isMissing();
	}

	
	public void setMissing(int i, boolean m, Object changer)
	{
		values.get(i).setMissing(m);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", values.get(i), null, 
				changer));
	}
	
	/**
	 * True if a value equal to the argument exists
	 * and is marked as missing, otherwise false.
	 */
	public boolean isMissing(String value)
	{
		Iterator<Value> it = values.iterator();
		Value val;
		while(it.hasNext())
		{
			val = it.next();
			if(val.getValue().equals(value) && val.isMissing())
				return true;
		}
		return false;
	}
	
	/**
	 * Takes all options and data that are fully saved by the
	 * closeansweritem and appends them to the given node,
	 * which represents a hash for comparing two
	 * closeanswer items for eqality.
	 */
	protected void hash(XMLNode n)
	{
		// The subject is trimmed and null counts as empty, so subjects that differ only in
		// surrounding whitespace hash the same. Order matters: variables, values, then children.
		n.setAttribute("subject", subject != null ? subject.trim() : "");		
		
		//vars		
		Iterator<Variable> it1 = variables.iterator();
		Variable vv;
		XMLNode vvnode; 
		while(it1.hasNext())
		{	
			vv = it1.next();	
			vvnode = new XMLNode("variable");
			vv.write(vvnode);
			n.append(vvnode);
		}  
		
		//Values
		Iterator<Value> it2 = values.iterator();
		Value ans;
		XMLNode an;
		while(it2.hasNext())
		{	
			ans = it2.next();		
			// Unlike write(), the value node gets no text content, only what Value.write adds.
			an = new XMLNode("value");
			ans.write(an);
			n.append(an);
		}  
		
		
		//Fill the hash with children
		Iterator<FormItem> it = children.iterator();
		FormItem ch; 
		XMLNode childnode; 
		while(it.hasNext())
		{	
			ch = it.next();		
			childnode = new XMLNode(ch.getClass().getSimpleName());
			ch.write(childnode);
			n.append(childnode);
		}
	}
	
	public JPanel getPropertyDialog()
	{
		return new CloseAnswerPropertyGUI(this);
	}
}
