package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.FormItem;

/**
 * Writes an item as HTML in three steps: before, between for each value label index, and behind.
 * In these implementations, tags opened in before are closed in behind.
 */
public interface Formatter {

    /**
     * Formatting the questionlabel
     * 
     * @param sb
     *            stringbuffer which accepts
     * @param quest
     */
    public void before(StringBuffer sb, FormItem quest);

    /**
     * Formatting the value label of a given question to the string buffer
     * 
     * @param sb
     *            stringbuffer
     * @param quest
     *            current question
     * @param num
     *            value label index
     */
    public void between(StringBuffer sb, FormItem quest, int num);

    /**
     * Formatting the question label after listing the values of a given
     * question to the string buffer
     * 
     * @param sb
     *            stringbuffer
     * @param quest
     *            current question
     */
    public void behind(StringBuffer sb, FormItem quest);
}
