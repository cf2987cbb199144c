/*
 * Builds a style:header holding one paragraph in the Header style, with the left, middle and right
 * texts separated by two text:tab elements.
 */
package de.ixnotro.util.opendocument.style;

import de.ixnotro.util.xml.XMLNode;

public class Header extends XMLNode
{
	public Header(String left, String middle, String right)
	{
		super("style:header");
		XMLNode paragraph = new XMLNode("text:p");
		paragraph.setAttribute("text:style-name", "Header");
		paragraph.appendContent(left);
		paragraph.append(new XMLNode("text:tab"));
		paragraph.appendContent(middle);
		paragraph.append(new XMLNode("text:tab"));
		paragraph.appendContent(right);
		append(paragraph);
	}

}
