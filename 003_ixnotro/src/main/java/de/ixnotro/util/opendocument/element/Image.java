/*
 * Builds a draw:image element that is embedded on load and whose link is the file name after
 * Pictures/, so a.png becomes Pictures/a.png.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Image extends XMLNode
{
	public Image(String style, String file)
	{
		super("draw:image");
		setAttribute("draw:style-name", style);
		setAttribute("xlink:type", "simple");
		setAttribute("xlink:show", "embed");
		setAttribute("xlink:actuate", "onLoad");
		setAttribute("xlink:href", "Pictures/" + file);
	}
}
