/*
 * Renders an XHTML item like the text-entry layout but in a single column. It adds a red note that
 * the item is edited in the XML view, then the item's stored markup when there is any. getHTMLCode
 * serializes the children of the stored code node one after another and leaves out the node
 * itself, so its tag does not appear in the output. The item must be an XHTML, since both methods
 * cast it.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.XHTML;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.xml.XMLNode;

public class XHTMLFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {			
		int cols=1;
		if (quest.getLayout().equals("horizontal")) {
			cols=quest.getChildCount();
		}
		sb.append("<table id=\""+quest.getIdentity()+"\" bgcolor=\""+Layout.QUESTIONBGCOLOR+
				"\" width=\"100%\" cellspacing=\"4\" cellpadding=\"4\" >\n");
		sb.append("<tr><td>");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");					
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		// Closes the cell that subject leaves open.
		sb.append("</td>");
        imported(sb, quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");
		sb.append("<tr><td >");		
		head(sb, quest);
		sb.append("</td></tr>");		
		sb.append("<tr><td>");
		sb.append("<p color=\""+Layout.QUESTIONCOLOR+
					"\" itemid=\""+quest.getIdentity()+
					"\" itemtype=\"moretext\">"+
						StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");
		sb.append("</td></tr>");
		sb.append("<tr><td>");
		sb.append("<h3 itemid=\""+quest.getIdentity()+"\" color=\"#ff0000\">(Please edit in XML view)</h3>");		
		sb.append("</td></tr>");
		// Without stored code the markup row is skipped, since getHTMLCode would otherwise call
		// getChildCount on a null node.
		if (((XHTML)quest).getCode()!=null) { 
			sb.append("<tr><td>");
			sb.append(XHTMLFormatter.getHTMLCode(quest));		
			sb.append("</td></tr>");		
		}
		if (quest.getChildCount()>0) {
			sb.append("<tr><td><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}
	
	public static String getHTMLCode(FormItem quest) {
		StringBuffer codebuffer=new StringBuffer();
		XMLNode code=((XHTML)quest).getCode();
		// Only the children are serialized, so the wrapping node's own tag is left out of the
		// result.
		for (int i=0;i<code.getChildCount();i++) {
			XMLNode child=(XMLNode)code.getChildAt(i);
			child.serializeHTML(codebuffer);
		}
		return codebuffer.toString();
	}
	
}
