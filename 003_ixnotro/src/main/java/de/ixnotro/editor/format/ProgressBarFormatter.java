/*
 * Writes a single-row table showing the fixed text "1 / 10" tagged as a progress bar. `before`
 * closes the table itself, and `between` and `behind` add nothing.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

public class ProgressBarFormatter extends StandardFormatter {

	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table id=\""+quest.getIdentity()+"\" " +
				"border=\"0\" " +
				"width=\"100%\" " +
				"bgcolor=\""+Layout.QUESTIONBGCOLOR+"\"" +
				">");
	
		sb.append("<tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		sb.append("<td align=\"center\" itemid=\""+quest.getIdentity()+"\">");
		sb.append("<p itemtype=\"progressbar\" itemid=\""+quest.getIdentity()+"\">1 / 10</p>");
		sb.append("</td>");
		imported(sb,quest);
		sb.append("</tr></table>");
	}

	/**
	 * Left empty because before writes the complete table.
	 */
	public void between(StringBuffer sb, FormItem quest, int n) {
		
	}
	
	public void behind(StringBuffer sb, FormItem quest) {
		
	}
	
}
