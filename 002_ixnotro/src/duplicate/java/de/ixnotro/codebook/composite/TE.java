package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.TEFormatter;
import de.ixnotro.editor.property.TEPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/** Represents a text input element in a questionnaire for an arbitrary text.
 * @see FormItem
 */
public class TE extends FormItem {
	private int size;			// The visual width of the input field in the browser
	private String prefilled;	// A value entered into the field by default

	/** Create an empty TE element */
	public TE(){
		// -1 marks "no size set". getSize then reports 10 and writeSpecific omits the size tag.
		size = -1;
		prefilled=null;
		formatter = new TEFormatter();
	}

	/** Read my specific tags, i.e. prefilled and size.
	  */
	public void read(XMLNode doc) {
		XMLNode pre = doc.getFirst("prefilled");
		if(pre!=null) prefilled = pre.getContent();
		else          prefilled = null;
		XMLNode si = doc.getFirst("size");
		// This goes through setSize, so a negative stored size is ignored and the previous value
		// stays. The call also fires a change event with this item as changer. Integer.parseInt
		// throws NumberFormatException on non-numeric content.
		if(si!=null)
			setSize( Integer.parseInt( si.getContent() ), this);
		else size = -1;
		super.read(doc);
	}

	/** Serialize the prefilled text and the size */
	public void writeSpecific(XMLNode doc) {
		// Empty prefilled text is not written and reads back as null. getPrefilled maps both cases
		// to "".
		if(prefilled != null && prefilled.length()>0) 
			doc.append(new XMLNode("prefilled",prefilled));
		// A size of 0 is not written, so it reads back as unset and getSize then returns 10.
		if(size>0){ XMLNode si = new XMLNode("size", Integer.toString(size));
					doc.append(si); }
	}

	/** Get the text which is entered into the input field in the browser by default.
	*  @return Never returns null */
	public String getPrefilled(){ return prefilled != null ? prefilled : ""; }
	/** Set the text which is entered into the input field in the browser by default */
	public void   setPrefilled(String str,Object changer){ 
		prefilled = str;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"prefilled",str, null,changer));
	}

	/** Get the screen size/width of the shown input field in the browser. */
	public int getSize(){ if(size<0) return 10;
						  else return size;   }
	/** Set the screen size/width of the shown input field in the browser.
	* @param newSize must not be negative. Otherwise nothing happens */
	public void   setSize(int newSize, Object changer){
		if(newSize<0) return;
		size = newSize;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"size",new Integer(newSize), null,changer));
	}


	/** Return the property dialog for the TE item */
	public JPanel getPropertyDialog(){
		return new TEPropertyGUI(this);
	}

	/** Return the icon for this item */
	public Icon getIcon(){
		return new ImageIcon( this.getClass().getClassLoader().
				getResource("de/images/nodes/te.gif") );
	}

	/** A factory for the class. It automatically sets a number, some text and a variable. */
	public static TE createItem() {
		TE te = new TE();
		// The number is "X" followed by the identity; identity 12 gives "X12".
		te.setNumber( "X"+Integer.toString( te.getIdentity() ) , null );
		te.setText("Edit question text here", null);
		// A rejected generated name is ignored, leaving the item without a variable.
		try { te.addVariable( te.createUniqueVariable() , "label", null ); }
		catch(IllegalVariableNameException e){}
		return te;
	}
}
