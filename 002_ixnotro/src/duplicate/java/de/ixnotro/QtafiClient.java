/*
 * Starts the desktop client: main stores connection settings from the command line in Globals,
 * then builds a QtafiClient whose constructor shows a login dialog backed by QtafiLoginService.
 * The class listens to that service. A successful login hides the panel, marks the session
 * authenticated, derives the project URL and opens an 800x600 MainFrame, while cancelling ends the
 * process. Globals is shared state: the static block registers defaults once at class load, before
 * main runs, and main must overwrite host and file before the constructor reads them.
 */
package de.ixnotro;

import de.ixnotro.action.ActionHandler;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.startup.QtafiLoginService;
import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.XMLNode;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXLoginPanel;
import org.jdesktop.swingx.auth.LoginEvent;
import org.jdesktop.swingx.auth.LoginListener;

public class QtafiClient implements LoginListener {

	
	private JXLoginPanel loginpanel;
	private MainFrame frame;
	public static boolean dataautoload = true;
	public static XMLNode customreports = null;
	public static ActionHandler actionhandler = new ActionHandler();
	
	static {
		Globals.register("projectspath", "/qtafi/projects/");
		Globals.register("host", "http://localhost");
		Globals.register("root", "http://localhost/qtafi");
		Globals.register("documentation", "http://www.research-docs.example/doku/");
		Globals.register("name", "");
		Globals.register("project","");
		Globals.register("file", "/qtafi/engine/request.php");
		// The session id is a fixed prefix followed by the current time in milliseconds, so each
		// start gets a different value, which is sent as __id with every request.
		Globals.register("id","xxxxxxx" + System.currentTimeMillis());
		Globals.register("language", "en");
		Globals.register("authenticated", new Boolean(false));
		Globals.register("webstart", new Boolean(true));
		Globals.register("defaultlocalpath", "");
		Globals.register("codebook", new Codebook());
		Globals.register("addons", "");
		Globals.register("url", "");		
	}
	
	
	public QtafiClient(){
		
		try {
	      BufferedImage img = ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/logo_wizard.png"));
	      UIManager.put("wizard.sidebar.image", img);
		} catch (IOException e) {
		  e.printStackTrace();
		}
		
		// The service receives host and file as they stand now, so the values main put into
		// Globals must already be set at this point.
		QtafiLoginService authenticator = new QtafiLoginService(Globals.getString("host"),Globals.getString("file"));
		authenticator.addLoginListener(this);
		
		loginpanel = new JXLoginPanel(authenticator);
		
		
		try {
		  loginpanel.setBanner(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/logo_login.png")));
		} catch (IOException e) {
		  e.printStackTrace();
		}
		

		loginpanel.setErrorMessage("Login to "+Globals.getString("host")+" failed!");
		loginpanel.setVisible(true);		
		JXLoginPanel.showLoginDialog(null, loginpanel);		
	}	
	
	
	
	public static void main(String args[]){
		String webstart = System.getProperty("javawebstart.version");
		// The javawebstart.version property is set only when running under Web Start; when it is
		// absent, the default true from the static block is replaced with false.
		if (webstart == null) Globals.register("webstart", new Boolean(false));



		String version = System.getProperty("java.specification.version");
		// The specification version is read as a float: "1.4" gives 1.4 and exits, while "1.6" or
		// "11" pass.
		if (Float.parseFloat(version) < 1.5) {
			JOptionPane.showMessageDialog(null, "Please upgrade to version 1.5", "Version conflict", JOptionPane.ERROR_MESSAGE);				
			System.exit(0);
		}

		System.out.println("Javaversion " + System.getProperty("java.vm.version"));

		// One argument is read as a query string of name=value pairs, two or more are taken
		// positionally as host and file with any further ones ignored, and with none the static
		// defaults stay.
		if (args.length == 1) parseArguments(args[0]);

		if (args.length >= 2){
			Globals.set("host",args[0]);
			Globals.set("file",args[1]);
		}
		new QtafiClient();

	}



	private static void parseArguments(String arguments) {
		String[] args = arguments.split("&");
		for(int i = 0; i < args.length; i++) {
			String arg = args[i];
			String[] nameandvalue = arg.split("=");
			if(nameandvalue.length == 2) {
				String name = nameandvalue[0];
				String value = nameandvalue[1];
				if(name.equalsIgnoreCase("host")) {
					Globals.set("host", value);
				}
				else if(name.equalsIgnoreCase("file")) {
					Globals.set("file", value);
				}
				else if(name.equalsIgnoreCase("addons")) {
					Globals.set("addons", value);
				}
				else if(name.equalsIgnoreCase("projectspath")) {
					Globals.set("projectspath", value);
				}
				else if(name.equalsIgnoreCase("defaultlocalpath")) {
					Globals.set("defaultlocalpath", value);
				}
			}
		}
	}

	/**
	 * Invoked when a login attempt begins.
	 * 
	 * @param source 
	 *            the login event
	 */
	public void loginStarted(LoginEvent source) {
		
	}

	/**
	 * Invoked when an login attempt fails. It is possible for multiple
	 * attempts to be peformed before the final success or cancellation.
	 * 
	 * @param source
	 *            the login event
	 */
	public void loginFailed(LoginEvent source) {}

	/**
	 * Invoked when a login attempt is successful. This marks the end
	 * of the login attempt.
	 * 
	 * @param source 
	 * 			  the login event
	 */
	public void loginSucceeded(LoginEvent source) {
		loginpanel.setVisible(false);
		Globals.set("authenticated", true);
		Globals.set("URL",Globals.getString("host")+Globals.getString("projectspath")+ Globals.getString("project")+"/");
		this.frame = new MainFrame();
		try{ 
			// A missing or unreadable icon only prints a stack trace; the frame still opens.
			this.frame.setIconImage(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/icon.png")));
		}catch(Exception ex) { ex.printStackTrace(); }
		this.frame.setSize(800,600);
		
		// Closing the main window ends the whole process.
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frame.setVisible(true);
		
	}

	/**
	 * Invoked when a login attempt is cancelled. This marks the
	 * end of the login attempt.
	 * 
	 * @param source 
	 * 				the login event
	 */
	public void loginCanceled(LoginEvent source) {
		// Cancelling the login dialog exits with status 0, as no other window exists yet.
		System.exit(0);
		
	}

}
