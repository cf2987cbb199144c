/*
 * A bottom log panel holding a read-only, wrapping text area in a small font, inside a scroll
 * pane. QtafiClient keeps one instance in out, and MainFrame places it under the tabs.
 */
package de.ixnotro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogWindow
	extends JPanel {

	private JTextArea text = new JTextArea();
	

	public LogWindow () {
		super(new BorderLayout());
		
		setPreferredSize(new Dimension(800,40));
		
		text.setLineWrap(true);
		text.setFont(new Font("Arial", Font.PLAIN, 10));
		text.setEditable(false);
		
		add (new JScrollPane(text), BorderLayout.CENTER);
		
		
	}
	
	
	public void write(String s){
		text.append(s);
		// Moving the caret to the last character scrolls the view to the newest text.
		text.setCaretPosition(text.getText().length()-1);
	}
}
