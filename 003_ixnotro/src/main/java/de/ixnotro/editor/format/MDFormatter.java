/*
 * Writes the editor's HTML view of an MD item into the shared StringBuffer. The outer table starts
 * with a header row (anchor, subject, import marker), a head row and a moretext row, and then one
 * row per variable. YES_NO items get a grid with two radio cells per variable; other items get one
 * checkbox per variable, but only when the item has at least one value. When the item has
 * children, `before` ends inside an open nested cell for their markup.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.StringUtil;

import java.util.HashMap;

public class MDFormatter extends StandardFormatter {

	/**
	 * Only appends markup. The outer table and, when there are children, the nested table cell are
	 * left open, so the closing tags must be written after the children.
	 */
	public void before(StringBuffer sb, FormItem quest) {
		int cols=1;
		if (quest.getLayout().equals("horizontal")) {
			cols=quest.getChildCount();
		}
		sb.append("<table id=\""+quest.getIdentity()+"\" " +
				"bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" " +
				"width=\"100%\" " +
				" cellspacing=\"5\"" +
				" cellpadding=\"5\" " +
				">\n");
		sb.append("<tr><td colspan=\"2\">");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		// The empty anchor named "ref_" plus the identity gives the item a target that links can
		// jump to.
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		sb.append("</td>");
		imported(sb,quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");

		sb.append("<tr><td colspan=\"2\">");
		head(sb, quest);
		sb.append("</td></tr>");

		sb.append("<tr><td colspan=\"2\">");
		// The moretext goes through StringUtil.convertHTMLMarker before it is embedded. The itemid
		// and itemtype attributes tag the paragraph with the item's identity and the field it
		// shows.
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
				"itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"moretext\">"+
				StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");
		sb.append("</td></tr>");

		// Type YES_NO is drawn as a yes/no grid: one header row, then one row per variable with two
		// radio cells and the label. Other types use checkboxes.
		if (((MD)quest).getType()==MD.YES_NO) {
			sb.append("<tr>\n");
			sb.append("<td>Yes</td>\n");
			sb.append("<td>No</td>\n");
			sb.append("<td></td>\n");
			sb.append("</tr>\n");
			
			for (int i=0;i<quest.getVariableCount();i++) {
				sb.append("<tr>\n");
				sb.append("<td valign=\"top\"><input type=\"radio\" ></input></td>");
				sb.append("<td valign=\"top\"><input type=\"radio\" ></input></td>");
				// itemnum carries the zero-based variable index, so the third variable's label
				// gets itemnum="2".
				sb.append("<td valign=\"top\"><p itemid=\""+quest.getIdentity()+"\" itemtype=\"varlab\" itemnum=\""+i+"\">"+
						quest.getVariableLabel(i)+ "</p></td>");
				sb.append("</tr>\n");
			}
		} else 		
			if (((MD)quest).getValueCount()>0) {
			 
			// The map is filled by collectIdedItems and is then looked up with each variable's
			// other-reference string.
			HashMap<String,FormItem> m = new HashMap<String, FormItem>();
			quest.collectIdedItems(m);
			String ch;
			((MD)quest).getValueLabel(0);
	
			for (int i=0;i<quest.getVariableCount();i++) {
				
				Variable var = quest.getVariable(i);
				
				ch = "";
				
				String varname = var.getName();
				
				sb.append("<tr>");
				sb.append("<td valign=\"top\" width=\"10%\"><input type=\"checkbox\" "+ch+" ></input></td>");
				sb.append("<td valign=\"top\" width=\"90%\">");

				// There are three cases. With no reference, only the label is written. With a
				// reference that resolves, the label is followed by a "[....]" paragraph tagged
				// with the referenced item's identity. With a reference that does not resolve, the
				// label is followed by a red warning.
				if (var.getOtherReference()!=null) {
					
					FormItem oi = m.get(var.getOtherReference());
					if (oi!=null) {
						sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
						sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
								"itemid=\""+quest.getIdentity()+"\"" +
								" itemtype=\"varlab\"" + 
								" itemnum=\""+i+"\">"+
								quest.getVariableLabel(i)+ "</p>");
						sb.append("</td><td>");
						sb.append("  <p itemid=\""+oi.getIdentity()+"\"> [....]</p>");
						sb.append("</td></tr></table>");
					} else {
						sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td>");
						sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
								"itemid=\""+quest.getIdentity()+"\"" +
								" itemtype=\"varlab\"" + 
								" itemnum=\""+i+"\">"+
								quest.getVariableLabel(i)+ "</p>");
						sb.append("</td><td>");
						sb.append(" <p color=\"red\"> ->undfined reference</p>");
						sb.append("</td></tr></table>");
					}
				} else {
					sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
							"itemid=\""+quest.getIdentity()+"\"" +
							" itemtype=\"varlab\"" + 
							" itemnum=\""+i+"\">"+
							quest.getVariableLabel(i)+ "</p>");
				}
				sb.append("</td>\n");
				sb.append("</tr>\n");
			}
		} 
	
		// This opens a row and a nested table cell with no closing tags, so the children's markup
		// lands inside them.
		if (quest.getChildCount()>0) {
			sb.append("<tr><td colspan=\"2\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}

}
