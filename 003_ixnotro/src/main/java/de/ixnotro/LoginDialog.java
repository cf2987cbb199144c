/*
 * A modal dialog that asks for a project and a password and authenticates against the server named
 * by QtafiClient.host and QtafiClient.file. Login stores the project in QtafiClient.project and
 * posts an authenticate request with the password, project and client id. It writes the response
 * to the log panel and sets QtafiClient.authenticated only when the message is exactly "ok". The
 * dialog hides on either outcome, so a caller must check authenticated once the modal
 * setVisible(true) returns. Cancel ends the program.
 */
package de.ixnotro;

import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog
	extends JDialog	{

	JTextField projectf = new JTextField();
	JTextField passwdf = new JPasswordField();
	JLabel projectl = new JLabel("Project:");
	JLabel passwdl = new JLabel("Password:");
	JButton sendb = new JButton("Login");
	JButton cancelb = new JButton("Cancel");
	
	public LoginDialog () {
		super();
		// With no layout manager, every component must get explicit bounds through setBounds, or
		// it is not shown.
		setLayout(null);
		setUndecorated(false);
		
		setTitle("Login");
		setModal(true);
		setLocation(400,200);
		setSize(300,180);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		projectl.setBounds(10,10,100,20);
		add(projectl);
		projectf.setBounds(150,10,80,20);
		add (projectf);
		
		passwdl.setBounds(10,40,100,20);
		add (passwdl);
		passwdf.setBounds(150,40,80,20);
		add(passwdf);
		
		sendb.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e){
					
					// The project is stored before the request, so it keeps the typed value even
					// when the login fails.
					QtafiClient.project = projectf.getText();
					
					XMLSocket socket =
						new XMLSocket (
							QtafiClient.host,QtafiClient.file);
					
					Map<String,String> values = new HashMap<String,String>();
					values.put("requestAction","authenticate");
					values.put("value","questionnaire");
					values.put("__pin",passwdf.getText());
					values.put("__project",QtafiClient.project);
					values.put("__id",QtafiClient.id);
					
					Response res = socket.postRequest(values);
					
					QtafiClient.out.write("Login..."+res.toString()+"\n");
					
					// Case-sensitive comparison: only the exact message "ok" marks the client as
					// authenticated.
					if (res.getMessage().equals("ok")){
						QtafiClient.authenticated = true;
					}
					// Hiding a modal dialog releases the caller blocked in setVisible(true).
					setVisible(false);
				}
			});
		
		sendb.setBounds(20,80,100,25);
		add(sendb);
		
		cancelb.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					System.exit(0);
				}
			});
		
		cancelb.setBounds(180,80,100,25);
		add(cancelb);
		
	}
}
