package de.ixnotro.util.opendocument.formatter;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.Formatter;

/**
 * Picks the formatter that writes a form item into a document; FormItem.format asks it for every
 * item of the tree. T is the element type a de.ixnotro.data.report.Formatter appends; those
 * formatters are Formatters too.
 */
public interface FormatterFactory<T> {

    /**
     * @param item the item to format
     * @return its formatter, or null to write nothing for the item itself (its children are still
     *         formatted)
     */
    public Formatter getFormatter(FormItem item);
}
