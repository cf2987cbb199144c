package de.ixnotro.codebook.composite;

import de.ixnotro.editor.property.CloseAnswerPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.Element;

/**
 * a basic class for a CV and a OR item
 */
public abstract class CloseAnswerItem extends FormItem
{
	// the answer values of this item
	protected LinkedList<Value> values = new LinkedList<Value>();


	/**
	 * Both itemtype and itemnum must be set. itemnum is an index into values, and the element is
	 * passed along as the changer.
	 */
	public void recognizeChange(Element e, String content)
	{
		if (e.getAttributes().isDefined("itemtype") && e.getAttributes().isDefined("itemnum")) {
			String type = (String) e.getAttributes().getAttribute("itemtype");
			String num = (String) e.getAttributes().getAttribute("itemnum");
			if (type.equals("vallab"))
				this.setValueLabel(Integer.parseInt(num), content, e);
		}
		super.recognizeChange(e, content);
	}


	/**
	 * reads values and variables out of xml
	 * 
	 * @param doc
	 *            the xml document
	 */
	public void read(XMLNode doc)
	{
		// Clear first so that reading twice does not duplicate the values.
		this.values.clear();
		List<XMLNode> va = doc.get("value");
		if (va != null) {

			for (Iterator<XMLNode> it = va.iterator(); it.hasNext();) {
				XMLNode an = it.next();
				// The node text becomes the value, and ans.read then takes the rest from the node.
				Value ans = new Value(an.getContent());
				ans.read(an);
				this.values.addLast(ans);
			}
		}
		super.read(doc);
	}


	/**
	 * writes this item including all values in an xml node
	 * 
	 * @param n
	 *            the node to put this item in
	 */
	public void writeSpecific(XMLNode n)
	{
		// The base content is written first, then one "value" node per entry whose text is the
		// value.
		super.writeSpecific(n);
		for (Iterator<Value> it = this.values.iterator(); it.hasNext();) {
			Value ans = it.next();
			XMLNode an = new XMLNode("value", ans.getValue());
			ans.write(an);
			n.append(an);
		}

	}


	/**
	 * will return the number of stored values
	 * 
	 * @return the number of values
	 */
	public int getValueCount()
	{
		return this.values.size();
	}


	/**
	 * will return the number of stored values that are not missing
	 * 
	 * @return the number of non-missing values
	 */
	public int getValueCountWithoutMissing()
	{
		// Counts entries not flagged missing. With 4 values, one of them missing, this gives 3.
		int c = 0;
		for (int i = 0; i < this.values.size(); i++)
			if (!this.isMissing(i))
				c++;
		return c;
	}


	/**
	 * will retrieve the label of a specific answer
	 * 
	 * @param i
	 *            the index of the answer
	 * @return the label
	 */
	public String getValueLabel(int i)
	{
		// A null label comes back as "".
		String l = this.values.get(i).getLabel();
		if (l == null)
			return "";
		return l;
	}


	/**
	 * will set the label for a specific answer
	 * 
	 * @param i
	 *            the index of the answer
	 * @param s
	 *            the label
	 */
	public void setValueLabel(int i, String s, Object changer)
	{
		this.values.get(i).setLabel(s);
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", this.values.get(i), null, changer));
	}


	/**
	 * will retrieve the label of the answer with the given value
	 * 
	 * @param key
	 *            the value of the answer
	 * @return the label
	 */
	public String getValueLabel(String key)
	{
		// Returns the first match. Its label can be null here, unlike the index overload. When no
		// key matches, "no label" is returned.
		for (Iterator<Value> it = this.values.iterator(); it.hasNext();) {
			Value an = it.next();
			if (an.getValue().equals(key))
				return an.getLabel();
		}
		return "no label";
	}


	/**
	 * will retrieve the i'th value
	 * @param i	the index of the value
	 * @return	the value (not a copy)
	 */
	public Value getValue(int i)
	{
		return this.values.get(i);
	}


	/**
	 * will set the i'th value
	 * @param i	the index of the value
	 * @param s the new value
	 */
	public void setValue(int i, Value s)
	{
		// Replaces the entry without firing a change event.
		this.values.set(i, s);
	}


