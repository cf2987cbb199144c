/*
 * An IOException subtype that carries only a message.
 */
package de.ixnotro.data.datamodel;

import java.io.IOException;

public class CachedDataException extends IOException {

	public CachedDataException(String message) {
		super(message);
	}

}
