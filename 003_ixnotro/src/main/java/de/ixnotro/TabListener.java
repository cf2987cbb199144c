package de.ixnotro;

/**
 * A TabListener get an event if the content of the tab ist changed and so
 * the title of the tab have to be updated
 * 
 * 
 */
public interface TabListener {
  /**
   * Called by TabPanel.notifyTabListener; the listener rereads the title via getTitle.
   */
  public void tabTitleChanged(TabPanel tp);
}
