package de.ixnotro.data.report;

import de.ixnotro.codebook.composite.FormItem;

/**
 * Writes one form item's output into an Appendable of the same element type A.
 */
public interface Formatter<A> {
  
  // called before container-item
  public void before(FormItem f, Appendable<A> a, FormatterAttributes attrs);
  // called between container-items
  public void between(FormItem f, int nr, Appendable<A> a);
  // called after container-item
  public void behind(FormItem f, Appendable<A> a);
  
}
