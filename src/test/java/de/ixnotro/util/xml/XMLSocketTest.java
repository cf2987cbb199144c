package de.ixnotro.util.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpServer;

import de.ixnotro.QtafiClient;

class XMLSocketTest {

	private HttpServer server;
	private byte[] request;
	private String contentType;
	private String answer = "ok";
	private byte[] reply = "<qtafi><message><id>s1</id></message></qtafi>\n<!-- end -->".getBytes(StandardCharsets.UTF_8);
	private String host;

	@BeforeEach
	void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			request = ex.getRequestBody().readAllBytes();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			ex.getResponseHeaders().set("X-Qtafi-Response", answer);
			ex.getResponseHeaders().set("X-Qtafi-Project", "demo");
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		host = "localhost:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private Map<String, String> fields(String action, String value) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("requestAction", action);
		m.put("value", value);
		return m;
	}

	@Test
	void postsMultipartFieldsAndReadsTheReply() throws Exception {
		Response res = new XMLSocket(host, "/qtafi/engine/request.php").postRequest(fields("authenticate", "questionnaire"));
		String body = new String(request, StandardCharsets.UTF_8);
		assertEquals("multipart/form-data; boundary=--------------sdfsfsfsfsfsfsfsfsfs", contentType);
		assertTrue(body.contains("----------------sdfsfsfsfsfsfsfsfsfs\r\nContent-Disposition: form-data; name=\"requestAction\"\r\n\r\nauthenticate\r\n"), body);
		assertTrue(body.endsWith("----------------sdfsfsfsfsfsfsfsfsfs--\r\n"), body);
		assertEquals("ok", res.getMessage());
		assertEquals("demo", res.getProject());
		assertEquals("demo", QtafiClient.project);
		assertEquals(new String(reply, StandardCharsets.UTF_8), res.getContent().toString());
	}

	@Test
	void uploadsAndDownloadsBytesUnchanged() throws Exception {
		byte[] bin = { 0, (byte) 0xff, 13, 10, 'x', (byte) 0xc3 };
		new XMLSocket(host, "/r").postRequest(fields("postFile", "pic.png"), new ByteArrayInputStream(bin));
		String body = new String(request, StandardCharsets.ISO_8859_1);
		String head = "Content-Disposition: form-data; name=\"uploadFile\"; filename=\"pic.png\"\r\n\r\n";
		int at = body.indexOf(head) + head.length();
		assertArrayEquals(bin, body.substring(at, at + bin.length).getBytes(StandardCharsets.ISO_8859_1));

		reply = bin;
		ByteArrayOutputStream down = new ByteArrayOutputStream();
		new XMLSocket(host, "/r").postRequest(fields("getFile", "pic.png"), down);
		assertArrayEquals(bin, down.toByteArray());
	}

	@Test
	void feedsTheSaxHandlerOnlyWhenTheServerSaysOk() throws Exception {
		List<String> tags = new ArrayList<String>();
		DefaultHandler h = new DefaultHandler() {
			public void startElement(String uri, String local, String qName, Attributes a) {
				tags.add(qName);
			}
		};
		assertEquals(0, new XMLSocket(host, "/r").postRequest(fields("getData", "all"), h));
		assertEquals(List.of("qtafi", "message", "id"), tags);

		tags.clear();
		answer = "error";
		assertEquals(1, new XMLSocket(host, "/r").postRequest(fields("getData", "all"), h));
		assertTrue(tags.isEmpty());
	}

	@Test
	void aFailedConnectionGivesAnEmptyResponse() {
		server.stop(0);
		Response res = new XMLSocket(host, "/r").postRequest(fields("getFile", ".config"), new StringBuffer("x"));
		assertEquals("", res.getMessage());
		assertEquals("", res.getContent().toString());
		assertTrue(res.toString().contains("Content:"));
	}
}
