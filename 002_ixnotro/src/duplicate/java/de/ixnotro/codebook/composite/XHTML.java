package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.XHTMLFormatter;
import de.ixnotro.util.xml.XMLNode;

/**
 * Represents a question in a questionnaire made of custom XHTML code
 * that simulates another item type.
 * @see FormItem
 */
public class XHTML extends CloseAnswerItem {

	private XMLNode code = null;
	/**
	 * Defaults to CV, so getHabitInstance creates a CV unless setHabit was called.
	 */
	private Class<?> habit_as = CV.class;

	/** Creates an XHTML element without code */
	public XHTML(){
		formatter = new XHTMLFormatter();
	}
	
	/** Set which item should be this XHTML item simulate */
	public void setHabit(Class<?> cl){
		habit_as = cl;
	}
	
	/** Get which item should be this XHTML item simulate */
	public Class<?> getHabit(){
		return habit_as;
	}

	/** Return an instance of the habit class that represents this XHTML item
	*  <b>Warning: It is not integrated into the code-tree!!</b>
	*/
	public FormItem getHabitInstance(){
		// The item is copied by writing it into a temporary element and reading that into a new
		// item created from the habit class's simple name. The new item has no parent.
		XMLNode n = new XMLNode("XHTML");
		this.write(n);
		FormItem h = FormFactory.create( habit_as.getSimpleName() );
		h.read(n);
		return h;
	}
	
	/** Returns the code of this XHTML element. */
	public XMLNode getCode(){
		return code;
	}

	/** Returns a string with the code of this XHTML element. */
	public String getStringCode(){
		if(code==null) return "";
		StringBuffer codebuffer = new StringBuffer();
		for(int i=0;i<code.getChildCount();i++)
			((XMLNode)code.getChildAt(i)).serialize(codebuffer);
		return codebuffer.toString();
	}

	/** Sets the code of this XHTML element. */
	public void setCode(XMLNode node,Object changer){
		// Replaces the whole code element, unlike RAW.setCode, which appends. The node given
		// should be the code wrapper itself, since getStringCode serializes only its children.
		code = node;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"code",node,null,changer));
	}

	/** Read my code from the <code>code</code> tag. */
	public void read(XMLNode doc) {
		code = doc.getFirst("code");
		super.read(doc);
	}

	/** Serialize the code */
	public void writeSpecific(XMLNode node){
		if(code != null) node.append(code);
	}

	/** A factory for the class */
	public static XHTML createItem() {
		XHTML xhtml = new XHTML();
		xhtml.setNumber( "X"+Integer.toString( xhtml.getIdentity() ), null );
		xhtml.setText("Edit question text here", null);

		// Add dummy html code
		XMLNode code  = new XMLNode("code");
		XMLNode table = new XMLNode("table");
		XMLNode tr    = new XMLNode("tr");
		XMLNode td    = new XMLNode("td");

		// The first cell holds a qtafi:MD element next to a cell with plain text.
		td.append(new XMLNode("qtafi:MD"));
		tr.append(td);
		tr.append(new XMLNode("td","some text"));
		table.append(tr);
		code.append( table );

		xhtml.setCode( code,null );

		return xhtml;
	}
}
