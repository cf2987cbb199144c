/*
 * Writes an editor view for RAW items. The header has an italic subject, followed by a red notice
 * to edit the item in the XML editor. When code is present, it is rendered as HTML, and when there
 * are children, the method ends inside an open nested cell.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.RAW;
import de.ixnotro.util.xml.XMLNode;

public class RAWFormatter extends StandardFormatter {

	public void before(StringBuffer sb, FormItem quest) {

		sb.append("<table id=\""+quest.getIdentity()+"\" " +
				"bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" " +
				"width=\"100%\" cellspacing=\"4\" " +
				"cellpadding=\"4\" " +
			">\n");
		sb.append("<tr><td>");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");

		sb.append("<td width=\"100%\"><p itemid=\""+quest.getIdentity()+"\" " +
				"itemtype=\"subject\" " +
				"><i>"
				+quest.getSubject()+"</i></p>");

		sb.append("</td>");
		imported(sb,quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");
		
		sb.append("<tr><td>");
		sb.append("<h3 itemid=\""+quest.getIdentity()+"\" color=\"#ff0000\">(Please edit and view in XML editor)</h3>");
	
		sb.append("</td></tr>");
		
		// Checking getCode() first matters because getHTMLCode reads the code node's children
		// directly.
		if (((RAW)quest).getCode()!=null) {
			sb.append("<tr><td>");
			sb.append(getHTMLCode(quest));
			sb.append("</td></tr>");
		}

		
		// This opens a nested cell with no closing tags, for the children's markup.
		if (quest.getChildCount()>0) {
			sb.append("<tr><td><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
		
	}

	/**
	 * Serializes each child of the item's code node as HTML, in order, into a new buffer; the code
	 * node's own tag is not written. The item must be a RAW with non-null code.
	 */
	public static String getHTMLCode(FormItem quest) {
		StringBuffer codebuffer = new StringBuffer();
		XMLNode code = ((RAW)quest).getCode();
		for (int i=0;i<code.getChildCount();i++) {
			XMLNode child = (XMLNode) code.getChildAt(i);
			child.serializeHTML(codebuffer);
		}
		return codebuffer.toString();		
	}
}
