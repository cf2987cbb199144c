package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

/**
 * Root formatter of the codebook: wraps the formatted pages in one table for the HTMLEditor. Like
 * the Page and Folder tables it carries the item's identity as "id", so a change of the pages
 * (added, moved or removed at the top level) reloads it as a whole. The pages themselves carry the
 * "id" and "itemid" attributes the editor looks up.
 */
public class ProjectFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<table id=\""+quest.getIdentity()+"\" width=\"100%\" bgcolor=\""+Layout.BODYBGCOLOR+"\"><tr><td>\n");
	}

	/**
	 * A line break between two pages.
	 */
	@Override
	public void between(StringBuffer sb, FormItem quest, int n) {
		sb.append("<br>\n");
	}

	@Override
	public void behind(StringBuffer sb, FormItem quest) {
		sb.append("</td></tr></table>");
	}
}
