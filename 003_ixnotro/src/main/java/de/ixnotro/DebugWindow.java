/*
 * A dialog that takes over System.out and System.err and shows everything written to them in a
 * read-only, wrapping text area. The constructor builds the dialog and wraps a byte buffer in
 * LogStream. It installs a PrintStream on that stream as both standard streams and then shows
 * itself. LogStream turns each byte-array write into a string and appends it to the area. The OK
 * button only hides the dialog, so the streams stay redirected. write appends text directly,
 * without going through the streams.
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

public class DebugWindow
	extends JDialog
	implements ActionListener {

	private JTextArea text = new JTextArea();
	
	private boolean started = false;
	
	private JButton button = new JButton("OK");
	/**
	 * Running count of characters appended through LogStream, used to put the caret on the last
	 * character.
	 */
	private int loglength = 0;
	
	private PrintStream logps;
	
	public DebugWindow () {
		super();
		setLayout(new BorderLayout());
		setTitle("Debug Window");
		setSize(700,200);
		
		button.addActionListener(this);
		add(button, BorderLayout.SOUTH);
		text.setLineWrap(true);
		text.setEditable(false);
		add (new JScrollPane(text), BorderLayout.CENTER);
		
		logps
			= new PrintStream(new LogStream(new ByteArrayOutputStream()));
		
		System.setOut(logps);
		System.setErr(logps);
		
		setVisible(true);
		
	}
	
	public void actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	
	/**
	 * Only the two array write methods are overridden, so single-byte writes go on to the wrapped
	 * byte buffer and do not reach the text area.
	 */
	class LogStream
		extends FilterOutputStream {
		
		public LogStream (OutputStream stream) {
			super(stream);
		}
		
		public void write(byte[] b)
            throws IOException {
			// The bytes are decoded with the platform default charset.
			addLog(new String(b));
		}
		
		public void write(byte[] b,
                int off,
                int len)
			throws IOException {
			addLog(new String(b,off,len));
		}
		
		private void addLog (String t) {
			loglength+=t.length();
			text.append(t);
			// Putting the caret on the last character makes the scroll pane follow the newest
			// output: after "ab" and then "cd", loglength is 4 and the caret goes to 3.
			text.setCaretPosition(loglength-1);
			text.revalidate();
		}
	}
	
	public void write(String s){
		text.append(s);
		text.setCaretPosition(text.getText().length()-1);
	}
}
