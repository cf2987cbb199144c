/*
 * Builds a draw:frame element anchored as a character, with the fixed draw:name Grafik, that holds
 * an Image. The size setters write svg:width and svg:height in cm for float arguments and in px
 * for int arguments, so setWidth(2f) gives "2.0cm" and setWidth(2) gives "2px".
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Frame extends XMLNode
{
	public Frame(String style)
	{
		super("draw:frame");
		setAttribute("draw:style-name", style);
		setAttribute("draw:name", "Grafik");
		setAttribute("text:anchor-type", "as-char");
	}

	public void append(Image img)
	{
		super.append(img);
	}

	public void setWidth(float w)
	{
		setAttribute("svg:width", String.valueOf(w) + "cm");
	}

	public void setHeight(float h)
	{
		setAttribute("svg:height", String.valueOf(h) + "cm");
	}

	public void setWidth(int w)
	{
		setAttribute("svg:width", String.valueOf(w) + "px");
	}

	public void setHeight(int h)
	{
		setAttribute("svg:height", String.valueOf(h) + "px");
	}

}
