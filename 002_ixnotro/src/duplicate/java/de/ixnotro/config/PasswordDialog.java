/*
 * Swing dialog that changes the user's password on the server: it checks the three fields locally,
 * then posts a changePassword request and shows the server's reply. The dialog is modal, so the
 * constructor blocks in setVisible(true) until the dialog is hidden. OK runs actionPerformed,
 * which validates the input and on success hides the dialog and queues a Changer on the event
 * thread. Changer calls fulfill, which rereads the fields, sends them with identity values from
 * Globals through XMLSocket, and then disposes the dialog.
 */
package de.ixnotro.config;

import de.ixnotro.util.DialogUtil;
import de.ixnotro.util.Globals;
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

public class PasswordDialog extends JDialog implements ActionListener {

	private JPasswordField oldpassword;
	private JPasswordField newpassword1, newpassword2;

	/**
	 * Because the dialog is modal, the constructor returns only after Cancel or a successful OK
	 * hides it.
	 */
	public PasswordDialog() {

		setLayout(null);
		setModal(true);
		setTitle("Password enter");
		setSize(450, 250);

		JLabel oldpassl = new JLabel("Old password");
		oldpassl.setBounds(20, 30, 150, 20);
		add(oldpassl);

		oldpassword = new JPasswordField();
		oldpassword.setBounds(220, 30, 150, 20);
		add(oldpassword);

		JLabel newpassl1 = new JLabel("New password");
		newpassl1.setBounds(20, 90, 150, 20);
		add(newpassl1);

		newpassword1 = new JPasswordField();
		newpassword1.setBounds(220, 90, 150, 20);
		add(newpassword1);

		JLabel newpassl2 = new JLabel("Confirm password");
		newpassl2.setBounds(20, 120, 150, 20);
		add(newpassl2);

		newpassword2 = new JPasswordField();
		newpassword2.setBounds(220, 120, 150, 20);
		add(newpassword2);

		JButton ok = new JButton("OK"); 
		ok.addActionListener(this);
		ok.setBounds(120, 170, 80, 25);
		add(ok);
        
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					setVisible(false);
				}
			});

		cancel.setBounds(250, 170, 80, 25);
		add(cancel);

		DialogUtil.centerDialog(this);

		setVisible(true);
	}

	/**
	 * Mismatched and too-short passwords get the same message, and the dialog stays open for
	 * another try.
	 */
	public void actionPerformed(ActionEvent e) {
		String oldpass = new String(oldpassword.getPassword());
		String newpass1 = new String(newpassword1.getPassword());
		String newpass2 = new String(newpassword2.getPassword());
		
		if(!newpass1.equals(newpass2)){
			JOptionPane.showMessageDialog(this, "Password invalid", "Not Sucessfull",
					JOptionPane.INFORMATION_MESSAGE);
		}else{
			String newPass = newpass1;

			// The old password needs at least two characters after trimming and the new one at
			// least five, so "abcd" is refused and "abcde" passes.
			if(oldpass.trim().length()<=1 || newPass.trim().length()<5){
				JOptionPane.showMessageDialog(this, "Password invalid", "Not Sucessfull",
						JOptionPane.INFORMATION_MESSAGE);
			}else{
				Changer changer = new Changer();
				// Hiding the dialog lets the modal constructor return; the request runs later on
				// the event thread, and the fields still hold their text when fulfill reads them.
				SwingUtilities.invokeLater(changer);
				setVisible(false);
			}
		}
	}
	
	/**
	 * Disposes the dialog only after fulfill, so fulfill's message boxes still have it as their
	 * parent.
	 */
	class Changer implements Runnable {

		public void run() {
			fulfill();
			PasswordDialog.this.dispose();
			
		}
		
	}
	
	public void fulfill(){

		String oldpass = new String(oldpassword.getPassword());
		String newpass = new String(newpassword1.getPassword());

		XMLSocket socket = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("requestAction", "changePassword");
		params.put("value", "--");
		params.put("__name", Globals.getString("name"));
		params.put("__id", Globals.getString("id"));
		params.put("__project", Globals.getString("project"));
		params.put("old", oldpass);
		params.put("new", newpass);

		Response res = socket.postRequest(params);

		System.out.print("Change password..."+res.toString()+"\n");

		SimpleXML parser = new SimpleXML();

		try {
			// The reply must hold a response element inside a message element under the root; any
			// exception from parsing or walking these nodes shows an empty message box instead.
			XMLNode root = parser.parse((StringBuffer) res.getContent());
			XMLNode messageNode = root.getFirst("message");
			XMLNode responseNode = messageNode.getFirst("response");
			JOptionPane.showMessageDialog(this, responseNode.getContent(), "Message",
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(this, "", "Message",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
