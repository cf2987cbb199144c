package de.ixnotro.util;

import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;

/**
 * Highlighter class to highlight a block of matching patterns in a styled document.
 * A caretListener listens to caret changes in the source to upate the editors display.
 * The class implements runnable to perform the update later on the event dispatch thread.
 */
public class Highlighter implements Runnable, CaretListener {

	private StyledDocument doc;
	private int offset = 0;
	private int length = 0;
	private JTextPane textpane;

	private Vector<HighlightCriteria> patterns = new Vector<HighlightCriteria>();

	/**
	 * Constructor adding the highlighter to the panes caret listeners. If created all
	 * lines of text are checked for matches.
	 * @param pane The textpane to be checked for matches
	 */
	public Highlighter(JTextPane pane) {
		this.textpane = pane;
		doc = (StyledDocument)pane.getStyledDocument();
		offset = 0;
		length = doc.getLength();
		SwingUtilities.invokeLater(this);
		textpane.addCaretListener(this);
	}

	/**
	 * Method to highlight all lines of text
	 */
	public void highlightAll() {
		offset = 0;
    	length = doc.getLength();
    	SwingUtilities.invokeLater(this);
		textpane.removeCaretListener(this);
		textpane.addCaretListener(this);
	}

	/**
	 * Metod to clear all highlight criteria
	 */
	public void clearHighlightCriteria() {
		this.patterns.clear();
    	offset = 0;
    	length = doc.getLength();
    	SwingUtilities.invokeLater(this);
		textpane.removeCaretListener(this);
		textpane.addCaretListener(this);
	}

	/**
	 * Metod to add a set of highlight criteria to be matched
	 * @param hl The HighlightCriteria container to be added
	 */
	public void addHighlightCriteria(HighlightCriteria hl) {
		this.patterns.add(hl);
    	offset = 0;
    	length = doc.getLength();
    	SwingUtilities.invokeLater(this);
		textpane.removeCaretListener(this);
		textpane.addCaretListener(this);
	}

    public void caretUpdate(CaretEvent e) {
    	try {
    		int cPos = e.getDot();
    		int len = doc.getLength();

    		String text = doc.getText(0, len);

    		int lineStart = text.substring(0, cPos).lastIndexOf("\n")+1;
    		int lineEnd = text.indexOf("\n", cPos);

    		if(lineEnd < 0) {
    			lineEnd = len;
    		}
    		
    		offset = lineStart;
    		length = lineEnd - lineStart;
    		
    		SwingUtilities.invokeLater(this);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /**
     * Method performing the increment colouring in a line block from which the caret extracts the
     * location and length
     */
	public void run() {
		textpane.removeCaretListener(this);

		try {
			int doclength = doc.getLength();
			if (doclength > 0 && length > 0) {

				String text = doc.getText(offset, length);

				if (text != null && text.length() > 0) {
					Enumeration<HighlightCriteria> pe = patterns.elements();

					while (pe.hasMoreElements()) {
						HighlightCriteria highlight = pe.nextElement();

						Matcher matcher = highlight.getPattern().matcher(text);

						while (matcher.find()) {
							doc.setCharacterAttributes(offset + matcher.start(),
									matcher.end() - matcher.start(),
									highlight.getStyle(), true);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			System.out.println("StyleUpdater ERROR: " + ex.getMessage());
		}

		textpane.addCaretListener(this);

	}

}
