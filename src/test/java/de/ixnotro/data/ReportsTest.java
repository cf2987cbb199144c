package de.ixnotro.data;

import static de.ixnotro.data.DataTab.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.editor.CodebookEditor;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The Data tab's "Report..." menu, with the custom reports the config edits. */
class ReportsTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		// The reports walk the codebook, which the Questionnaire tab loads.
		open();
		settled(() -> table.getRowCount() == 5);
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	/** Runs the report into a file and gives the text of its content.xml, tags taken out. */
	static String report(String item, String file) {
		Path f = dir.resolve(file);
		App.chooseFile(f.toFile());
		choose("Report...", item);
		App.await(() -> content(f).contains("</office:document-content>"));
		return text(content(f));
	}

	static String text(String xml) {
		return xml.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
	}

	/** Answers the "Select Break item" choice with the item shown so, e.g. "1.1 - Gender". */
	static void breakItem(String shown) {
		Dialogs.answer(d -> {
			JOptionPane p = Dialogs.find(d, JOptionPane.class);
			if (p == null || !"BreakItem".equals(d.getTitle()))
				return false;
			for (Object o : p.getSelectionValues())
				if (shown.equals(o.toString()))
					p.setInputValue(o);
			p.setValue(JOptionPane.OK_OPTION);
			d.dispose();
			return true;
		});
	}

	@Test
	void technicalReportCountsEveryVariable() {
		String t = report("Technical", "technical.odt");
		assertTrue(t.contains("Table 1: Gender"), t);
		assertTrue(t.contains("female 1 2 40 50 male 2 2 40 50"), t);
		assertTrue(t.contains("no answer (Missing) -9 1 20 -"), t);
		// age has no closed answers: its own frequency table, adjusted over the 4 valid cases
		assertTrue(t.contains("Frequency of variable age"), t);
		assertTrue(t.contains("34 1 20 25"), t);
		assertFalse(t.contains("__colsum"), t);
		assertTrue(t.contains("Mean: 39.3"), t);
	}

	/** Sets a filter on gender through its dialog, runs the check, and removes the filter again. */
	static void withGenderFilter(Consumer<Dialog> filter, Runnable check) {
		onDialog("Filter - gender", d -> {
			filter.accept(d);
			click(d, "OK");
		});
		DataTableTest.headerMenu("gender");
		pick("Create Filter");
		App.await(() -> App.edt(() -> panel.getDataHolder().skip(0, 0)));
		try {
			check.run();
		} finally {
			DataTableTest.headerMenu("gender");
			pick("Remove Filter");
			App.await(() -> !App.edt(() -> panel.getDataHolder().skip(0, 0)));
		}
	}

	@Test
	void technicalReportMeanLeavesOutTheFilteredCases() {
		withGenderFilter(d -> {
			JComboBox<?> value = App.all(d, JComboBox.class).get(1);
			for (int i = 0; i < value.getItemCount(); i++)
				if (value.getItemAt(i).toString().equals("1 - female"))
					value.setSelectedIndex(i);
		}, () -> {
			// ages 51 and 45 are left; 34 and 27 are filtered out
			String t = report("Technical", "filtered.odt");
			assertTrue(t.contains("Mean: 48.0"), t);
		});
	}

	@Test
	void xmlReportTransformsTheStatistics() {
		String t = report("XML report", "generic.odt");
		assertTrue(t.contains("1.1 You are ... Gender female 0.5 male 0.5 diverse 0 Total 1 Count 4"), t);
		assertTrue(t.contains("2.1 How satisfied are you with the course? Satisfaction Satisfaction 2.6"), t);
		assertTrue(t.contains("Sports 0.5 Music 0.5 Reading 0.75"), t);
		// q7 imports the course item from project other
		assertTrue(t.contains("9.1 Which course did you take? Course"), t);
	}

	@Test
	void standardReport() {
		String t = report("Standard", "standard.odt");
		assertTrue(t.contains("Table 1: Gender (percent) female 50 male 50 diverse 0 Total 100 Count (n) (4)"), t);
		assertTrue(t.contains("Table 2: Age (arithmetic mean) arithmetic mean 39.3 median 39.5"), t);
		assertTrue(t.contains("Comment (text answers) Grüße an alle (1) Fine as it is (1)"), t);
		// q7 imports the course item from project other
		assertTrue(t.contains("Table 8: Course (percent) Statistics 60 Methods 40 Total 100 Count (n) (5) "
				+ "Question 9.1: Which course did you take?"), t);
	}

	@Test
	void reportsOfNoValidCaseShowNoFalseFigures() {
		// a filter striking out every row leaves no valid case
		withGenderFilter(d -> {
			App.all(d, JComboBox.class).get(0).setSelectedIndex(Filter.IS_ONE_OF);
			App.all(d, JComboBox.class).get(1).setSelectedItem("1;2;-9");
		}, () -> {
			String t = report("Standard", "nocase.odt");
			assertTrue(t.contains("Table 1: Gender (percent) female 0 male 0 diverse 0 Total 100 Count (n) (0)"), t);
			assertTrue(t.contains("Sports 0 Music 0 Reading 0 Total 0 Count (n) (0)"), t);
			breakItem("1.1 - Gender");
			t = report("Break", "nocasebreak.odt");
			assertTrue(t.contains("Age in years arithmetic mean - - - - median"), t);
			assertTrue(t.contains("Table 3: Satisfaction (arithmetic mean) female male diverse Total Satisfaction - - - - "), t);
		});
	}

	@Test
	void breakReportSplitsByTheChosenItem() {
		breakItem("1.1 - Gender");
		String t = report("Break", "break.odt");
		assertTrue(t.contains("Table 2: Age (mean) female male diverse Total"), t);
		assertTrue(t.contains("arithmetic mean 30.5 51.0 - 39.3"), t);
		assertTrue(t.contains("Sports 100 0 - 50"), t);
	}

	/** The content.xml shows n charts, 14 cm wide, each a picture the file holds. */
	static void assertCharts(String file, int n) throws Exception {
		String xml = content(dir.resolve(file));
		assertEquals(n, xml.split("svg:width=\"14.0cm\"").length - 1, xml);
		Matcher m = Pattern.compile("<draw:image [^>]*xlink:href=\"([^\"]*)\"").matcher(xml);
		int found = 0;
		try (ZipFile z = new ZipFile(dir.resolve(file).toFile())) {
			for (; m.find(); found++)
				assertTrue(z.getEntry(m.group(1)).getSize() > 1000, m.group(1));
		}
		assertEquals(n, found);
	}

	@Test
	void imageReportEmbedsAChartPerItem() throws Exception {
		String t = report("Image Report", "image.odt");
		assertTrue(t.contains("Gender Gender Question 1.1: You are ..."), t);
		assertTrue(t.contains("Hobbies Question 2.2"), t);
		assertTrue(t.contains("Course Course Question 9.1: Which course did you take?"), t);
		assertCharts("image.odt", 4);
	}

	@Test
	void imageBreakReportEmbedsAChartPerItem() throws Exception {
		// the item q7 imports from project other
		breakItem("9.1 - Course");
		String t = report("Image Break Report", "imagebreak.odt");
		assertTrue(t.contains("Satisfaction Question 2.1"), t);
		assertCharts("imagebreak.odt", 4);
	}

	@Test
	void customTrendReportFromTheConfig() throws Exception {
		App.tab("Config");
		onDialog("Custom Report", d -> {
			App.find(d, CodebookEditor.class, e -> true).setText("<customreports><TREND>"
					+ "<plot function=\"count\"/><plot function=\"break\" variable=\"gender\"/></TREND></customreports>");
			click(d, "OK");
		});
		App.click(App.frame, "Customize report...");
		App.await(() -> Dialogs.seenText().contains("Custom Report"));
		App.tab("Data");
		Path svg = dir.resolve("trend.svg");
		App.chooseFile(svg.toFile());
		choose("Report...", "Custom report");
		App.await(() -> read(svg).endsWith("</svg>\n"));
		String s = read(svg);
		assertTrue(s.contains(">Oct</text>"), s);
		assertTrue(s.contains("style=\"fill:#F00;stroke:#F00\""), s);
		assertTrue(s.contains(">1</text>") && s.contains(">2</text>"), s);
		File png = dir.resolve("trend.png").toFile();
		App.await(() -> png.length() > 0);
		assertEquals("\u0089PNG", new String(Files.readAllBytes(png.toPath()), 0, 4, "ISO-8859-1"));
	}
}
