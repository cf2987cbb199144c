package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.CVFormatter;
import de.ixnotro.util.xml.XMLNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BREAK extends CV
{
	/**
	 * Maps a key, the content of a break node, to the Value read from that node. transformValue
	 * needs the key to be present, because a missing key gives null and getValue() then throws.
	 */
	private HashMap<String, Value> transformtable = new HashMap<String, Value>();


	/**
	 * Sets a CVFormatter again after CV's constructor has already set one of the same class.
	 */
	public BREAK()
	{
		this.formatter = new CVFormatter();
	}


	/**
	 * looks up the transformed value for the given key
	 * @param v the key
	 * @return the transformed value
	 */
	public String transformValue(String v)
	{
		return this.transformtable.get(v).getValue();
	}


	/**
	 * reads the break values out of xml
	 * 
	 * @param doc
	 *            the xml document
	 */
	@Override
	public void read(XMLNode doc)
	{
		this.values.clear();
		this.transformtable.clear();
		List<XMLNode> va = doc.get("break");
		if (va != null) {

			for (Iterator<XMLNode> it = va.iterator(); it.hasNext();) {
				XMLNode an = it.next();
				Value ans = new Value(an.getContent());
				ans.read(an);
				this.values.addLast(ans);
				this.transformtable.put(an.getContent(), ans);
			}
		}
		super.read(doc);
	}
}
