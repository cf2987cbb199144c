/*
 * Builds a panel that captures everything printed to System.out and System.err in a monospaced,
 * non-wrapping text area, with a Clear button in a toolbar. Creating an instance replaces both
 * standard streams at once, so the most recently constructed Console receives all output.
 */
package de.ixnotro;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class Console  extends JPanel implements ActionListener
{
	private JTextArea text = new JTextArea();
	/**
	 * Number of characters now in the text area, kept in step with appends so the caret can be
	 * moved to the end; Clear resets it to zero.
	 */
	private int loglength =0;
	private PrintStream logps;
	private JToolBar toolbar = new JToolBar();
	private JButton  clear = new JButton();
	
	public Console()
	{
		setLayout(new BorderLayout());
		toolbar.setFloatable(false);
		
		clear.setText("Clear");
		clear.addActionListener(this);
		toolbar.add(clear);
		
		setSize(700,200);
		text.setFont(new Font("Courier",Font.PLAIN,14));
		text.setLineWrap(false);			
		text.setEditable(false);
		
		add(toolbar,BorderLayout.PAGE_START);
		add(new JScrollPane(text),BorderLayout.CENTER);	
		
		logps = new PrintStream(new LogStream(new ByteArrayOutputStream()));
		System.setOut(logps);
		System.setErr(logps);
	}
		

	
	class LogStream extends FilterOutputStream
	{	
		public LogStream(OutputStream aStream)
		{
			super(aStream);
		}
		public void write (byte[] b) throws IOException
		{
			addLog(new String (b));
		}
		public void write (byte[] b, int off, int len)throws IOException
		{
			addLog(new String(b,off,len));
		}
		private void addLog(String t)
		{
			// Locks the same monitor as the synchronized actionPerformed, so a Clear cannot reset
			// loglength between the counter update and the append.
			synchronized (Console.this)
			{
			loglength +=t.length();	
			text.append(t);
			text.setCaretPosition(loglength-1);
			text.revalidate();
			}
		}
	}

	public synchronized void actionPerformed(ActionEvent e)
	{
		loglength =0;
		text.setText("");
	}
}
