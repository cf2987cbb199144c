/*
 * Writes the editor's HTML view of an ME item: a header row, a head row and a moretext row, each
 * spanning three columns. Each variable then gets a row with its before text, a text input and its
 * behind text. When the item has children, the method ends inside an open nested cell.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.util.StringUtil;

public class MEFormatter extends StandardFormatter {

	public void before(StringBuffer sb, FormItem quest) {
		int cols=1;
		if (quest.getLayout().equals("horizontal")) {
			cols=quest.getChildCount();
		}
		sb.append("<table id=\""+quest.getIdentity()+"\" " +
				"bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" " +
				"width=\"100%\" " +
				"cellspacing=\"5\" " +
				"cellpadding=\"5\" " +
				">\n");
		// colspan 3 matches the three cells that every variable row writes: before text, input and
		// behind text.
		sb.append("<tr><td colspan=\"3\">");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		sb.append("</td>");
		imported(sb,quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");

		sb.append("<tr><td colspan=\"3\">");
		head(sb, quest);
		sb.append("</td></tr>");

		sb.append("<tr><td colspan=\"3\">");
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
				"itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"moretext\">"+
				StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");
		sb.append("</td></tr>");

		
		for (int i=0;i<quest.getVariableCount();i++) {
			String varname = quest.getVariable(i).getName();
			sb.append("<tr>");
				sb.append("<td width=\"5%\">");
					// itemtype "before" or "behind" together with itemnum i marks which text of
					// which variable the paragraph shows.
					sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
							"itemid=\""+quest.getIdentity()+"\" " +
									"itemtype=\"before\" itemnum=\""+i+"\">"+ 
									((ME)quest).getBefore(i)+"</p>");
				sb.append("</td>");
				
				sb.append("<td width=\"15%\">");
				// The input is named after the variable, and both size and maxlength come from
				// getLength(). For example, a length of 4 gives size="4" maxlength="4".
				sb.append("<input type=\"text\" name=\""+varname+"\" size=\""+
						((ME)quest).getLength()+"\" maxlength=\""+
						((ME)quest).getLength()+"\"></input>");
				sb.append("</td>");

				sb.append("<td width=\"80%\">");
					sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
							"itemid=\""+quest.getIdentity()+"\" " +
									"itemtype=\"behind\" itemnum=\""+i+"\">"+ 
									((ME)quest).getBehind(i)+"</p>");
				sb.append("</td>");
		
			
			sb.append("</tr>");	
		}
		
		
		// The row and nested cell opened here stay open for the children's markup.
		if (quest.getChildCount()>0) {
			sb.append("<tr><td colspan=\"3\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}
	

}
