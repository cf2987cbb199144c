/*
 * Shows a modal login form with absolutely positioned project and password fields. Login stores
 * the project name in Globals and posts an authenticate request through an XMLSocket, carrying the
 * password, project and stored id. Globals is marked authenticated only when the response message
 * is exactly "ok", and the dialog is then hidden whether or not login succeeded. Cancel ends the
 * whole process.
 */
package de.ixnotro;

import de.ixnotro.util.Globals;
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

public class LoginDialog extends JDialog 
{
	JTextField projectf = new JTextField();
	JTextField passwdf = new JPasswordField();
	JLabel projectl = new JLabel("Project:");
	JLabel passwdl = new JLabel("Password:");
	JButton sendb = new JButton("Login");
	JButton cancelb = new JButton("Cancel");

	public LoginDialog()
	{
        // Null layout: every component is placed by the setBounds calls below, so any new field
        // needs explicit bounds of its own.
        setLayout(null);
        setUndecorated(false);
        setTitle("Login");
        // Being modal, a caller's setVisible(true) blocks until the Login handler hides the
        // dialog.
        setModal(true);
        setLocation(400, 200);
        setSize(300, 180);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		projectl.setBounds(10,10,100,20);
		add(projectl);
		projectf.setBounds(150,10,80,20);
        add(projectf);
        passwdl.setBounds(10,40,100,20);
		add(passwdl);
		passwdf.setBounds(150,40,80,20);
        add(passwdf);
        sendb.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				Globals.set("project",projectf.getText());
				XMLSocket s = new XMLSocket(Globals.getString("host"),Globals.getString("file"));
				Map<String, String> v = new HashMap<String, String>();
				v.put("requestAction","authenticate");
				v.put("value","questionnaire");    	
				v.put("__pin", passwdf.getText());
				v.put("__project",Globals.getString("project"));
				v.put("__id", Globals.getString("id")); 
				Response res = s.postRequest(v);
				System.out.print("Login..."+res.toString()+"\n");		
				// Any other message leaves the authenticated flag untouched, so callers have to
				// check that flag after the dialog returns.
				if (res.getMessage().equals("ok"))
				{
					Globals.set("authenticated",true);
				}
				setVisible(false);
			}
	    });

       	sendb.setBounds(20,80,100,25);
        add(sendb);

		cancelb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			    System.exit(0);
			}
		});
		cancelb.setBounds(180,80,100,25);
		add(cancelb);		
	}
}
