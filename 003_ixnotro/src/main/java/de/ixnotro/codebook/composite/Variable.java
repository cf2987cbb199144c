package de.ixnotro.codebook.composite;

import de.ixnotro.util.xml.XMLNode;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * a Variable is the name of a variable
 */
public class Variable {
    static boolean showndeprecation = false;
    private String name=null;
    private String label=null; // the (longer) label or description which describes the variable
    private String before=null; // the text before the question (before the variable name and before the possible values)
    private String behind=null; // the text behind other things around the question
    private String category=null;
    // otherreference is useful for version comparison
    private String otherreference=null;

        /**
     * create a new empty Variable
     */
    public Variable() {
    }

    /**
     * create an identical Variable by duplicating the given one.
     * @param other Variable
     */
    public Variable(Variable other) {
        // Copies all fields. The source's name is taken even if it would fail the name checks.
        this.name=other.name;
        this.label=other.label;
        this.behind=other.behind;
        this.before=other.before;
        this.category=other.category;
        this.otherreference=other.otherreference;
    }

    /**
     * create a new Variable with a check for the name
     * @param n String
     */
    public Variable(String n)  throws IllegalVariableNameException{
        // A null name throws NullPointerException here, before the null check in
        // isCorrectVariableName. A system name only warns through a modal dialog and is still
        // accepted.
        if (isSystemVariableName(n))
            JOptionPane.showMessageDialog(null,"You are using a system variable!","Warning",JOptionPane.WARNING_MESSAGE);
        if (!isCorrectVariableName(n))
            throw new IllegalVariableNameException("Illegal variable name "+n);
        this.name = n;
    }
    /**
     * create a new Variable, optionally with a check for the name
     * @param n String
     * @param forcename boolean forces the new name - overruling all checks
     */
    public Variable(String n, boolean forcename)  throws IllegalVariableNameException{
        // With forcename, any string is accepted, including null, empty or illegal names.
        if (forcename) this.name = n;
        else {
            if (isSystemVariableName(n))
                JOptionPane.showMessageDialog(null,"You are using a system variable!","Warning",JOptionPane.WARNING_MESSAGE);
            if (!isCorrectVariableName(n))
                throw new IllegalVariableNameException("Illegal variable name "+n);
            this.name = n;
        }
    }

    /**
     * setName assigns a new name to the variable
     * @param s String
     */
    public void setName(String s) throws IllegalVariableNameException{
        // Same checks as the constructor; a rejected name leaves the old name in place.
        if (isSystemVariableName(s))
            JOptionPane.showMessageDialog(null,"You are using a system variable!","Warning",JOptionPane.WARNING_MESSAGE);
        if (!isCorrectVariableName(s))
            throw new IllegalVariableNameException("Illegal variable name "+s);
        name=s;
    }

    /**
     * getName returns the name of the variable in the CodeBook
     * @return String
     */
    public String getName() {
        // A null name is reported as "".
        return name!=null ? name : "";
    }

    /**
     * get the category of this variable
     * @return String
     */
    public String getCategory() {
        return category;
    }

    /**
     * set the category of this variable
     * @param s String
     */
    public void setCategory(String s) {
        this.category= s;
    }


    /**
     * setLabel assigns a label to the variable
     * @param s String
     */
    public void setLabel(String s) {
        label=s;
    }

    /**
     * getLabel gets the label which is descriptive for the variable
     * @return String
     */
    public String getLabel() {
        // A missing label is a single space, while getBehind falls back to "".
        return label!=null ? label : " ";
    }

    /**
     * setBefore assigns a string to the variable which is to be printed before the values
     * @param s String
     */
    public void setBefore(String s) {
        before=s;
    }

    /**
     * getBefore gets the string to be printed before the values of this variable
     * @return String
     */
    public String getBefore() {
        return before!=null ? before : " ";
    }

    /**
     * setBehind assigns a string to the variable which is to be printed behind the question (behind every value if the
     * format is as column)
     * @param s String
     */
    public void setBehind(String s) {
        behind=s;
    }

    /**
     * getBehind gets the string which is to be printed behind the values of this variable
     * @return String
     */
    public String getBehind() {
        return behind!=null ? behind : "";
    }



