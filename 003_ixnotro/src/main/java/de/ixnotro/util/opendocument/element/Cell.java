/*
 * Builds an OpenDocument table-cell element (table:table-cell) as an XMLNode, using constructors
 * that preset the value type, the style name and the content. Text cells hold a text:p child with
 * the text, image cells wrap the Image in a text:p, and numeric cells store the number in
 * office:value with value type float.
 */
package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Cell extends XMLNode
{
	static public int		TEXT;
	static public int		FLOAT;
	static public int		DATE;

	public Cell()
	{
		super("table:table-cell");
		setAttribute("office:value-type", "string");
	}

	// konstruktoren für unterschiedliche anwendungen
	public Cell(String style)
	{
		super("table:table-cell");
		setAttribute("office:value-type", "string");
		setAttribute("table:style-name", style);
	}

	public Cell(String style, String text)
	{
		super("table:table-cell");
		setAttribute("office:value-type", "string");
		setAttribute("table:style-name", style);
		append(new XMLNode("text:p", text));
	}

	public Cell(String style, Image img)
	{
		super("table:table-cell");
		setAttribute("office:value-type", "string");
		setAttribute("table:style-name", style);
		XMLNode par = new XMLNode("text:p");
		par.append(img);
		append(par);
	}

	public Cell(String style, double v)
	{
		super("table:table-cell");
		setAttribute("office:value-type", "float");
		// Double.toString gives the stored text: 3 becomes "3.0" and 0.1 stays "0.1".
		setAttribute("office:value", Double.toString(v));
		setAttribute("table:style-name", style);
	}

	public Cell(double v)
	{
		super("table:table-cell");
		setAttribute("office:value-type", "float");
		// Without a style argument, a numeric cell always gets the style name Standard.
		setAttribute("table:style-name", "Standard");
		setAttribute("office:value", Double.toString(v));
	}

	public void setColumnsSpanned(int n)
	{
		// The count is written as decimal text, so n = 3 gives "3".
		setAttribute("table:number-columns-spanned", Integer.toString(n));
	}
}
