/*
 * Page footer item with a header-and-footer formatter, a generic property panel, the fixed tree
 * label "Foot" and an icon loaded from the classpath; createItem returns an empty instance.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.HeadnFootFormatter;
import de.ixnotro.editor.property.FormItemPropertyGUI;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Pagefoot
 */
public class Foot
	extends FormItem
{
	public Foot()
	{
		formatter = new HeadnFootFormatter();
	}
	
	public JPanel getPropertyDialog()
	{
		return new FormItemPropertyGUI(this);		
	}

	public Icon getIcon()
	{
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/foot.gif"));
	}
	
	public String toString()
	{
		return "Foot";
	}
	
	public static Foot createItem()
	{
		return new Foot();
	}
}
