/*
 * Creates an SVGTemplateReport for the data, then passes a new, empty StringBuffer to
 * SVGReporter.writeOut.
 */
package de.ixnotro.data.customreport;

import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.svgreport.SVGTemplateReport;
import de.ixnotro.util.xml.XMLNode;

public class SVGXSLT extends SVGReportItem {

	@Override
	public void build(XMLNode node, DataHolder data) {
		new SVGTemplateReport(data);

		StringBuffer result = new StringBuffer();
		SVGReporter.writeOut(result);
	}
}
