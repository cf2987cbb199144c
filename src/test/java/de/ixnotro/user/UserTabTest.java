package de.ixnotro.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.data.DataTablePanel;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The User tab's PIN list (seed pins k7f3q, m2x9t, r5c8w with data rows, z4h6p without). */
class UserTabTest {

	private static UserTablePanel panel;
	private static JTable table;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		App.tab("User");
		panel = App.edt(() -> App.find(App.frame, UserTablePanel.class, p -> true));
		table = panel.getTable();
		App.await(() -> table.getRowCount() == 4);
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	/** The server's pins again, through "Reload". */
	@BeforeEach
	void fresh() {
		App.click(panel, "Reload");
		App.await(() -> table.getRowCount() == 4 && "z4h6p".equals(table.getValueAt(3, 1)));
	}

	private static List<String> column(String name) {
		return App.edt(() -> {
			List<String> l = new ArrayList<>();
			int c = table.getColumnModel().getColumnIndex(name);
			for (int r = 0; r < table.getRowCount(); r++)
				l.add(String.valueOf(table.getValueAt(r, c)));
			return l;
		});
	}

	private static String title() {
		return App.edt(() -> {
			JTabbedPane tabs = App.find(App.frame, JTabbedPane.class, t -> true);
			return tabs.getTitleAt(tabs.indexOfComponent(panel));
		});
	}

	/** Types the value into the cell as a user does: edit, type, Enter. */
	private static void edit(int row, int col, String value) {
		App.edt(() -> {
			table.editCellAt(row, col);
			((JTextField) table.getEditorComponent()).setText(value);
			table.getCellEditor().stopCellEditing();
			return null;
		});
	}

	/** Answers the "Create pins" dialog with these values and clicks "Create". */
	private static void createPins(int count, int length, String prefix) {
		Dialogs.answer(d -> {
			List<JSpinner> spinners = App.all(d, JSpinner.class);
			if (spinners.isEmpty()) // its message has the same title
				return false;
			spinners.get(0).setValue(count);
			spinners.get(1).setValue(length);
			App.find(d, JTextField.class, f -> !(f.getParent() instanceof JSpinner.DefaultEditor)).setText(prefix);
			App.find(d, JButton.class, b -> "Create".equals(b.getText())).doClick(0);
			return true;
		});
		App.click(panel, "Create pins...");
	}

	private static void headerMenu(String column, String... items) throws Exception {
		Rectangle r = App.edt(() -> table.getTableHeader().getHeaderRect(table.getColumnModel().getColumnIndex(column)));
		App.mouseClick(table.getTableHeader(), r.x + r.width / 2, 5, InputEvent.BUTTON3_DOWN_MASK);
		for (String item : items)
			App.popupItem(item);
	}

	/** The Data tab loaded, as a user sees it before comparing pins with data. */
	private static void visitData() {
		App.tab("Data");
		App.await(() -> App.find(App.find(App.frame, DataTablePanel.class, p -> true), JTable.class, t -> true)
				.getRowCount() == 5);
		App.tab("User");
	}

