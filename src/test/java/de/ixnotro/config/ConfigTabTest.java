package de.ixnotro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXMonthView;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.ixnotro.QtafiClient;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;
import de.ixnotro.util.HelpLink;

/** The Config tab against the stand-in's seed .config. */
class ConfigTabTest {

	private static ConfigPanel panel;
	private static Path serverConfig;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		serverConfig = App.server.data.resolve("projects/demo/.config");
		App.tab("Config");
		panel = App.edt(() -> App.find(App.frame, ConfigPanel.class, p -> true));
		App.await(() -> "Anna Example".equals(fields().get(0).getText()));
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	// the panel's controls in the order it adds them; call these on the event thread

	/** Author and working directory. */
	private static List<JTextField> fields() {
		return App.all(panel, JTextField.class).stream().filter(f -> f.getParent() == panel).toList();
	}

	/** Authentication, Log and Language. */
	private static List<JComboBox> combos() {
		return App.all(panel, JComboBox.class);
	}

	private static List<JXDatePicker> dates() {
		return App.all(panel, JXDatePicker.class);
	}

	private static String title() {
		JTabbedPane tabs = App.find(App.frame, JTabbedPane.class, t -> true);
		return tabs.getTitleAt(tabs.indexOfComponent(panel));
	}

	private static String day(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
	}

	/** Uploads through File > "Upload" and gives the .config the server then holds, without tabs and breaks. */
	private static String upload(String expected) {
		App.menu("File", "Upload");
		App.await(() -> serverConfig().contains(expected));
		App.await(() -> title().equals("Config"));
		return serverConfig();
	}

	private static String serverConfig() {
		try {
			return Files.readString(serverConfig).replaceAll("[\t\r\n]", "");
		} catch (Exception e) {
			return "";
		}
	}

	private static String launched(String... expected) {
		StringBuilder all = new StringBuilder();
		App.await(() -> {
			try {
				all.append(App.launched());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			for (String s : expected)
				if (!all.toString().contains(s))
					return false;
			return true;
		});
		return all.toString();
	}

	@Test
	void loadsTheServersConfig() {
		assertEquals("", App.edt(() -> fields().get(1).getText()));
		assertEquals("1.10.2026", day(App.edt(() -> dates().get(0).getDateInMillis())));
		assertEquals("31.12.2027", day(App.edt(() -> dates().get(1).getDateInMillis())));
		assertEquals(List.of("pin", "normal", "english"),
				App.edt(() -> combos().stream().map(c -> c.getSelectedItem().toString()).toList()));
		assertFalse(App.edt(() -> App.find(panel, JCheckBox.class, c -> true).isSelected()));
		assertEquals("Config", App.edt(() -> title()));
	}

	@Test
	void editedFieldsGoIntoTheUploadedConfig() {
		App.edt(() -> {
			fields().get(0).setText("Bea Example");
			// a click on 7 November in the start date's month view selects and commits it
			Calendar c = Calendar.getInstance();
			c.set(2026, Calendar.NOVEMBER, 7);
			JXMonthView month = dates().get(0).getMonthView();
			month.setSelectionInterval(c.getTime(), c.getTime());
			month.commitSelection();
			combos().get(0).setSelectedItem("poll");
			combos().get(1).setSelectedItem("verbose");
			combos().get(2).setSelectedItem("german");
			fields().get(1).setText("/tmp/surveys");
			App.find(panel, JCheckBox.class, b -> true).doClick(0);
			return null;
		});
		assertEquals("Config *", App.edt(() -> title()));
		String config = upload("Bea Example");
		assertTrue(config.contains("<config><author>Bea Example</author><start>7.11.2026</start><end>31.12.2027</end>"
				+ "<authentication>poll</authentication><source>codebook</source><statistic>verbose</statistic>"
				+ "<workingdirectory>/tmp/surveys</workingdirectory><language>german</language>"
				+ "<dataautoload disabled=\"true\"/>"), config);
	}

	@Test
	void customReportsGoIntoTheUploadedConfig() {
		StringBuilder shown = new StringBuilder();
		StringBuilder afterError = new StringBuilder();
		Dialogs.answer(d -> {
			if (!"Custom Report".equals(d.getTitle()))
				return false;
			JTextArea text = App.find(d, JTextArea.class, t -> true);
			shown.append(text.getText());
			// text that does not parse ("Parse Error") leaves the custom reports as they were, and the dialog open
			text.setText("<customreports><report name=\"r0\">x</customreports>");
			App.find(d, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
			StringBuffer kept = new StringBuffer();
			QtafiClient.customreports.serialize(kept);
			afterError.append(d.isVisible()).append(kept.toString().trim());
			text.setText("<customreports><report name=\"r1\">x</report></customreports>");
			App.find(d, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
			return true;
		});
		App.click(panel, "Customize report...");
		App.await(() -> title().equals("Config *"));
		assertEquals("<customreports/>", shown.toString().trim());
		assertTrue(Dialogs.seenText().contains("Parse Error"));
		assertEquals("true<customreports/>", afterError.toString());
		upload("<customreports><report name=\"r1\">x</report></customreports></config>");
	}

	@Test
	void emptyCustomReportsCloseTheDialog() {
		StringBuilder visible = new StringBuilder();
		Dialogs.answer(d -> {
			if (!"Custom Report".equals(d.getTitle()))
				return false;
			App.find(d, JTextArea.class, t -> true).setText("");
			App.find(d, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
			visible.append(d.isVisible());
			if (d.isVisible())
				App.find(d, JButton.class, b -> "Cancel".equals(b.getText())).doClick(0);
			return true;
		});
		App.click(panel, "Customize report...");
		App.await(() -> visible.length() > 0);
		assertEquals("false", visible.toString());
		assertNull(QtafiClient.customreports);
	}

	@Test
	void urlLinkOpensTheQuestionnaire() throws Exception {
		App.launched();
		String url = App.server.host + "/qtafi/projects/demo/";
		App.edt(() -> {
			App.find(panel, JXHyperlink.class, l -> url.equals(l.getText())).doClick(0);
			return null;
		});
		launched(url);
	}

	@Test
	void helpLinksOpenTheirPages() throws Exception {
		App.launched();
		App.edt(() -> {
			for (HelpLink l : App.all(panel, HelpLink.class))
				l.doClick(0);
			return null;
		});
		String d = "http://www.docs.example/qtafidocs/Config";
		// the toolbar's link opens the page itself; each browser start may finish in any order
		launched(d + "#Project", d + "#Author", d + "#Start", d + "#End", d + "#Authentication",
				d + "#Source", d + "#Log", d + "#Language", d + "#WorkingDirectory", d + "\n");
	}
}
