/*
 * Redirects System.out and System.err into a read-only, line-wrapping text area in a dialog that
 * becomes visible as soon as it is constructed. The inner LogStream turns each byte-array write
 * into a string, appends it and keeps the caret at the end. The OK button only hides the dialog,
 * so output keeps flowing into the text area afterwards.
 */
package de.ixnotro;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
* DebugWindow is a special console-like 
* dialog window showing the System.out
* and System.err messages accumulated during the processing.
*/

public class DebugWindow extends JDialog implements ActionListener
{
	private JTextArea text= new JTextArea();
	private boolean started = false;
	private JButton button = new JButton("OK");
	/**
	 * Count of characters appended by LogStream, used to put the caret on the last character
	 * without reading the whole text back.
	 */
	private int loglength =0;
	private PrintStream logps;

	
	public DebugWindow()
	{
		setLayout(new BorderLayout());
		setTitle("Debug Window");
		setSize(700,200);	
		button.addActionListener(this);
		add(button,BorderLayout.SOUTH);
		text.setLineWrap(true);			
		text.setEditable(false);		
		add(new JScrollPane(text),BorderLayout.CENTER);	
				
		// The ByteArrayOutputStream is only the wrapped target; LogStream's overridden array
		// writes send the text to the area instead.
		logps = new PrintStream(new LogStream(new ByteArrayOutputStream()));
		System.setOut(logps);
		System.setErr(logps);
		
		setVisible(true);
	}
		

	
	public void actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}
	
	class LogStream extends FilterOutputStream
	{	
		public LogStream(OutputStream aStream)
		{
			super(aStream);
		}
		public void write (byte[] b) throws IOException
		{
			String aString = new String (b);
			addLog(aString);
		}
		public void write (byte[] b, int off, int len)throws IOException
		{
			String aString = new String(b,off,len);
			addLog(aString);
		}
		private void addLog(String t)
		{
			loglength +=t.length();	
			text.append(t);
			text.setCaretPosition(loglength-1);
			text.revalidate();
		}
	}

	public void write(String s)
	{
		text.append(s);
		text.setCaretPosition(text.getText().length()-1);
	}
	
}
