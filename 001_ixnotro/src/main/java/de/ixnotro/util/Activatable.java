package de.ixnotro.util;

public interface Activatable {

	/**
	 * Method called when the components belonged view is put to the foreground
	 */
	public void activate();
	
	/**
	 * Method called when the components belonged view is left 
	 */
	public void passivate();
	
	/**
	 * Method called when the components belonged view is pushed to the server
	 */
	public void upload();
}
