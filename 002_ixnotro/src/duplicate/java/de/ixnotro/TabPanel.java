/*
 * Serves as the base for the tabs of the main window. Subclasses supply a title and an upload
 * action, may override the open, save, download, undo and redo operations that do nothing here,
 * and track their state in status. Listeners registered with addTabListener are told through
 * notifyTabListener when a subclass reports a title change.
 */
package de.ixnotro;

import de.ixnotro.util.Activatable;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public abstract class TabPanel extends JComponent implements Activatable{

	public static final int INITED = 0;
	public static final int LOADED = 1;
	public static final int CHANGED = 2;
	public static final int SAVED = 3;
	
	/**
	 * Holds one of INITED, LOADED, CHANGED or SAVED; this class itself only sets the initial
	 * INITED, and any later change comes through setStatus.
	 */
	protected int status = INITED;
	
	/**
	 * An ArrayList keeps duplicates, so a listener added twice is notified twice, and
	 * removeTabListner removes only one of its entries.
	 */
	private List<TabListener> tablistener = new ArrayList<TabListener>();
	
	public void addTabListener(TabListener tl){
		tablistener.add(tl);
	}
	
	public void removeTabListner(TabListener tl){
		tablistener.remove(tl);
	}
	
	protected void notifyTabListener(){
		 // Listeners are called in the order they were added, each with this tab as argument.
		 Iterator it = tablistener.iterator();
		 while( it.hasNext() ){
			 TabListener tl = (TabListener)it.next();
			 tl.tabTitleChanged(this);
		 }
	}
	
	public int getStatus(){
		return this.status;
	}
	
	public void setStatus(int s){
		this.status = s;
	}
	
	public abstract String getTitle();
	public abstract void upload();
	
	public void download(){
		//unsupported
	}
	
	public void save(){
		//unsupported
	}
	
	public void open() {
		//unsupported
	}
	
	public void save(OutputStream os) {
		//unsupported
	}
	
	public void open(InputStream is) {
		//unsupported
	}

	public void undo() {
		//unsupported
	}
	
	public void redo() {
		//unsupported
	}
	
}
