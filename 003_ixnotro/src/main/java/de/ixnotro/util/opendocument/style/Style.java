/*
 * Builds a style:style element whose family and property child nodes depend on a type code, then
 * lets setters write formatting attributes into those nodes. The constructor creates only the
 * property nodes its type needs and appends each non-null one as a child. Most setters check the
 * type or the node they need and do nothing when that node is absent. The tag-only constructor
 * makes a bare element with no type and no property nodes.
 */
package de.ixnotro.util.opendocument.style;

import de.ixnotro.util.xml.XMLNode;

public class Style extends XMLNode
{
	public static final int	TEXTSTYLE			= 1;
	public static final int	PARAGRAPHSTYLE		= 2;

	public static final int	TABLESTYLE			= 3;		/* table bzw. struktur style (columns, rows usw...) */
	public static final int	TABLECOLUMNSTYLE	= 4;
	public static final int	TABLEROWSTYLE		= 5;
	public static final int	TABLECELLSTYLE		= 6;		/* ohne table bzw. struktur infos */

	/**
	 * GRAGPHICSTYLE, FRAMESTYLE and MASTERSTYLE share the value 7, so all three select the graphic
	 * branch of the constructor.
	 */
	public static final int	GRAGPHICSTYLE		= 7;
	public static final int	FRAMESTYLE			= 7;
	public static final int	MASTERSTYLE			= 7;

	/**
	 * Codes for setHorizontalAlign and setVerticalAlign; for vertical placement, ALIGNLEFT means
	 * top and ALIGNRIGHT means bottom.
	 */
	public static final int	ALIGNCENTER			= 10;
	public static final int	ALIGNLEFT			= 11;
	public static final int	ALIGNRIGHT			= 12;

	public static final int	TEXTALIGNLEFT		= 20;
	public static final int	TEXTALIGNCENTER		= 21;
	public static final int	TEXTALIGNRIGHT		= 22;
	public static final int	TEXTALIGNJUSTIFY	= 23;
	public static final int	TEXTALIGNSOFTJUSTIFY= 24;

	/**
	 * Codes for setBorder; BORDERNONE, like a negative width, writes fo:border none.
	 */
	public static final int	BORDERTOP			= 30;
	public static final int	BORDERBOTTOM		= 31;
	public static final int	BORDERLEFT			= 32;
	public static final int	BORDERRIGHT			= 33;
	public static final int	BORDERAROUND		= 34;
	public static final int	BORDERNONE			= 35;

	/**
	 * Each property node stays null unless the constructor's type branch creates it, and the
	 * setters use that null to tell which properties this style supports.
	 */
	private XMLNode			textproperties		= null;
	private XMLNode			paragraphproperties	= null;
	private XMLNode			graphicproperties	= null;
	private XMLNode			tableproperties		= null;
	/**
	 * Stays 0 after the tag-only constructor, which matches no type code, so the type-dependent
	 * setters do nothing there.
	 */
	private int				styletype;
	private String			name;

	public Style(String tag)
	{
		super(tag);
	}

	/**
	 * Paragraph styles get text and paragraph properties, and cell styles get table-cell,
	 * paragraph and text properties. The other table types each get one table-properties node,
	 * graphic styles get graphic properties, and text styles get none.
	 */
	public Style(int styletype, String name)
	{
		super("style:style");
		this.name = name;
		setAttribute("style:name", name);
		this.styletype = styletype;

		if (styletype == TEXTSTYLE)
		{
			setAttribute("style:family", "text");
		} else
		if (styletype == PARAGRAPHSTYLE)
		{
			setAttribute("style:family", "paragraph");
			textproperties = new XMLNode("style:text-properties");
			paragraphproperties = new XMLNode("style:paragraph-properties");
		} else
		if (styletype == TABLESTYLE)
		{
			setAttribute("style:family", "table");
			tableproperties = new XMLNode("style:table-properties");
			// By default, a page break may not fall between rows of a table using this style.
			tableproperties.setAttribute("style:may-break-between-rows", "false");
		} else
		if (styletype == TABLECOLUMNSTYLE)
		{
			setAttribute("style:family", "table-column");
			tableproperties = new XMLNode("style:table-column-properties");
		} else
		if (styletype == TABLEROWSTYLE)
		{
			setAttribute("style:family", "table-row");
			tableproperties = new XMLNode("style:table-row-properties");
		} else
		if (styletype == TABLECELLSTYLE)
		{
			setAttribute("style:family", "table-cell");
			tableproperties = new XMLNode("style:table-cell-properties");
			// Cell defaults are no padding, no border, a transparent background and middle
			// vertical alignment; the setters can overwrite them later.
			tableproperties.setAttribute("fo:padding", "0cm");
			tableproperties.setAttribute("fo:border", "none");
			tableproperties.setAttribute("fo:background-color", "transparent");
			tableproperties.setAttribute("style:vertical-align", "middle");
			paragraphproperties = new XMLNode("style:paragraph-properties");
			textproperties = new XMLNode("style:text-properties");
		} else
		if (styletype == GRAGPHICSTYLE)
		{
			setAttribute("style:family", "graphic");
			setAttribute("style:parent-style-name", "Frame");
			graphicproperties = new XMLNode("style:graphic-properties");
			graphicproperties.setAttribute("style:vertical-pos", "middle");
			graphicproperties.setAttribute("style:vertical-rel", "line");
			graphicproperties.setAttribute("style:horizontal-pos", "center");
			graphicproperties.setAttribute("style:horizontal-rel", "paragraph");
			graphicproperties.setAttribute("fo:padding", "0cm");
			graphicproperties.setAttribute("fo:border", "none");
			graphicproperties.setAttribute("fo:background-color", "transparent");
			graphicproperties.setAttribute("fo:clip", "rect(0cm 0cm 0cm 0cm)");
			graphicproperties.setAttribute("fo:margin-left", "0cm");
			graphicproperties.setAttribute("fo:margin-right", "0cm");
			graphicproperties.setAttribute("fo:margin-bottom", "0cm");
			graphicproperties.setAttribute("fo:margin-top", "0cm");

		}

		// Children are appended in the fixed order text, paragraph, table, graphic, whatever the
		// order of creation; a cell style gets text, then paragraph, then table-cell properties.
		if (textproperties != null)
		{
			append(textproperties);
		}
		if (paragraphproperties != null)
		{
			append(paragraphproperties);
		}
		if (tableproperties != null)
		{
			append(tableproperties);
		}
		if (graphicproperties != null)
		{
			append(graphicproperties);
		}
	}

