/*
 * Builds a text:h heading whose text:outline-level is the given level and whose content is the
 * text, optionally with a style name. HEADING_1 to HEADING_4 hold the levels 1 to 4.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Heading extends XMLNode
{
	static public int	HEADING_1	= 1;
	static public int	HEADING_2	= 2;
	static public int	HEADING_3	= 3;
	static public int	HEADING_4	= 4;

	public Heading(int level, String text)
	{
		super("text:h");
		setAttribute("text:outline-level", Integer.toString(level));
		setContent(text);
	}

	public Heading(int level, String style, String text)
	{
		super("text:h");
		setAttribute("text:outline-level", Integer.toString(level));
		setAttribute("text:style-name", style);
		setContent(text);
	}

}
