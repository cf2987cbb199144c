package de.ixnotro.util;

import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.util.HashMap;
import java.util.Map;

public class HTTPFileLoader implements Runnable {

	private Serializable doc;
	private String file;

	public HTTPFileLoader(Serializable doc, String fileName) {
		this.doc = doc;
		this.file = fileName;
	}

	public void run() {
		
		XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
		Map<String,String> v = new HashMap<String,String>();
		v.put("requestAction", "getFile");
		v.put("value", file);
		v.put("__project", Globals.getString("project"));
		v.put("__id", Globals.getString("id"));

		Response res = s.postRequest(v);
		System.out.print("Load config..."+res.toString()+"\n");
		
		doc.deserialize((StringBuffer)res.getContent());
	}
}
