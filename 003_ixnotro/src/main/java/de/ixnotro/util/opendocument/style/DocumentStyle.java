/*
 * Builds the root office:document-styles element, which declares the namespace prefixes used by
 * the element and style classes. It holds three child sections, appended in this order:
 * office:styles, office:automatic-styles and office:master-styles. The getters return these
 * section nodes so that callers can append styles to them. setPageStyle splits a PageStyle across
 * two of the sections: its page layout goes into the automatic styles and its master page into the
 * master styles.
 */
package de.ixnotro.util.opendocument.style;

import de.ixnotro.util.xml.XMLNode;

public class DocumentStyle extends XMLNode
{
	private XMLNode	office_font_face_decls	= null;
	private XMLNode	office_styles			= null;
	private XMLNode	office_automatic_styles	= null;
	private XMLNode	office_master_styles	= null;

	public DocumentStyle()
	{
		super("office:document-styles");
		setAttribute("xmlns:office", "urn:oasis:names:tc:opendocument:xmlns:office:1.0");
		setAttribute("xmlns:style", "urn:oasis:names:tc:opendocument:xmlns:style:1.0");
		setAttribute("xmlns:text", "urn:oasis:names:tc:opendocument:xmlns:text:1.0");
		setAttribute("xmlns:table", "urn:oasis:names:tc:opendocument:xmlns:table:1.0");
		setAttribute("xmlns:draw", "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0");
		setAttribute("xmlns:svg", "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0");
		setAttribute("xmlns:fo", "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0");
		setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
		setAttribute("office:version", "1.0");

		office_styles = new XMLNode("office:styles");
		append(office_styles);

		office_automatic_styles = new XMLNode("office:automatic-styles");
		append(office_automatic_styles);

		office_master_styles = new XMLNode("office:master-styles");
		append(office_master_styles);
	}

	public XMLNode getMasterStyles()
	{
		return (office_master_styles);
	}

	public XMLNode getAutomaticStyles()
	{
		return (office_automatic_styles);
	}

	public XMLNode getOfficeStyles()
	{
		return (office_styles);
	}

	public void setPageStyle(PageStyle ps)
	{
		// The master page refers to the layout by its name pm1, so both parts are added in one
		// call and neither is left without the other.
		office_automatic_styles.append(ps.getPageLayoutStyle());
		office_master_styles.append(ps.getMasterPage());
	}
}
