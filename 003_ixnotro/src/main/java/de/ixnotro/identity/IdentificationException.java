package de.ixnotro.identity;

/**
 * This exception is thrown when the identity already exists.
 *
 */
public class IdentificationException extends Exception {

    /**
     * Thrown by Identificator.set when a different object already holds the identity.
     */
    public IdentificationException(String msg) {
        super(msg);
    }
}
