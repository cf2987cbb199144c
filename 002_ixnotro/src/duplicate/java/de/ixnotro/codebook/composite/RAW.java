package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.RAWFormatter;
import de.ixnotro.util.xml.XMLNode;

/** 
 * Represents a html code snippet to be put directly into a questionnaire.
 * @see FormItem
 */
public class RAW extends FormItem {
	
	private XMLNode code = null;

	/** Create an empty RAW element */
	public RAW(){
		formatter = new RAWFormatter();
	}

	/** Returns the code of this RAW element. */
	public XMLNode getCode(){ 
		return code;
	}

	/** Returns a string with the code of this RAW element. */
	public String getStringCode(){ 
		if(code==null) return "";
		StringBuffer codebuffer = new StringBuffer();
		// Only the children of the code element are serialized, so the wrapping code tag itself
		// never appears in the string.
		for(int i=0;i<code.getChildCount();i++)
			((XMLNode)code.getChildAt(i)).serialize(codebuffer);
		return codebuffer.toString();
	}

	/** Appends the given node to the code of this RAW element, i.e. to the children of <code/> */
	public void setCode(XMLNode node,Object changer){
		// This appends to the existing code rather than replacing it. The wrapping code element is
		// created on first use.
		if(code==null)
			code = new XMLNode("code");
		code.append(node);
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"code",node, null,changer));
	}

	/** Read my code from the code tag. */
	public void read(XMLNode doc) {
		// Replaces any code appended earlier with the code element of the given node.
		code = doc.getFirst("code");
		super.read(doc);
	}

	/** Serialize the code */
	public void writeSpecific(XMLNode doc) {
		if(code != null) doc.append(code);
	}

	/** A factory for the class */
	public static RAW createItem() {
		RAW rr = new RAW();
		rr.setCode( new XMLNode("h1", "Hello World"), null );
		return rr;
	}
}
