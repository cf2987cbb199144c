/*
 * Program entry point and the store of static settings that other classes read and write, such as
 * the server, project, client id, add-ons and log panel. main checks the Java version and takes
 * the connection settings from the arguments. It then constructs the client, which shows a login
 * pane backed by QtafiLoginService with itself as listener. A successful login builds and shows
 * the main frame, and a cancelled one ends the program.
 */
package de.ixnotro;

import de.ixnotro.action.ActionHandler;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.startup.QtafiLoginService;
import de.ixnotro.util.xml.XMLNode;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.auth.LoginEvent;
import org.jdesktop.swingx.auth.LoginListener;

public class QtafiClient
	implements LoginListener {

	//General static varaiables
	
	public static String documentation=
		"www.docs.example/qtafidocs/";
	
	public static String projectspath = "/qtafi/projects/";
	
	//Connection stuff
	public static String host = "http://localhost";
	public static boolean dataautoload = true;
	public static String name = "";
	public static String addons = "";
	//Project stuff
	
	public static String file = "/qtafi/engine/request.php";
	public static String project = "";
	public static String language = "";
	public static String defaultlocalpath ="";
	
	/**
	 * Client id sent as __id by the login dialog, made from a fixed prefix and the start time in
	 * milliseconds.
	 */
	public static String id= "xxxxxxx"+System.currentTimeMillis();
	public static Codebook codebook = new Codebook();
	public static XMLNode customreports=null;
	public static boolean authenticated = false;
	public static boolean WEBSTART = true;
	
	public static ActionHandler actionhandler = new ActionHandler();
	
	public static LogWindow out;
	
	private JXLoginPane loginpanel;
	private MainFrame frame;
	
	static {
		// Created when the class is first used, so the log panel exists before any frame places it
		// or writes to it.
		out = new LogWindow();
	}
	
	public QtafiClient() {
		super();
		try {
		BufferedImage img =
			ImageIO.read(
				QtafiClient.class.getClassLoader().getResource(
					"de/images/logo_wizard.png"));
		UIManager.put("wizard.sidebar.image",img);
		} catch (IOException e){
			e.printStackTrace();
		}
		//login
		QtafiLoginService authenticator = new QtafiLoginService(
			host, file);
		authenticator.addLoginListener(this);
		loginpanel = new JXLoginPane(
			authenticator);
		try {
			loginpanel.setBanner(ImageIO.read(
				QtafiClient.class.getClassLoader()
					.getResource("de/images/logo_login.png")));
		} catch (IOException e){
			e.printStackTrace();
		}
		loginpanel.setErrorMessage("Login to "+host+" failed!");
		loginpanel.setVisible(true);
		// The returned status is ignored; what happens next is driven by the LoginListener
		// callbacks below.
		JXLoginPane.showLoginDialog(null,loginpanel);
		
	}

	public static void main(String[] args) {
		
		String webstart = System.getProperty("javawebstart.version");
	
		
		if (webstart == null)
			WEBSTART = false;
		
		String version = System.getProperty("java.specification.version");
		// parseFloat turns "1.8" into 1.8 and "11" into 11.0, so only values below 1.5, such as
		// "1.4", end the program.
		if (Float.parseFloat(version) < 1.5){
			JOptionPane.showMessageDialog(null,"Please upgrade to version 1.5","Version conflict",JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		
		System.out.println("Javaversion "+
			System.getProperty("java.vm.version"));
		
		// One argument is read as name=value pairs; two or more set host and file by position.
		// Exactly three also set addons, so a fourth argument means the third is ignored.
		if (args.length == 1){
			parseArguments(args[0]);
		}
		if (args.length >=2) {
			host = args[0];
			file = args[1];
		}
		
		if (args.length == 3){
			addons = args[2];
			System.out.println("Addons: "+QtafiClient.addons);
		}
		
		
		new QtafiClient();
	}
	
	/**
	 * Parses a string such as "file=/a.php&addons=lib/Foo", matching names without regard to case.
	 * Pairs that do not split into exactly two parts on '=', such as "a=b=c", are skipped, and so
	 * are unknown names.
	 */
	private static void parseArguments (String argline){
		String[] args = argline.split("&");
		for (int i=0;i<args.length;i++){
			String arg = args[i];
			String[] nameandvalue = arg.split("=");
			if (nameandvalue.length == 2){
				String name = nameandvalue[0];
				String value = nameandvalue[1];
				
				if (name.equalsIgnoreCase("host"))
					host = value;
				else if (name.equalsIgnoreCase("file"))
					file = value;
				else if (name.equalsIgnoreCase("addons"))
					addons = value;
				else if (name.equalsIgnoreCase("projectspath"))
					projectspath = value;
				else if (name.equalsIgnoreCase("defaultlocalpath"))
					defaultlocalpath = value;
			}
		}
	}

	public void loginFailed(LoginEvent e) {
	}

	public void loginStarted(LoginEvent e) {
	}

	/**
	 * Cancelling the login ends the whole program.
	 */
	public void loginCanceled(LoginEvent e) {
		System.exit(0);
	}

	public void loginSucceeded(LoginEvent e) {
		loginpanel.setVisible(false);
		authenticated = true;
		// The main frame is built only after a successful login, and closing it ends the program.
		frame = new MainFrame();
		try {
			frame.setIconImage(ImageIO.read(
				QtafiClient.class.getClassLoader()
					.getResource("de/images/icon.png")));
		} catch (Exception ex){ex.printStackTrace();}
		frame.setSize(800,600);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
	}
	
}
