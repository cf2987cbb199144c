/*
 * Writes an image item as a self-contained table: a subject header, then the picture row only once
 * both the image and its id are set. before closes its own table, and between and behind are
 * empty, so nothing wraps any children.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IMAGE;
import de.ixnotro.editor.HTMLEditor;

public class IMAGEFormatter extends StandardFormatter {



	@Override
	public void before(StringBuffer sb, FormItem quest) {
		IMAGE im = (IMAGE)quest; 		
        
		//image ready? The frame is written either way, so a new item has an element that is
		// reloaded once its image is loaded.
		boolean ready = im.getImage()!=null && im.getImageid()!=null;
		// The image is handed to the shared editor kit under its id before the markup is written;
		// the img tag carries only that id, with a fixed src.
		if (ready) HTMLEditor.editorkit.putImage(im.getImageid(),im.getImage());
		
		
        sb.append("<table id=\""+quest.getIdentity()+"\" bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" width=\"100%\" cellspacing=\"4\" cellpadding=\"4\" >\n"); 
        sb.append("<tr><td>");
        sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
        sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
        sb.append("<td width=\"100%\"><p itemid=\""+quest.getIdentity()+"\" itemtype=\"subject\" ><i>"+quest.getSubject()+"</i></p>");
        sb.append("</td>");
        sb.append("</tr></table>");
        sb.append("</td></tr>");       
        
        if (ready) {
        sb.append("<tr><td align=\""+((IMAGE)quest).getPosition()+"\">");        
        sb.append("<img src=\"xx\" imageid=\""+im.getImageid()+"\" border=\"0\">");
        sb.append("</td></tr>");       
        }

        sb.append("</table>");
        

	}
	@Override
	public void between(StringBuffer sb, FormItem f, int num) {}
	@Override
	public void behind(StringBuffer sb, FormItem f) {}

}
