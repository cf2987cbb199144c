/*
 * Sends form fields, and optionally one XML document as a file, to a fixed path on an HTTP server
 * as a multipart/form-data POST over a plain socket, and gathers the reply. Each request builds
 * the body first, sizes it in UTF-8 bytes, writes header and body, then reads the reply lines:
 * header lines until the first blank line, body lines after it. Parsed headers and body text are
 * returned in a Response. Both request methods are synchronized because they share the socket
 * field.
 */
package de.ixnotro.util.xml;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe zur HTTP uebertragung von XML Daten
 * 
 */
public class XMLSocketRaw
{
	private static final String CRLF = "\r\n";
	/**
	 * Each part in the body starts with "--" followed by this value, and the body ends with the
	 * same line plus a trailing "--", as multipart requires.
	 */
	private static final String BOUNDARY = "--------------sdfsfsfsfsfsfsfsfsfs";
	private String host = "localhost"; // Default host
	private Socket socket = null;
	private String file = "/ixnotro/admin/request.php";
	private int port = 80;
	private String proxyhost, proxyport;
	
	public XMLSocketRaw(String hostName, String filePath)
	{
		host = hostName;
		file = filePath;
		proxyhost = System.getProperty("http.proxyHost");
		proxyport = System.getProperty("http.proxyPort"); // not used right now
		
		System.out.println("Proxyhost:" + proxyhost);
		
	}
	
	/**
	 * Sends every map entry as a form field and then body as a part named uploadFile; the keys and
	 * values of data must be Strings.
	 */
	public synchronized Response postRequest(Map data, StringBuffer body)
	{
		Map<String, String> responseHeader = new HashMap<String, String>();
		StringBuffer response = new StringBuffer();
		
		try {
			String proxyhost = System.getProperty("http.proxyHost");
			String proxyport = System.getProperty("http.proxyPort"); // not used right now
			
			System.out.println("Proxyhost:" + proxyhost);
			
			// Connects straight to host on the fixed port 80.
			socket = new Socket(host, port);
			DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
			OutputStreamWriter writer = new OutputStreamWriter(raw, "UTF-8");
				
			StringBuffer postData = new StringBuffer();
			Iterator it = data.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				String value = (String)data.get(key);
	
				postData.append("----------------sdfsfsfsfsfsfsfsfsfs\r\n");
				postData.append("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n" + "\r\n");
				postData.append(value + "\r\n");
			}
			
			// The file name comes from the map's "value" entry; if there is no such entry, string
			// concatenation writes filename="null".
			String filename = (String)data.get("value");
			postData.append("----------------sdfsfsfsfsfsfsfsfsfs\r\n");
			postData.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + filename + "\"" + "\r\n" + "\r\n");
			postData.append(body.toString() + "\r\n");			
			postData.append("----------------sdfsfsfsfsfsfsfsfsfs--\r\n");
	
			// The length is counted in UTF-8 bytes, the same encoding the writer uses, so it
			// matches what is sent even when the text has non-ASCII characters.
			byte[] databytes = postData.toString().getBytes("UTF-8");
			
			StringBuffer postHeader = new StringBuffer();
			postHeader.append("POST " + file + " HTTP/1.0" + "\r\n");
			postHeader.append("Accept: text/xml\r\n");
			postHeader.append("Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n");
			postHeader.append("Content-length: " + databytes.length + "\r\n");
			// With HTTP/1.0 and Connection: Close the server ends the stream after replying, which
			// is what lets the readLine loop stop at null.
			postHeader.append("Connection: Close\r\n");
			postHeader.append("\r\n");
			
			writer.write(postHeader.toString());
			writer.write(postData.toString());
			writer.flush();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					
			String line;
			boolean header = true;
			while ((line = br.readLine()) != null)
			{
				// The first empty line ends the headers; empty lines after that are skipped.
				if (line.length() < 1) {
					header = false;
				}
				else {
					if (header) {
						splitHeaderSentence(line, responseHeader);
					} else {
						// Body lines are joined without line breaks here, unlike the method below.
						response.append(line);
					}
				}
			}
	
			br.close();		
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
		}

		if (socket != null)
		{
			try {
				socket.close();
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}
		socket = null;

		return new Response(responseHeader, response);
	}
		
	/**
	 * Same exchange as above but without a file part, and every reply line is echoed to standard
	 * output.
	 */
	public synchronized Response postRequest(Map data)
	{
		Map<String, String> responseHeader = new HashMap<String, String>();
		StringBuffer response = new StringBuffer();
		
		try {
			socket = new Socket(host, port);
			DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
			OutputStreamWriter writer = new OutputStreamWriter(raw, "UTF-8");
	
			StringBuffer postData = new StringBuffer();
			Iterator it = data.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				String value = (String)data.get(key);
	
				postData.append("----------------sdfsfsfsfsfsfsfsfsfs\r\n");
				postData.append("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n" + "\r\n");
				postData.append(value + "\r\n");
			}
			
			postData.append("----------------sdfsfsfsfsfsfsfsfsfs--\r\n");
	
			byte[] databytes = postData.toString().getBytes("UTF-8");
			
			StringBuffer postHeader = new StringBuffer();
			postHeader.append("POST " + file + " HTTP/1.0" + "\r\n");
			postHeader.append("Accept: text/xml\r\n");
			postHeader.append("Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n");
			postHeader.append("Content-length: " + databytes.length + "\r\n");
			postHeader.append("Connection: Close\r\n");
			postHeader.append("\r\n");
			
			writer.write(postHeader.toString());
			writer.write(postData.toString());
			writer.flush();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					
			String line;
			boolean header = true;
			while ((line = br.readLine()) != null)
			{
				System.out.println(line);
				if (line.length() < 1) {
					header = false;
				}
				else {
					if (header) {
						splitHeaderSentence(line, responseHeader);
					} else {
						// Each body line keeps a trailing newline.
						response.append(line + "\n");
					}
				}
			}
	
			raw.close();
			br.close();		
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (socket != null)
		{
			try {
				socket.close();
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}

		return new Response(responseHeader, response);
	}
	
	
	private synchronized void splitHeaderSentence(String sentence, Map<String, String> responseHeader)
	{
		// The limit of 2 keeps later colons in the value: "Content-Type: text/xml" gives key
		// "content-type" and value "text/xml". The status line has no colon, so it is skipped.
		String[] parts = sentence.split(":", 2);
		if (parts.length > 1) {
			responseHeader.put(parts[0].trim().toLowerCase(), parts[1].trim());
		}
	}
	
	public static void main(String[] args)
	{
		// Posts an authentication request to a local server and prints the resulting Response.
		XMLSocketRaw sock = new XMLSocketRaw("localhost", "/request.php");
		
		Hashtable ht = new Hashtable();
		ht.put("__pin", "admin");
		ht.put("__id", "sdfsfgsgsgsdgs");
		ht.put("__project", "admin");
		
		ht.put("requestAction", "authenticate");
		
		System.out.println(sock.postRequest(ht));
	}
}
