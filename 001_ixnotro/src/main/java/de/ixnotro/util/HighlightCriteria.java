package de.ixnotro.util;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;

/**
 * Container class for highlighting criteria
 */
public class HighlightCriteria {

	private Pattern pattern;
	private AttributeSet style;

	public HighlightCriteria(Pattern pattern, AttributeSet style) {
		this.pattern = pattern;
		this.style = style;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public AttributeSet getStyle() {
		return style;
	}

	public void setStyle(AttributeSet style) {
		this.style = style;
	}

}
