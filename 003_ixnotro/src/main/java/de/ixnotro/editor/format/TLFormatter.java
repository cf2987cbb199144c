package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.util.StringUtil;

/** This class formats a TL to HTMLCode: like a TE, with a text area of the TL's width and height
 * for each variable.
 */
public class TLFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {
		// Every full-width row spans three columns so it lines up with the before, text area and
		// behind cells of each variable row below.
		sb.append("<table id=\""+quest.getIdentity()+"\" bgcolor=\""+Layout.QUESTIONBGCOLOR+
				"\" width=\"100%\" cellspacing=\"5\" cellpadding=\"5\" >\n");
		sb.append("<tr><td colspan=\"3\">");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		// Closes the cell that subject() leaves open.
		sb.append("</td>");
		imported(sb, quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");
		sb.append("<tr><td colspan=\"3\">");
		head(sb, quest);
		sb.append("</td></tr>");
		sb.append("<tr><td colspan=\"3\">");
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+
				"\" itemid=\""+quest.getIdentity()+
				"\" itemtype=\"moretext\">"+
				StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");
		sb.append("</td></tr>");
		// One row per variable; quest must be a TL. itemnum ties the before and behind texts to
		// variable index i.
		for (int i=0;i<quest.getVariableCount();i++) {
			String var=quest.getVariable(i).getName();
			sb.append("<tr>");
			sb.append("<td width=\"10%\" valign=\"top\">");
			sb.append("<p color=\""+Layout.QUESTIONCOLOR+
					"\" itemid=\""+quest.getIdentity()+
					"\" itemtype=\"before\" itemnum=\""+i+
					"\">"+quest.getBefore(i)+"</p>");
			sb.append("</td><td width=\"20%\">");
			sb.append("<textarea name=\""+var+"\" cols=\""+
					((TL)quest).getWidth()+"\" rows=\""+
					((TL)quest).getHeight()+"\"></textarea>");
			sb.append("</td><td width=\"70%\" valign=\"top\">");
			sb.append("<p color=\""+Layout.QUESTIONCOLOR+
					"\" itemid=\""+quest.getIdentity()+
					"\" itemtype=\"behind\" itemnum=\""+i+
					"\">"+quest.getBehind(i)+"</p>");
			sb.append("</td></tr>");
		}
		if (quest.getChildCount()>0) {
			sb.append("<tr><td colspan=\"3\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}

	@Override
	public void behind(StringBuffer sb, FormItem quest) {
		// These closing tags must mirror the childCount test in before().
		if (quest.getChildCount()>0) {
			sb.append("</td></tr></table></td></tr>");
		}
		sb.append("</table>");
	}
}
