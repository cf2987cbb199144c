package de.ixnotro.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class CommonFileSelector extends JFileChooser {
	
	public CommonFileSelector() {
		super();
		setMultiSelectionEnabled(false);
	}

	public void addExtension(String ext, String desc) {
		addChoosableFileFilter(new CommonFileFilter(ext,desc));
	}
	
	@Override
	public int showSaveDialog(Component parent) {
		int res = super.showSaveDialog(parent);
		if (res == JFileChooser.APPROVE_OPTION) {
			FileFilter ff = getFileFilter();
			if (ff instanceof CommonFileFilter) {
				this.setSelectedFile(((CommonFileFilter)ff).addExtension(this.getSelectedFile()));
			}
		}
		return res;
	}
	
	class CommonFileFilter extends FileFilter{

		private String extension;
		private String description;

		public CommonFileFilter(String ext, String des) {
			extension = ext;
			description = des;
		}
		
		@Override
		public boolean accept(File f) {
			if(f.isDirectory()) {
				return true;
			}
			String ext = getExtension(f);
			if(ext == null)
				return false;
			if(ext.equalsIgnoreCase(extension)){
				return true;
			}
			return false;
		}

		private String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			if (i > 0 &&  i < s.length() - 1) {
				ext = s.substring(i+1).toLowerCase();
			}
			return ext;			
		}
		
		@Override
		public String getDescription() {
			return description;
		}
		
		public File addExtension(File f) {
			String ext = getExtension(f);
			if(ext == null) {
				return new File(f.getAbsolutePath()+"."+extension);
			}
			if (ext.equals(extension)){
				return f;
			}
			else {
				return new File(f.getAbsolutePath()+"."+extension);
			}
		}
		
	}
}
