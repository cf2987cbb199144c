package de.ixnotro.codebook.composite;

import de.ixnotro.util.xml.XMLNode;

/**
 * Represents a value of a dropdown item (DD), radio item (RA) or checkbox item (CK).
 * Each value has the real <code>value</code>, a user-readable <code>label</code> and a flag
 * that indicates whether the value stands for a "missing-value". Missing values occur
 * e.g. for question on did not get an answer.
 */
public class Value {

	static boolean showndeprecation = false;

	/** The value */
	private String  value;        // The value itself
	/** The human-readable label */
	private String  label = null;
	private String  category = null;
	private String  subcategory = null;
	/** A flag indicating if the value represents a "no answer" */
	private boolean missing = false;
	private String  subitem = null;
	private boolean hidevalue = false;
	/**
	 * Starts as "" rather than null because write calls number.length() without a null check.
	 */
	private String number = "";

	/** Copy constructor */
	public Value(Value other){
		// Field-by-field copy. The fields are Strings and booleans, so both objects can share
		// them.
		value = other.value;
		label = other.label;
		missing = other.missing;
		subitem = other.subitem;
		category = other.category;
		subcategory = other.subcategory;
		hidevalue = other.hidevalue;
		number = other.number;
	}

	/** Create a value set to v */
	public Value(String v){
		value = v;
	}

	/** Sets the value. */
	public void    setValue(String str){ value = str; }
	/** Get the value. */
	public String  getValue(){ return value; }
	/** Set the label. */
	public void    setLabel(String str){ label = str; }
	/** Get the label. */
	public String  getLabel(){ return label; }

	/** Set the flag indicating a "no answer". */
	public void    setMissing(boolean b){ missing = b; }
	/** Get the flag indicating a "no answer". */
	public boolean isMissing(){ return missing; }

	/** Sets the category of the value (same as for items). */
	public void setCategory(String str){ category = str; }
	/** Gets the category of the value (same as for items). */
	public String getCategory(){ return category; }


	/** Read the values attributes. Handles values-tags, CK-,RA-,DD-value tags. */
	public void read(XMLNode node){
		// The label keeps its previous value when the attribute is absent. The other fields below
		// are reset to their defaults instead.
		if     (node.hasAttribute("label"))   label    = node.getAttribute("label");
		if(node.hasAttribute("missing"))
			missing = node.getAttribute("missing").equalsIgnoreCase("true");
		else missing = false;
		if(node.hasAttribute("hidevalue"))
			hidevalue = node.getAttribute("hidevalue").equalsIgnoreCase("true");
		else hidevalue = false;
		if(node.hasAttribute("number"))
			number  = node.getAttribute("number");
		else number = "";

		// "otherref" takes precedence over "subitem" when both are present. Write always emits
		// "subitem", so an otherref attribute is saved back as subitem.
		if(node.hasAttribute("otherref"))      subitem  = node.getAttribute("otherref");
		else if(node.hasAttribute("subitem"))  subitem  = node.getAttribute("subitem");
		else                                   subitem  = null;

		if (node.hasAttribute("category"))  category    = node.getAttribute("category");
		else category = null;
		if (node.hasAttribute("subcategory"))  subcategory    = node.getAttribute("subcategory");
		else subcategory = null;
	}

	/** Write my attributes into the given node */
	public void write(XMLNode node){
		// Only non-default values are written: null label, false flags, empty number and null or
		// empty category or subcategory are omitted, matching the defaults read applies.
		if(label != null)           node.setAttribute("label",   label);
		if(missing)                 node.setAttribute("missing", Boolean.toString(missing)   );
		if(hidevalue)               node.setAttribute("hidevalue", Boolean.toString(hidevalue) );
		if(number.length()>0)       node.setAttribute("number",  number );
		if(subitem!=null)           node.setAttribute("subitem",  subitem);
		if(category!=null&&category.length()>0)
			node.setAttribute("category",  category);
		if(subcategory!=null&&subcategory.length()>0)
			node.setAttribute("subcategory",  subcategory);
	}

	/** Sets the subitem of this value */
	public void setSubItem(String item) { subitem = item; }
	/** Gets the subitem of this value */
	public String getSubItem() { return subitem; }

	/** Returns the value and the labels text, e.g. "1 - yes" */
	public String toString(){
		return value + " - " + (label != null ? label : "no label");}

}
