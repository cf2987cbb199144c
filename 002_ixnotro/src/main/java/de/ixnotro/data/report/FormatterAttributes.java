package de.ixnotro.data.report;

/**
 * this interface allows to communicate data between the before, between and behind 
 */
public interface FormatterAttributes {

  /**
   * Shared key names for values passed from before to between and behind.
   */
  public static String DATA = "DATA";
  public static String BREAKITEM = "BREAKITEM";

  public Object getAttribute(String key);
  public void setAttribute(String key, Object value);
  public void incrementAttribute(String key);

}
