/*
 * Property panel for a PIN item with three text fields: the logon button label, the request button
 * label and the request message. Each field is filled from the item when the panel is built. Each
 * sits in its own row next to its caption, with the rows separated by 5 pixel gaps in the
 * inherited properties panel. apply and ok write all three texts back to the item in the same
 * order, then call the superclass.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.PIN;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PINPropertyGUI extends PropertyGUI
{
    private JTextField buttonfield;
    private JTextField requestbuttonfield;

    private JTextField requestmessagefield;
    
    public PINPropertyGUI(FormItem formItem)
    {
        super(formItem);
        
        
        // A fixed 5 pixel gap goes above each row.
        properties.add(Box.createRigidArea(new Dimension(10,5)));
        JPanel buttonlabel=new JPanel();
        buttonlabel.setLayout(new BoxLayout(buttonlabel,BoxLayout.LINE_AXIS));
        buttonlabel.add(new JLabel("Logon button"));
        buttonlabel.add(Box.createRigidArea(new Dimension(10,0)));
        buttonfield=new JTextField();
        buttonfield.setText(((PIN)item).getButtonLabel());
        buttonlabel.add(buttonfield);
        properties.add(buttonlabel);
        
        properties.add(Box.createRigidArea(new Dimension(10,5)));
        JPanel requestlabel=new JPanel();
        requestlabel.setLayout(new BoxLayout(requestlabel,BoxLayout.LINE_AXIS));
        requestlabel.add(new JLabel("Request button"));
        requestlabel.add(Box.createRigidArea(new Dimension(10,0)));
        requestbuttonfield=new JTextField();
        requestbuttonfield.setText(((PIN)item).getRequestButtonLabel());
        requestlabel.add(requestbuttonfield);
        properties.add(requestlabel);
        
        
        properties.add(Box.createRigidArea(new Dimension(10,5)));
        JPanel requestmessage=new JPanel();
        requestmessage.setLayout(new BoxLayout(requestmessage,BoxLayout.LINE_AXIS));
        requestmessage.add(new JLabel("Request message"));
        requestmessage.add(Box.createRigidArea(new Dimension(10,0)));
        requestmessagefield=new JTextField();
        requestmessagefield.setText(((PIN)item).getRequestMessage());
        requestmessage.add(requestmessagefield);
        properties.add(requestmessage);
        
        // Filler below the rows takes up the spare height in the container.
        container.add(new Box.Filler(new Dimension(10,5),new Dimension(10,400),new Dimension(10,600)));
    }
    
    /**
     * The texts are copied exactly as typed; nothing here checks for empty input.
     */
    public void apply()
	{
		((PIN)item).setButtonLabel(buttonfield.getText(),this);
		((PIN)item).setRequestMessage(requestmessagefield.getText(), this);
		((PIN)item).setRequestButtonLabel(requestbuttonfield.getText(), this);
		super.apply();
	}
	
	public void ok()
	{
        ((PIN)item).setButtonLabel(buttonfield.getText(),this);
        ((PIN)item).setRequestMessage(requestmessagefield.getText(), this);
        ((PIN)item).setRequestButtonLabel(requestbuttonfield.getText(), this);
		super.ok();
	}
	
	public void cancel()
	{
		super.cancel();
	}

}
