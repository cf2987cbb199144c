/*
 * Callback told when a DataHolder's data changes, with that holder passed as the source.
 */
package de.ixnotro.data;

import de.ixnotro.data.generic.DataHolder;

public interface DataListener {
	public void dataChanged(DataHolder source);
}
