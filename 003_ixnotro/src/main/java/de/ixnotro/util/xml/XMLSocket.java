package de.ixnotro.util.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Classe zur HTTP uebertragung von XML Daten: every request is a multipart POST to host + file, in the
 * format of XMLSocketRaw. Errors are printed and an empty Response is returned, as XMLSocketRaw does.
 */
public class XMLSocket
{
	private static final String BOUNDARY = "--------------sdfsfsfsfsfsfsfsfsfs";
	private String host;
	private String file;

	public XMLSocket(String hostName, String filePath)
	{
		// A host without a scheme is taken as http, as ConfigPanel does for the project URL.
		host = hostName.startsWith("http") ? hostName : "http://" + hostName;
		file = filePath;
	}

	/**
	 * Sends the fields only; the reply text becomes the content.
	 */
	public Response postRequest(Map data)
	{
		return postRequest(data, (InputStream) null);
	}

	/**
	 * Sends the fields and the text as the file part "uploadFile".
	 */
	public Response postRequest(Map data, StringBuffer body)
	{
		try {
			return postRequest(data, new ByteArrayInputStream(body.toString().getBytes("UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
			return new Response(new HashMap<String, String>(), new StringBuffer());
		}
	}

	/**
	 * Sends the fields and the bytes of the stream as the file part "uploadFile"; the stream is closed.
	 */
	public Response postRequest(Map data, InputStream upload)
	{
		try {
			HttpURLConnection con = send(data, upload);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(con.getInputStream(), reply);
			return new Response(con, new StringBuffer(reply.toString("UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
			return new Response(new HashMap<String, String>(), new StringBuffer());
		}
	}

	/**
	 * Sends the fields and copies the reply bytes into the stream, which is closed.
	 */
	public Response postRequest(Map data, OutputStream download)
	{
		try {
			HttpURLConnection con = send(data, null);
			copy(con.getInputStream(), download);
			download.close();
			return new Response(con, new StringBuffer());
		} catch (IOException e) {
			e.printStackTrace();
			try {
				download.close();
			} catch (IOException ignored) {
			}
			return new Response(new HashMap<String, String>(), new StringBuffer());
		}
	}

	/**
	 * Sends the fields and parses the reply with the SAX handler.
	 *
	 * @return 0 if the server answered ok, 1 otherwise
	 */
	public int postRequest(Map data, DefaultHandler handler) throws Exception
	{
		HttpURLConnection con = send(data, null);
		Response res = new Response(con, new StringBuffer());
		if (!res.getMessage().equals("ok")) {
			con.getInputStream().close();
			return 1;
		}
		InputStream in = con.getInputStream();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} finally {
			in.close();
		}
		return 0;
	}

	private HttpURLConnection send(Map data, InputStream upload) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			body.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
					+ data.get(key) + "\r\n").getBytes("UTF-8"));
		}
		if (upload != null) {
			// The upload's filename comes from the "value" entry, which is also sent as a field.
			body.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + data.get("value")
					+ "\"\r\n\r\n").getBytes("UTF-8"));
			copy(upload, body);
			upload.close();
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection con = (HttpURLConnection) new URL(host + file).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Accept", "text/xml");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		con.setFixedLengthStreamingMode(body.size());
		OutputStream out = con.getOutputStream();
		body.writeTo(out);
		out.close();
		return con;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
