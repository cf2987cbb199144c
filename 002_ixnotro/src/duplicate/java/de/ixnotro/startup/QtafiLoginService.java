/*
 * Authenticates a user name and PIN against the questionnaire server over an XMLSocket and records
 * the outcome in Globals. The host and file are fixed in the constructor. authenticate() posts an
 * "authenticate" request. On an "ok" reply that carries a message/id element, it stores that id
 * and sets the "authenticated" flag. Any other reply returns false and leaves "authenticated"
 * untouched.
 */
package de.ixnotro.startup;

import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.auth.LoginService;

/**
 * Login service which authenticates against the questionnaire server.
 */
public class QtafiLoginService extends LoginService 
{
    private String host = null;
    private String file = null;
    private String project = null;
    
    /**
     * The host and file given here are used by every later authenticate call to open a new
     * XMLSocket.
     */
    public QtafiLoginService (String host, String file)
    {
        this.host = host;
        this.file = file;
    }
    
    /**
     * The connection target is the host and file given to the constructor; server is not read.
     */
    public boolean authenticate (String name, char[] pass, String server) throws Exception 
    {
            System.out.println("Login...to " + host);
        // These are written before the request is built, so any reply, even a failed one, leaves
        // "project" as "unknown" and "name" as the given user.
        Globals.set("project", "unknown");
        Globals.set("name", name);

        // XML-Socket Verbindung initialisieren
        XMLSocket s = new XMLSocket(host, file);
                    
        // Authentifikation anmelden
        Map<String,String> v = new HashMap<String,String>();
        v.put("requestAction","authenticate");
        v.put("value", "questionnaire");
        v.put("__pin", new String(pass));
        // The name is read back from Globals, which was just set above. "__id" sends whatever id a
        // previous successful login stored.
        v.put("__name", Globals.getString("name"));
        v.put("__id", Globals.getString("id"));
        Response res = s.postRequest(v);
        
        System.out.print("Login..." + res.toString() + "\n");
        // Only the exact message "ok" goes on to parsing. Any other message fails the login
        // without reading the content.
        if (res.getMessage().equals("ok") == true)
        {
            SimpleXML resxml = new SimpleXML();
            // The reply content is cast to StringBuffer before parsing.
            XMLNode n = resxml.parse((StringBuffer) res.getContent());
            // A missing root, message or id element each ends the login as failed.
            if (n == null) return false;
                        
            XMLNode mess = n.getFirst("message");
            if (mess == null) return false;
            XMLNode id = mess.getFirst("id");
            if (id == null) return false;
                        
            System.out.print("Your id is " + id.getContent().trim() + "\n");
            // id setzen
            Globals.set("id", id.getContent().trim());
            Globals.set("authenticated", new Boolean(true));
            return true;
        }
        else
            return false;
    }
}