	/**
	 * will add a value with the given label
	 * 
	 * @param v
	 *            the value
	 * @param l
	 *            the label
	 */
	public void addValue(String v, String l, Object changer)
	{
		Value n = new Value(v);
		n.setLabel(l);
		this.values.add(n);
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", n, null, changer));
	}


	/**
	 * will add a value with the given label and missing flag
	 * 
	 * @param v
	 *            the value
	 * @param l
	 *            the label
	 * @param missing
	 *            true, if the value is missing
	 */
	public void addValue(String v, String l, boolean missing)
	{
		// Fires no change event, unlike the overload that takes a changer.
		Value n = new Value(v);
		n.setLabel(l);
		n.setMissing(missing);
		this.values.add(n);
	}


	/**
	 * will check if a value is already in use
	 * 
	 * @param s
	 *            the value
	 * @return true, if the value exists
	 */
	public boolean hasValue(String s)
	{
		// The match is exact and case-sensitive.
		for (Iterator<Value> it = this.values.iterator(); it.hasNext();) {
			Value n = it.next();
			if (n.getValue().equals(s))
				return true;
		}
		return false;
	}


	/**
	 * will remove the last value
	 */
	public void removeValue(Object changer)
	{
		// Always removes the last entry. On an empty list getLast throws NoSuchElementException.
		Value n = this.values.getLast();
		this.values.remove(n);
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", n, null, changer));
	}


	/**
	 * will remove an answer value from the list
	 * 
	 * @param num
	 *            the id of the value
	 */
	public void removeValue(int num)
	{
		// num must be a valid index. No change event is fired.
		Value n = this.values.get(num);
		this.values.remove(n);
	}


	/**
	 * will retrieve all values this item has
	 * 
	 * @return the internal list of values
	 */
	public LinkedList<Value> getValues()
	{
		return this.values;
	}


	/**
	 * will set correspond values
	 * 
	 * @param anss
	 *            the list of new values
	 * @param changer
	 *            who alters the data
	 */
	public void setValues(LinkedList<Value> anss, Object changer)
	{
		// The caller's list is stored by reference, not copied.
		this.values = anss;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", anss, null, changer));
	}


	/**
	 * will return if a value is missing
	 * 
	 * @param i
	 *            the id of the value
	 * @return true, if missing
	 */
	public boolean isMissing(int i)
	{
		return this.values.get(i).isMissing();
	}


	/**
	 * will set if a value is missing
	 * 
	 * @param i
	 *            the id of the value
	 * @param m
	 *            true, if its missing
	 * @param changer
	 *            who alters the data
	 */
	public void setMissing(int i, boolean m, Object changer)
	{
		this.values.get(i).setMissing(m);
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "value", this.values.get(i), null, changer));
	}


	/**
	 * will return if a value is missing
	 * 
	 * @param value
	 *            the value
	 * @return true, if missing
	 */
	public boolean isMissing(String value)
	{
		// True only when a value matches and is also flagged missing. Unknown values give false.
		for (Iterator<Value> it = this.values.iterator(); it.hasNext();) {
			Value val = it.next();
			if (val.getValue().equals(value) && val.isMissing())
				return true;
		}
		return false;
	}


	/**
	 * Writes the trimmed subject, the variables, the values and the children. The value nodes here
	 * carry no text content, and each child node is named after the child's simple class name.
	 */
	protected void hash(XMLNode n)
	{
		n.setAttribute("subject", this.subject != null ? this.subject.trim() : "");
		for (Iterator<Variable> it = this.variables.iterator(); it.hasNext();) {
			Variable vv = it.next();
			XMLNode vvnode = new XMLNode("variable");
			vv.write(vvnode);
			n.append(vvnode);
		}

		for (Iterator<Value> it = this.values.iterator(); it.hasNext();) {
			Value ans = it.next();
			XMLNode an = new XMLNode("value");
			ans.write(an);
			n.append(an);
		}
		for (Iterator<FormItem> it = this.children.iterator(); it.hasNext();) {
			FormItem ch = it.next();
			XMLNode childnode = new XMLNode(ch.getClass().getSimpleName());
			ch.write(childnode);
			n.append(childnode);
		}
	}


	public JPanel getPropertyDialog()
	{
		return new CloseAnswerPropertyGUI(this);
	}
}
