/*
 * Base type for report items; build does nothing unless a subclass overrides it.
 */
package de.ixnotro.data.customreport;

import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.xml.XMLNode;

public class SVGReportItem {
	
	public SVGReportItem() {
		
	}
	
	public void build(XMLNode node, DataHolder data) {
		
	}

}
