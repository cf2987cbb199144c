package de.ixnotro.data.report;

import de.ixnotro.codebook.composite.FormItem;

/**
 * Writes one form item's output into an Appendable of the same element type A.
 * As a de.ixnotro.util.Formatter it takes the Appendable as the value; the attributes are then
 * the Appendable itself if it is FormatterAttributes (an OpenDocument), otherwise null.
 */
public interface Formatter<A> extends de.ixnotro.util.Formatter {
  
  // called before container-item
  public void before(FormItem f, Appendable<A> a, FormatterAttributes attrs);
  // called between container-items
  public void between(FormItem f, int nr, Appendable<A> a);
  // called after container-item
  public void behind(FormItem f, Appendable<A> a);

  @SuppressWarnings("unchecked")
  default void before(FormItem f, Object a) {
    before(f, (Appendable<A>) a, a instanceof FormatterAttributes ? (FormatterAttributes) a : null);
  }

  @SuppressWarnings("unchecked")
  default void between(FormItem f, int nr, Object a) {
    between(f, nr, (Appendable<A>) a);
  }

  @SuppressWarnings("unchecked")
  default void behind(FormItem f, Object a) {
    behind(f, (Appendable<A>) a);
  }
  
}
