/*
 * Builds a text:p paragraph element with a style name (Standard by default) and optional text
 * content; setText passes new text to setContent.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Paragraph extends XMLNode
{
	public Paragraph()
	{
		super("text:p");
		setAttribute("text:style-name", "Standard");
	}

	// konstruktoren für unterschiedliche anwendungen
	public Paragraph(String style)
	{
		super("text:p");
		setAttribute("text:style-name", style);
	}

	public Paragraph(String style, String text)
	{
		super("text:p");
		setAttribute("text:style-name", style);
		setContent(text);
	}

	public void setText(String te)
	{
		setContent(te);
	}

}
