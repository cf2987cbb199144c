package de.ixnotro.editor;

import static de.ixnotro.editor.QuestionnaireUi.click;
import static de.ixnotro.editor.QuestionnaireUi.flyout;
import static de.ixnotro.editor.QuestionnaireUi.item;
import static de.ixnotro.editor.QuestionnaireUi.key;
import static de.ixnotro.editor.QuestionnaireUi.type;
import static de.ixnotro.editor.QuestionnaireUi.viewText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The Questionnaire tab's files, exports, links, imports and XML sub-tab. */
class QuestionnaireFilesTest {

	private static final File CODEBOOK = new File("src/test/resources/de/ixnotro/editor/codebook.xml");
	private static String seed;
	private static JTabbedPane subtabs;
	private static JTextArea xml;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		seed = Files.readString(App.server.data.resolve("projects/demo/.questionnaire"));
		App.tab("Questionnaire");
		App.await(() -> QtafiClient.codebook.getChildCount() == 3);
		subtabs = App.edt(() -> App.find(App.frame, JTabbedPane.class, t -> t.getTabPlacement() == JTabbedPane.BOTTOM));
		xml = App.edt(() -> App.find(App.find(App.frame, CodebookEditor.class, t -> true), JTextArea.class, t -> true));
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	@AfterEach
	void reset() {
		App.edt(() -> {
			subtabs.setSelectedIndex(0);
			QtafiClient.codebook.deserialize(seed);
			return null;
		});
		App.idle();
	}

	private static void subtab(int i) {
		App.edt(() -> {
			subtabs.setSelectedIndex(i);
			return null;
		});
		App.idle();
	}

	/** Selects the text in the XML sub-tab and types the replacement. */
	private static void replaceInXml(String text, String by) {
		App.edt(() -> {
			int at = xml.getText().indexOf(text);
			xml.select(at, at + text.length());
			return null;
		});
		type(xml, by);
		key(xml, KeyEvent.VK_END);
	}

	private static String withoutTime(String s) {
		return s.replaceAll("lastchange=\"[^\"]*\"", "");
	}

	@Test
	void savesAndOpensALocalFile() throws Exception {
		File f = dir.resolve("q.xml").toFile();
		App.chooseFile(f);
		flyout("Save...");
		App.await(() -> f.length() > 0);
		String saved = Files.readString(f.toPath());
		assertTrue(saved.contains("<subject>Welcome</subject>"), saved);
		Dialogs.choose(JOptionPane.YES_OPTION);
		App.click(App.frame, "Removes all items");
		App.await(() -> QtafiClient.codebook.getChildCount() == 0);
		App.chooseFile(f);
		flyout("Open...");
		App.await(() -> QtafiClient.codebook.getChildCount() == 3);
		assertEquals(withoutTime(saved), withoutTime(QtafiClient.codebook.serialize().toString()));
		App.await(() -> viewText().contains("How satisfied are you with the course?"));
	}

	@Test
	void importsAWordCodebook() {
		App.chooseFile(CODEBOOK);
		flyout("Import", "Import Qtafi CB...");
		App.await(() -> QtafiClient.codebook.getChildCount() == 6);
		FormItem page = (FormItem) QtafiClient.codebook.getChildAt(4);
		assertEquals("3 - Headline", page.getChildAt(0).toString());
		CV cv = (CV) page.getChildAt(1);
		assertEquals("What do you study?", cv.getText());
		assertEquals("Field of study", cv.getVariableLabel("field"));
		assertEquals(3, cv.getValueCount());
		assertTrue(cv.getValue(2).isMissing());
		assertEquals("term", ((FormItem) page.getChildAt(2)).getVariable(0).getName());
		assertEquals("Foot", QtafiClient.codebook.getChildAt(5).toString());
		App.await(() -> viewText().contains("In which term are you?"));
	}

	@Test
	void aBadVariableNameStopsTheImport() throws Exception {
		File bad = dir.resolve("bad.xml").toFile();
		Files.writeString(bad.toPath(), Files.readString(CODEBOOK.toPath()).replace(">field<", ">1 field<"));
		App.chooseFile(bad);
		flyout("Import", "Import Qtafi CB...");
		App.await(() -> Dialogs.seenText().contains("Illegal variable name 1 field"));
		App.idle();
		// only the first page, with its PIN, went in before the import stopped: no questions, no footer
		assertEquals(4, QtafiClient.codebook.getChildCount());
		assertEquals("PIN", QtafiClient.codebook.getChildAt(3).getChildAt(0).toString());
		assertEquals(1, QtafiClient.codebook.getChildAt(3).getChildCount());
	}

