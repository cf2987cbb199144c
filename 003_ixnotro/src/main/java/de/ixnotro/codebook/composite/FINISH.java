package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.PageFormatter;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * FINISH means that it is the last page of a survey.
 * It has the same options as its superclass.
 */
public class FINISH
	extends Page
{
	public FINISH()
	{
		// Shows the page icon and formatter, and differs from other pages only in its tree label.
		formatter = new PageFormatter();
	}
	
	

	public Icon getIcon()
	{		
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/page.gif"));
	}
	
	public static FINISH createItem()
	{
		return new FINISH();
	}
	
	public String toString()
	{
		// The tree label shows the imported subject when there is one.
		String sub = importedSubject();
		if(sub != null)
			return "Finish - "+sub;
		else
			return "Finish";
	}
}
