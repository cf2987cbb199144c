/*
 * Callbacks through which the editor reports item edits and selection changes.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;

public interface ItemListener {
  public void itemChanged(FormItem item);
  public void selectionChanged(FormItem item);
}
