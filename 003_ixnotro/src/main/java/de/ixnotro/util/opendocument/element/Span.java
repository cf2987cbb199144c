/*
 * Builds a text:span inline element with the given style name and, optionally, text content.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Span extends XMLNode
{
	public Span(String style)
	{
		super("text:span");
		setAttribute("text:style-name", style);
	}

	public Span(String style, String text)
	{
		super("text:span");
		setAttribute("text:style-name", style);
		setContent(text);
	}

}
