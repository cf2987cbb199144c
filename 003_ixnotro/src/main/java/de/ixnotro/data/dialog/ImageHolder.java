/*
 * Looks up a chart by the name used as an img src.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.util.graphics.Imaginable;

public interface ImageHolder {

	public Imaginable getImage(String name);
	
}
