package de.ixnotro.testutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: starts the survey-server stand-in (stubs/SurveyServer.java) on a free localhost port with a fresh
 * copy of its seed, and points the program's host setting at it.
 */
public final class StubServer implements AutoCloseable {

	public final String host;
	public final Path data;
	private final Process process;

	public StubServer() throws IOException {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		data = Files.createTempDirectory("survey-data");
		Files.delete(data);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/SurveyServer.java", Integer.toString(port), data.toString())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.contains("listening")) throw new IOException("stand-in did not start: " + line);
		new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null;)
					System.err.println("[stand-in] " + l);
			} catch (IOException e) {
			}
		}).start();
		host = "http://localhost:" + port;
	}

	@Override
	public void close() {
		process.destroy();
	}
}
