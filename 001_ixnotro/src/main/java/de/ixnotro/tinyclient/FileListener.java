package de.ixnotro.tinyclient;

import java.io.File;

/**
 * listener to react if some file are changed
 * 
 * 
 */
public interface FileListener {

    /**
     * file is changed
     * 
     * @param file
     *            the changed file
     */
    public void fileChanged(File file);
}
