/*
 * Stand-in for the survey server, which can't be had here. It is a small file-based HTTP server that answers
 * every request the client sends to host + file (a multipart POST with the field requestAction), from what it
 * stores under its data folder:
 *   accounts.txt                 name<TAB>password<TAB>project, one account a line
 *   projects/<project>/          the project's files (.config, .questionnaire, .user, style.css, uploads)
 *   store/<project>/data.xml     the response data, in the data XML the client reads and writes
 *   store/<project>/log.xml      the access log, in the same format
 * A new data folder is filled from the seed folder beside this file (stubs/seed). Sessions live in memory.
 *
 * Start, from the project's root: java stubs/SurveyServer.java [port] [data folder]   (defaults: 8080, survey-data)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SurveyServer {

	private final Path root;
	private final Map<String, String[]> sessions = new HashMap<>(); // id -> {name, project}
	private final SecureRandom random = new SecureRandom();

	SurveyServer(Path root) {
		this.root = root;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path root = Paths.get(args.length > 1 ? args[1] : "survey-data").toAbsolutePath();
		if (!Files.exists(root.resolve("accounts.txt"))) {
			copyTree(Paths.get("stubs", "seed"), root);
		}
		SurveyServer server = new SurveyServer(root);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("Survey server stand-in listening on http://localhost:" + http.getAddress().getPort()
				+ " with data in " + root);
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** One reply: the X-Qtafi-Response word, the project header (or null) and the body. */
	record Reply(String message, String project, String type, byte[] body) {
		static Reply xml(String message, String project, String xml) {
			return new Reply(message, project, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		static Reply error(String why) {
			return xml("error", null, "<qtafi><message><response>" + esc(why) + "</response></message></qtafi>");
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			if (!ex.getRequestMethod().equals("POST")) {
				reply = Reply.error("POST expected");
			} else {
				Map<String, String> fields = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(),
						fields, files);
				reply = answer(fields, files.get("uploadFile"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(e.toString());
		}
		ex.getResponseHeaders().set("X-Qtafi-Response", reply.message());
		if (reply.project() != null) ex.getResponseHeaders().set("X-Qtafi-Project", reply.project());
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(200, reply.body().length == 0 ? -1 : reply.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body());
		}
	}

	/** Splits a multipart/form-data body into its fields and its file parts, byte for byte. */
	static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
		if (contentType == null || !contentType.contains("boundary=")) return;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			String name = attribute(headers, "name");
			if (name == null) continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(headers, "filename") != null) files.put(name, bytes);
			else fields.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	Reply answer(Map<String, String> f, byte[] upload) throws Exception {
		String action = f.getOrDefault("requestAction", "");
		if (action.equals("authenticate")) return authenticate(f);
		String[] session = sessions.get(f.get("__id"));
		if (session == null) return Reply.error("Unknown session");
		String name = session[0], project = session[1];
		Path dir = root.resolve("projects").resolve(project);
		Path store = root.resolve("store").resolve(project);
		Files.createDirectories(dir);
		Files.createDirectories(store);
		String value = f.getOrDefault("value", "");
		switch (action) {
		case "startPage":
			return new Reply("ok", project, "text/html; charset=UTF-8", startPage(project, dir, store)
					.getBytes(StandardCharsets.UTF_8));
		case "getFile": {
			Path p = inProjects(dir.resolve(value));
			if (p == null || !Files.isRegularFile(p)) return new Reply("error", project, "text/plain", new byte[0]);
			return new Reply("ok", project, value.endsWith(".css") ? "text/css; charset=UTF-8" : "text/xml; charset=UTF-8",
					Files.readAllBytes(p));
		}
		case "postFile": {
			Path p = inProjects(dir.resolve(value));
			if (p == null || upload == null || value.isEmpty()) return Reply.error("Nothing to save");
			Files.createDirectories(p.getParent());
			Files.write(p, upload);
			return Reply.xml("ok", project, "<qtafi><message><response>saved</response></message></qtafi>");
		}
		case "listFiles": {
			StringBuilder sb = new StringBuilder("<qtafi><filelist>");
			try (Stream<Path> list = Files.list(dir)) {
				list.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted()
						.forEach(n -> sb.append("<file name=\"").append(esc(n)).append("\"/>"));
			}
			return Reply.xml("ok", project, sb.append("</filelist></qtafi>").toString());
		}
		case "deleteFile": {
			Path p = inProjects(dir.resolve(value));
			if (p == null || !Files.deleteIfExists(p)) return Reply.error("No such file");
			return Reply.xml("ok", project, "<qtafi><message><response>deleted</response></message></qtafi>");
		}
		case "getData":
			return Reply.xml("ok", project, Table.read(store.resolve("data.xml")).toXml());
		case "getTxtData":
			return new Reply("ok", project, "text/plain; charset=UTF-8",
					Table.read(store.resolve("data.xml")).toText().getBytes(StandardCharsets.UTF_8));
		case "getCount": {
			int n = Table.read(store.resolve("data.xml")).rows.size();
			return Reply.xml("ok", project, "<qtafi><count response=\"" + n + "\"/><response>" + n + "</response></qtafi>");
		}
		case "postData": {
			if (upload == null) return Reply.error("No data");
			Table t = Table.parse(new String(upload, StandardCharsets.UTF_8));
			if (t.columns.isEmpty()) return Reply.error("The data has no definition");
			Files.writeString(store.resolve("data.xml"), t.toXml());
			return Reply.xml("ok", project, "<qtafi><message><response>" + t.rows.size()
					+ " rows saved</response></message></qtafi>");
		}
		case "clearDatabase":
		case "clearLog": {
			Path p = store.resolve(action.equals("clearLog") ? "log.xml" : "data.xml");
			Table t = Table.read(p);
			t.rows.clear();
			Files.writeString(p, t.toXml());
			return Reply.xml("ok", project, "<qtafi><message><response>cleared</response></message></qtafi>");
		}
		case "getLog":
			return Reply.xml("ok", project, Table.read(store.resolve("log.xml")).toXml());
		case "changePassword": {
			List<String[]> accounts = accounts();
			for (String[] a : accounts) {
				if (a[0].equals(name)) {
					if (!a[1].equals(f.get("old"))) return Reply.error("The old password is wrong");
					String neu = f.getOrDefault("new", "");
					if (neu.isEmpty() || neu.contains("\t") || neu.contains("\n")) return Reply.error("Password invalid");
					a[1] = neu;
					StringBuilder sb = new StringBuilder();
					for (String[] b : accounts) sb.append(String.join("\t", b)).append('\n');
					Files.writeString(root.resolve("accounts.txt"), sb);
					return Reply.xml("ok", project, "<qtafi><message><response>Password changed</response></message></qtafi>");
				}
			}
			return Reply.error("Unknown user");
		}
		default:
			return Reply.error("Unknown action " + action);
		}
	}

	private Reply authenticate(Map<String, String> f) throws IOException {
		String name = f.get("__name"), pin = f.get("__pin"), project = f.get("__project");
		for (String[] a : accounts()) {
			// The name/password login sends no project; the project login sends no name.
			boolean who = name != null && !name.isEmpty() ? a[0].equals(name) : a[2].equals(project);
			if (who && a[1].equals(pin)) {
				byte[] b = new byte[12];
				random.nextBytes(b);
				StringBuilder id = new StringBuilder();
				for (byte x : b) id.append(String.format("%02x", x));
				sessions.put(id.toString(), new String[] { a[0], a[2] });
				return Reply.xml("ok", a[2], "<qtafi><message><id>" + id + "</id></message></qtafi>");
			}
		}
		return Reply.error("Login failed");
	}

	private List<String[]> accounts() throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : Files.readAllLines(root.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
			String[] a = line.split("\t");
			if (a.length == 3) list.add(a);
		}
		return list;
	}

	/** The path, if it lies inside the projects folder. */
	private Path inProjects(Path p) {
		Path n = p.normalize();
		return n.startsWith(root.resolve("projects")) ? n : null;
	}

	private String startPage(String project, Path dir, Path store) throws Exception {
		int n = Table.read(store.resolve("data.xml")).rows.size();
		return "<html><body><h1>Project " + esc(project) + "</h1>"
				+ "<p>" + n + " responses so far.</p><ul>"
				+ "<li><a href=\"java://mainframe/editortab/\">Edit the questionnaire</a></li>"
				+ "<li><a href=\"java://mainframe/datatab/\">Look at the data</a></li>"
				+ "<li><a href=\"java://mainframe/usertab/\">Manage the PINs</a></li>"
				+ "<li><a href=\"java://mainframe/configtab/\">Configure the project</a></li>"
				+ "<li><a href=\"http://localhost/qtafi/projects/" + esc(project) + "/\">Open the survey</a></li>"
				+ "</ul></body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A data or log table: the variable names of its definition and its rows of cells. */
	static class Table {
		final List<String> columns = new ArrayList<>();
		final List<List<String>> rows = new ArrayList<>();

		static Table read(Path p) throws Exception {
			return Files.exists(p) ? parse(Files.readString(p)) : new Table();
		}

		static Table parse(String xml) throws Exception {
			Table t = new Table();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			NodeList defs = doc.getElementsByTagName("definition");
			if (defs.getLength() == 0) return t;
			for (Node c = defs.item(0).getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element) t.columns.add(c.getNodeName());
			NodeList rows = doc.getElementsByTagName("row");
			for (int i = 0; i < rows.getLength(); i++) {
				List<String> row = new ArrayList<>();
				for (Node c = rows.item(i).getFirstChild(); c != null; c = c.getNextSibling())
					if (c instanceof Element) row.add(c.getTextContent().trim());
				// A row needs one cell a variable, as the client's loader does.
				if (row.size() == t.columns.size()) t.rows.add(row);
			}
			return t;
		}

		String toXml() {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<qtafi>\n<data rows=\""
					+ rows.size() + "\">\n<definition>");
			for (String c : columns) sb.append('<').append(c).append("/>");
			sb.append("</definition>\n");
			for (List<String> r : rows) {
				sb.append("<row>");
				for (String v : r) sb.append("<c>").append(esc(v)).append("</c>");
				sb.append("</row>\n");
			}
			return sb.append("</data>\n</qtafi>\n").toString();
		}

		/** Tab separated: the names, then a line a row; -9 for an empty cell. */
		String toText() {
			StringBuilder sb = new StringBuilder(String.join("\t", columns)).append('\n');
			for (List<String> r : rows) {
				List<String> cells = new ArrayList<>();
				for (String v : r)
					cells.add(v.isEmpty() ? "-9" : v.replace("\n", "<br/>").replace("\t", "<tab/>"));
				sb.append(String.join("\t", cells)).append('\n');
			}
			return sb.toString();
		}
	}
}
