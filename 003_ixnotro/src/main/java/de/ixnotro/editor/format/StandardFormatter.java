/*
 * Builds the HTML markup for a form item into a shared StringBuffer. The caller frames each item
 * by calling before, then between once for each gap between children, then behind. before draws a
 * header table whose cells come from number and text, and opens a nested table only when the item
 * has children; behind closes it again under the same test. Each cell prints the item's own value,
 * or, when that value is blank and an imported item exists, the imported value in gray. Subclasses
 * override before and behind and reuse subject, head and imported.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

import java.awt.Color;

/** This class formats a FormItem to HTMLCode.
 * 
 */
public class StandardFormatter implements Formatter {
 
	/** Write header information to buffer.
	 * 
	 *  It is allowed NOT to overwrite this function!
	 * 
	 * @param sb 	buffer
	 * @param quest FormItem
	 */
	public void head(StringBuffer sb, FormItem quest) {
		int cols=1;
		Color headbgcolor=Color.decode( Layout.HEADBGCOLOR);
		Color headcolor=Color.decode( Layout.HEADCOLOR);
		if (quest.getLayout().equals("horizontal")) {
			cols=quest.getChildCount();
		}
		// The header is a single row: a narrow number cell followed by the text cell.
		sb.append("<table cellpadding=\"5\" cellspacing=\"0\" width=\"100%\">");
		sb.append("<tr>");		
		number(sb, quest);
		text(sb, quest);
		sb.append("</tr>");
		sb.append("</table>");
	}
	
	protected void subject(StringBuffer sb, FormItem quest) {
		// Opens a cell but leaves it unclosed, so the caller must append the closing tag itself.
		// The own subject is used when it has non-blank text or when nothing is imported.
		if ((quest.getSubject()!=null && quest.getSubject().trim().length()!=0) || quest.getImportedItem()==null) {
			sb.append("<td width=\"100%\"><p itemid=\""+quest.getIdentity()+"\" itemtype=\"subject\" ><i>"+
					quest.getSubject()+"</i></p>");
		} else {
			sb.append("<td width=\"100%\"><p color=\""+getHTMLColor(Color.GRAY)+"\" itemid=\""+
					quest.getIdentity()+"\" itemtype=\"subject\" ><i>"+
					quest.importedSubject()+"</i></p>");
		}	
	}	
	
	protected void number(StringBuffer sb, FormItem quest) {
		// Example: a number of "  " with an imported item falls to the else branch and shows the
		// imported number in gray. With no imported item, the blank number is printed through
		// preventNull.
		if ((quest.getNumber()!=null &&  quest.getNumber().trim().length()!=0) || quest.getImportedItem()==null) {
			sb.append("<td bgcolor=\""+Layout.IDBGCOLOR+"\" width=\"30\"><h2 color=\""+Layout.IDCOLOR+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"number\">"
					+preventNull(quest.getNumber())+"</h2></td>");
		} else {
			sb.append("<td bgcolor=\""+Layout.IDBGCOLOR+"\" width=\"30\"><h2 color=\""+
					getHTMLColor(Color.GRAY)+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"number\">"
					+quest.importedNumber()+"</h2></td>");
		}	
	}	

	protected void text(StringBuffer sb, FormItem quest) {
		// Same choice as in number, applied to the header text, which is rendered as a heading on
		// the header colors.
		if ((quest.getText()!=null && quest.getText().trim().length()!=0) || quest.getImportedItem()==null) {
			sb.append("<td bgcolor=\""+Layout.HEADBGCOLOR+"\"><h1 color=\""+Layout.HEADCOLOR+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"text\">"
					+preventNull(quest.getText())+"</h1></td>");
		} else {
			sb.append("<td bgcolor=\""+Layout.HEADBGCOLOR+"\"><h1 color=\""+
					getHTMLColor(Color.GRAY)+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"text\">"
					+quest.importedText()+"</h1></td>");
		}	
	}
	
	public void imported(StringBuffer sb, FormItem quest) {
		// Adds a cell only for items that import another, and that cell carries the imported
		// item's identity.
		if (quest.getImportedItem()!=null) {
			sb.append("<td><input itemid=\""+quest.getImportedItem().getIdentity()+"\" type=\"import\"></input></td>");
		}
	}

	/** Addendum for String-Objects. It ensures that null-references are converted 
	 *  to an empty String
	 * 
	 * @param s String
	 * @return String if (s==null) then "";
	 */
	public static String preventNull(String s) {
		if (s==null) { return "";}
		return s;
	}
    
    public static Color invertColor(Color c) {
        // Each channel is subtracted from 255, so (10,20,30) becomes (245,235,225).
        return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
    }

    public static String getHTMLColor(Color c) {
        // Each channel becomes two uppercase hex digits, so Color(255,128,0) gives "#FF8000".
        return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
    }

	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table width=\"100%\">");
		sb.append("<tr><td>");		
		head(sb, quest);
		sb.append("</td></tr>");
		// Opens the child area only when children exist, matching the test in behind so the tags
		// stay balanced.
		if (quest.getChildCount()>0) {
			sb.append("<tr><td><table width=\"100%\"><tr><td>");
		}
	}

	public void between(StringBuffer sb, FormItem quest, int n) {
		// Horizontal layout puts the next child in a new cell of the same row; any other layout
		// starts a new row.
		if (quest.getLayout().equals("horizontal")) {
			sb.append("</td><td valign=\"top\">");
		} else {
			sb.append("</td></tr><tr><td valign=\"top\">");
		}
	}

	public void behind(StringBuffer sb, FormItem quest) {
		if (quest.getChildCount()>0) {
			sb.append("</td></tr></table></td></tr>");
		}		
		sb.append("</table>");
	}
}
