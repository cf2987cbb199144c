package de.ixnotro.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The class describes the interface of a file filter.
 */
public class FileExtensionFilter extends FileFilter {

	/**
	 * Method testing if a file is accepted by the filter
	 * @param f The file to be tested
	 * @return Indication if the file is accepted or not
	 */
	@Override
	public boolean accept(File f) {
		return false;
	}

	/**
	 * The method returns a description of the filter
	 * @return The description of the filter
	 */
	@Override
	public String getDescription() {
		return null;
	}

}
