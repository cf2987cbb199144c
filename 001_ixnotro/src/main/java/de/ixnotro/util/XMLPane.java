/*
 * Text pane for XML or HTML source with syntax colouring and tab stops every 20 pixels. The
 * constructor sets the tabs, creates a Highlighter bound to this pane, registers three
 * pattern-and-style criteria and runs a first highlighting pass. Callers can later clear or add
 * criteria and call highlight again to recolour the whole text.
 */
package de.ixnotro.util;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class XMLPane extends JTextPane {

    private Highlighter     highlighter;

    // Flag determines whether or not the document has changed since the last
    // syntax highlighting
    private boolean         changed         = false;

    public XMLPane() {

        // Ten stops at 0, 20, and so on up to 180 pixels.
        TabStop[] tabstops = new TabStop[10];

        for (int i = 0; i < 10; i++) {

            tabstops[i] = new TabStop(20 * i, 0, 0);
        }

        Style style = this.getLogicalStyle();

        StyleConstants.setTabSet(style, new TabSet(tabstops));

        this.setLogicalStyle(style);

        // The highlighter must exist before setupHighlights adds criteria to it.
        highlighter = new Highlighter(this);
        setupHighlights();
        highlight();

    }

    /**
     * Performs syntax highlighting on the entire document.
     */
    public void highlight() {

        highlighter.highlightAll();

    }

    public void clearHighLightCriteria() {
        highlighter.clearHighlightCriteria();
    }

    public void addHighlightCriteria(HighlightCriteria hl) {
        highlighter.addHighlightCriteria(hl);
    }

    /**
     * Sets up parameters for highlighting.<br>
     * Sets up patterns and styles for syntax highlighting.
     */
    void setupHighlights() {

        Pattern pat;
        SimpleAttributeSet set;

        // Words: any run of word characters that starts at a word boundary, in plain black.
        pat = Pattern.compile("\\b\\w+");
        set = new SimpleAttributeSet();
        StyleConstants.setForeground(set, Color.BLACK);
        StyleConstants.setBold(set, false);

        highlighter.addHighlightCriteria(new HighlightCriteria(pat, set));

        // Tags: a "<" up to the first ">" that is not inside single or double quotes, so <a
        // title="x>y"> matches as a whole; shown in dark blue.
        pat = Pattern.compile(
                "<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        set = new SimpleAttributeSet();
        StyleConstants.setForeground(set, new Color(35, 14, 246));
        StyleConstants.setBold(set, false);

        highlighter.addHighlightCriteria(new HighlightCriteria(pat, set));

        // Comment openings: only "<!-- " followed by one word character matches, such as the first
        // six characters of "<!-- note -->"; shown in green italic.
        pat = Pattern.compile("<!-- [\\w]");
        set = new SimpleAttributeSet();
        StyleConstants.setForeground(set, new Color(14, 125, 22));
        StyleConstants.setItalic(set, true);

        highlighter.addHighlightCriteria(new HighlightCriteria(pat, set));

    }
}
