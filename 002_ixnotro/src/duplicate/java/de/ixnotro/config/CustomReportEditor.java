/*
 * Edits the XML held in QtafiClient.customreports in a modal dialog. The constructor fills a
 * CodebookEditor with the serialized node and shows the dialog, so it returns only after the
 * dialog is hidden. actionPerformed handles both buttons and decides what, if anything, is written
 * back to QtafiClient.
 */
package de.ixnotro.config;

import de.ixnotro.QtafiClient;
import de.ixnotro.editor.CodebookEditor;
import de.ixnotro.util.DialogUtil;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for customreport
 *
 */
public class CustomReportEditor extends JDialog implements ActionListener
{
	private JButton ok;
	private JButton cancel;
	private CodebookEditor xmleditor;
	
	public CustomReportEditor()
	{
		setLayout(new BorderLayout());
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.PAGE_AXIS));
		
		setTitle("Custom Report");
		setSize(450, 500);
		try
		{
			setIconImage(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/icon.png")));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		} 
		setModal(true);
		
		xmleditor = new CodebookEditor();
		StringBuffer sb = new StringBuffer();
		// A missing node is replaced by an empty customreports node so the editor starts with
		// valid XML. That empty node stays in QtafiClient even if the user presses Cancel.
		if(QtafiClient.customreports == null)
		{
			QtafiClient.customreports = new XMLNode("customreports");
		}
		QtafiClient.customreports.serialize(sb);
		xmleditor.setText(sb.toString());
		
		mainpanel.add(xmleditor);
		
		JPanel buttons = new JPanel();
		buttons.setPreferredSize(new Dimension(10,40));
		buttons.setLayout(null);
		ok = new JButton("OK");
		ok.setBounds(100, 5, 100, 25);
		ok.addActionListener(this);
		buttons.add(ok);
		cancel = new JButton("Cancel");
		cancel.setBounds(250, 5, 100, 25);
		cancel.addActionListener(this);
		buttons.add(cancel);
		
		mainpanel.add(buttons);
		
		add(mainpanel);
		
		DialogUtil.centerDialog(this);
		
		// Because the dialog is modal, this call blocks the creating code until OK or Cancel hides
		// the dialog.
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource().equals(cancel))
		{
			setVisible(false);
			return;
		}
		
		if(e.getSource().equals(ok))
		{
			SimpleXML sx = new SimpleXML();
			String xx = xmleditor.getText();
			// Empty text clears the custom reports to null rather than storing an empty node.
			if(xx.length() == 0)
			{
				QtafiClient.customreports = null;
				setVisible(false);
				return;
			}
			try
			{
				// Text that does not parse (the parser has shown "Parse Error") leaves the custom
				// reports as they were and the dialog open.
				XMLNode n = sx.parse(new StringBuffer(xx));
				if(n == null) return;
				QtafiClient.customreports = n;
			}
			catch(Exception ex)
			{
				// On a parse exception, the message is shown and the dialog stays open with the
				// text still there for correction.
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "Invalid XML: " + ex.getMessage(), "Custom Report", JOptionPane.ERROR_MESSAGE);
				return;
			}
			setVisible(false);
			return;
		}
	}
}
