/*
 * Writes the editor's HTML view of an OR item as a grid. A row of value labels and a row of value
 * codes come first. Each variable then gets a row with one radio cell per value and a final label
 * cell. Values marked missing are skipped in every row, so all rows have the same number of cells.
 * When the item has children, `before` ends inside an open nested cell.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.StringUtil;

import java.util.HashMap;

public class ORFormatter extends StandardFormatter implements Formatter {

	public void before(StringBuffer sb, FormItem quest) {
		int cols=1;
		if (quest.getLayout().equals("horizontal")) {
			cols=quest.getChildCount();
		}
		// Counts only the values not marked missing, matching the cells each row writes.
		int answercount = ((OR)quest).getValueCountWithoutMissing();
		sb.append("<table id=\""+quest.getIdentity()+"\" " +
				"bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" " +
				"width=\"100%\" " +
				"cellspacing=\"5\" " +
				"cellpadding=\"5\" " +
				">\n");
		// The colspan covers the answer columns plus the label column. For example, 5 values with
		// 1 missing give answercount 4 and colspan 5.
		sb.append("<tr><td colspan=\""+(answercount+1)+"\">");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		sb.append("</td>");
		imported(sb,quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");
		
		sb.append("<tr><td colspan=\""+(answercount+1)+"\">");
		head(sb, quest);
		sb.append("</td></tr>");
		
		sb.append("<tr><td colspan=\""+(answercount+1)+"\">");
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" " +
				"itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"moretext\">"+
				StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");
		sb.append("</td></tr>");
		
		sb.append("<tr>\n");
		
			// The loop runs over all values but writes cells only for non-missing ones. itemnum
			// keeps the original index, so if value 1 is missing the labels carry itemnums 0, 2, 3
			// and so on.
			for (int i=0;i<((OR)quest).getValueCount();i++) {
				if (!((OR)quest).isMissing(i)) {
					String answer = ((OR)quest).getValue(i).getValue();
					sb.append("<td width=\""+
						((OR)quest).getColumnWidth()+"\" >");
					sb.append("<center><p color=\""+Layout.QUESTIONCOLOR+"\" " +
							"itemid=\""+quest.getIdentity()+"\" " +
									"itemtype=\"vallab\"" +
									" itemnum=\""+i+"\">"+ 
									((OR)quest).getValueLabel(i)+"</p></center></td>\n");
				}
			}
			// This cell fills the label column of the header row.
			sb.append("<td>&nbsp;</td>\n");
		sb.append("</tr>\n");
		sb.append("<tr>\n");
			for (int i=0;i<((OR)quest).getValueCount();i++) {
				if (!((OR)quest).isMissing(i)) {
					String answer = ((OR)quest).getValue(i).getValue();
					sb.append("<td width=\""+
						((OR)quest).getColumnWidth()+"\" >" +
							"<center><p color=\""+Layout.QUESTIONCOLOR+"\" " +
							"itemid=\""+quest.getIdentity()+"\" " +
									"itemtype=\"answer\"" +
									" itemnum=\""+i+"\">"+ 
									answer +"</p></center></td>\n");
				}
			}
			// This cell likewise fills the label column of the value-code row.
			sb.append("<td>&nbsp;</td>\n");
		sb.append("</tr>\n");
		// The map is filled by collectIdedItems and is used below to resolve each variable's
		// other-reference.
		HashMap<String,FormItem> m = new HashMap<String, FormItem>();
		quest.collectIdedItems(m);
        

		for (int i=0;i<quest.getVariableCount();i++) {
			String ch="";
			Variable var = quest.getVariable(i);
			
			String varname = var.getName();
			sb.append("<tr>\n");

			for (int j=0;j<((OR)quest).getValueCount();j++) {
				if (!((OR)quest).isMissing(j)) {
					String answer = ((OR)quest).getValue(j).getValue();
					sb.append("<td width=\""+
						((OR)quest).getColumnWidth()+"\"><center>");
					sb.append("<input type=\"radio\" "+ch+" ></input>");
					sb.append("</center></td>");
				}
			}
			// The label cell's width is 650 minus five column widths. For example, a column width
			// of 60 gives 650 - 300 = 350.
			sb.append("<td width=\""+(650-5*((OR)quest).getColumnWidth())+"\" >");
			// An unresolved reference gets the red warning. A resolved one gets a "[....]"
			// paragraph tagged with the referenced item's identity.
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
					sb.append("  <p itemid=\""+oi.getIdentity()+"\">  [....]</p>");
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
						((OR)quest).getVariableLabel(i)+ "</p>\n");
			}
			sb.append("</td>\n");
			sb.append("</tr>\n");
		}
		
		// The row and nested cell opened here stay open for the children's markup.
		if (quest.getChildCount()>0) {
			sb.append("<tr><td colspan=\""+(answercount+1)+"\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}

}
