/*
 * Writes a navigation bar as one self-contained table: a subject header, then a single row with
 * the backward label on the left, an empty text paragraph in the middle and the forward label on
 * the right. `before` closes its own table, and `between` and `behind` add nothing.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.NavigationButton;

public class NavigationButtonFormatter extends StandardFormatter {

	public void before(StringBuffer sb, FormItem quest) {

		NavigationButton nb = (NavigationButton)quest;
		
		sb.append("<table id=\""+quest.getIdentity()+"\" " +
				"bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" " +
				"width=\"100%\" cellspacing=\"4\" " +
				"cellpadding=\"4\" >\n");
		sb.append("<tr><td colspan=\"3\">");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		// The subject is written here in italics, in its own cell, instead of through subject().
		sb.append("<td width=\"100%\"><p itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"subject\" " +
				"><i>"
				+quest.getSubject()+"</i></p>");

		sb.append("</td>");
		imported(sb,quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");

		sb.append(	"	<tr>");
		// Each of the three cells carries the item's identity. The button cells wrap their label
		// in a grey inner table.
		sb.append(  "		<td itemid=\""+quest.getIdentity()+"\" align=\"left\">");
		sb.append("<table bgcolor=\"#e0e0e0\"><tr><td>");
		sb.append("<font size=\"4\"><b><p itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"backwardbutton\">"+nb.getBackwardLabel()+"</p></b></font>");
		sb.append("</td></tr></table>");
		sb.append("		</td>");
		sb.append("		<td itemid=\""+quest.getIdentity()+"\" itemtype=\"text\"><p itemid=\""+quest.getIdentity()+"\" itemtype=\"text\" class=\"id\"></p></td>");
		sb.append(  "		<td itemid=\""+quest.getIdentity()+"\" align=\"right\">");
		sb.append("<table bgcolor=\"#e0e0e0\"><tr><td>");
		sb.append("<font size=\"4\"><b><p itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"forwardbutton\">"+nb.getForwardLabel()+"</p></b></font>");
		sb.append("</td></tr></table>");
		sb.append("		</td>");
		sb.append(  "	</tr>");
		sb.append("</table>");
		
	}

	/**
	 * Left empty because the whole bar, including its closing tag, is already written by before.
	 */
	public void between(StringBuffer sb, FormItem f, int num) {
	}

	public void behind(StringBuffer sb, FormItem f) {
	}


	
}
