package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.CONTAINERFormatter;

/**
 * this class is just a visual holder for some arbitrary items
 */
public class CONTAINER extends FormItem
{
	/**
	 * creates a container
	 */
	public CONTAINER()
	{
		super();
		this.formatter = new CONTAINERFormatter();
	}


	/**
	 * Returns a new empty container with no sample content.
	 */
	public static CONTAINER createItem()
	{
		return new CONTAINER();
	}
}
