/*
 * Callback interface with a single method, done(), which takes no arguments and returns nothing.
 */
package de.ixnotro.util;

public interface DelayedCallback {

    void done();
}
