package de.ixnotro.codebook.composite;

import de.ixnotro.util.xml.XMLNode;

import java.util.Vector;

/**
 * Represents a variable associated with an AbstractAnswerItem.
 * It is possible to assign a subitem reference to a variable.
 * @see AbstractAnswerItem 
 */
public class Variable {

	static boolean showndeprecation = false;

	private String          name=null;
	private String          label=null;
	private String          before=null;
	private String          behind=null;
	private String          category=null;
	private String          subitem=null;

	/** Create a Variable with no name. You have to use <code>setName</code> afterwards. */
	public Variable(){ ; }

	/** Copy constructor */
	public Variable(Variable other){
		this.name       = other.name;
		this.label      = other.label;
		this.behind     = other.behind;
		this.before     = other.before;
		this.category   = other.category;
		this.subitem    = other.subitem;
	}

	/**
	 *  Create a Variable. Its name has to be a correct variable name,
	 *  see <code>isCorrectVariableName</code>.
	 * @param varName  The name.
	 * @exc IllegalVariableNameException The name is not a correct variable name.
	 */
	public Variable(String varName) throws IllegalVariableNameException{
		// A leading underscore only prints a warning; such a name is still accepted if otherwise
		// correct. A null name reaches isSystemVariableName first and fails there with a
		// NullPointerException before the correctness check.
		if(isSystemVariableName(varName)) System.out.println("You are using a system variable!");
		if(!isCorrectVariableName(varName))
			throw new IllegalVariableNameException("Illegal variable name "+varName);
		this.name = varName;
	}

	/**
	 *  Create a Variable. Its name has to be a correct variable name,
	 *  see <code>isCorrectVariableName</code>.<br/>
	 *  If forcename = true, then the name can be any string,  but you are responsible
	 *  that a correct value is in the end assigned!
	 * @param varName  The name.
	 * @exc IllegalVariableNameException If the name is not a CorrectVariableName.
	 */
	public Variable(String varName,boolean forcename) throws IllegalVariableNameException{
		// With forcename the name is stored without any check, even when null or empty.
		if(forcename){
			this.name = varName;
		} else {
			if(isSystemVariableName(varName)) System.out.println("You are using a system variable!");
			if(!isCorrectVariableName(varName))
				throw new IllegalVariableNameException("Illegal variable name "+varName);
			this.name = varName;
		}
	}


	/** Change the name of the Variable.
	 * @param str The new name.
	 * @exc IllegalVariableNameException if the name is not a CorrectVariableName
	 */
	public void    setName(String str) throws IllegalVariableNameException{ 
		if(isSystemVariableName(str)) System.out.println("You are using a system variable!");
		if(isCorrectVariableName(str))
			this.name = str; 
		else
			throw new IllegalVariableNameException("Illegal variable name "+str);
	}

	/** Gets the name of the Variable.
	 * @return The name of the Variable.
	 *         If the name was unset, returns the empty string.
	 */
	public String  getName(){ return name != null ? name : ""; }

	/** Get the category of this Variable. */
	public String getCategory(){ return category; }
	/** Sets the category of this Variable. */
	public void   setCategory(String str){ category = str; }

	/** Sets the label of the Variable. */
	public void   setLabel(String str){ label = str; }
	/** Gets the label of the Variable. If the label was unset, returns a space. 
	 *  @return The label of the Variable. */
	public String getLabel(){ return label != null ? label : " "; }

	/** Set the text that is put before the rendered visual item. */
	public void   setBefore(String str){ before = str; }
	/** Gets the text that is put before the rendered visual item. If it was unset, returns a space. */
	public String getBefore(){ return before != null ? before : " "; }

	/** Set the text that is put behind the rendered visual item. */
	public void   setBehind(String str){ behind = str; }
	/** Gets the text that is put behind the rendered visual item. If it was unset, returns the empty string. */
	public String getBehind(){ return behind != null ? behind : ""; }

