package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

import java.awt.Color;

/**
 * Renders a headline: the subject row, then one row with the number cell and the text cell in the
 * headline colours of Layout (HLIDBGCOLOR/HLIDCOLOR for the number, HLBGCOLOR/HLCOLOR for the text).
 * Every full-width row spans these two columns.
 */
public class HLFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table id=\""+quest.getIdentity()+"\" width=\"100%\" cellspacing=\"0\" cellpadding=\"5\" >\n");
		sb.append("<tr><td colspan=\"2\">");
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
		sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
		subject(sb, quest);
		// Closes the cell that subject() leaves open.
		sb.append("</td>");
		imported(sb, quest);
		sb.append("</tr></table>");
		sb.append("</td></tr>");
		sb.append("<tr>");
		number(sb, quest);
		text(sb, quest);
		sb.append("</tr>");
		if (quest.getChildCount()>0) {
			sb.append("<tr><td colspan=\"2\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}

	/**
	 * As in StandardFormatter, an imported number is shown in grey when the item has none.
	 */
	@Override
	protected void number(StringBuffer sb, FormItem quest) {
		String color = Layout.HLIDCOLOR;
		String number = preventNull(quest.getNumber());
		if ((quest.getNumber()==null || quest.getNumber().trim().length()==0) && quest.getImportedItem()!=null) {
			color = getHTMLColor(Color.GRAY);
			number = quest.importedNumber();
		}
		sb.append("<td bgcolor=\""+Layout.HLIDBGCOLOR+"\" width=\"30\"><h2 color=\""+color+"\" itemid=\""+
				quest.getIdentity()+"\" itemtype=\"number\">"+number+"</h2></td>");
	}

	/**
	 * As in StandardFormatter, an imported text is shown in grey when the item has none.
	 */
	@Override
	protected void text(StringBuffer sb, FormItem quest) {
		String color = Layout.HLCOLOR;
		String text = preventNull(quest.getText());
		if ((quest.getText()==null || quest.getText().trim().length()==0) && quest.getImportedItem()!=null) {
			color = getHTMLColor(Color.GRAY);
			text = quest.importedText();
		}
		sb.append("<td bgcolor=\""+Layout.HLBGCOLOR+"\"><h1 color=\""+color+"\" itemid=\""+
				quest.getIdentity()+"\" itemtype=\"text\">"+text+"</h1></td>");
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
