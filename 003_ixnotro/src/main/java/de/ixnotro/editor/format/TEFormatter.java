/*
 * Renders a text-entry item as a single table. The top row holds an anchor, the subject and an
 * optional import cell; then come the header from head, the free text, and one row per variable.
 * Each variable row puts the text before and behind it around a text input named after the
 * variable, sized by the item's size. The item must be a TE, since before casts it to read those
 * values. behind closes the child area under the same child-count test that opened it.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.util.StringUtil;

/** This class formats a FormItem to HTMLCode.
 * 
 */
public class TEFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {		
		int cols=1;
		if (quest.getLayout().equals("horizontal")) {
			cols=quest.getChildCount();
		}
		// The identity becomes the table id and, below, an anchor named ref_ plus the identity.
		sb.append("<table id=\""+quest.getIdentity()+"\" bgcolor=\""+Layout.QUESTIONBGCOLOR+
				"\" width=\"100%\" cellspacing=\"5\" cellpadding=\"5\" >\n");
		sb.append("<tr><td colspan=\"3\">");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");					
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		// Closes the cell that subject leaves open.
		sb.append("</td>");
		imported(sb, quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");
		sb.append("<tr><td colspan=\"3\">");		
		head(sb, quest);
		sb.append("</td></tr>");		
		sb.append("<tr><td colspan=\"3\">");
		// moretext goes through StringUtil.convertHTMLMarker, while the before and behind texts
		// are inserted as they are.
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+
				"\" itemid=\""+quest.getIdentity()+
				"\" itemtype=\"moretext\">"+
				StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");
		sb.append("</td></tr>");		
		for (int i=0;i<quest.getVariableCount();i++) {
			String var=quest.getVariable(i).getName();
			sb.append("<tr>");
			sb.append("<td width=\"10%\">");
			sb.append("<p color=\""+Layout.QUESTIONCOLOR+
					"\" itemid=\""+quest.getIdentity()+
					"\" itemtype=\"before\" itemnum=\""+i+
					"\">"+((TE)quest).getBefore(i)+"</p>");
			sb.append("</td><td width=\"20%\">");
			// size and maxlength both come from getSize, so the field is as wide as the number of
			// characters it accepts.
			sb.append("<input type=\"text\" name=\""+var+"\" size=\""+
					((TE)quest).getSize()+"\" maxlength=\""+
					((TE)quest).getSize()+"\"></input>");
			sb.append("</td><td width=\"70%\">");
			sb.append("<p color=\""+Layout.QUESTIONCOLOR+
					"\" itemid=\""+quest.getIdentity()+
					"\" itemtype=\"behind\" itemnum=\""+i+
					"\">"+		
					((TE)quest).getBehind(i)+"</p>");
			sb.append("</td></tr>");
		}
		if (quest.getChildCount()>0) {
			// The variable rows have three cells, so the child area needs colspan 3 to span the
			// full width.
			sb.append("<tr><td colspan=\"3\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}		
	}
	
	@Override
	public void behind(StringBuffer sb, FormItem quest) {
		if (quest.getChildCount()>0) {
			sb.append("</td></tr></table></td></tr>");
		}		
		sb.append("</table>");
	}
}
