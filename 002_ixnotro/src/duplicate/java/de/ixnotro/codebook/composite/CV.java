package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.CVFormatter;
import de.ixnotro.editor.property.CVPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * class representing an closed answer item with radiobutton layout
 */
public class CV extends CloseAnswerItem
{
	public static final String VERTICAL_RADIOBUTTON = "radiobutton";
	public static final String PULLDOWN = "pulldown";
	public static final String HORIZONTAL_RADIOBUTTON = "horizontal";
	public static final String HIERARCHIC = "hierarchic";
	private int size = 1;
	private String type = VERTICAL_RADIOBUTTON;


	/**
	 * creates a closed answer item layouted with radiobuttons
	 */
	public CV()
	{
		this.formatter = new CVFormatter();
	}


	/**
	 * reads type and size out of xml
	 * 
	 * @param doc
	 *            the xml document
	 */
	@Override
	public void read(XMLNode doc)
	{
		// The type attribute is read first. A "type" child node read below overrides it.
		if (doc.hasAttribute("type")) {
			String t = doc.getAttribute("type");
			// The match ignores case and stores the canonical constant. Unknown text falls back to
			// a vertical radio button.
			if (t.equalsIgnoreCase(PULLDOWN))
				this.type = PULLDOWN;
			else if (t.equalsIgnoreCase(HIERARCHIC))
				this.type = HIERARCHIC;
			else if (t.equalsIgnoreCase(HORIZONTAL_RADIOBUTTON))
				this.type = HORIZONTAL_RADIOBUTTON;
			else
				this.type = VERTICAL_RADIOBUTTON;
		}
		XMLNode si = doc.getFirst("size");
		// Non-numeric content makes parseInt throw NumberFormatException.
		if (si != null)
			this.size = Integer.parseInt(si.getContent());
		XMLNode ty = doc.getFirst("type");
		if (ty != null) {
			String t = ty.getContent();
			if (t.equalsIgnoreCase(PULLDOWN))
				this.type = PULLDOWN;
			else if (t.equalsIgnoreCase(HIERARCHIC))
				this.type = HIERARCHIC;
			else if (t.equalsIgnoreCase(HORIZONTAL_RADIOBUTTON))
				this.type = HORIZONTAL_RADIOBUTTON;
			else
				this.type = VERTICAL_RADIOBUTTON;
		}
		super.read(doc);
	}


	/**
	 * writes type and size into an xml node
	 * 
	 * @param doc
	 *            the node to write into
	 */
	@Override
	public void write(XMLNode doc)
	{
		// The defaults (vertical radio button, size 1) are left out, and read restores them when
		// nothing is present.
		if (!this.type.equalsIgnoreCase(VERTICAL_RADIOBUTTON))
			doc.setAttribute("type", this.type);
		if (this.size != 1)
			doc.append(new XMLNode("size", Integer.toString(this.size)));
		super.write(doc);
	}


	/**
	 * will return the type of this cv (shown as radio button orientation)
	 * @return the type (vertical, horizontal, pulldown, hierarchic)
	 */
	public final String getType()
	{
		return this.type;
	}


	/**
	 * Stores s without any check. Only read maps unknown text to a known type.
	 */
	public void setType(String s, Object changer)
	{
		this.type = s;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "type", s, null, changer));
	}


	/**
	 * will set the variable names for this item
	 * 
	 * @param vars
	 * @param changer
	 *            who alters the data
	 */
	public void setVariables(LinkedList<Variable> vars, Object changer)
	{
		this.variables = vars;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", vars, null, changer));
	}


	public JPanel getPropertyDialog()
	{
		return new CVPropertyGUI(this);
	}


	public Icon getIcon()
	{
		return new ImageIcon(this.getClass().getClassLoader().getResource("de/images/nodes/cv.gif"));
	}


	/**
	 * creates some sample values, showing how to use that stuff
	 */
	public static CV createItem()
	{
		CV cv = new CV();
		// The number is "X" plus the identity, so identity 7 gives "X7".
		cv.setNumber("X" + Integer.toString(cv.getIdentity()), null);
		cv.setText("Edit question text here", null);
		try {
			// If no valid variable can be made, the item is still returned, just without a
			// variable.
			String variable = cv.createUniqueVariable();
			cv.addVariable(variable, "Variable", null);
		} catch (IllegalVariableNameException e) {

		}
		cv.addValue("1", "edit statement one here", null);
		cv.addValue("2", "edit statement two here", null);
		cv.addValue("3", "edit statement three here", null);
		cv.addValue("-9", "no answer", null);
		// Index 3 is the "-9" value added above, the fourth in the list.
		cv.setMissing(3, true, null);
		return cv;
	}
}
