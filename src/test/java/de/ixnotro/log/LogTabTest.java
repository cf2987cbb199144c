package de.ixnotro.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The Log tab against the stand-in's access log (6 seed rows). */
class LogTabTest {

	private static LogTablePanel panel;
	private static JTable table;
	private static Path serverLog;
	private static final Path SEED = Path.of("stubs/seed/store/demo/log.xml");

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		serverLog = App.server.data.resolve("store/demo/log.xml");
		App.tab("Log");
		panel = App.edt(() -> App.find(App.frame, LogTablePanel.class, p -> true));
		table = App.edt(() -> App.find(panel, JTable.class, t -> true));
		App.await(() -> table.getRowCount() == 6);
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	/** The seed log on the server and in the table, loaded with "Reload". */
	@BeforeEach
	void fresh() throws Exception {
		Files.copy(SEED, serverLog, StandardCopyOption.REPLACE_EXISTING);
		reload(6);
	}

	private static void reload(int rows) {
		App.click(panel, "Reload");
		App.await(() -> !loading() && table.getRowCount() == rows);
	}

	private static boolean loading() {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && "Loading...".equals(((Dialog) w).getTitle()) && w.isShowing())
				return true;
		return false;
	}

	private static Object cell(int row, String column) {
		return App.edt(() -> table.getValueAt(row, table.getColumnModel().getColumnIndex(column)));
	}

	/** The narrow flyout button (an icon without text) left of "Reload". */
	private static void flyout(String item) {
		App.edt(() -> {
			((JButton) App.find(panel, JToolBar.class, t -> true).getComponent(0)).doClick(0);
			return null;
		});
		App.popupItem(item);
	}

	private static String content(File f) throws Exception {
		App.await(() -> f.length() > 0);
		try (ZipFile z = new ZipFile(f)) {
			String xml = new String(z.getInputStream(z.getEntry("content.xml")).readAllBytes(), "UTF-8");
			// well-formed XML, as an office program reads it
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return xml;
		}
	}

	/** The first visit loaded the seed rows (see start); "Reload" loads what the server holds now. */
	@Test
	void loadsTheServersLogOnFirstVisitAndOnReload() throws Exception {
		assertEquals("requesttime", App.edt(() -> table.getColumnName(1)));
		assertEquals("pin=wrong", cell(2, "get"));
		Files.writeString(serverLog, Files.readString(SEED).replaceAll("(?s)<row><c>[2-6]</c>.*?</row>\n", ""));
		reload(1);
		assertEquals("pin=k7f3q", cell(0, "get"));
	}

	@Test
	void savesTheLogLocallyAndOpensItAgain() throws Exception {
		File f = dir.resolve("log.xml").toFile();
		App.chooseFile(f);
		flyout("Save...");
		App.await(() -> f.length() > 0 && read(f).contains("</qtafi>"));
		Files.writeString(serverLog, Files.readString(SEED).replaceAll("(?s)<row>.*?</row>\n", ""));
		reload(0);
		App.chooseFile(f);
		flyout("Open...");
		App.await(() -> table.getRowCount() == 6 && "127.0.0.3".equals(table.getValueAt(5, 5)));
	}

	private static String read(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	void exportsTabSeparatedText() throws Exception {
		File f = dir.resolve("log.txt").toFile();
		App.click(panel, "Export...");
		App.chooseFile(f);
		App.popupItem("...as Text");
		App.await(() -> read(f).split("\n").length == 7);
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals("n\trequesttime\twritetime\trequestpage\twritepage\tip\tstatus\tget\tpost\tadvanced\t", lines.get(0));
		assertEquals("3\t1791122470\t1791122472\t0\t0\t127.0.0.2\t1\tpin=wrong\t-9\t-9\t", lines.get(3));
	}

	@Test
	void exportsASpreadsheetNamedAfterTheProject() throws Exception {
		File f = dir.resolve("log.ods").toFile();
		App.click(panel, "Export...");
		App.chooseFile(f);
		App.popupItem("...as Open Document");
		String xml = content(f);
		assertTrue(xml.contains("<table:table table:name=\"demo\">"), xml);
		assertTrue(xml.contains("office:value=\"1.791122472E9\""), xml);
		assertTrue(xml.contains("<text:p>pin=wrong</text:p>"), xml);
		assertEquals(7, xml.split("<table:table-row>").length - 1);
	}

	@Test
	void clearEmptiesOnlyTheTable() throws Exception {
		App.click(panel, "Clear");
		App.await(() -> table.getRowCount() == 0);
		assertTrue(Files.readString(serverLog).contains("pin=wrong"));
	}

	@Test
	void clearLogDatabaseEmptiesTheServersLogWhenConfirmed() throws Exception {
		Dialogs.choose(JOptionPane.NO_OPTION);
		App.click(panel, "Clear log database");
		App.await(() -> Dialogs.seenText().contains("clear the access data on the server?"));
		App.idle();
		assertTrue(Files.readString(serverLog).contains("<row>"));
		Dialogs.choose(JOptionPane.YES_OPTION);
		App.click(panel, "Clear log database");
		App.await(() -> !read(serverLog.toFile()).contains("<row>"));
		reload(0);
	}

	@Test
	void reportWritesDurationsTargetsAndErrors() throws Exception {
		File f = dir.resolve("report.odt").toFile();
		App.chooseFile(f);
		App.click(panel, "Report");
		String text = content(f).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
		// page 1 was written twice, after 506 s and 4500 s; durations of 3 s or less don't count
		assertTrue(text.contains("Duration per page Page Access Duration [min] 1 2 41.7 Total 2 41.7"), text);
		assertTrue(text.contains("pin=k7f3q 33 %"), text);
		assertTrue(text.contains("OK (0) 67 % INVALID PIN (1) 17 % DOUBLE PIN (3) 17 % Total 100 % Count (n) (6)"), text);
	}

	@Test
	void headerMenuShowsFrequencyAndRemovesColumns() throws Exception {
		App.mouseClick(table.getTableHeader(), headerX("status"), 5, InputEvent.BUTTON3_DOWN_MASK);
		App.popupItem("Frequency of status");
		App.await(() -> frequency() != null);
		String text = App.edt(() -> frequency().getDocument().getText(0, frequency().getDocument().getLength()));
		assertTrue(text.contains("Cases: 6 (6)"), text);
		App.edt(() -> {
			SwingUtilities.getWindowAncestor(frequency()).dispose();
			return null;
		});
		App.mouseClick(table.getTableHeader(), headerX("get"), 5, InputEvent.BUTTON3_DOWN_MASK);
		App.popupItem("Remove get");
		App.await(() -> table.getColumnCount() == 9);
		assertEquals(-1, (int) App.edt(() -> ((AbstractTableModel) table.getModel()).findColumn("get")));
		assertEquals("127.0.0.2", cell(2, "ip"));
	}

	private static int headerX(String column) {
		return App.edt(() -> {
			Rectangle r = table.getTableHeader().getHeaderRect(table.getColumnModel().getColumnIndex(column));
			return r.x + r.width / 2;
		});
	}

	private static JTextPane frequency() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog && "Frequency of status".equals(((Dialog) w).getTitle()))
				return App.find(w, JTextPane.class, p -> true);
		return null;
	}

	@Test
	void rowHeaderMenuDeletesTheRow() throws Exception {
		JList<?> rows = App.edt(() -> App.find(panel, JList.class, l -> true));
		Rectangle r = App.edt(() -> rows.getCellBounds(1, 1));
		App.mouseClick(rows, r.x + 5, r.y + r.height / 2, InputEvent.BUTTON1_DOWN_MASK);
		App.mouseClick(rows, r.x + 5, r.y + r.height / 2, InputEvent.BUTTON3_DOWN_MASK);
		App.popupItem("Delete row 1");
		App.await(() -> table.getRowCount() == 5);
		assertEquals(10, App.edt(() -> table.getColumnCount()));
		assertEquals("3", cell(1, "n"));
		assertEquals("pin=wrong", cell(1, "get"));
		// the view below the table follows: page 1 was written twice, now once
		JTable pages = App.edt(() -> App.find(App.find(panel, LogView.class, v -> true), JTable.class, t -> true));
		assertEquals(1, App.edt(() -> pages.getValueAt(1, 1)));
	}
}
