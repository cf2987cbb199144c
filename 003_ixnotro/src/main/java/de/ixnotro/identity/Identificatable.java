package de.ixnotro.identity;

/**
 * Identificatable interface. You must implement this for every objects which
 * you want to store as in the identity list.
 *
 */
public interface Identificatable {

    /**
     * Returns the identity. This can be an id, variable, name, title etc...
     * @return the identity
     */
    String getIdentity();

}
