/*
 * Applies regex-based character styles to a JTextPane's document, where each HighlightCriteria
 * pairs a pattern with a style. Adding or clearing criteria, or calling highlightAll, sets the
 * region to the whole document, while each caret move narrows it to the caret's line. The region
 * lives in the shared offset and length fields. run is queued on the Swing event thread with
 * invokeLater and restyles whatever region those fields hold when it executes, so several queued
 * updates all act on the latest region.
 */
package de.ixnotro.util;

import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;

public class Highlighter
    implements Runnable, CaretListener {

    private StyledDocument doc;
    private int offset = 0;
    private int length = 0;
    private JTextPane textpane;

    private Vector<HighlightCriteria> patterns = new Vector<HighlightCriteria>();

    /**
     * constructor of class
     */
    public Highlighter(JTextPane pane) {
        textpane = pane;
        doc = pane.getStyledDocument();
        offset = 0;
        length = doc.getLength();

        // Queues the first full-document pass, so the constructor returns before any styling
        // happens.
        SwingUtilities.invokeLater(this);

        textpane.addCaretListener(this);
    }

    public void highlightAll() {
        offset = 0;
        length = doc.getLength();

        SwingUtilities.invokeLater(this);

        // Removing before adding keeps the pane from holding this listener twice, since Swing
        // listener lists accept duplicates.
        textpane.removeCaretListener(this);
        textpane.addCaretListener(this);
    }

    public void clearHighlightCriteria() {
        patterns.clear();

        offset = 0;
        length = doc.getLength();

        SwingUtilities.invokeLater(this);

        textpane.removeCaretListener(this);
        textpane.addCaretListener(this);
    }

    public void addHighlightCriteria(HighlightCriteria hl) {
        patterns.add(hl);

        // update offset and length (complete doc)
        offset = 0;
        length = doc.getLength();

        // update styles
        SwingUtilities.invokeLater(this);

        textpane.removeCaretListener(this);
        textpane.addCaretListener(this);
    }

    /**
     * CaretListener called on caret change
     */
    public void caretUpdate(CaretEvent event) {
        try {
            int cPos = event.getDot();
            int len = doc.getLength();

            String text = doc.getText(0, len);

            // Finds the line that holds the caret. For "ab\ncd" with the caret at 4, lineStart is
            // 2 + 1 = 3; no later newline exists, so lineEnd is 5 and the region is offset 3,
            // length 2, the text "cd".
            int lineStart = text.substring(0, cPos).lastIndexOf("\n") + 1;
            int lineEnd = text.indexOf("\n", cPos);
            if (lineEnd < 0) {
                lineEnd = len;
            }

            // update offset and length
            offset = lineStart;
            length = lineEnd - lineStart;

            // update style
            SwingUtilities.invokeLater(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * re-style modified line
     */
    public void run() {
        // The caret listener is detached for the restyle and attached again after the catch, so it
        // ends up registered once even when an exception is caught.
        textpane.removeCaretListener(this);
        try {
            int doclength = doc.getLength();

            // An empty document or a zero-length region, such as the caret on an empty line, skips
            // styling entirely.
            if (doclength > 0 && length > 0) {
                String text = doc.getText(offset, length);

                if (text != null && text.length() > 0) {
                    // Criteria are applied in insertion order and each match replaces attributes,
                    // so a later pattern wins where matches overlap.
                    for (Enumeration pe = patterns.elements(); pe.hasMoreElements();) {
                        HighlightCriteria highlight = (HighlightCriteria) pe.nextElement();
                        Pattern pattern = highlight.getPattern();
                        Matcher matcher = pattern.matcher(text);

                        while (matcher.find()) {
                            // Match positions are relative to the extracted region, so offset is
                            // added to map them back into the document. Characters that no pattern
                            // matches keep their previous attributes.
                            doc.setCharacterAttributes(offset + matcher.start(), matcher.end() - matcher.start(),

                                                       highlight.getStyle(), true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("StyleUpdater ERROR: " + ex.getMessage());
        }

        textpane.addCaretListener(this);
    }

}