	@Test
	void exportsAPaperQuestionnaire() throws Exception {
		File f = dir.resolve("paper.odt").toFile();
		App.chooseFile(f);
		flyout("Export", "Paper questionnaire...");
		App.await(() -> f.length() > 0);
		Thread.sleep(300);
		try (ZipFile odt = new ZipFile(f)) {
			String content = new String(odt.getInputStream(odt.getEntry("content.xml")).readAllBytes(), "UTF-8");
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(odt.getInputStream(odt.getEntry("content.xml")));
			assertTrue(content.contains("How satisfied are you with the course?"), content);
			assertTrue(content.contains("very satisfied"));
			// the answers of the item q7 imports from project other
			assertTrue(content.contains("Methods"), content);
			assertTrue(odt.getEntry("styles.xml") != null && odt.getEntry("META-INF/manifest.xml") != null);
		}
	}

	@Test
	void exportsAnSpssDefinition() throws Exception {
		String sps = exportSpssDefinition();
		assertTrue(sps.contains("/gender \"Gender\""), sps);
		assertTrue(sps.contains("/gender 1 \"female\" 2 \"male\" 3 \"diverse\" -9 \"no answer\""), sps);
		assertTrue(sps.contains("comment (A250)"), sps);
	}

	@Test
	void anAnswerCodeThatIsNoNumberGetsNoValueLabel() throws Exception {
		App.edt(() -> {
			QtafiClient.codebook.deserialize(seed.replace("<value label=\"diverse\">3</value>", "<value label=\"diverse\">d</value>"));
			return null;
		});
		Dialogs.reset();
		String sps = exportSpssDefinition();
		assertTrue(Dialogs.seenText().contains("can not parse answer of d"), Dialogs.seenText());
		// "diverse" is not given to the code 1 of "female", and the items after gender are still exported
		assertTrue(sps.contains("/gender 1 \"female\" 2 \"male\" -9 \"no answer\""), sps);
		assertTrue(sps.contains("comment (A250)"), sps);
	}

	/** Exports the SPSS definition through the menu and gives the file's text. */
	private String exportSpssDefinition() throws Exception {
		File f = dir.resolve("q.sps").toFile();
		App.chooseFile(f);
		flyout("Export", "SPSS definition...");
		App.await(() -> f.length() > 0);
		Thread.sleep(300);
		return Files.readString(f.toPath());
	}

	@Test
	void schemaAndHelpLinksOpenTheBrowser() throws Exception {
		App.launched();
		App.edt(() -> {
			App.find(App.frame, JXHyperlink.class, h -> "Codebook schema".equals(h.getText())).doClick(0);
			App.find(App.frame, JXHyperlink.class, h -> h.isShowing() && "Help...".equals(h.getText())).doClick(0);
			return null;
		});
		StringBuilder urls = new StringBuilder();
		App.await(() -> {
			try {
				urls.append(App.launched());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return urls.toString().contains("/xsd/") && urls.toString().contains("Questionnaire");
		});
	}

	@Test
	void importedItemsComeFromTheirProject() {
		assertFalse(seed.contains("Which course did you take?"));
		assertEquals("other#shared1", item("q7").getExterndefinition());
		assertEquals("9.1 - Course", item("q7").toString());
		App.await(() -> viewText().contains("Which course did you take?"));
	}

	@Test
	void theXmlSubTabEditsTheWholeQuestionnaire() {
		subtab(1);
		assertTrue(xml.getText().contains("<subject>Welcome</subject>"));
		replaceInXml("Welcome", "Hello");
		assertEquals("XML*", App.edt(() -> subtabs.getTitleAt(1)));
		subtab(0);
		assertEquals("Hello", item("p1").getSubject());
		App.await(() -> viewText().contains("Hello"));
	}

	@Test
	void malformedXmlIsReportedAndNotApplied() {
		subtab(1);
		replaceInXml("</codebook>", "<Page></codebook>");
		JLabel error = App.edt(() -> App.find(App.find(App.frame, CodebookEditor.class, t -> true), JLabel.class, l -> true));
		App.await(() -> error.getText().contains("must be terminated"));
		subtab(0);
		App.await(() -> Dialogs.seenText().contains("Parse Error"));
		assertEquals(3, QtafiClient.codebook.getChildCount());
	}

	@Test
	void refreshAppliesTheXmlText() {
		subtab(1);
		replaceInXml("Welcome", "Hi");
		click("Reloads the current questionnaire");
		assertEquals("Hi", item("p1").getSubject());
		assertEquals("XML", App.edt(() -> subtabs.getTitleAt(1)));
		assertTrue(xml.getText().startsWith("<?xml"));
	}
}
