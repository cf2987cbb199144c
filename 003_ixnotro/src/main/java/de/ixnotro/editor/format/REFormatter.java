package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.RE;
import de.ixnotro.util.StringUtil;

/**
 * Renders a RE item: subject row, head, more text and the remark. The remark paragraph carries
 * itemtype "remark", which RE.recognizeChange maps back to setRemark. quest must be a RE.
 */
public class REFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table id=\""+quest.getIdentity()+"\" bgcolor=\""+Layout.QUESTIONBGCOLOR+
				"\" width=\"100%\" cellspacing=\"4\" cellpadding=\"4\" >\n");
		sb.append("<tr><td>");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		// Closes the cell that subject() leaves open.
		sb.append("</td>");
		imported(sb, quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");
		sb.append("<tr><td>");
		head(sb, quest);
		sb.append("</td></tr>");
		sb.append("<tr><td>");
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+
				"\" itemid=\""+quest.getIdentity()+
				"\" itemtype=\"moretext\">"+
				StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");
		sb.append("</td></tr>");
		sb.append("<tr><td>");
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+
				"\" itemid=\""+quest.getIdentity()+
				"\" itemtype=\"remark\">"+
				((RE)quest).getRemark()+"</p>");
		sb.append("</td></tr>");
		if (quest.getChildCount()>0) {
			sb.append("<tr><td><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}

	@Override
	public void behind(StringBuffer sb, FormItem quest) {
		// Mirrors the childCount test in before().
		if (quest.getChildCount()>0) {
			sb.append("</td></tr></table></td></tr>");
		}
		sb.append("</table>");
	}
}
