package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

/**
 * Root formatter of the codebook: wraps the formatted pages in one HTML page for the HTMLEditor.
 * The pages themselves carry the "id" and "itemid" attributes the editor looks up.
 */
public class ProjectFormatter extends StandardFormatter {

	@Override
	public void before(StringBuffer sb, FormItem quest) {
		sb.append("<html><head></head><body bgcolor=\""+Layout.BODYBGCOLOR+"\">\n");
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
		sb.append("</body></html>");
	}
}
