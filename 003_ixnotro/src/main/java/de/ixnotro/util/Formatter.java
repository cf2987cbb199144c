/*
 * Callback interface whose implementations receive a FormItem and a value at three points, named
 * before, between (with an index) and behind.
 */
package de.ixnotro.util;

import de.ixnotro.codebook.composite.FormItem;

public interface Formatter {
    public void before(FormItem item, Object value);

    public void between(FormItem item, int index, Object value);

    public void behind(FormItem item, Object value);
}
