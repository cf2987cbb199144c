package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.NavigationButtonFormatter;
import de.ixnotro.editor.property.NavigationButtonProperty;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.text.Element;

public class NavigationButton extends FormItem {
	
	private String backwardlabel = null;
	private String forwardlabel = null;

	/**
	 * Creates a new NavigationButton item.
	 */
	public NavigationButton() {
		formatter = new NavigationButtonFormatter();
	}

	/**
	 * recognise changes in the text of item properties.
	 * @param e the item property
	 * @param content the new text of the item property
	 */
	public void recognizeChange(Element e, String content) {
		// Only elements tagged with an "itemtype" of forwardbutton or backwardbutton change a
		// label. Every change still reaches the superclass.
		if (e.getAttributes().isDefined("itemtype")) {
			String type = (String) e.getAttributes().getAttribute("itemtype");
			if (type.equals("forwardbutton")) {
				this.setForwardLabel(content, e);
			} else if (type.equals("backwardbutton")) {
				this.setBackwardLabel(content, e);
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
		// A missing attribute clears the label, so the getters fall back to their defaults.
		if (doc.hasAttribute("forwardlabel")) {
			this.forwardlabel = doc.getAttribute("forwardlabel");
		} else {
			this.forwardlabel = null;
		}
		if (doc.hasAttribute("backwardlabel")) {
			this.backwardlabel = doc.getAttribute("backwardlabel");
		} else {
			this.backwardlabel = null;
		}
		super.read(doc);
	}

	/**
	 * Writes the item's content into an xml node.
	 * @param doc
	 *     The node to write into
	 */
	public void write(XMLNode doc) {
		// Both attributes are always written, with the default text when unset, so after a save
		// and reload the labels are explicit.
		if (this.forwardlabel != null) {
			doc.setAttribute("forwardlabel", this.forwardlabel);
		} else {
			doc.setAttribute("forwardlabel", "Forward");
		}
		if (this.backwardlabel != null) {
			doc.setAttribute("backwardlabel", this.backwardlabel);
		} else {
			doc.setAttribute("backwardlabel", "Backward");
		}
		super.write(doc);
	}

	/**
	 * Returns "Forward" while no label is set; the field itself stays null.
	 */
	public String getForwardLabel() {
		if (this.forwardlabel==null) {
			return "Forward";
		}
		return this.forwardlabel;
	}

	public void setForwardLabel(String label, Object changer) {
		forwardlabel = label;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "forwardlabel", label, null, changer));
	}
	
	/**
	 * Returns "Backward" while no label is set.
	 */
	public String getBackwardLabel() {
		if (this.backwardlabel ==null) {
			return "Backward";
		}
		return this.backwardlabel;
	}

	public void setBackwardLabel(String label, Object changer) {
		backwardlabel = label;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "backwardlabel", label, null, changer));
	}
	 
	/**
	 * @return the NavigationButton icon
	 * @see de.ixnotro.codebook.composite.FormItem#getIcon()
	 */
	public Icon getIcon() {
		return new ImageIcon(
				this.getClass().getClassLoader().getResource("de/images/nodes/NavigationButton.gif"));
	}

	/**
	 * Returns the NavigationButton property panel.
	 * @return the NavigationButton property panel
	 */
	public JPanel getPropertyDialog () {
		return new NavigationButtonProperty(this);
	}
	
	/**
	 * Creates a navigation button item with default labels.
	 * @return the created item.
	 */
	public static NavigationButton createItem() {
		// The labels stay null, so the item shows "Forward" and "Backward" until edited.
		return new NavigationButton();
	}
}
