/*
 * Receives an object and its new identity when Identificator reports a change.
 */
package de.ixnotro.identity;

public interface IdentityListener {

    void identiyChanged(Identificatable i, String newId);
}
