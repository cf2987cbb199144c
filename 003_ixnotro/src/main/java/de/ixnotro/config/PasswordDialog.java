/*
 * Modal Swing dialog that takes an old password and a new one typed twice, checks them locally,
 * then posts a change request to the server and shows the server's reply. The constructor builds
 * the form and blocks in setVisible(true) until OK or Cancel hides the dialog. On valid input the
 * OK handler hides the dialog and queues Changer on the event thread. Changer runs fulfill, which
 * reads the still-filled fields and sends the request, and only after that disposes the dialog.
 */
package de.ixnotro.config;

import de.ixnotro.QtafiClient;
import de.ixnotro.util.DialogUtil;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 *  Dialog for changing the user's password.
 *
 */
public class PasswordDialog extends JDialog implements ActionListener{
	private JPasswordField oldpassword;
	private JPasswordField newpassword1;
	private JPasswordField newpassword2;

	public PasswordDialog(){

		// With a null layout, each component below is placed by absolute bounds inside the 450x250
		// window.
		this.setLayout(null);
		this.setModal(true);
		this.setTitle("Password enter");
		this.setSize(450, 250);

		JLabel oldpassl = new JLabel("Old password");
		oldpassl.setBounds(20, 30, 150, 20);
		this.add(oldpassl);

		oldpassword = new JPasswordField();
		oldpassword.setBounds(220, 30, 150, 20);
		this.add(oldpassword);
		
		JLabel newpassl1 = new JLabel("New password");
		newpassl1.setBounds(20, 90, 150, 20);
		this.add(newpassl1);

		newpassword1 = new JPasswordField();
		newpassword1.setBounds(220, 90, 150, 20);
		this.add(newpassword1);

		JLabel newpassl2 = new JLabel("Confirm password");
		newpassl2.setBounds(20, 120, 150, 20);
		this.add(newpassl2);

		newpassword2 = new JPasswordField();
		newpassword2.setBounds(220, 120, 150, 20);
		this.add(newpassword2);

		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		ok.setBounds(120, 170, 80, 25);
		this.add(ok);
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Cancel only hides the dialog, which releases the constructor's blocking call; no
				// request is sent.
				PasswordDialog.this.setVisible(false);
			}
		});
		cancel.setBounds(250, 170, 80, 25);
		this.add(cancel);

		DialogUtil.centerDialog(this);
		// Because the dialog is modal, this call returns only once the dialog is hidden.
		this.setVisible(true);

	}

	public void actionPerformed(ActionEvent e){

		String oldpass = new String(oldpassword.getPassword()); 
		String newpass1 = new String(newpassword1.getPassword()); 
		String newpass2 = new String(newpassword2.getPassword()); 
	

		if(newpass1.equals(newpass2)){
			String pas = newpass1;
			// Input is accepted when the trimmed old password has at least 2 characters and the
			// trimmed new one at least 5, and the new one is not "12345". For example, old "ab"
			// with new "abcde" passes, while new "abcd" falls through to the error box.
			if(oldpass.trim().length() > 1 && pas.trim().length() >= 5 && !pas.equals("12345")){
				
				// Changer runs after this handler returns, so the dialog is hidden first. It
				// disposes the dialog only after fulfill has read the fields.
				SwingUtilities.invokeLater(new Changer());
				setVisible(false);
				return;	
			}
		}
		JOptionPane.showMessageDialog(this, "Password invalid", "Not Sucessfull", JOptionPane.INFORMATION_MESSAGE);
	}

	class Changer implements Runnable{
		public void run(){
			fulfill();
			PasswordDialog.this.dispose();
		}
	}

	// remote access
	public void fulfill(){
		String oldpass = new String(oldpassword.getPassword()); 
		String newpass = new String(newpassword1.getPassword()); 
		
		XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
		Map<String, String> v = new HashMap<String, String>();
		v.put("requestAction", "changePassword");
		v.put("value", "--");
		v.put("__name", QtafiClient.name);
		v.put("__id", QtafiClient.id);
		v.put("__project", QtafiClient.project);
		v.put("old", oldpass);
		v.put("new", newpass);

		Response res = s.postRequest(v);
		QtafiClient.out.write("Change password..."+res.toString()+"\n");
		SimpleXML sx = new SimpleXML();
		try{
			XMLNode rootNode = sx.parse((StringBuffer)res.getContent());

			// The reply must be a root holding a message node that holds a response node. Any
			// failure on this path lands in the catch below, which shows an empty message.
			XMLNode messageNode = rootNode.getFirst("message");
			XMLNode responseNode = messageNode.getFirst("response");

			JOptionPane.showMessageDialog(this,responseNode.getContent(),"Message",JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,"","Message",JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
