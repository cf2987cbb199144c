/*
 * Frames one page of the form in a 700-wide table. `before` writes a header row with the page
 * number, the subject and an optional import input, then opens a cell if there are children.
 * `between` separates the children horizontally or vertically, and `behind` closes whatever
 * `before` opened.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Page;

public class PageFormatter extends StandardFormatter {

	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table id=\""+quest.getIdentity()+"\" " +
				"width=\"700\" "+
				"cellspacing=\"20\" " +
				"cellpadding=\"5\" " +
				"bgcolor=\""+Layout.BODYBGCOLOR+"\" " +
				">");

		sb.append("<tr><td>");
		sb.append("<a name=\"ref_"+quest.getIdentity()+"\"/>");
		sb.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\"><tr>");
		sb.append("<td width=\"1%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		sb.append("<td width=\"10%\"><p itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"page\">"+
				"Page "+((Page)quest).getPageNum()+" -&nbsp;</p></td>");
		subject(sb,quest);

		// The import input appears only when an imported item exists, and it carries that item's
		// identity rather than the page's.
		if (quest.getImportedItem()!=null) {
			sb.append("<td align=\"right\"><input itemid=\""+quest.getImportedItem().getIdentity()+"\" type=\"import\"></input></td>");
		}

		sb.append("</tr></table>");
		sb.append("</td></tr>");
		
		if (quest.getChildCount()>0) {
			sb.append("<tr><td>");
		}
	}
	
	/**
	 * With the horizontal layout, each following child gets a new cell in the same row. Otherwise,
	 * each following child starts a new row.
	 */
	public void between(StringBuffer sb, FormItem quest, int n) {
		if (quest.getLayout().equals("horizontal")) {
			sb.append("</td><td>");
		} else {
			sb.append("</td></tr><tr><td>");
		}
	}
	
	/**
	 * The row is closed only when before opened one, that is, when there are children. The table
	 * itself is always closed.
	 */
	public void behind(StringBuffer sb, FormItem quest) {
		if (quest.getChildCount()>0) {
			sb.append("</td></tr>");
		}
		sb.append("</table>");
	}
	
}
