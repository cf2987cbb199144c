/*
 * Builds a table:table-column element whose style name is the given one, or Default when none is
 * given.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Column extends XMLNode
{
	public Column()
	{
		super("table:table-column");
		setAttribute("table:style-name", "Default");
	}

	public Column(String style)
	{
		super("table:table-column");
		setAttribute("table:style-name", style);
	}

}