	public String getName()
	{
		return (name);
	}

	public void setParentStyle(String n)
	{
		setAttribute("style:parent-style-name", n);
	}

	public void setMarginTop(float m)
	{
		// Paragraph and cell styles put the margin in their paragraph properties, table styles in
		// their table properties; m = 0.5f gives "0.5cm". Other types are ignored.
		if (styletype == PARAGRAPHSTYLE)
		{
			if (paragraphproperties == null)
			{
				return;
			}
			paragraphproperties.setAttribute("fo:margin-top", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLESTYLE)
		{
			tableproperties.setAttribute("fo:margin-top", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLECELLSTYLE)
		{
			paragraphproperties.setAttribute("fo:margin-top", String.valueOf(m) + "cm");
		}
	}

	public void setMarginBottom(float m)
	{
		// Same type dispatch as setMarginTop, for the bottom margin.
		if (styletype == PARAGRAPHSTYLE)
		{
			if (paragraphproperties == null)
			{
				return;
			}
			paragraphproperties.setAttribute("fo:margin-bottom", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLESTYLE)
		{
			tableproperties.setAttribute("fo:margin-bottom", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLECELLSTYLE)
		{
			paragraphproperties.setAttribute("fo:margin-bottom", String.valueOf(m) + "cm");
		}
	}

	public void setMarginLeft(float m)
	{
		if (styletype == PARAGRAPHSTYLE)
		{
			if (paragraphproperties == null)
			{
				return;
			}
			paragraphproperties.setAttribute("fo:margin-left", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLESTYLE)
		{
			tableproperties.setAttribute("fo:margin-left", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLECELLSTYLE)
		{
			paragraphproperties.setAttribute("fo:margin-left", String.valueOf(m) + "cm");
		}
	}

	public void setMarginRight(float m)
	{
		if (styletype == PARAGRAPHSTYLE)
		{
			if (paragraphproperties == null)
			{
				return;
			}
			paragraphproperties.setAttribute("fo:margin-right", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLESTYLE)
		{
			tableproperties.setAttribute("fo:margin-right", String.valueOf(m) + "cm");
		} else
		if (styletype == TABLECELLSTYLE)
		{
			paragraphproperties.setAttribute("fo:margin-right", String.valueOf(m) + "cm");
		}
	}

	public void setFontSize(int n)
	{
		if (textproperties == null)
		{
			return;
		}
		// Only paragraph and cell styles have text properties; n = 12 gives "12pt".
		textproperties.setAttribute("fo:font-size", String.valueOf(n) + "pt");
	}

	public void setColor(String c)
	{
		if (textproperties == null)
		{
			return;
		}
		// The colour is passed without the hash sign, which is added here, so "ff0000" becomes
		// "#ff0000".
		textproperties.setAttribute("fo:color", "#" + c);
	}

	public void setBackgroundColor(String c)
	{
		// A cell style has both nodes, so the colour is written twice: once as the text background
		// and once as the cell background.
		if (textproperties != null)
		{
			textproperties.setAttribute("fo:background-color", "#" + c);
		}

		if (tableproperties != null)
		{
			tableproperties.setAttribute("fo:background-color", "#" + c);
		}
	}

	public void setPadding(float f)
	{
		if (paragraphproperties == null)
		{
			return;
		}

		paragraphproperties.setAttribute("fo:padding", String.valueOf(f) + "cm");

	}

	public void setBorder(float f, int borderstyle)
	{
		if (paragraphproperties == null)
		{
			return;
		}
		// A negative width or BORDERNONE writes fo:border none and stops before any single side is
		// set.
		if (borderstyle == BORDERNONE || f < 0)
		{
			paragraphproperties.setAttribute("fo:border", "none");
			return;
		}

		// Each side code sets only its own attribute, so calls for several sides add up;
		// BORDERAROUND with f = 0.05f gives "0.05cm solid #000000". Unknown codes change nothing.
		switch (borderstyle)
		{
			case BORDERTOP:
				paragraphproperties.setAttribute("fo:border-top", String.valueOf(f) + "cm solid #000000");
			break;
			case BORDERBOTTOM:
				paragraphproperties.setAttribute("fo:border-bottom", String.valueOf(f) + "cm solid #000000");
			break;
			case BORDERLEFT:
				paragraphproperties.setAttribute("fo:border-left", String.valueOf(f) + "cm solid #000000");
			break;
			case BORDERRIGHT:
				paragraphproperties.setAttribute("fo:border-right", String.valueOf(f) + "cm solid #000000");
			break;
			case BORDERAROUND:
				paragraphproperties.setAttribute("fo:border", String.valueOf(f) + "cm solid #000000");
			break;

		}

	}

	public void setLineHeight(int p)
	{
		if (paragraphproperties == null)
		{
			return;
		}

		// p is a percentage, so 150 gives "150%".
		paragraphproperties.setAttribute("fo:line-height", String.valueOf(p) + "%");
	}

	public void setShadow(String p)
	{
		if (paragraphproperties == null)
		{
			return;
		}

		paragraphproperties.setAttribute("style:shadow", p);
	}

	public void setFontWeight(boolean bold)
	{
		if (textproperties == null)
		{
			return;
		}
		textproperties.setAttribute("fo:font-weight", bold ? "bold" : "normal");
	}

	public void setFontStyle(boolean italic)
	{
		if (textproperties == null)
		{
			return;
		}
		textproperties.setAttribute("fo:font-style", italic ? "italic" : "normal");
	}

	public void setWidth(float width)
	{
		if (tableproperties == null)
		{
			return;
		}

		// Only table and column styles take a width, as style:width and style:column-width, so
		// 4.5f gives "4.5cm". Row and cell styles also have table properties but are skipped.
		switch (styletype)
		{
			case TABLESTYLE:
				tableproperties.setAttribute("style:width", String.valueOf(width) + "cm");
			break;
			case TABLECOLUMNSTYLE:
				tableproperties.setAttribute("style:column-width", String.valueOf(width) + "cm");
			break;
		}

	}

	/* wenn style für table und nicht collumn und row ist */
	public void setHorizontalAlign(int align)
	{
		if (tableproperties == null)
		{
			return;
		}

		switch (align)
		{
			case ALIGNCENTER:
				tableproperties.setAttribute("table:align", "center");
			break;
			case ALIGNLEFT:
				tableproperties.setAttribute("table:align", "left");
			break;
			case ALIGNRIGHT:
				tableproperties.setAttribute("table:align", "right");
			break;
		}
	}

	public void setVerticalAlign(int align)
	{
		if (tableproperties == null)
		{
			return;
		}

		// On a cell style this overwrites the middle alignment that the constructor set; codes
		// other than the three ALIGN values change nothing.
		switch (align)
		{
			case ALIGNCENTER:
				tableproperties.setAttribute("style:vertical-align", "middle");
			break;
			case ALIGNLEFT:
				tableproperties.setAttribute("style:vertical-align", "top");
			break;
			case ALIGNRIGHT:
				tableproperties.setAttribute("style:vertical-align", "bottom");
			break;
		}
	}

	public void setTextAlign(int align)
	{
		if (paragraphproperties == null)
		{
			return;
		}

		// TEXTALIGNJUSTIFY also justifies the last line and single words; TEXTALIGNSOFTJUSTIFY
		// aligns the last line to the start and leaves single words unjustified.
		switch (align)
		{
			case TEXTALIGNLEFT:
				paragraphproperties.setAttribute("fo:text-align", "start");
			break;
			case TEXTALIGNCENTER:
				paragraphproperties.setAttribute("fo:text-align", "center");
			break;
			case TEXTALIGNRIGHT:
				paragraphproperties.setAttribute("fo:text-align", "end");
			break;
			case TEXTALIGNJUSTIFY:
				paragraphproperties.setAttribute("fo:text-align", "justify");
				paragraphproperties.setAttribute("fo:text-align-last", "justify");
				paragraphproperties.setAttribute("style:justify-single-word", "true");
			break;
			case TEXTALIGNSOFTJUSTIFY:
				paragraphproperties.setAttribute("fo:text-align", "justify");
				paragraphproperties.setAttribute("fo:text-align-last", "start");
				paragraphproperties.setAttribute("style:justify-single-word", "false");
			break;
		}
	}
}
