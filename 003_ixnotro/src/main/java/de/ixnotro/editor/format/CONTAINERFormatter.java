package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

/**
 * A container shows no text of its own: a full-width table with the anchor and, when there are
 * children, a nested cell for their content. Closing these is left to behind, which this class
 * does not override.
 */
public class CONTAINERFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table id=\""+quest.getIdentity()+"\" width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
		sb.append("<tr><td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td></tr>");
		if (quest.getChildCount()>0) {
			sb.append("<tr><td><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
		}
	}

}
