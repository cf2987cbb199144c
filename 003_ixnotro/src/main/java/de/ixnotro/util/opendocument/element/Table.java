package de.ixnotro.util.opendocument.element;

import de.ixnotro.util.xml.XMLNode;

public class Table extends XMLNode
{
	private StringBuffer	tabledata;
	// bei großen datenmengen werden zeilen sofort in tabledata serialisiert statt als nodes angehängt
	private boolean		expectLargeAmount	= false;

	public Table()
	{
		super("table:table");
		setAttribute("table:name", "unnamed");
	}

	public Table(String na)
	{
		super("table:table");
		setAttribute("table:name", na);
	}

	public Table(String na, String style)
	{
		super("table:table");
		setAttribute("table:name", na);
		setAttribute("table:style-name", style);
	}

	/**
	 * Only this constructor creates tabledata. With large set, rows are kept as text instead of as
	 * child nodes.
	 */
	public Table(String na, boolean large)
	{
		super("table:table");
		setAttribute("table:name", na);
		expectLargeAmount = large;
		tabledata = new StringBuffer();
	}

	public void appendColumn(Column c)
	{
		append(c);
	}

	/**
	 * In large mode the row is turned into text right away, so later changes to that Row object
	 * are not seen.
	 */
	public void appendRow(Row r)
	{
		if (expectLargeAmount)
		{
			r.serialize(tabledata);
		} else
		{
			append(r);
		}

	}

	/**
	 * In large mode the buffered row text is wrapped in this element's tag with its name.
	 */
	public void serialize(StringBuffer s)
	{
		if (expectLargeAmount)
		{
			s.append("<" + getTag() + " table:name=\"" + getAttribute("table:name") + "\">");
			s.append(tabledata);
			s.append("</" + getTag() + ">");
		} else
		{
			super.serialize(s);
		}

	}

	public void putStringData(StringBuffer s)
	{
		tabledata = s;
		expectLargeAmount = true;
	}

}