    /**
     * read parses the XML fragment to initialise this variable
     * @param n XMLNode
     */
    public void read(XMLNode n) {
        // label, before, behind and otherref keep their previous values when the attribute is
        // absent; only category is reset. The name comes from the element content, bypassing the
        // name checks.
        if (n.hasAttribute("label"))
            this.label=n.getAttribute("label");
        if (n.hasAttribute("before"))
            this.before=n.getAttribute("before");
        if (n.hasAttribute("behind"))
            this.behind=n.getAttribute("behind");
        if (n.hasAttribute("otherref"))
            this.otherreference=n.getAttribute("otherref");
        if (n.hasAttribute("category"))
            this.category=n.getAttribute("category");
        else
            this.category=null;
        this.name=n.getContent();
    }
    /**
     * write stores the data of this variable into the attached XMLNode (which is an XML fragment)
     * @param n XMLNode
     */
    public void write(XMLNode n) {
        // Null fields are omitted, and the name is stored as element content.
        if (this.label!=null)
            n.setAttribute("label", this.label);
        if (this.before!=null)
            n.setAttribute("before", this.before);
        if (this.behind!=null)
            n.setAttribute("behind", this.behind);
        if (this.otherreference!=null)
            n.setAttribute("otherref", this.otherreference);
        if (this.category!=null)
            n.setAttribute("category", this.category);

        n.setContent(this.name);
    }
    /**
     * Mark this Variable to have been changed in contrast to another Form.
     * Can be defined to point to a concrete Variable of another version of the Form.
     * @param s the reference value
     */
    public void setOtherReference(String s) {
        this.otherreference=s;
    }

    /**
     * Get the reference pointer to a Variable of another version of the Form
     * @return String
     */
    public String getOtherReference() {
        return this.otherreference;
    }

    /**
     * createUniqueVariable generates a variable derived from a name which is unique
     * @param cb FormItem
     * @param prefix String prefix to append a unique number
     * @return String
     */
    public static String createUniqueVariable(FormItem cb, String prefix) {
        // Tries prefix1, prefix2, and so on, returning the first name that collectVariables does
        // not report for cb. With v1 and v3 taken, prefix "v" gives "v2".
        Vector<String> vars = new Vector<>();
        cb.collectVariables(vars);
        int num=0;
        String var="";
        do {
            num++;
            var = prefix + num;
        } while (vars.contains(var));
        vars.clear();
        vars=null;
        return var;
    }

    /**
     * checks if a variable is already present
     * @param cb FormItem
     * @param v String
     * @return boolean
     */
    public static boolean variableExists(FormItem cb, String v) {
        // An exact, case-sensitive match against the names collectVariables gathers from cb.
        Vector<String> vars = new Vector<>();
        cb.collectVariables(vars);
        if (vars.contains(v)) return true;
        vars.clear();
        vars=null;
        return false;
    }

    /**
     * Checks whether this variable name is allowed or not.
     * @param s String -
     * @return boolean true means this name is allowed
     */
    public static boolean isCorrectVariableName(String s) {
        // Rejects null, empty, space, '-', parentheses and angle brackets, a leading digit or '.',
        // and "where". Other punctuation passes. E.g. "q1" is allowed; "1q", "a-b", ".x" and
        // "WHERE" are not.
        if (s==null) return false;
        if (s.length() == 0) return false;
        if (s.contains(" ")) return false;
        if (s.contains("-")) return false;
        if (s.contains("(")) return false;
        if (s.contains(")")) return false;
        if (s.contains("<")) return false;
        if (s.contains(">")) return false;
        // the following letters at the beginning are also forbidden
        if (s.startsWith("1")) return false;
        if (s.startsWith("2")) return false;
        if (s.startsWith("3")) return false;
        if (s.startsWith("4")) return false;
        if (s.startsWith("5")) return false;
        if (s.startsWith("6")) return false;
        if (s.startsWith("7")) return false;
        if (s.startsWith("8")) return false;
        if (s.startsWith("9")) return false;
        if (s.startsWith("0")) return false;
        if (s.startsWith(".")) return false;
        // reserved keyword
        if (s.equalsIgnoreCase("where")) return false;
        return true;
    }

    /**
     * report a system variable
     * @param s String
     * @return boolean true means this name is a system variable name and should not be used
     */
    public static boolean isSystemVariableName(String s) {
        // true means this name is a system variable name and should not be used
        if (s.startsWith("_")) return true;
        else return false;
    }

}
