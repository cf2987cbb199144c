package de.ixnotro.codebook.composite;

import de.ixnotro.QtafiClient;

import javax.swing.JOptionPane;

/**
 * helper class creating from a string a form item object
 */
public class FormFactory
{

	/**
	 * will create a form item from its name (e.g. "CV"), and searches for it
	 * in the de.ixnotro.codebook.composite package
	 * 
	 * @param s
	 * @return
	 */
	public static FormItem create(String s)
	{
		// "Codebook" is matched ignoring case and loaded from de.ixnotro.codebook, and "declare"
		// gives null. Other names are case-sensitive, so "CV" loads
		// de.ixnotro.codebook.composite.CV. The class must extend FormItem and have a public
		// no-argument constructor.
		try {
			Class<?> itemclass;
			if (s.equalsIgnoreCase("Codebook"))
				itemclass = QtafiClient.class.getClassLoader().loadClass("de.ixnotro.codebook.Codebook");
			else if (s.equals("declare"))
				return null;
			else
				itemclass = QtafiClient.class.getClassLoader().loadClass("de.ixnotro.codebook.composite." + s);
			FormItem item = (FormItem) itemclass.newInstance();
			return item;
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Element \"" + s + "\" not exists!", "Parser Error",
					JOptionPane.ERROR_MESSAGE);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached on any caught failure, so callers must handle null.
		return null;
	}
}
