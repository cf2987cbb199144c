package de.ixnotro.editor;

import static de.ixnotro.editor.QuestionnaireUi.caret;
import static de.ixnotro.editor.QuestionnaireUi.click;
import static de.ixnotro.editor.QuestionnaireUi.flyout;
import static de.ixnotro.editor.QuestionnaireUi.item;
import static de.ixnotro.editor.QuestionnaireUi.path;
import static de.ixnotro.editor.QuestionnaireUi.select;
import static de.ixnotro.editor.QuestionnaireUi.shown;
import static de.ixnotro.editor.QuestionnaireUi.tree;
import static de.ixnotro.editor.QuestionnaireUi.view;
import static de.ixnotro.editor.QuestionnaireUi.viewText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.editor.property.FilterPropertyGUI;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The item property dialog with its Properties, Filter and XML tabs. */
class PropertiesTest {

	private static String seed;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		seed = Files.readString(App.server.data.resolve("projects/demo/.questionnaire"));
		App.tab("Questionnaire");
		App.await(() -> QtafiClient.codebook.getChildCount() == 3);
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	/** Closes what a failed test left open and goes back to the server's questionnaire. */
	@AfterEach
	void reset() {
		App.edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof PropertyDialog && w.isShowing())
					w.setVisible(false);
			return null;
		});
		App.edt(() -> {
			QtafiClient.codebook.deserialize(seed);
			return null;
		});
		App.idle();
	}

	/** Selects the item and opens its property dialog from the tree's toolbar. */
	private static PropertyDialog properties(FormItem i) {
		select(i);
		App.click(App.frame, "Shows the property dialog");
		return App.window(PropertyDialog.class);
	}

	private static void tab(PropertyDialog d, int i) {
		App.edt(() -> {
			App.find(d.getContentPane(), JTabbedPane.class, t -> true).setSelectedIndex(i);
			return null;
		});
	}

	private static void press(AbstractButton b) {
		App.edt(() -> {
			b.doClick(0);
			return null;
		});
		App.idle();
	}

	private static void press(Container c, String label) {
		App.edt(() -> {
			App.button(c, label).doClick(0);
			return null;
		});
		App.idle();
	}

	/** The button whose icon is the image of this name. */
	private static AbstractButton icon(Container c, String image) {
		return App.edt(() -> App.find(c, AbstractButton.class,
				b -> b.isShowing() && b.getIcon() != null && b.getIcon().toString().endsWith("/" + image)));
	}

	private static JTextField field(PropertyDialog d, String tooltip) {
		return App.edt(() -> App.find(d.getContentPane(), JTextField.class, f -> tooltip.equals(f.getToolTipText())));
	}

	private static void set(JTextField f, String s) {
		App.edt(() -> {
			f.setText(s);
			return null;
		});
	}

	/** The questionnaire as "Save..." writes it. */
	private String saved() throws Exception {
		File f = Files.createTempFile(dir, "q", ".xml").toFile();
		App.chooseFile(f);
		flyout("Save...");
		App.await(() -> f.length() > 0);
		Thread.sleep(200);
		return Files.readString(f.toPath());
	}

	private static void popupTrigger(Component c, int x, int y) {
		App.edt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
			return null;
		});
	}

	@Test
	void everyItemTypeTakesItsProperties() throws Exception {
		FormItem page = item("p2");
		String[] buttons = { "Page", "HL", "RE", "OR", "CV", "MD", "ME", "TE", "TL" };
		String[] more = { "PIN", "XHTML", "Folder", "NavigationButton", "ProgressBar", "IMAGE", "Head", "Foot",
				"COLUMNCONTAINER", "RAW" };
		for (String b : buttons) {
			select(page);
			click(b);
		}
		for (String m : more) {
			select(page);
			click("More...");
			App.popupItem(m);
			App.idle();
		}
		for (int n = 5; n < page.getChildCount(); n++) {
			FormItem i = (FormItem) page.getChildAt(n);
			String type = i.getClass().getSimpleName();
			PropertyDialog d = properties(i);
			set(field(d, "The subject of the element"), "S" + type);
			press(d.getContentPane(), "OK");
			assertTrue(shown(i), type);
		}
		String file = saved();
		for (int n = 5; n < page.getChildCount(); n++)
			assertTrue(file.contains("<subject>S" + page.getChildAt(n).getClass().getSimpleName() + "</subject>"), file);
	}

	@Test
	void aChangeShowsInTheView() {
		PropertyDialog d = properties(item("q2"));
		set(field(d, "The question text"), "Your age?");
		press(d.getContentPane(), "Apply");
		App.await(() -> viewText().contains("Your age?"));
		press(d.getContentPane(), "Cancel");
		assertFalse(viewText().contains("How old are you?"));
	}

	@Test
	void opensFromTheTreeAndViewPopups() {
		QuestionnaireTree tree = tree();
		select(item("q1"));
		Rectangle r = App.edt(() -> tree.getPathBounds(path(item("q1"))));
		popupTrigger(tree, r.x + 5, r.y + 5);
		App.popupItem("Properties...");
		PropertyDialog d = App.window(PropertyDialog.class);
		assertEquals("Properties of q1 - Gender", d.getTitle());
		press(d.getContentPane(), "Cancel");
		caret(viewText().indexOf("How old are you?") + 2);
		popupTrigger(view(), 10, 10);
		App.popupItem("Properties...");
		d = App.window(PropertyDialog.class);
		assertEquals("Properties of q2 - Age", d.getTitle());
		press(d.getContentPane(), "Cancel");
	}

	@Test
	void theFilterTabStoresTheConditions() throws Exception {
		PropertyDialog d = properties(item("q1"));
		tab(d, 1);
		Container filters = d.getContentPane();
		JXTreeTable table = App.edt(() -> App.find(filters, JXTreeTable.class, t -> true));
		press(icon(filters, "and16.gif"));
		App.edt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		press(icon(filters, "Plus16.gif"));
		press(icon(filters, "Plus16.gif"));
		App.edt(() -> {
			table.expandAll();
			return null;
		});
		assertEquals(3, App.edt(() -> table.getRowCount()));
		// the Operator column keeps its combo box after the group was added
		assertTrue(App.edt(() -> table.getCellEditor(1, 3)) instanceof FilterPropertyGUI.ComboBoxEditor);
		App.edt(() -> {
			table.setValueAt("age", 1, 1);
			table.setValueAt("18", 1, 2);
			table.setValueAt("IS_SMALLER", 1, 3);
			table.setRowSelectionInterval(2, 2);
			return null;
		});
		press(icon(filters, "Minus16.gif"));
		assertEquals(2, App.edt(() -> table.getRowCount()));
		assertEquals("age", App.edt(() -> table.getValueAt(1, 1)));
		press(d.getContentPane(), "OK");
		String file = saved().replaceAll("\\s", "");
		assertTrue(file.contains("<filter><ignore_groupcondition=\"AND\"><ignore_ifoperator=\"IS_SMALLER\"variable=\"age\"value=\"18\"/></ignore_group></filter>"), file);
	}

	@Test
	void aValueDraggedBelowTheLastRowGoesLast() throws Exception {
		PropertyDialog d = properties(item("q1"));
		JTable values = dragFirstRowBelowTheLast(d, "Value");
		assertEquals(List.of("2", "3", "-9", "1"), App.edt(() -> List.of(values.getValueAt(0, 0), values.getValueAt(1, 0),
				values.getValueAt(2, 0), values.getValueAt(values.getRowCount() - 1, 0))));
		press(d.getContentPane(), "Cancel");
	}

	@Test
	void aVariableDraggedBelowTheLastRowGoesLast() throws Exception {
		PropertyDialog d = properties(item("q4"));
		JTable variables = dragFirstRowBelowTheLast(d, "Variable");
		assertEquals(List.of("hobby_2", "hobby_3", "hobby_1"), App.edt(() -> List.of(variables.getValueAt(0, 0),
				variables.getValueAt(1, 0), variables.getValueAt(2, 0))));
		press(d.getContentPane(), "Cancel");
	}

	/** Drags the first row of the dialog's table whose first column has this name below its last row. */
	private static JTable dragFirstRowBelowTheLast(PropertyDialog d, String column) throws Exception {
		JTable table = App.edt(() -> App.find(d.getContentPane(), JTable.class, t -> column.equals(t.getColumnName(0))));
		App.edt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		Rectangle first = App.edt(() -> table.getCellRect(0, 1, true));
		Rectangle last = App.edt(() -> table.getCellRect(table.getRowCount() - 1, 1, true));
		App.drag(table, new Point(first.x + 5, first.y + first.height / 2), table,
				new Point(last.x + 5, last.y + last.height - 2), InputEvent.BUTTON1_DOWN_MASK);
		return table;
	}

	@Test
	void theXmlTabRewritesTheItem() {
		CloseAnswerItem q1 = (CloseAnswerItem) item("q1");
		PropertyDialog d = properties(q1);
		tab(d, 2);
		CodebookEditor xml = App.edt(() -> App.find(d.getContentPane(), CodebookEditor.class, t -> true));
		assertTrue(xml.getText().contains("<subject>Gender</subject>"));
		// text that does not parse ("Parse Error") leaves the item as it was, and the dialog open
		String good = App.edt(() -> xml.getText());
		App.edt(() -> {
			xml.setText(good.replace("Gender</subject>", "Gender</subject>&&"));
			return null;
		});
		press(d.getContentPane(), "OK");
		assertTrue(Dialogs.seenText().contains("Parse Error"));
		assertEquals("q1", q1.getId());
		assertEquals(4, q1.getValueCount());
		assertTrue(App.edt(() -> d.isShowing()));
		App.edt(() -> {
			xml.setText(good.replace("Gender</subject>", "Sex</subject>"));
			return null;
		});
		press(d.getContentPane(), "Apply");
		JTextField subject = field(d, "The subject of the element");
		assertEquals("Sex", App.edt(() -> subject.getText()));
		press(d.getContentPane(), "OK");
		assertEquals("1.1 - Sex", item("q1").toString());
		App.await(() -> viewText().contains("Sex"));
	}

	@Test
	void loadImageEmbedsThePicture() throws Exception {
		select(item("p1"));
		click("More...");
		App.popupItem("IMAGE");
		App.idle();
		FormItem image = (FormItem) item("p1").getChildAt(item("p1").getChildCount() - 1);
		File png = dir.resolve("dot.png").toFile();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		PropertyDialog d = properties(image);
		App.chooseFile(png);
		App.click(d.getContentPane(), "Load image...");
		App.await(() -> App.find(d.getContentPane(), JLabel.class, l -> png.getPath().equals(l.getText())) != null);
		App.edt(() -> {
			App.find(d.getContentPane(), JComboBox.class, c -> "left".equals(c.getItemAt(0))).setSelectedItem("right");
			return null;
		});
		press(d.getContentPane(), "OK");
		App.await(() -> {
			ElementIterator it = new ElementIterator(view().getDocument());
			for (Element e = it.first(); e != null; e = it.next())
				if ("img".equals(e.getName()) && "img1".equals(e.getAttributes().getAttribute("imageid")))
					return true;
			return false;
		});
		String file = saved().replaceAll("\\s", "");
		assertTrue(file.contains("<sizeheight=\"2\"width=\"3\"/><position>right</position><imageid>img1</imageid><file>dot.png</file>"), file);
	}

	@Test
	void importedItemsOpenAndCopyTheirDefinition() throws Exception {
		FormItem q7 = item("q7");
		PropertyDialog d = properties(q7);
		App.click(d.getContentPane(), "other#shared1");
		App.await(() -> imported(d) != null);
		PropertyDialog imported = App.edt(() -> imported(d));
		assertEquals("Properties of shared1 - Course", imported.getTitle());
		press(imported.getContentPane(), "Cancel");
		// "get it" copies the imported definition, its id included, into the item
		press(d.getContentPane(), "get it");
		assertEquals("Which course did you take?", q7.getText());
		String file = saved();
		assertFalse(file.contains("import="), file);
		assertTrue(file.contains("<id>shared1</id>"), file);
		assertTrue(file.contains("<text>Which course did you take?</text>"), file);
	}

	/** A second property dialog, opened over the first. */
	private static PropertyDialog imported(PropertyDialog first) {
		for (Window w : Window.getWindows())
			if (w instanceof PropertyDialog && w != first && w.isShowing())
				return (PropertyDialog) w;
		return null;
	}

	@Test
	void aDoubleVariableLightsTheWarning() {
		AbstractButton warning = icon(App.frame, "attention.png");
		assertFalse(App.edt(() -> warning.isEnabled()));
		PropertyDialog d = properties(item("q2"));
		App.edt(() -> {
			App.find(d.getContentPane(), JTable.class, t -> "Variable".equals(t.getColumnName(0))).setValueAt("gender", 0, 0);
			return null;
		});
		App.await(() -> Dialogs.seenText().contains("Variable gender already exists!"));
		press(d.getContentPane(), "OK");
		assertTrue(App.edt(() -> warning.isEnabled()));
		App.click(App.frame, "There are double variables in the codebook!");
		App.await(() -> Dialogs.seenText().contains("Warning: double variable gender"));
	}
}
