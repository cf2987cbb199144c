/*
 * Holds a PIN entry item with a button label, an optional request button label, a request message,
 * help text and an error message. read replaces every one of these fields from the node or sets it
 * to null, and writeSpecific writes back only the fields that are non-null, so null means not set.
 * The getters substitute defaults for null fields: "Logon" for the button label, "Invalid PIN" for
 * the error message and an empty string for the request label and message. recognizeChange routes
 * text edited in the document back into the button label or error message.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.PINFormatter;
import de.ixnotro.editor.property.PINPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.text.Element;

/**
 * class representing an PIN input item
 */
public class PIN extends FormItem
{
	/**
	 * The field starts as "Logon", but read sets it to null when the attribute is absent;
	 * getButtonLabel returns "Logon" in both cases.
	 */
	private String buttonlabel = "Logon";
	private String requestbuttonlabel = null;
	private String requestmessage = null;
	private String requesthelp = null;
	private String errormessage = null;



	/**
	 * creates a new PIN item
	 */
	public PIN()
	{
		this.formatter = new PINFormatter();
	}


	@Override
	public void recognizeChange(Element e, String content)
	{
		// The itemtype attribute on the edited element decides which field receives the text, and
		// the element itself is passed as the changer; other item types are left to the
		// superclass.
		if (e.getAttributes().isDefined("itemtype")) {
			String type = (String) e.getAttributes().getAttribute("itemtype");
			if (type.equals("buttonlabel")) {
				this.setButtonLabel(content, e);
			} else if (type.equals("errormessage")) {
				this.setErrormessage(content, e);
			}
		}
		super.recognizeChange(e, content);
	}


	/**
	 * reads the labels and messages out of xml
	 * 
	 * @param doc
	 *            the xml document
	 */
	@Override
	public void read(XMLNode doc)
	{
		// Every field is overwritten, with null when its source is absent, so reading a node
		// clears values left from an earlier read.
		if (doc.hasAttribute("buttonlabel"))
			this.buttonlabel = doc.getAttribute("buttonlabel");
		else
			this.buttonlabel = null;
		if (doc.hasAttribute("requestbuttonlabel"))
			this.requestbuttonlabel = doc.getAttribute("requestbuttonlabel");
		else
			this.requestbuttonlabel = null;
		if (doc.hasAttribute("requestmessage"))
			this.requestmessage = doc.getAttribute("requestmessage");
		else
			this.requestmessage = null;
		// The error message and help text are read as child node contents, while the labels and
		// request message are attributes; writeSpecific keeps the same split.
		XMLNode errormessagen = doc.getFirst("errormessage");
		if (errormessagen != null)
			this.errormessage = errormessagen.getContent();
		else
			this.errormessage = null;
		XMLNode requesthelpn = doc.getFirst("requesthelp");
		if (requesthelpn != null)
			this.requesthelp = requesthelpn.getContent();
		else
			this.requesthelp = null;
		super.read(doc);
	}


	/**
	 * writes the labels and messages of this item into an xml node
	 * 
	 * @param doc
	 *            the node to put this item in
	 */
	@Override
	public void writeSpecific(XMLNode doc)
	{
		// Null fields are omitted, so reading the written node back restores them as null.
		if (this.buttonlabel != null)
			doc.setAttribute("buttonlabel", this.buttonlabel);
		if (this.requestbuttonlabel != null)
			doc.setAttribute("requestbuttonlabel", this.requestbuttonlabel);
		if (this.requestmessage != null)
			doc.setAttribute("requestmessage", this.requestmessage);
		if (this.errormessage != null)
			doc.append(new XMLNode("errormessage", this.errormessage));
		if (this.requesthelp != null)
			doc.append(new XMLNode("requesthelp", this.requesthelp));
	}


	public String getErrormessage()
	{
		// A null message, whether never set or absent in the read node, is reported as "Invalid
		// PIN".
		if (this.errormessage == null)
			return "Invalid PIN";
		else
			return this.errormessage;
	}


	public void setErrormessage(String m, Object changer)
	{
		this.errormessage = m;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "errormessage", m, null, changer));
	}
	
	public String getButtonLabel()
	{
		if (this.buttonlabel == null)
			return "Logon";
		else
			return this.buttonlabel;
	}


	public void setButtonLabel(String l, Object changer)
	{
		this.buttonlabel = l;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "buttonlabel", l, null, changer));
	}


	/**
	 * An unset request button label is returned as an empty string, not null, so callers can use
	 * it as text directly.
	 */
	public String getRequestButtonLabel()
	{
		if (this.requestbuttonlabel == null)
			return "";
		else
			return this.requestbuttonlabel;
	}


	public void setRequestButtonLabel(String l, Object changer)
	{
		this.requestbuttonlabel = l;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "requestbuttonlabel", l, null, changer));
	}

	public String getRequestMessage()
	{
		if (this.requestmessage == null)
			return "";
		else
			return this.requestmessage;
	}


	public void setRequestMessage(String l, Object changer)
	{
		this.requestmessage = l;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "requestmessage", l, null, changer));
	}


	@Override
	public JPanel getPropertyDialog()
	{
		return new PINPropertyGUI(this);
	}


	public Icon getIcon()
	{
		return new ImageIcon(this.getClass().getClassLoader().getResource("de/images/nodes/pin16.gif"));
	}

	/**
	 * creates some sample values, showing how to use that stuff
	 */
	public static PIN createItem()
	{
		PIN pin = new PIN();
		pin.setText("Edit text here", null);
		// The prompt is stored through the inherited setMoretext, not through any PIN-specific
		// field.
		pin.setMoretext("Please enter PIN:", null);
		return pin;
	}
}
