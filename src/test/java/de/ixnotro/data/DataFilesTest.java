package de.ixnotro.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static de.ixnotro.data.DataTab.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The Data tab's loading, saving, upload, import, export and clearing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DataFilesTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		// The codebook labels the SPSS export's variables; the first visit of the Data tab loads the data.
		open();
		settled(() -> table.getRowCount() == 5);
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	@Test
	@Order(1)
	void firstVisitLoadsTheServersData() {
		assertEquals(18, (int) App.edt(() -> table.getColumnCount()));
		assertEquals("51", cell(1, "age"));
		assertEquals("Grüße an alle", cell(0, "comment"));
		// The User tab reads the loaded data through Data.getInstance().
		assertEquals("k7f3q", Data.getInstance().getValue("__pin", 0));
	}

	@Test
	@Order(2)
	void savesAndOpensLocalData() throws Exception {
		Path file = dir.resolve("saved.xml");
		App.chooseFile(file.toFile());
		choose(null, "Save...");
		App.await(() -> read(file).endsWith("</qtafi>\n"));
		String xml = read(file);
		assertTrue(xml.contains("<c>Grüße an alle</c>"), xml);
		assertEquals(5, xml.split("<row>").length - 1);

		Path other = dir.resolve("other.xml");
		Files.writeString(other, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<qtafi><data><definition><__n/><comment/></definition>"
				+ "<row><c>1</c><c>Tea &amp; cake</c></row><row><c>2</c><c>M&amp;uuml;ller</c></row></data></qtafi>");
		App.chooseFile(other.toFile());
		choose(null, "Open...");
		settled(() -> table.getRowCount() == 2);
		assertEquals("Müller", cell(1, "comment"));
		assertEquals("Tea & cake", cell(0, "comment"));

		App.chooseFile(file.toFile());
		choose(null, "Open...");
		settled(() -> table.getRowCount() == 5 && table.getColumnCount() == 18);
		assertEquals("Grüße an alle", cell(0, "comment"));
	}

	@Test
	@Order(3)
	void uploadReplacesTheServersDataWithTheTable() throws Exception {
		App.edt(() -> {
			table.setValueAt("77", 2, table.getColumnModel().getColumnIndex("age"));
			return null;
		});
		Dialogs.choose(JOptionPane.YES_OPTION);
		choose(null, "Upload");
		Path stored = App.server.data.resolve("store/demo/data.xml");
		App.await(() -> read(stored).contains("<c>77</c>"));
		String xml = read(stored);
		assertEquals(5, xml.split("<row>").length - 1);
		assertTrue(xml.contains("<c>Grüße an alle</c>"), xml);
	}

	@Test
	@Order(4)
	void exportsTextAndImportsItBack() throws Exception {
		Path file = dir.resolve("export.txt");
		App.chooseFile(file.toFile());
		choose("Export...", "...as Text");
		App.await(() -> read(file).split("\n").length == 6);
		List<String> lines = Files.readAllLines(file);
		assertTrue(lines.get(0).startsWith("__n\t__id\t__pin\t"), lines.get(0));
		assertTrue(lines.get(1).contains("\tGrüße an alle\t"), lines.get(1));
		Dialogs.reset();
		App.chooseFile(dir.resolve("missing/export.txt").toFile());
		choose("Export...", "...as Text");
		App.await(() -> Dialogs.seenText().contains("export.txt (No such file or directory)"));
		App.chooseFile(new java.io.File("/dev/full"));
		choose("Export...", "...as Text");
		App.await(() -> Dialogs.seenText().contains("No space left on device"));

		App.chooseFile(file.toFile());
		choose("Import...", "...as Text");
		settled(() -> table.getRowCount() == 10);
		assertEquals(cell(1, "age"), cell(6, "age"));
		assertEquals("Grüße an alle", cell(5, "comment"));

		Path other = dir.resolve("reordered.txt");
		Files.writeString(other, "comment\tage\nhello\t33\n\n");
		App.chooseFile(other.toFile());
		choose("Import...", "...as Text");
		settled(() -> table.getRowCount() == 11);
		assertEquals("33", cell(10, "age"));
		assertEquals("hello", cell(10, "comment"));
	}

	@Test
	@Order(5)
	void exportsASpreadsheetAndImportsItBack() throws Exception {
		reload();
		Path file = dir.resolve("export.ods");
		App.chooseFile(file.toFile());
		choose("Export...", "...as Open Document");
		App.await(() -> content(file).contains("</office:document-content>"));
		String xml = content(file);
		assertTrue(xml.contains("Grüße an alle"), xml);
		assertTrue(xml.contains("satisfaction"), xml);
		Dialogs.reset();
		App.chooseFile(dir.resolve("missing/export.ods").toFile());
		choose("Export...", "...as Open Document");
		App.await(() -> Dialogs.seenText().contains("export.ods (No such file or directory)"));

		App.click(panel, "Clear");
		App.idle();
		assertEquals(0, (int) App.edt(() -> table.getRowCount()));
		App.chooseFile(file.toFile());
		choose("Import...", "...as Open Document");
		settled(() -> table.getRowCount() == 5);
		assertEquals(18, (int) App.edt(() -> table.getColumnCount()));
		assertEquals("Grüße an alle", cell(0, "comment"));
		assertEquals("51", cell(1, "age"));

		// an office suite stores equal rows once, with a repeat count
		Path repeated = dir.resolve("repeated.ods");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(repeated))) {
			zip.putNextEntry(new ZipEntry("content.xml"));
			zip.write(("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
					+ " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\">"
					+ "<office:body><office:spreadsheet><table:table><table:table-row><table:table-cell><text:p>__n</text:p></table:table-cell>"
					+ "<table:table-cell><text:p>age</text:p></table:table-cell></table:table-row><table:table-row table:number-rows-repeated=\"3\">"
					+ "<table:table-cell table:number-columns-repeated=\"2\"><text:p>7</text:p></table:table-cell></table:table-row>"
					+ "</table:table></office:spreadsheet></office:body></office:document-content>").getBytes("UTF-8"));
		}
		App.chooseFile(repeated.toFile());
		choose("Import...", "...as Open Document");
		settled(() -> table.getRowCount() == 3);
		assertEquals("7", cell(2, "age"));
	}

	@Test
	@Order(6)
	void exportsAnRScriptWithItsData() throws Exception {
		reload();
		Path script = dir.resolve("survey.r");
		Path data = dir.resolve("survey.r.txt");
		App.chooseFile(script.toFile());
		choose("Export...", "...as R Script");
		App.await(() -> read(script).contains("attach"));
		assertTrue(read(script).contains("read.table( \"survey.r.txt\""), read(script));
		List<String> lines = Files.readAllLines(data, java.nio.charset.Charset.defaultCharset());
		assertEquals(6, lines.size());
		assertTrue(lines.get(0).startsWith("__n\t"), lines.get(0));
		assertTrue(lines.get(2).startsWith("2\t102\tm2x9t\t"), lines.get(2));
		Dialogs.reset();
		App.chooseFile(dir.resolve("missing/survey.r").toFile());
		choose("Export...", "...as R Script");
		App.await(() -> Dialogs.seenText().contains("survey.r.txt (No such file or directory)"));
	}

	@Test
	@Order(7)
	void exportsSpssSyntaxWithLabelsAndData() throws Exception {
		Path file = dir.resolve("survey.sps");
		Path data = dir.resolve("survey.sps.txt");
		App.chooseFile(file.toFile());
		choose("Export...", "...as SPSS Syntax");
		App.await(() -> read(data).split("\n").length == 5);
		String sps = read(file);
		assertTrue(sps.contains("DATA LIST FILE=\"survey.sps.txt\" FREE /idnum"), sps);
		assertTrue(sps.contains("/age \"Age in years\""), sps);
		assertTrue(sps.contains("1 \"very satisfied\""), sps);
		// q7 imports the course item from project other
		assertTrue(sps.contains("/course \"Course\""), sps);
		List<String> rows = Files.readAllLines(data, java.nio.charset.Charset.defaultCharset());
		assertTrue(rows.get(0).startsWith("1 1 34 2 1 0 1 \"Grüße an alle\""), rows.get(0));

		Dialogs.reset();
		App.chooseFile(dir.resolve("missing/survey.sps").toFile());
		choose("Export...", "...as SPSS Syntax");
		App.await(() -> Dialogs.seenText().contains("FileNotFoundException"));
	}

	@Test
	@Order(8)
	void clearsTheDatabaseOnTheServer() throws Exception {
		Dialogs.choose(JOptionPane.YES_OPTION);
		App.click(panel, "Clear database");
		Path stored = App.server.data.resolve("store/demo/data.xml");
		App.await(() -> read(stored).contains("rows=\"0\""));
		assertTrue(read(stored).contains("<satisfaction/>"));
		reload();
		assertEquals(0, (int) App.edt(() -> table.getRowCount()));
	}

}
