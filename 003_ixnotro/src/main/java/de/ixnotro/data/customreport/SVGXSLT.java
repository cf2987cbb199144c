package de.ixnotro.data.customreport;

import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.svgreport.SVGTemplateReport;
import de.ixnotro.util.xml.XMLNode;

/**
 *
 * SVG report based on XSLT file
 *
 */
public class SVGXSLT extends SVGReportItem {

	public SVGXSLT() {

	}

	/**
	 * Build SVG reports using SVGTemplateReport class.
	 */
	@Override
	public void build(XMLNode n, DataHolder data) {

		// The SVGTemplateReport instance is not kept; only its constructor runs with the data. The
		// buffer passed to writeOut stays empty.
		new SVGTemplateReport(data);
		StringBuffer result = new StringBuffer();
		SVGReporter.writeOut(result);
	}

}
