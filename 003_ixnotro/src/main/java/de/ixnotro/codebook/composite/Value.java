package de.ixnotro.codebook.composite;

import de.ixnotro.util.xml.XMLNode;

/**
 * A Value is a possible value for a specific Variable (the meaning of the number).
 * It can have a distinguishing Label and further information.
 */
public class Value {
    static boolean showndeprecation = false;
    private String value;
    private String label=null;
    private String category=null;
    private String subcategory=null;
    private boolean missing=false;
    private String otherreference=null;

    /**
     * Create a Value by duplicating the given one.
     * @param other Value
     */
    public Value(Value other) {
        // Copies every field. All fields are Strings or a boolean, so the copy does not share
        // mutable state.
        this.value=other.value;
        this.label=other.label;
        this.missing=other.missing;
        this.otherreference=other.otherreference;
        this.category=other.category;
        this.subcategory=other.subcategory;
    }

    /**
     * Create a new Value with the given value.
     * @param v String
     */
    public Value(String v) {
        this.value=v;
    }

    /**
     * Set the value.
     * @param s String
     */
    public void setValue(String s) {
        this.value=s;
    }

    /**
     * Gets the value.
     * @return String
     */
    public String getValue() {
        return value;
    }


    /**
     * Set the label
     * @param s String
     */
    public void setLabel(String s) {
        this.label=s;
    }

    /**
     * Gets the label of the Value.
     * @return String
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the (nearly obsolete) missing flag.
     * @param b boolean
     */
    public void setMissing(boolean b) {
        this.missing=b;
    }

    /**
     * Gets the (nearly obsolete) missing flag.
     * (Marks this value to be a missing value; which means that it is not a real value,
     * it simply indicates that no data was available for this variable.)
     * @return boolean
     */
    public boolean isMissing() {
        return missing;
    }

    /**
     * Sets the category string (can be a nominal classification string).
     * @param s String
     */
    public void setCategory(String s) {
        this.category=s;
    }

    /**
     * Gets the category string (can be a nominal classification string).
     * @return String
     */
    public String getCategory() {
        return category;
    }


    /**
     * Initialise this Value with the given XML code.
     * @param n XMLNode
     */
    public void read(XMLNode n) {
        // value is never read here; the caller supplies it. label keeps its previous value when
        // the attribute is absent, while the other fields are reset to their defaults.
        if (n.hasAttribute("label"))
            this.label=n.getAttribute("label");
        if (n.hasAttribute("missing"))
            this.missing=n.getAttribute("missing").equalsIgnoreCase("true");
        else
            this.missing=false;
        if (n.hasAttribute("otherref"))
            this.otherreference=n.getAttribute("otherref");
        else
            this.otherreference=null;
        if (n.hasAttribute("category"))
            this.category = n.getAttribute("category");
        else
            this.category = null;
        if (n.hasAttribute("subcategory"))
            this.subcategory = n.getAttribute("subcategory");
        else
            this.subcategory = null;
    }
    /**
     * Store the data of this Value to the supplied XMLNode (append the Value's XML there).
     * @param n XMLNode
     */
    public void write(XMLNode n) {
        // value itself is not written. missing appears only when true. An empty category or
        // subcategory is omitted and reads back as null, but an empty label is written.
        if (this.label!=null)
            n.setAttribute("label", this.label);
        if (this.missing)
            n.setAttribute("missing", Boolean.toString(missing));
        if (this.otherreference!=null)
            n.setAttribute("otherref", this.otherreference);
        if (this.category != null && this.category.length() > 0)
            n.setAttribute("category", this.category);
        if (this.subcategory != null && this.subcategory.length() > 0)
            n.setAttribute("subcategory", this.subcategory);
    }

    /**
     * Mark this Value to have been changed in contrast to another Form.
     * Can be defined to point to a concrete Variable of another version of the Form.
     * @param s the reference value
     */
    public void setOtherReference(String s) {
        this.otherreference=s;
    }

    /**
     * Get the reference pointer to a Value of another version of the Form
     * @return String
     */
    public String getOtherReference() {
        return this.otherreference;
    }

    /**
     * Output the Value as String.
     * @return String representation of this object
     */
    public String toString() {
        // E.g. "1 - yes", or "1 - no label" when the label is null.
        return value+" - "+(label != null ? label : "no label");
    }

}
