/*
 * Holds a closed-answer rating item that adds a column width and a report type to the answer
 * values kept by CloseAnswerItem. read parses the optional width and report children, then hands
 * the node to CloseAnswerItem.read for values and the rest. writeSpecific writes width and report
 * only when they differ from their defaults, then lets the superclass append the values.
 * getColumnWidth turns an unset width into 30, and createItem builds a sample item with two
 * variables and a six-point scale.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.ORFormatter;
import de.ixnotro.editor.property.ORPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * class representing an closed answer item with orientation (rate) layout
 */
public class OR extends CloseAnswerItem
{
	public static final int PLUS_12_REPORT = 1;
	public static final int PLUS_45_REPORT = 2;
	public static final int ONLY_CV_REPORT = 3;
	public static final int ONLY_MEAN_REPORT = 4;

	/**
	 * A value of -1 marks the width as unset; getColumnWidth reports any negative width as 30.
	 */
	private int width = -1;
	int reporttype = PLUS_12_REPORT;


	/**
	 * creates a new OR item
	 */
	public OR()
	{
		this.formatter = new ORFormatter();
	}


	/**
	 * reads values and variables out of xml
	 * 
	 * @param doc
	 *            the xml document
	 */
	@Override
	public void read(XMLNode doc)
	{
		// An absent width node resets the field to -1, so re-reading a node without one clears a
		// width set earlier.
		XMLNode widthn = doc.getFirst("width");
		if (widthn != null)
			this.width = Integer.parseInt(widthn.getContent());
		else
			this.width = -1;
		XMLNode rep = doc.getFirst("report");
		// The report type changes only for a report node whose type attribute matches one of the
		// four names, ignoring case; otherwise the field keeps its previous value, which is
		// PLUS_12_REPORT on a new object.
		if (rep != null && rep.hasAttribute("type")) {
			String rept = rep.getAttribute("type");
			if (rept.equalsIgnoreCase("plus_12_report"))
				this.reporttype = PLUS_12_REPORT;
			else if (rept.equalsIgnoreCase("plus_45_report"))
				this.reporttype = PLUS_45_REPORT;
			else if (rept.equalsIgnoreCase("only_cv_report"))
				this.reporttype = ONLY_CV_REPORT;
			else if (rept.equalsIgnoreCase("only_mean_report"))
				this.reporttype = ONLY_MEAN_REPORT;

		}
		// The superclass reads the values and the remaining common data after the OR-specific
		// fields are set.
		super.read(doc);
	}


	/**
	 * writes this item including all children in an xml document
	 * 
	 * @param doc
	 *            the document to put this item in
	 */
	@Override
	public void writeSpecific(XMLNode doc)
	{
		// Only positive widths are written, so a width of 0 is dropped, reads back as -1, and
		// getColumnWidth then returns 30.
		if (this.width > 0)
			doc.append(new XMLNode("width", Integer.toString(this.width)));
		// PLUS_12_REPORT is the default and is left out; a report type outside 2 to 4, such as 7,
		// matches no case and appends a report node without a type attribute.
		if (this.reporttype != PLUS_12_REPORT) {
			XMLNode rep = new XMLNode("report");
			switch (this.reporttype) {
				case PLUS_45_REPORT:
					rep.setAttribute("type", "plus_45_report");
					break;
				case ONLY_CV_REPORT:
					rep.setAttribute("type", "only_cv_report");
					break;
				case ONLY_MEAN_REPORT:
					rep.setAttribute("type", "only_mean_report");
					break;
			}
			doc.append(rep);
		}
		super.writeSpecific(doc);
	}


	public int getColumnWidth()
	{
		if (this.width < 0)
			return 30;
		return this.width;
	}


	public void setColumnWidth(int n, Object changer)
	{
		this.width = n;
		this.firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "columnwidth", new Integer(n), null,
				changer));
	}


	public int getReportType()
	{
		return this.reporttype;
	}


	public void setReportType(int t)
	{
		this.reporttype = t;
	}


	@Override
	public JPanel getPropertyDialog()
	{
		return new ORPropertyGUI(this);
	}


	public Icon getIcon()
	{
		return new ImageIcon(this.getClass().getClassLoader().getResource("de/images/nodes/or.gif"));
	}


	/**
	 * creates some sample values, showing how to use that stuff
	 */
	public static OR createItem()
	{
		OR o = new OR();
		o.setNumber("X" + Integer.toString(o.getIdentity()), null);
		o.setText("Edit question text here", null);
		try {
			String firstVariable = o.createUniqueVariable();
			o.addVariable(firstVariable, "edit statement one here", null);
			String secondVariable = o.createUniqueVariable();
			o.addVariable(secondVariable, "edit statement two here", null);
		} catch (IllegalVariableNameException e) {
		}
		o.addValue("1", "very good", null);
		o.addValue("2", "", null);
		o.addValue("3", "", null);
		o.addValue("4", "", null);
		o.addValue("5", "very bad", null);
		o.addValue("-9", "no answer", null);
		// Index 5 is the sixth value added, "-9", so only "no answer" is flagged as missing.
		o.setMissing(5, true, null);
		return o;
	}
}
