package de.ixnotro.codebook.composite;

import de.ixnotro.QtafiClient;

import javax.swing.JOptionPane;

/**
 * The FormFactory is a very short method file to create
 * every possible composite of the codebook.
 */
public class FormFactory 
{
	/**
	 * The following block is the factory element, which (only)
	 * creates IT objects from the xml representation. Only this
	 * class has the ability to parse the xml indettification String
	 * to create elements.
	 */
	public static FormItem create(String s)
	{
		
		try {
			// The tag must equal the simple class name, case included. Only "Codebook" is loaded
			// from the codebook package, all other tags from the composite package.
			if(s.equals("Codebook"))
			{
				Class itemclass =QtafiClient.class.getClassLoader().loadClass("de.ixnotro.codebook."+s);				
				// Needs an accessible no-argument constructor. A class that is not a FormItem
				// throws ClassCastException, which is not caught here.
				return (FormItem)itemclass.newInstance();
			}
			else
			{
					
				// Returning null makes Codebook.read skip declarations, which it keeps separately.
				if(s.equals("declare"))
					return null;
				
				Class itemclass =QtafiClient.class.getClassLoader().loadClass("de.ixnotro.codebook.composite."+s);				
				return (FormItem)itemclass.newInstance();
				
			}
		} 
		catch (ClassNotFoundException ex)
		{
			// An unknown tag opens a modal error dialog. Instantiation failures are only printed,
			// and both cases return null.
			ex.printStackTrace();
			//Opens a messagedialog
			JOptionPane.showMessageDialog(null, "Element \""+s+"\" not exists!", "Parser Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (InstantiationException e) {			
			e.printStackTrace();
		} catch (IllegalAccessException e) {		
			e.printStackTrace();
		}
		return null;
	}

}
