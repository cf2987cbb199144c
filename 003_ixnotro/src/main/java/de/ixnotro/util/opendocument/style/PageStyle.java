/*
 * Assembles the two parts of a page style that DocumentStyle.setPageStyle puts into different
 * sections. The first part is a style:page-layout named pm1, with portrait page size, margins,
 * left-to-right writing and header spacing. The second is a style:master-page named Standard that
 * points to that layout by name and contains the given Header. Callers fetch each part through its
 * getter.
 */
package de.ixnotro.util.opendocument.style;

import de.ixnotro.util.xml.XMLNode;

public class PageStyle
{
	private XMLNode	masterpage;
	private XMLNode	header;
	private XMLNode	footer;
	private XMLNode	pagelayoutstyle	= new XMLNode("style:page-layout");

	public PageStyle(Header h)
	{
		// This name has to match the style:page-layout-name set on the master page below; changing
		// only one of them breaks the link between them.
		pagelayoutstyle.setAttribute("style:name", "pm1");

		XMLNode pagelayoutproperties = new XMLNode("style:page-layout-properties");
		// A 20.999 by 29.699 cm page with 2cm margins on every side leaves a text area of 16.999
		// by 25.699 cm.
		pagelayoutproperties.setAttribute("fo:page-width", "20.999cm");
		pagelayoutproperties.setAttribute("fo:page-height", "29.699cm");
		pagelayoutproperties.setAttribute("style:num-format", "1");
		pagelayoutproperties.setAttribute("style:print-orientation", "portrait");
		pagelayoutproperties.setAttribute("fo:margin-top", "2cm");
		pagelayoutproperties.setAttribute("fo:margin-bottom", "2cm");
		pagelayoutproperties.setAttribute("fo:margin-left", "2cm");
		pagelayoutproperties.setAttribute("fo:margin-right", "2cm");
		pagelayoutproperties.setAttribute("style:writing-mode", "lr-tb");

		pagelayoutstyle.append(pagelayoutproperties);

		XMLNode headerstyle = new XMLNode("style:header-style");

		XMLNode headerfooterprops = new XMLNode("style:header-footer-properties");
		headerfooterprops.setAttribute("fo:min-height", "0cm");
		headerfooterprops.setAttribute("fo:margin-bottom", "0.5cm");

		headerstyle.append(headerfooterprops);
		pagelayoutstyle.append(headerstyle);

		masterpage = new XMLNode("style:master-page");
		masterpage.setAttribute("style:name", "Standard");
		masterpage.setAttribute("style:page-layout-name", "pm1");

		masterpage.append(h);

	}

	public XMLNode getPageLayoutStyle()
	{
		return pagelayoutstyle;
	}

	public XMLNode getMasterPage()
	{
		return masterpage;
	}
}
