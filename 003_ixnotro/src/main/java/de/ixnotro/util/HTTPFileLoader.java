/*
 * Fetches a named file from the server and hands its content to a document to deserialize. It is
 * packaged as a Runnable so the request can run on another thread.
 */
package de.ixnotro.util;

import de.ixnotro.QtafiClient;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.util.HashMap;
import java.util.Map;

public class HTTPFileLoader implements Runnable {
    private Serializable doc;
    private String file;

    public HTTPFileLoader(Serializable document, String fileName) {
        this.doc = document;
        this.file = fileName;
    }

    public void run() {
        // Host, file, project and id are all read from static QtafiClient fields when run
        // executes, so they must be set before then.
        XMLSocket socket = new XMLSocket(QtafiClient.host, QtafiClient.file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestAction", "getFile");
        params.put("value", file);
        params.put("__project", QtafiClient.project);
        params.put("__id", QtafiClient.id);
        Response response = socket.postRequest(params);
        QtafiClient.out.write("Load config..." + response.toString() + "\n");
        // The response content is cast to StringBuffer, so any other content type throws
        // ClassCastException before deserialize is reached.
        doc.deserialize((StringBuffer) response.getContent());
    }
}