	@Test
	void loadsThePinsFromTheServer() throws Exception {
		assertEquals(List.of("k7f3q", "m2x9t", "r5c8w", "z4h6p"), column("pin"));
		assertEquals(List.of("group A", "group A", "group B", "group B"), column("Note"));
		assertEquals("User", title());
		Files.writeString(App.server.data.resolve("projects/demo/.user"),
				"<qtafi><userdefinition><user><N>0</N><pin>new01</pin></user></userdefinition></qtafi>");
		App.click(panel, "Reload");
		App.await(() -> table.getRowCount() == 1 && "new01".equals(table.getValueAt(0, 1)));
		Files.copy(Path.of("stubs/seed/projects/demo/.user"), App.server.data.resolve("projects/demo/.user"),
				StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	void editsPinsAndNotesButRefusesADuplicatePin() {
		edit(3, 1, "q9q9q");
		edit(3, 2, "group C");
		edit(0, 1, "m2x9t");
		assertTrue(Dialogs.seenText().contains("Pin already exists"), Dialogs.seenText());
		assertEquals(List.of("k7f3q", "m2x9t", "r5c8w", "q9q9q"), column("pin"));
		assertEquals("group C", column("Note").get(3));
		assertFalse(App.edt(() -> table.isCellEditable(0, 0)));
		assertEquals("User *", title());
	}

	@Test
	void keepsAPinEnteredUnchanged() {
		String before = Dialogs.seenText();
		edit(1, 1, "m2x9t");
		assertEquals(before, Dialogs.seenText());
		assertEquals(List.of("k7f3q", "m2x9t", "r5c8w", "z4h6p"), column("pin"));
	}

	@Test
	void deleteRemovesTheSelectedPin() {
		AbstractButton delete = App.edt(() -> App.button(panel, "Delete"));
		assertFalse(App.edt(() -> delete.isEnabled()));
		App.edt(() -> {
			table.setRowSelectionInterval(1, 1);
			return null;
		});
		App.click(panel, "Delete");
		App.await(() -> table.getRowCount() == 3);
		assertEquals(List.of("k7f3q", "r5c8w", "z4h6p"), column("pin"));
	}

	@Test
	void createsUniquePinsOfTheAskedCountAndLength() {
		createPins(5, 8, "w");
		App.await(() -> table.getRowCount() == 9);
		List<String> pins = column("pin");
		assertEquals(9, new HashSet<>(pins).size(), pins.toString());
		for (String pin : pins.subList(4, 9))
			assertTrue(pin.length() == 9 && pin.startsWith("w"), pin);
		assertEquals(List.of("4", "5", "6", "7", "8"), column("N").subList(4, 9));
	}

	/** Length 1 allows 31 pins: after 2 existing ones only 29 more, then a message. */
	@Test
	void createdPinsAvoidExistingOnesUntilNoneIsLeft() {
		App.click(panel, "Clear");
		createPins(2, 1, "");
		App.await(() -> table.getRowCount() == 2);
		createPins(31, 1, "");
		App.await(() -> table.getRowCount() == 31);
		App.await(() -> Dialogs.seenText().contains("Only 29 unique pins could be created."));
		Set<String> pins = new HashSet<>(column("pin"));
		assertEquals(31, pins.size());
		for (String pin : pins)
			assertEquals(1, pin.length(), pin);
	}

	@Test
	void clearRemovesAllPins() {
		App.click(panel, "Clear");
		App.await(() -> table.getRowCount() == 0);
		assertEquals(List.of("N", "pin", "Note"), App.edt(() -> List.of(table.getColumnName(0),
				table.getColumnName(1), table.getColumnName(2))));
	}

	@Test
	void exportsTextAndImportsItAgain() throws Exception {
		File f = dir.resolve("pins.txt").toFile();
		App.click(panel, "Export...");
		App.chooseFile(f);
		App.popupItem("...as Text");
		App.await(() -> f.length() > 0);
		assertEquals(List.of("k7f3q", "m2x9t", "r5c8w", "z4h6p"), Files.readAllLines(f.toPath()));
		Files.writeString(f.toPath(), "a1\tignored\nb2\n");
		App.click(panel, "Import...");
		App.chooseFile(f);
		App.popupItem("...as Text");
		App.await(() -> table.getRowCount() == 6);
		assertEquals(List.of("a1", "b2"), column("pin").subList(4, 6));
		assertEquals(List.of("4", "5"), column("N").subList(4, 6));
	}

	@Test
	void exportsASpreadsheetAndImportsItAgain() throws Exception {
		File f = dir.resolve("pins.ods").toFile();
		App.click(panel, "Export...");
		App.chooseFile(f);
		App.popupItem("...as Open Document");
		App.await(() -> f.length() > 0);
		try (ZipFile z = new ZipFile(f)) {
			String xml = new String(z.getInputStream(z.getEntry("content.xml")).readAllBytes(), "UTF-8");
			assertTrue(xml.contains("table:name=\"demo\""), xml);
			assertTrue(xml.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").contains("r5c8w group B z4h6p group B"), xml);
		}
		App.click(panel, "Clear");
		App.click(panel, "Import...");
		App.chooseFile(f);
		App.popupItem("...as Open Document");
		App.await(() -> table.getRowCount() == 4);
		assertEquals(List.of("k7f3q", "m2x9t", "r5c8w", "z4h6p"), column("pin"));
		assertEquals(List.of("group A", "group A", "group B", "group B"), column("Note"));
	}

	@Test
	void savesTheListLocallyAndOpensIt() throws Exception {
		File f = dir.resolve("pins.xml").toFile();
		JButton flyout = App.edt(() -> (JButton) App.find(panel, JToolBar.class, t -> true).getComponent(0));
		App.chooseFile(f);
		App.edt(() -> {
			flyout.doClick(0);
			return null;
		});
		App.popupItem("Save...");
		App.await(() -> f.length() > 0);
		assertTrue(Files.readString(f.toPath()).replaceAll("\\s", "")
				.contains("<user><N>3</N><pin>z4h6p</pin><Note>groupB</Note></user></userdefinition>"));
		App.click(panel, "Clear");
		App.chooseFile(f);
		App.edt(() -> {
			flyout.doClick(0);
			return null;
		});
		App.popupItem("Open...");
		App.await(() -> table.getRowCount() == 4);
		assertEquals(List.of("k7f3q", "m2x9t", "r5c8w", "z4h6p"), column("pin"));
	}

	/** Paints the table and tells, for the first four rows, whether the cell in this view column is green. */
	static List<Boolean> greenPins(int column) {
		return App.edt(() -> {
			BufferedImage img = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
			table.paint(img.getGraphics());
			List<Boolean> l = new ArrayList<>();
			for (int r = 0; r < 4; r++) {
				Rectangle c = table.getCellRect(r, column, false);
				l.add(new Color(img.getRGB(c.x + c.width - 3, c.y + c.height / 2)).equals(Color.GREEN));
			}
			return l;
		});
	}

	@Test
	void highlightsPinsThatHaveADataRow() {
		visitData();
		App.click(panel, "Highlight returned pins");
		assertEquals(List.of(true, true, true, false), greenPins(1));
		App.click(panel, "Highlight returned pins");
	}

	/** The pin column dragged to the front: its cells are the ones checked. */
	@Test
	void highlightsPinsWhenTheColumnsAreReordered() {
		visitData();
		App.edt(() -> {
			table.moveColumn(1, 0);
			return null;
		});
		App.click(panel, "Highlight returned pins");
		List<Boolean> green = greenPins(0);
		App.click(panel, "Highlight returned pins");
		App.edt(() -> {
			table.moveColumn(0, 1);
			return null;
		});
		assertEquals(List.of(true, true, true, false), green);
	}

	@Test
	void attachesADataVariableAndRemovesItAgain() throws Exception {
		visitData();
		Dialogs.answer(d -> {
			JComboBox<?> box = App.find(d, JComboBox.class, b -> true);
			if (box == null)
				return false;
			box.setSelectedItem("age");
			App.find(d, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
			return true;
		});
		App.click(panel, "Attach data variable");
		App.await(() -> table.getColumnCount() == 4);
		assertEquals(List.of("34", "51", "45", ""), column("age"));
		assertFalse(App.edt(() -> table.isCellEditable(0, 3)));
		headerMenu("age", "Remove column");
		App.await(() -> table.getColumnCount() == 3);
	}

	@Test
	void sortsByAColumn() throws Exception {
		headerMenu("pin", "Sort pin...", "descending");
		App.await(() -> "z4h6p".equals(table.getValueAt(0, 1)));
		assertEquals(List.of("z4h6p", "r5c8w", "m2x9t", "k7f3q"), column("pin"));
	}
}
