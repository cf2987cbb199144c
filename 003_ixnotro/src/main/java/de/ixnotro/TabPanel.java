package de.ixnotro;

import de.ixnotro.util.Activatable;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * TabPanel is the element that contains the content of each tab. The Tabpanel
 * have stati like SAVED, LOADED, CHANGED
 * 
 * 
 */
public abstract class TabPanel extends JComponent implements Activatable{
  /**
   * status starts as INITED; subclasses change it and getStatus exposes it.
   */
  public static final int INITED = 0;
  public static final int LOADED = 1;
  public static final int CHANGED = 2;
  public static final int SAVED = 3;
  protected int status=INITED;
  
  /**
   * Listeners are called in registration order; one added twice is called twice, and removal drops
   * only its first entry.
   */
  private List<TabListener> tablistener=new ArrayList<TabListener>();

  public TabPanel() {
    super();
  }
  
 
  public void addTabListener(TabListener tl){
    tablistener.add(tl);
  }
  public void removeTabListner(TabListener tl){
    tablistener.remove(tl);
  }
  /**
   * Subclasses call this after any change that alters getTitle; adding or removing a listener
   * during the loop throws ConcurrentModificationException.
   */
  protected void notifyTabListener(){
    Iterator<TabListener> it = tablistener.iterator();
    while (it.hasNext()){
      it.next().tabTitleChanged(this);
    }
  }
  
  public int getStatus(){
    return status;
  }

  /**
   * @return Title of the tab
   */
  public abstract String getTitle();

  /**
   * Upload the content to the server
   */
  public abstract void upload();

  /**
   * Download the current content from the server
   */
  public void download(){
    
  }

  /**
   * Save the current content at the existing position
   */
  public void save(){
    
  }

  /**
   * Opens a content from the server
   */
  public void open(){
    
  }

  
  /**
   * Like the other optional operations here, this does nothing by default; only getTitle and
   * upload must be implemented.
   */
  public void save(OutputStream os){
    
  }
  /**
   * Opens an existing content from an stream 
   */
  public void open(InputStream is){
    
  }
  
  /**
   * Undo the last action
   */
  public void undo(){
    
  }
  
  /**
   * Redo the last action
   */
  public void redo(){
    
  }
  
  
  
}
