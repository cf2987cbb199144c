package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.REFormatter;
import de.ixnotro.editor.property.RemarkPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.text.Element;

/** Represents a remark-element in a questionnaire.
 * It contains a text shown to the interviewer, but not to the respondent
 * @see FormItem
 * */
public class RE extends FormItem {

	protected XMLNode remark = null;

	public RE(){
		formatter = new REFormatter();
	}

	/** Something in me changed. Before forwarding, detect and process only 
	 * my specific changes like a changed remark.
	 */
	public void recognizeChange(Element e,String str){
		// Only elements whose itemtype is "remark" update the remark. Every change is still passed
		// to super so the generic parts are handled as well.
		if(e.getAttributes().isDefined("itemtype")){
			String n = (String)e.getAttributes().getAttribute("itemtype");
			if(n.equals("remark")) this.setRemark(str,e);
		}
		super.recognizeChange(e,str);
	}

	/** Returns the remark text */
	public String getRemark(){ return remark != null ? remark.getContent() : " "; }

	/** Sets the remark text */
	public void setRemark(String str,Object changer){ 
		// The remark node is created on first set, so getRemark returns a single space until then.
		if(remark==null) remark = new XMLNode("remark");
		remark.setContent(str);
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"remark",str, null,changer));
	}

	/** Read my specific tags, i.e. the remark. */
	public void read(XMLNode doc) {
		// A remark that is blank after trimming is dropped, so getRemark then returns a single
		// space and writeSpecific writes nothing.
		remark    = doc.getFirst("remark");
		if(remark!=null)
			if(remark.getContent().trim().length()==0)
				remark = null;
		super.read(doc);
	}

	/** Serialize the text of the remark into a <remark> element */
	public void writeSpecific(XMLNode doc) {
		// Blank remarks are never written, which matches read discarding them.
		if(remark==null) return;
		if(remark.getContent().trim().length()>0) doc.append( remark );
	}

	/** Return the property dialog for the RE item */
	public JPanel getPropertyDialog(){
		return new RemarkPropertyGUI(this);
	}

	/** Return the icon for this item */
	public Icon getIcon(){
		return new ImageIcon( this.getClass().getClassLoader().
				getResource("de/images/nodes/re.gif") );
	}

	/** A factory for the class.
	*  @return The RE with text and remark */
	public static RE createItem() {
		RE re = new RE();
		re.setText("Edit layout text here", null);
		re.setRemark("Edit remark text here", null);
		return re;
	}
}
