/*
 * A modal dialog for editing QtafiClient.customreports as raw XML text. The constructor serializes
 * the current node into a CodebookEditor and calls setVisible(true) last, so the constructor
 * returns only after the dialog is hidden. OK replaces the static node with the parsed text, or
 * sets it to null when the text is empty. Cancel leaves it as it was.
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
import javax.swing.JPanel;

public class CustomReportEditor extends JDialog implements ActionListener {
	private JButton ok;
	private JButton cancel;
	private CodebookEditor xmleditor;
	
	public CustomReportEditor() {
		super();
		setLayout(new BorderLayout());
        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.PAGE_AXIS));
        setTitle("Custom Report");
        setSize(450, 500);
        try {
        	setIconImage(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/icon.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
        setModal(true);
        
        xmleditor = new CodebookEditor();
        StringBuffer sb = new StringBuffer();
        // The empty node is stored in the static field, so after the dialog has been opened, even
        // if it is then cancelled, ConfigPanel.write() includes an empty customreports element.
        if(QtafiClient.customreports == null)
        	QtafiClient.customreports = new XMLNode("customreports");
        QtafiClient.customreports.serialize(sb );
        xmleditor.setText(sb.toString());
        mainpanel.add(xmleditor);
                
        JPanel buttons = new JPanel();
        buttons.setPreferredSize(new Dimension(10, 40));
        buttons.setLayout(null);
        ok = new JButton("OK");
        ok.setBounds(100, 5,100, 25);
        ok.addActionListener(this);
        buttons.add(ok);
        cancel = new JButton("Cancel");
        cancel.setBounds(250,5, 100, 25);
        cancel.addActionListener(this);
        buttons.add(cancel);
        mainpanel.add(buttons);        
        add(mainpanel);
        DialogUtil.centerDialog(this);
        setVisible(true);
	}
	
	  @Override
      public void actionPerformed(ActionEvent e) {
            // Cancel only hides the dialog and leaves QtafiClient.customreports untouched.
            if(e.getSource().equals(cancel)) {
                    setVisible(false);
                    return;
            } 
            if(e.getSource().equals(ok)) {
            	SimpleXML sx = new SimpleXML();
            	String text = xmleditor.getText();
            	// Only text of length zero clears the reports; whitespace-only text goes on to the
            	// parser.
            	if(text.length() == 0) {
                    QtafiClient.customreports = null;
                    setVisible(false);
                    return;
            	}	
            	try {
            		// Text that does not parse (the parser has shown "Parse Error") leaves the
            		// custom reports as they were and the dialog open.
            		XMLNode n = sx.parse(new StringBuffer(text));
            		if(n == null) return;
            		// The whole parsed root replaces the reports, whatever its element name.
            		// ConfigPanel.write() appends it as is, but read() finds it again only by the
            		// name "customreports".
            		QtafiClient.customreports = n;
            	}catch(Exception ex) {
            		// Other parse exceptions are only printed, and the dialog still closes below
            		// with the old reports kept.
            		ex.printStackTrace();
            	}
                setVisible(false);
                return;
            }
     }
}
