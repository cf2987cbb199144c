/*
 * Writes a folder's heading row, the literal "Folder:" followed by its subject, into an outer
 * table. When the folder has children, it opens a nested table cell for them. The class overrides
 * only before, so whatever follows the children comes from StandardFormatter.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

public class FolderFormatter extends StandardFormatter {
	
	@Override
	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table id=\""+quest.getIdentity()+"\" width=\"100%\" itemid=\""+quest.getIdentity()+"\">");

        sb.append("<tr>");
        sb.append("<td itemid=\""+quest.getIdentity()+"\">");
        sb.append("<table cellspacing=\"0\" cellpadding=\"0\"><tr>");
        sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
        sb.append("<td><p itemid=\""+quest.getIdentity()+"\">Folder: &nbsp;</p></td>");
        sb.append("<td><p itemid=\""+quest.getIdentity()+"\" itemtype=\"subject\">"+quest.getSubject()+"</p></td>");
        sb.append("</tr></table>");
        sb.append("</td>");
        sb.append("</tr>");
        
        if (quest.getChildCount()>0) {
        	 sb.append("<tr><td><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");                
        }
        

		
	}

}
