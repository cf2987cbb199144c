/*
 * Starts the client. A static block registers default settings in Globals, main may override some
 * of them from one "&"-separated argument string, and the constructor shows a login dialog backed
 * by TinyClientLoginService. That service posts an authenticate request to the configured host and
 * file. On a successful reply that carries an id, it stores the server's id and the project in
 * Globals for later requests. The class listens to its own login service: a successful login hides
 * the dialog and opens the tray client, and cancelling ends the program.
 */
package de.ixnotro.tinyclient;

import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.auth.LoginEvent;
import org.jdesktop.swingx.auth.LoginListener;
import org.jdesktop.swingx.auth.LoginService;

public class TinyClient implements LoginListener {

    private JXLoginPane loginpanel;

    static {
        /* path in which the client should search for projects */
        Globals.register("projectspath", "/qtafi/projects/");
        Globals.register("host",
                "http://qtafi-server.example");
        Globals.register("name", "");
        Globals.register("project", "");
        Globals.register("file", "/qtafi/engine/request.php");
        // Provisional client id built from a fixed prefix and the start time; a successful
        // authentication replaces it with the id the server sends back.
        Globals.register("id", "xxxxxxx" + System.currentTimeMillis());
        Globals.register("language", "en");
        // Starts unauthenticated; webstart defaults to true, and main switches it to false when no
        // javawebstart.version property is set.
        Globals.register("authenticated", new Boolean(false));
        Globals.register("webstart", new Boolean(true));
    }

    /**
     * creates the tiny client with an authentication panel
     */
    public TinyClient() {
        TinyClientLoginService loginservice = new TinyClientLoginService();
        loginservice.addLoginListener(this);
        loginpanel = new JXLoginPane(loginservice);
        // The host is read when the dialog is built, so the message reflects any host given as an
        // argument, because main parses arguments before this constructor runs.
        loginpanel.setErrorMessage("Login to " + Globals.getString("host")
                + " failed!");
        loginpanel.setVisible(true);
        JXLoginPane.showLoginDialog(loginpanel, loginpanel);
    }

    class TinyClientLoginService extends LoginService {

        @Override
        public boolean authenticate(String name, char[] pass, String server)
                throws Exception {
            // The name is stored before the request because the request map reads it back from
            // Globals as __name, and it stays stored even if the login fails.
            Globals.set("name", name);
            XMLSocket s = new XMLSocket(Globals.getString("host"), Globals
                    .getString("file"));
            Map<String, String> v = new HashMap<String, String>();
            v.put("requestAction", "authenticate");
            v.put("value", "questionnaire");
            v.put("__pin", new String(pass));
            v.put("__name", Globals.getString("name"));
            v.put("__id", Globals.getString("id"));
            Response res = s.postRequest(v);
            // Success needs both an "ok" message and a reply that holds a message element with an
            // id child; any other shape falls through to false without an exception.
            if (res.getMessage().equals("ok")) {
                SimpleXML resxml = new SimpleXML();
                XMLNode n = resxml.parse((StringBuffer) res.getContent());
                if (n != null) {
                    XMLNode mess = n.getFirst("message");
                    if (mess != null) {
                        XMLNode id = mess.getFirst("id");
                        if (id != null) {
                            Globals.set("id", id.getContent().trim());
                            Globals.set("project", res.getProject());
                            return true;
                        }
                    }

                }
            } else {
                System.out.println("ERROR " + res.getContent());
            }

            return false;

        }

    }

    /**
     * main function
     * 
     * @param args
     *            input arguments
     */
    public static void main(String[] args) {
        String webstart = System.getProperty("javawebstart.version");
        if (webstart == null) {
            Globals.register("webstart", new Boolean(false));
        }
       System.out.println("Javaversion "+System.getProperty("java.vm.version"));
        if (args.length >= 1) {
            parseArguments(args[0]);
        }
        new TinyClient();
    }

    /**
     * parse the arguments from the web page
     * @param arguments the arguments
     */
    private static void parseArguments(String arguments) {
        String[] args = arguments.split("&");
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String[] nameandvalue = arg.split("=");
            if (nameandvalue.length == 2) {
                String name = nameandvalue[0];
                String value = nameandvalue[1];
                if (name.equalsIgnoreCase("host")) {
                    Globals.set("host", value);
                } else if (name.equalsIgnoreCase("file")) {
                    Globals.set("file", value);
                } else if (name.equalsIgnoreCase("addons")) {
                    Globals.set("addons", value);
                } else if (name.equalsIgnoreCase("projectspath")) {
                	Globals.set("projectspath", value);
                } else if (name.equalsIgnoreCase("defaultlocalpath")) {
                	Globals.set("defaultlocalpath", value);
                }
            }
        }
    }

    
    public void loginFailed(LoginEvent e) {
    }

    
    public void loginStarted(LoginEvent e) {
    }

    
    /**
     * Cancelling the login dialog ends the whole program.
     */
    public void loginCanceled(LoginEvent e) {
        System.exit(0);
        
    }

    
    /**
     * The tray client takes over after login, and its requests send the id and project that
     * authenticate stored in Globals.
     */
    public void loginSucceeded(LoginEvent e) {
        loginpanel.setVisible(false);
        new TinyClientTray();
    }
}
