/*
 * Renders a head or footer section as a fixed-width outer table with a type label, subject and
 * import marker, then wraps its children in one row and cell. Any item that is not a Head is
 * labelled FOOT.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Head;

public class HeadnFootFormatter extends StandardFormatter {



	@Override
	public void before(StringBuffer sb, FormItem quest) {
        sb.append("<table id=\""+quest.getIdentity()+"\" width=\"700\" cellspacing=\"20\" cellpadding=\"5\" bgcolor=\""+Layout.BODYBGCOLOR+"\" >"); 
        sb.append("<tr><td>");
        String type=quest instanceof Head ? "HEAD" : "FOOT";
        
        sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
        sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
        sb.append("<td width=\"10%\"><p itemid=\""+quest.getIdentity()+"\">"+type+"</p></td>");
        subject(sb,quest);
        sb.append("</td>");
        imported(sb,quest);
        sb.append("</tr></table>");

    	// Opens the row and cell the children go into; behind closes them under the same test
    	// before closing the table.
    	if (quest.getChildCount()>0) {
            sb.append("<tr><td>");
    	}
        
	}




	@Override
	public void behind(StringBuffer sb, FormItem quest) {
    	if (quest.getChildCount()>0) {
    		sb.append("</td></tr>");
    	}		
        sb.append("</table>");
	}

}
