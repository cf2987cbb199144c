/*
 * Builds an empty table:covered-table-cell element, with no attributes or content.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class CoveredCell extends XMLNode
{
	public CoveredCell()
	{
		super("table:covered-table-cell");
	}

}
