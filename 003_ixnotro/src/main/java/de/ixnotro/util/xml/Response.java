/*
 * Wraps a server reply, reading its message, type and project from headers taken from either an
 * HttpURLConnection or a header map, and keeping the body as an opaque object. The message is
 * trimmed and lowercased so that toString can test it for "ok". A project header is also copied
 * into the static QtafiClient.project, which each response carrying that header overwrites.
 */
package de.ixnotro.util.xml;

import de.ixnotro.QtafiClient;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;

/**
 * Response message from Qtafi Server
 *
 */
public class Response {

    private Map header = null;
    private String message = "";
    private Object content;
    private String type = "";
    private HttpURLConnection connection = null;
    private String project = "";

    @SuppressWarnings("unused")
    public Response(HttpURLConnection con, Object cont) {

        this.connection = con;
        this.content = cont;

        String response = connection.getHeaderField("X-Qtafi-Response");
        if (response != null) {
            this.message = response.toLowerCase().trim();
        }

        String restype = connection.getHeaderField("X-Qtafi-Response-Type");
        if (restype != null) {
            this.type = restype;
        }

        String resproject = connection.getHeaderField("X-Qtafi-Project");
        if (resproject != null) {
            // Shared state: whichever response is built last with this header sets the client's
            // project.
            QtafiClient.project = resproject;
            project = resproject;
        }

    }

    @SuppressWarnings({"rawtypes", "unused"})
    public Response(Map head, Object cont) {

        this.header = head;
        this.content = cont;

        // Map lookups are case-sensitive, so the map must hold these lowercase header names; an
        // entry under any other casing is ignored.
        if (header.containsKey("x-qtafi-response")) {
            message = ((String) header.get("x-qtafi-response")).toLowerCase().trim();
        }

        if (header.containsKey("x-qtafi-response-type")) {
            type = (String) header.get("x-qtafi-response-type");
        }

        if (header.containsKey("x-qtafi-project")) {
            QtafiClient.project = (String) header.get("x-qtafi-project");
            project = (String) header.get("x-qtafi-project");
        }
    }

    public String getMessage() {
        return message;
    }

    public String getProject() {
        return project;
    }

    public Object getContent() {
        return content;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {

        // Example: a header value of " OK " becomes "ok" and prints as just "OK", with no header
        // or content dump.
        if (message.equals("ok")) {
            return "OK";
        }

        StringBuffer s = new StringBuffer();
        s.append("Message: " + message + "\n");
        s.append("Header:\n");

        // Responses built from a connection have no header map, so this section stays empty for
        // them.
        if (header != null) {
            Iterator it = header.keySet().iterator();
            while (it.hasNext()) {
                String k = (String) it.next();
                s.append(k + "=" + header.get(k) + "\n");
            }
        }
        s.append("\nContent:\n");
        s.append(content.toString());
        return s.toString();
    }

}
