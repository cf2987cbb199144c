/*
 * Close-answer item with a display type and a size, read from a "type" attribute and a "size"
 * child element and written back only when they differ from the defaults. createItem builds a
 * starter question with one generated variable and four values, the last of them marked missing.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.CVFormatter;
import de.ixnotro.editor.property.CVPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The CV element
 */
public class CV
	extends CloseAnswerItem
{
	//CV types
	public static final String VERTICAL_RADIOBUTTON = "radiobutton";
	public static final String PULLDOWN = "pulldown";
	public static final String HORIZONTAL_RADIOBUTTON = "horizontal";
	public static final String HIERARCHIC = "hierarchic";
	
	
	private int size = 1;
	private String type = VERTICAL_RADIOBUTTON;
	
	public CV()
	{
		formatter = new CVFormatter();
	}
	
	public void read(XMLNode doc)
	{
				
		// Matching ignores case, and any other text falls back to VERTICAL_RADIOBUTTON: "Pulldown"
		// becomes PULLDOWN, "grid" becomes the vertical radiobutton type.
		if(doc.hasAttribute("type"))
		{
			String t = doc.getAttribute("type");
			if(t.equalsIgnoreCase(PULLDOWN))
				type = PULLDOWN;
			else if(t.equalsIgnoreCase(HIERARCHIC))
				type = HIERARCHIC;
			else if(t.equalsIgnoreCase(HORIZONTAL_RADIOBUTTON))
				type = HORIZONTAL_RADIOBUTTON;
			else
				type = VERTICAL_RADIOBUTTON;				
		}
		
		XMLNode si = doc.getFirst("size");
		// Integer.parseInt throws NumberFormatException if the size content is not a whole number.
		if(si != null)
			size = Integer.parseInt(si.getContent());

		super.read(doc);
	}
		
	public void write(XMLNode doc)
	{
		// Defaults are omitted, so a vertical item with size 1 writes neither a type attribute nor
		// a size element.
		if(!type.equalsIgnoreCase(VERTICAL_RADIOBUTTON))
			doc.setAttribute("type", type);
			
		if(size != 1)
		{
			doc.append(new XMLNode("size", Integer.toString(size)));
		}

		super.write(doc);
	}
		
	public final String getType()
	{
		return type;
	}
	
	public void setType(String s, Object changer)
	{
		type = s;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "type", s, null, 
				changer));
		
	}
	
	public void setVariables(LinkedList<Variable> vars, Object changer)
	{
		// Stores the given list directly and reports it under the property name "variable".
		variables = vars;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", vars, null, 
				changer));

	}
		
	public JPanel getPropertyDialog()
	{
		return new CVPropertyGUI(this);		
	}
	
	public Icon getIcon()
	{
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/cv.gif"));	
	}
	
	public static CV createItem()
	{
		CV cv = new CV();
		// The number is "X" followed by the item's identity, so identity 12 gives "X12".
		cv.setNumber("X"+Integer.toString(cv.getIdentity()), null);
		cv.setText("Edit question text here", null);
		try
		{
			cv.addVariable(cv.createUniqueVariable(), "Variable", null);
		}
		catch(IllegalVariableNameException e)
		{
			
		}
		cv.addValue("1", "edit statement one here", null);
		cv.addValue("2", "edit statement two here", null);
		cv.addValue("3", "edit statement three here", null);
		cv.addValue("-9", "no answer", null);
		// Index 3 is the fourth value added, "-9", so "no answer" is the one flagged as missing.
		cv.setMissing(3,true, null);
		return cv;
	}
	

}
