package de.ixnotro.tinyclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.testutil.App;

/** The tray client against the stand-in, in the order a user meets its jobs. */
@TestMethodOrder(OrderAnnotation.class)
class TinyClientTest {

	@TempDir
	static Path folder;
	private static Process trayHost;
	private static Path project;

	@BeforeAll
	static void start() throws Exception {
		// The tray needs a system tray: Xvfb has none, so a tray host from Debian's packages provides it. Java
		// looks for it once, when the tray is first asked for, so it starts first (where a desktop already has
		// a tray, this one gives way and ends).
		trayHost = new ProcessBuilder("wmdocker").redirectErrorStream(true).start();
		Thread.sleep(1000);
		assertTrue(SystemTray.isSupported());
		App.serve();
		project = App.server.data.resolve("projects/demo");
	}

	@AfterAll
	static void stop() {
		App.stop();
		if (trayHost != null)
			trayHost.destroy();
	}


	private static void startClient() {
		new Thread(() -> TinyClient.main(new String[] { "host=" + App.server.host })).start();
		App.await(() -> App.loginDialog() != null);
	}


	private static TrayIcon icon() {
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		return icons.length == 0 ? null : icons[0];
	}

	/** Clicks the tray menu's item, as the popup does. */
	private static void tray(String label) {
		PopupMenu menu = icon().getPopupMenu();
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getLabel().equals(label))
				App.edt(() -> {
					item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
					return null;
				});
		}
	}

	private static Map<String, Long> serverTimes() throws Exception {
		Map<String, Long> times = new HashMap<>();
		for (String f : new String[] { ".questionnaire", ".user", ".config", "style.css" })
			times.put(f, Files.getLastModifiedTime(project.resolve(f)).toMillis());
		return times;
	}

	/** Logs in (wrong password, then the right one); cancelling the folder choice ends the client. */
	@Test
	@Order(1)
	void logsInAndEndsWhenNoFolderIsChosen() {
		startClient();
		App.login("anna", "wrong");
		App.await(() -> App.loginDialog() != null && App.find(App.loginDialog(), JLabel.class,
				l -> l.isShowing() && String.valueOf(l.getText()).contains("failed!")) != null);
		assertEquals(0, App.exitStatus(() -> App.login("anna", "secret1")));
		assertEquals(null, icon());
	}

	/** Log in, choose the folder; "Download project files" writes the server's files there. */
	@Test
	@Order(2)
	void downloadsTheProjectFilesIntoTheChosenFolder() throws Exception {
		startClient();
		App.chooseFile(folder.toFile());
		App.login("anna", "secret1");
		App.await(() -> icon() != null && "QTAFI Response: 5".equals(icon().getToolTip()));
		Map<String, Long> before = serverTimes();

		tray("Download project files");
		for (String f : before.keySet())
			App.await(() -> folder.resolve(f).toFile().length() == project.resolve(f).toFile().length());
		assertEquals(Files.readString(project.resolve(".questionnaire")), Files.readString(folder.resolve(".questionnaire")));
		Thread.sleep(5000);
		assertEquals(before, serverTimes(), "a downloaded file was sent back");
	}

	/** A changed local project file is uploaded by itself. */
	@Test
	@Order(3)
	void uploadsAChangedLocalFile() throws Exception {
		String users = Files.readString(folder.resolve(".user")).replace("group B", "group C");
		Files.writeString(folder.resolve(".user"), users);
		App.await(() -> {
			try {
				return Files.readString(project.resolve(".user")).equals(users);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** "Download data" writes the server's data as data.txt. */
	@Test
	@Order(4)
	void downloadsTheData() throws Exception {
		tray("Download data");
		App.await(() -> folder.resolve("data.txt").toFile().length() > 0);
		String[] lines = Files.readString(folder.resolve("data.txt")).split("\n");
		assertEquals(6, lines.length);
		assertTrue(lines[0].startsWith("__n\t__id\t__pin\t"), lines[0]);
		assertTrue(lines[1].startsWith("1\t101\tk7f3q\t"), lines[1]);
	}

	/** A new data row on the server shows as a new response at the next poll (once a minute). */
	@Test
	@Order(5)
	void countsANewResponse() throws Exception {
		Path data = App.server.data.resolve("store/demo/data.xml");
		String xml = Files.readString(data);
		int row = xml.lastIndexOf("<row>");
		Files.writeString(data, xml.substring(0, row) + xml.substring(row, xml.indexOf("</row>", row) + 7) + xml.substring(row));
		long end = System.currentTimeMillis() + 75000;
		while (!"QTAFI Response: 6".equals(icon().getToolTip()) && System.currentTimeMillis() < end)
			Thread.sleep(500);
		assertEquals("QTAFI Response: 6", icon().getToolTip());
	}

	/** When the server is gone, the next upload notices the lost connection and the client ends 10 s later. */
	@Test
	@Order(6)
	void endsAfterTheConnectionIsLost() throws Exception {
		App.server.close();
		assertEquals(0, App.exitStatus(() -> {
			try {
				Files.writeString(folder.resolve(".config"), Files.readString(folder.resolve(".config")) + "\n");
				App.await(() -> "QTAFI: invalid connection".equals(icon().getToolTip()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}

	/** Tray "Exit" ends the client. */
	@Test
	@Order(7)
	void exitEndsTheClient() {
		assertEquals(0, App.exitStatus(() -> tray("Exit")));
	}
}
