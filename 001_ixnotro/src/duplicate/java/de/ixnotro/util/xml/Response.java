/*
 * Wraps a server reply body together with three values read from its headers: a reply message, a
 * response type and a project name. The project name is also stored globally through Globals.set
 * under "project". One constructor reads the headers from an open HttpURLConnection and the other
 * from a header map. toString renders either a bare OK or a longer dump.
 */
package de.ixnotro.util.xml;

import de.ixnotro.util.Globals;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;

public class Response {

	private Map<String,String> header=null;
	private String message="";
	private Object content;
	private String type="";
	private HttpURLConnection connection=null;
	private String project="";

	public Response(HttpURLConnection conn, Object body)
	{
		connection=conn;
		content=body;

		String response=connection.getHeaderField("X-Qtafi-Response");
		// Lowercased and trimmed so toString can match "ok" exactly, e.g. " OK " becomes "ok".
		if(response!=null) message=response.toLowerCase().trim();
		String restype=connection.getHeaderField("X-Qtafi-Response-Type");
		if(restype!=null) type=restype;
		String resproject=connection.getHeaderField("X-Qtafi-Project");
		if(resproject!=null){ Globals.set("project", resproject); project=resproject;}
	}

	public Response(Map<String,String> headers, Object body) {
		header=headers;
		content=body;
		// Lookups are case-sensitive, so the map must hold these lowercase header names.
		if(header.containsKey("x-qtafi-response")) message=header.get("x-qtafi-response").toLowerCase().trim();
		if(header.containsKey("x-qtafi-response-type")) type=header.get("x-qtafi-response-type");
		if(header.containsKey("x-qtafi-project")){ Globals.set("project", header.get("x-qtafi-project")); project=header.get("x-qtafi-project");}
	}

	public String getMessage()
	{
		return message;
	}

	public String getProject()
	{
		return project;
	}

	public Object getContent() {

		return content;
	}

	@Override
	public String toString()
	{
		if(message.equals("ok")) return "OK";
		final StringBuffer s=new StringBuffer();
		s.append("Message: "+message+"\n");
		s.append("Header:\n");
		// Only the map constructor sets header, so a reply built from a connection prints no
		// header lines.
		if(header!=null)
		{
			final Iterator<String> it = header.keySet().iterator();
			while (it.hasNext())
			{
				final String k = it.next();
				s.append(k + "=" + header.get(k) + "\n");
			}
		}
		s.append("\nContent:\n");
		s.append(content.toString());
		return s.toString();
	}


}
