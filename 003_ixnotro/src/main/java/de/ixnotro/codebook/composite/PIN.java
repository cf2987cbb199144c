package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.PINFormatter;
import de.ixnotro.editor.property.PINPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.text.Element;

public class PIN extends FormItem {
	
	/**
	 * This start value only holds until read(), which sets null when the attribute is missing;
	 * getButtonLabel() still returns "Logon" then.
	 */
	private String buttonlabel = "Logon";
	private String requestbuttonlabel =null;
	private String requestmessage =null;
	private String requesthelp =null;
	private String errormessage =null;

	/**
	 * Creates a new PIN item.
	 */
	public PIN() {
		formatter = new PINFormatter();
	}

	/**
	 * recognise changes in the text of item properties.
	 * @param e the item property
	 * @param content the new text of the item property
	 */
	public void recognizeChange(Element e, String content) {
		// The two checks are independent, and every change also reaches the superclass.
		if (e.getAttributes().isDefined("itemtype")) {
			String type = (String) e.getAttributes().getAttribute("itemtype");
			if (type.equals("buttonlabel")) {
				this.setButtonLabel(content, e);
			}
			if (type.equals("errormessage")) {
				this.setErrormessage(content, e);
			}
		}
		super.recognizeChange(e, content);
	}

	/**
	 * Reads the item's content from an xml node.
	 * @param doc
	 *     The node containing information about the item
	 */
	public void read(XMLNode doc) {
		// Each missing attribute or node clears its field, so no value from before the read
		// survives.
		if (doc.hasAttribute("buttonlabel")) {
			this.buttonlabel = doc.getAttribute("buttonlabel");
		} else {
			this.buttonlabel = null;
		}
		if (doc.hasAttribute("requestbuttonlabel")) {
			this.requestbuttonlabel = doc.getAttribute("requestbuttonlabel");
		} else {
			this.requestbuttonlabel = null;
		}
		if (doc.hasAttribute("requestmessage")) {
			this.requestmessage = doc.getAttribute("requestmessage");
		} else {
			this.requestmessage = null;
		}
		// The error message and help text are stored as child nodes; the labels and request
		// message are stored as attributes.
		XMLNode errormessagen = doc.getFirst("errormessage");
		if (errormessagen != null) {
			this.errormessage = errormessagen.getContent();
		} else {
			this.errormessage = null;
		}
		XMLNode requesthelpn = doc.getFirst("requesthelp");
		if (requesthelpn != null) {
			this.requesthelp = requesthelpn.getContent();
		} else {
			this.requesthelp = null;
		}
		super.read(doc);
	}

	/**
	 * Writes the item's content into an xml node.
	 * @param doc
	 *     The node to write into
	 */
	public void write(XMLNode doc) {
		// Unset fields are left out, and read() turns their absence back into null.
		if (this.buttonlabel != null) {
			doc.setAttribute("buttonlabel", this.buttonlabel);
		}
		if (this.requestbuttonlabel != null) {
			doc.setAttribute("requestbuttonlabel", this.requestbuttonlabel);
		}
		if (this.requestmessage != null) {
			doc.setAttribute("requestmessage", this.requestmessage);
		}
		if (this.errormessage != null) {
			doc.append(new XMLNode("errormessage", this.errormessage));
		}
		if (this.requesthelp != null) {
			doc.append(new XMLNode("requesthelp", this.requesthelp));
		}
		super.write(doc);
	}

	/**
	 * Returns the current errorMessage.
	 * @return the current errorMessage
	 */
	public String getErrormessage() {
		// Defaults to "Invalid PIN" while unset; the field stays null and is not written.
		if (null == this.errormessage) {
			return "Invalid PIN";
		}
		return this.errormessage;
	}

	/**
	 * Sets the current errorMessage.
	 * @param message the current errorMessage
	 */
	public void setErrormessage(String message,Object changer) {
		this.errormessage = message;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "errormessage", message, null, changer));
	}

	/**
	 * Returns the current button label.
	 * @return the current button label
	 */
	public String getButtonLabel() {
		// Defaults to "Logon" while unset.
		if (null == this.buttonlabel) {
			return "Logon";
		}
		return this.buttonlabel;
	}

	/**
	 * Sets the current button label.
	 * @param label the current button label
	 */
	public void setButtonLabel(String label,Object changer) {
		this.buttonlabel = label;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "buttonlabel", label, null, changer));
	}

	/**
	 * Returns the current request button label.
	 * @return the current request button label
	 */
	public String getRequestButtonLabel() {
		// The request texts default to the empty string while unset.
		if (null == this.requestbuttonlabel) {
			return "";
		}
		return this.requestbuttonlabel;
	}

	/**
	 * Sets the current request button label.
	 * @param label the current request button label
	 */
	public void setRequestButtonLabel(String label, Object changer) {
		this.requestbuttonlabel = label;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "requestbuttonlabel", label, null, changer));
	}

	/**
	 * Returns the current request message.
	 * @return the current request message
	 */
	public String getRequestMessage() {
		if (null == this.requestmessage) {
			return "";
		}
		return this.requestmessage;
	}

	/**
	 * Sets the current request message.
	 * @param message the current request message
	 */
	public void setRequestMessage(String message, Object changer) {
		this.requestmessage = message;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "requestmessage", message, null, changer));
	}

	/**
	 * @return the PIN icon
	 * @see de.ixnotro.codebook.composite.FormItem#getIcon()
	 */
	public Icon getIcon() {
		return new ImageIcon(
				this.getClass().getClassLoader().getResource("de/images/nodes/pin16.gif"));
	}

	/**
	 * Returns the PIN property panel.
	 * @return the PIN property panel
	 */
	public JPanel getPropertyDialog () {
		return new PINPropertyGUI(this);
	}
	
	/**
	 * Creates a PIN item with easily recognizable defaults.
	 * @return the created item.
	 */
	public static PIN createItem() {
		PIN pin = new PIN();
		// Only the two texts are set; the button label and messages keep their defaults.
		pin.setText("Edit text here",null);
		pin.setMoretext("Please enter PIN:",null);
		return pin;
	}
}
