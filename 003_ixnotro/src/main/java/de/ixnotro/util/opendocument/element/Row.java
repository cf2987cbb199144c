/*
 * Builds a table:table-row element that takes Cell children through append.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Row extends XMLNode
{
	public Row()
	{
		super("table:table-row");
	}

	public void append(Cell c)
	{
		super.append(c);
	}

}
