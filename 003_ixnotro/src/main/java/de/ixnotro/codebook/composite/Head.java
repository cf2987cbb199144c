/*
 * Defines the "Head" form item, which lays itself out with HeadnFootFormatter, edits through the
 * generic FormItemPropertyGUI panel and shows the head.gif icon loaded from the classpath.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.HeadnFootFormatter;
import de.ixnotro.editor.property.FormItemPropertyGUI;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class Head extends FormItem {
	
	public Head() {
		formatter = new HeadnFootFormatter();
	}
	
	public JPanel getPropertyDialog () {
		return new FormItemPropertyGUI(this);
	}

	public Icon getIcon() {
		return new ImageIcon(
				this.getClass().getClassLoader().getResource("de/images/nodes/head.gif"));
	}

	public String toString() {
		return "Head";
	}
	
	public static Head createItem () {
		return new Head();
	}
}
