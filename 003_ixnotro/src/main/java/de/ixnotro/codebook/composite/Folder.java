package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.FolderFormatter;
import de.ixnotro.editor.property.FormItemPropertyGUI;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The Folder class is from its meaning only an FormItem that is
 * able to contain other items. It is uses to structure the sequence of the items.
 * 
 * Folder has no content for itself, but only its subject
 * for naming.
 */
public class Folder
	extends FormItem
{	
	public Folder()
	{
		formatter = new FolderFormatter();
	}
	
	
	/**
	 * The clone is a fresh Folder from the constructor. No children, subject or other content of
	 * this folder are carried over.
	 */
	public Object clone() 
	{
		return new Folder();
	}
	    
	public Icon getIcon()
	{
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/folder.gif"));
	}
	

	
	public JPanel getPropertyDialog() {
		
		return new FormItemPropertyGUI(this);
	}
	
	/**
	 * A new folder starts empty, without preset text.
	 */
	public static Folder createItem()
	{
		return new Folder();
	}
	
}
