/*
 * Checks a user name and PIN against a remote service by posting an authenticate request through
 * XMLSocket and, on an ok reply, reading message/id from the returned XML. The outcome is written
 * into the static QtafiClient fields name, id, project and authenticated, which serve as shared
 * session state.
 */
package de.ixnotro.startup;

import de.ixnotro.QtafiClient;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.auth.LoginService;

/**
 * Login to the dataservice with xml authentication
 */
public class QtafiLoginService extends LoginService {

    private String host;
    private String file;
    private String project;

    /**
     * The host and file given here decide where every authenticate call posts; the server argument
     * of authenticate is not read.
     */
    public QtafiLoginService(String host, String file) {
        this.host = host;
        this.file = file;
    }

    @Override
    public boolean authenticate(String name, char[] pass, String server) throws Exception {
        System.out.println("Login...to " + host);
        QtafiClient.project = "unknown";
        QtafiClient.name = name;
        XMLSocket socket = new XMLSocket(host, file);
        Response res = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestAction", "authenticate");
        params.put("value", "questionnaire");
        params.put("__pin", new String(pass));
        params.put("__name", QtafiClient.name);
        // Sends the id QtafiClient already holds, which is replaced by the server's id only on
        // success.
        params.put("__id", QtafiClient.id);
        res = socket.postRequest(params);
        QtafiClient.out.write("Login..." + res.toString() + "\n");
        // A message other than ok, or XML lacking a message element with an id child, yields
        // false; project and name are already overwritten by then.
        if (res.getMessage().equals("ok")) {
            SimpleXML resxml = new SimpleXML();
            XMLNode n = resxml.parse((StringBuffer) res.getContent());
            if (n == null) {
                return false;
            }
            XMLNode mess = n.getFirst("message");
            if (mess == null) {
                return false;
            }
            XMLNode id = mess.getFirst("id");
            if (id == null) {
                return false;
            }
            QtafiClient.out.write("Your id is " + id.getContent().trim() + "\n");
            QtafiClient.id = id.getContent().trim();
            QtafiClient.authenticated = true;
            return true;
        } else {
            return false;
        }
    }
}