	/** Reads the attributes of the Variable from the variable tag.
	 *  The name is read from the Content of the tag.
	 */
	public void   read(XMLNode node){
		// Label, before and behind keep earlier values when their attributes are absent, while
		// subitem and category are reset.
		if(node.hasAttribute("label"))  label  = node.getAttribute("label");
		if(node.hasAttribute("before")) before = node.getAttribute("before");
		if(node.hasAttribute("behind")) behind = node.getAttribute("behind");
		// Here "subitem" wins over "otherref", the reverse of the order in Value.read.
		if(node.hasAttribute("subitem"))subitem = node.getAttribute("subitem");
		else if(node.hasAttribute("otherref")) subitem = node.getAttribute("otherref");
		else subitem = null;
		if (node.hasAttribute("category"))  category    = node.getAttribute("category");
		else category = null;
		// The name comes from the element content and is not checked with isCorrectVariableName.
		name  = node.getContent();
	}

	/** Write the attributes of the variable to the variable-tag. */
	public void write(XMLNode node){
		// Null fields are omitted. Category is written even when empty, unlike in Value.write.
		if(label  != null) node.setAttribute("label", label);
		if(before != null) node.setAttribute("before",before);
		if(behind != null) node.setAttribute("behind",behind);
		if(subitem != null)node.setAttribute("subitem",subitem);
		if(category != null)node.setAttribute("category",category);
		node.setContent(name);
	}
	
	/** Sets the subitem of this Variable */
	public void setSubItem(String item) { subitem = item; }
	/** Gets the subitem of this Variable */
	public String getSubItem() { return subitem; }

	/** Returns a variable name made of <code>prefix</code> and a number
	 * that does not exist in the code <code>item</code>.
	 */
	public static String createUniqueVariable(FormItem item,String prefix){
		// Candidates prefix1, prefix2, ... are tried until one is not among the collected names.
		// With "v1" and "v2" present and prefix "v", the result is "v3". The loop ends because the
		// collected list is finite.
		Vector<String> vars = new Vector<String>();
		item.collectVariables( vars );
		int num= 0;
		String candidate = "";
		do {
			num++;
			candidate = prefix+num;
		} while(vars.contains(candidate));
		vars.clear();
		vars = null;
		return candidate;
	}

	/** Asks the tree whether a variable with given name exists. */
	public static boolean variableExists(FormItem item, String variable){
		Vector<String> vars = new Vector<String>();
		item.collectVariables( vars );
		// Vector.contains compares with equals, so the match is exact and case-sensitive.
		if(vars.contains(variable)) return true;
		vars.clear();
		vars = null;
		return false;
	}


	/** Tests whether a string is a correct Variable name.
	 *   <code>s</code> must not be empty, must not contain spaces, '-', '(', ')', '<' or '>',
	 *   must not start with a digit or '.', and must not be "where".
	 *   <code>s</code> Can be null.
	 */
	public static boolean isCorrectVariableName(String s){
		// Null and empty names are rejected first, so the checks below never see them.
		if(s==null) return false;
		if(s.length()==0) return false;
		if(s.contains(" ")) return false;
		if(s.contains("-")) return false;
		if(s.contains("(")) return false;
		if(s.contains(")")) return false;
		if(s.contains("<")) return false;
		if(s.contains(">")) return false;
		// These ten checks reject any leading digit 0 to 9. A digit later in the name, as in "q1",
		// is allowed.
		if(s.startsWith("1")) return false;
		if(s.startsWith("2")) return false;
		if(s.startsWith("3")) return false;
		if(s.startsWith("4")) return false;
		if(s.startsWith("5")) return false;
		if(s.startsWith("6")) return false;
		if(s.startsWith("7")) return false;
		if(s.startsWith("8")) return false;
		if(s.startsWith("9")) return false;
		if(s.startsWith("0")) return false;
		if(s.startsWith(".")) return false;
		// "where" is rejected in any letter case, such as "WHERE". Names that only contain it,
		// like "somewhere", pass.
		if(s.equalsIgnoreCase("where")) return false;
		return true;
	}

	
	/** Tests whether a string is a system variable
	*
	*   <code>s</code> Has to be a valid variable name already
	*/
	public static boolean isSystemVariableName(String s){
		// s must not be null. The constructors and setName call this before isCorrectVariableName.
		if(s.startsWith("_")) return true;
		else                  return false;
	}	
	
}
