/*
 * Headline item with its own formatter, property panel and classpath icon; createItem returns one
 * with placeholder text, set with a null changer.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.HLFormatter;
import de.ixnotro.editor.property.HLPropertyGUI;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Headlines
 */
public class HL
	extends FormItem
{
	public HL()
	{
		formatter = new HLFormatter();
	}
	
	public JPanel getPropertyDialog()
	{
		return new HLPropertyGUI(this);
	}
	
	public Icon getIcon()
	{
		// A new ImageIcon is built from the classpath resource on every call rather than cached.
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/hl.png"));	
	}
	
	public static HL createItem()
	{
		HL hl = new HL();	
		hl.setText("Edit headline here", null);
		return hl;
	}
}
