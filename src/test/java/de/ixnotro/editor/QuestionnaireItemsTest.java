package de.ixnotro.editor;

import static de.ixnotro.editor.QuestionnaireUi.at;
import static de.ixnotro.editor.QuestionnaireUi.caret;
import static de.ixnotro.editor.QuestionnaireUi.center;
import static de.ixnotro.editor.QuestionnaireUi.click;
import static de.ixnotro.editor.QuestionnaireUi.item;
import static de.ixnotro.editor.QuestionnaireUi.key;
import static de.ixnotro.editor.QuestionnaireUi.path;
import static de.ixnotro.editor.QuestionnaireUi.row;
import static de.ixnotro.editor.QuestionnaireUi.select;
import static de.ixnotro.editor.QuestionnaireUi.shown;
import static de.ixnotro.editor.QuestionnaireUi.text;
import static de.ixnotro.editor.QuestionnaireUi.title;
import static de.ixnotro.editor.QuestionnaireUi.type;
import static de.ixnotro.editor.QuestionnaireUi.viewText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The Questionnaire tab's View: loading, adding, moving, deleting and editing items. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestionnaireItemsTest {

	private static QuestionnaireTree tree;
	private static HTMLEditor view;
	private static String seed;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		// room for the drags: both ends must be on the screen
		App.edt(() -> {
			App.frame.setSize(1200, 1000);
			App.frame.validate();
			return null;
		});
		seed = Files.readString(App.server.data.resolve("projects/demo/.questionnaire"));
		tree = QuestionnaireUi.tree();
		view = QuestionnaireUi.view();
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	/** Back to the server's questionnaire for the next test. */
	@AfterEach
	void reset() {
		App.edt(() -> {
			QtafiClient.codebook.deserialize(seed);
			return null;
		});
		App.idle();
	}

	private static final String[] BUTTONS = { "Page", "HL", "RE", "OR", "CV", "MD", "ME", "TE", "TL" };
	private static final String[] MORE = { "PIN", "XHTML", "Folder", "NavigationButton", "ProgressBar", "IMAGE", "Head",
			"Foot", "COLUMNCONTAINER", "RAW" };

	static List<String> types() {
		List<String> l = new ArrayList<>(List.of(BUTTONS));
		l.addAll(List.of(MORE));
		return l;
	}

	/** Opens the "More..." popup and gives its entry. */
	static JMenuItem more(String entry) {
		click("More...");
		return App.edt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					JMenuItem m = App.find(w, JMenuItem.class, x -> entry.equals(x.getText()) && x.isShowing());
					if (m != null)
						return m;
				}
			throw new AssertionError("no entry " + entry);
		});
	}

	static List<String> kinds(FormItem parent) {
		List<String> l = new ArrayList<>();
		for (FormItem c : Collections.list(parent.children()))
			l.add(c.getClass().getSimpleName());
		return l;
	}

	@Test
	@Order(1)
	void loadsTheServersQuestionnaireOnTheFirstVisit() {
		assertEquals(0, QtafiClient.codebook.getChildCount());
		App.tab("Questionnaire");
		App.await(() -> tree.getRowCount() > 3);
		assertEquals("Page 1 - Welcome", App.edt(() -> tree.getPathForRow(1).getLastPathComponent().toString()));
		assertEquals("Page 2 - Opinions", App.edt(() -> tree.getPathForRow(2).getLastPathComponent().toString()));
		assertTrue(viewText().contains("How satisfied are you with the course?"), viewText());
		assertEquals("Questionnaire", title());
	}

	@Test
	void titleMarksChangesUntilTheUpload() throws Exception {
		App.menu("File", "Upload");
		App.await(() -> title().equals("Questionnaire"));
		select(item("p1"));
		click("HL");
		assertEquals("Questionnaire*", title());
		App.uploadRefused(".questionnaire");
		assertEquals("Questionnaire*", title());
		App.menu("File", "Upload");
		App.await(() -> title().equals("Questionnaire"));
	}

	@Test
	void addsEveryItemTypeByClick() {
		FormItem page = item("p2");
		for (String b : BUTTONS) {
			select(page);
			click(b);
		}
		for (String m : MORE) {
			select(page);
			JMenuItem entry = more(m);
			App.edt(() -> {
				entry.doClick(0);
				return null;
			});
			App.idle();
		}
		List<String> added = kinds(page).subList(5, page.getChildCount());
		assertEquals(types(), added);
		for (int i = 5; i < page.getChildCount(); i++)
			assertTrue(shown((FormItem) page.getChildAt(i)), added.get(i - 5) + " not in the View");
	}

	@Test
	void anItemAfterASelectedItemGoesBehindIt() {
		FormItem q3 = item("q3");
		select(q3);
		click("TE");
		FormItem added = (FormItem) item("p2").getChildAt(1);
		assertEquals("TE", added.getClass().getSimpleName());
		assertTrue(shown(added));
	}

	@Test
	void addsEveryItemTypeByDragOntoTheTree() throws Exception {
		FormItem page = item("p2");
		// Each drop lands before the next drag starts.
		for (String b : BUTTONS) {
			AbstractButton button = App.edt(() -> App.button(App.frame, b));
			int n = App.edt(() -> page.getChildCount()) + 1;
			App.drag(button, center(button), tree, row(page), InputEvent.BUTTON1_DOWN_MASK);
			App.await(() -> page.getChildCount() == n);
		}
		for (String m : MORE) {
			JMenuItem entry = more(m);
			int n = App.edt(() -> page.getChildCount()) + 1;
			App.drag(entry, center(entry), tree, row(page), InputEvent.BUTTON1_DOWN_MASK);
			App.await(() -> page.getChildCount() == n);
		}
		assertEquals(5 + types().size(), page.getChildCount());
		List<String> added = kinds(page).subList(5, page.getChildCount());
		assertEquals(types(), added);
		for (int i = 5; i < page.getChildCount(); i++)
			assertTrue(shown((FormItem) page.getChildAt(i)), added.get(i - 5) + " not in the View");
	}

	@Test
	void anItemDroppedOnTheViewGoesBehindTheItemThere() throws Exception {
		AbstractButton te = App.edt(() -> App.button(App.frame, "TE"));
		App.drag(te, center(te), view, text("About you"), InputEvent.BUTTON1_DOWN_MASK);
		FormItem p1 = item("p1");
		App.await(() -> p1.getChildCount() == 6);
		FormItem dropped = (FormItem) p1.getChildAt(p1.getIndex(item("h1")) + 1);
		assertEquals("TE", dropped.getClass().getSimpleName());
		assertTrue(shown(dropped));
	}

	@Test
	void movesTheSelectedItemUpAndDown() throws Exception {
		FormItem q4 = item("q4");
		select(q4);
		click("Moves the selected item upwards");
		assertEquals(0, item("p2").getIndex(q4));
		assertTrue(viewText().indexOf("What do you do") < viewText().indexOf("How satisfied"));
		// the moved item stays selected, so the next click moves it again
		click("Moves the selected item downwards");
		assertEquals(1, item("p2").getIndex(q4));
		assertTrue(viewText().indexOf("How satisfied") < viewText().indexOf("What do you do"));
		// pages move as well, selected by a click in the View; the View follows and the page stays selected
		Point page = text("Opinions");
		App.mouseClick(view, page.x, page.y, InputEvent.BUTTON1_DOWN_MASK);
		click("Moves the selected item upwards");
		assertSame(item("p2"), QtafiClient.codebook.getChildAt(0));
		assertTrue(viewText().indexOf("Opinions") < viewText().indexOf("Welcome"));
		assertEquals(path(item("p2")), App.edt(() -> tree.getSelectionPath()));
	}

	@Test
	void theFirstItemCannotMoveUpNorTheLastDown() {
		select(item("q3"));
		assertFalse(App.edt(() -> App.button(App.frame, "Moves the selected item upwards").isEnabled()));
		select(item("q7"));
		assertFalse(App.edt(() -> App.button(App.frame, "Moves the selected item downwards").isEnabled()));
	}

	@Test
	void movesAnItemByDragInTheTree() throws Exception {
		FormItem q6 = item("q6");
		select(q6);
		App.drag(tree, row(q6), tree, row(item("p1")), InputEvent.BUTTON1_DOWN_MASK);
		App.await(() -> q6.getParent() == item("p1"));
		assertEquals(item("p1").getChildCount() - 1, item("p1").getIndex(q6));
		String v = viewText();
		assertEquals(v.indexOf("What should we change?"), v.lastIndexOf("What should we change?"));
		assertTrue(v.indexOf("What should we change?") < v.indexOf("Opinions"));
	}

	@Test
	void anItemDroppedOnItsOwnPageGoesToItsEnd() throws Exception {
		FormItem q3 = item("q3");
		select(q3);
		App.drag(tree, row(q3), tree, row(item("p2")), InputEvent.BUTTON1_DOWN_MASK);
		App.await(() -> item("p2").getIndex(q3) == 4);
		assertEquals(5, item("p2").getChildCount());
	}

	@Test
	void movesAnItemByDragInTheView() throws Exception {
		// the user selects some text of the item and drags it onto another item
		int start = viewText().indexOf("Anything else?");
		App.edt(() -> {
			view.select(start, start + 8);
			return null;
		});
		Point to = text("How satisfied");
		App.drag(view, at("Anything else?"), view, to, InputEvent.BUTTON1_DOWN_MASK);
		App.await(() -> item("p2").getIndex(item("q5")) == 1);
		String v = viewText();
		assertTrue(v.indexOf("Anything else?") < v.indexOf("What do you do"));
		assertEquals(v.indexOf("Anything else?"), v.lastIndexOf("Anything else?"));
	}

	@Test
	void anItemDroppedOnItsOwnTextStays() throws Exception {
		int start = viewText().indexOf("Anything else?");
		App.edt(() -> {
			view.select(start, start + 8);
			return null;
		});
		App.drag(view, at("Anything else?"), view, at("else?"), InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(2, item("p2").getIndex(item("q5")));
	}

	@Test
	void aPageDroppedOnItsOwnQuestionInTheViewStays() throws Exception {
		FormItem p2 = item("p2");
		select(p2);
		App.drag(tree, row(p2), view, text("How satisfied"), InputEvent.BUTTON1_DOWN_MASK);
		assertSame(p2, QtafiClient.codebook.getChildAt(1));
		assertSame(p2, item("q3").getParent());
		assertTrue(viewText().contains("Opinions"));
	}

	@Test
	void deletesTheSelectedItemAndWhatIsDroppedOnTheTrash() throws Exception {
		select(item("q2"));
		click("Deletes the selected item");
		assertNull(item("q2"));
		assertFalse(viewText().contains("How old are you?"));
		FormItem p2 = item("p2");
		select(p2);
		JButton trash = App.edt(() -> App.find(App.frame, JButton.class,
				b -> b.getIcon() != null && b.getIcon().toString().endsWith("trash.gif")));
		App.drag(tree, row(p2), trash, center(trash), InputEvent.BUTTON1_DOWN_MASK);
		App.await(() -> item("p2") == null);
		assertFalse(viewText().contains("Opinions"));
	}

	@Test
	void clearEmptiesTheQuestionnaireAfterYes() {
		Dialogs.choose(JOptionPane.NO_OPTION);
		App.click(App.frame, "Removes all items");
		App.await(() -> Dialogs.seenText().contains("Are you really want to delete all questions?"));
		App.idle();
		assertEquals(3, QtafiClient.codebook.getChildCount());
		Dialogs.choose(JOptionPane.YES_OPTION);
		App.click(App.frame, "Removes all items");
		App.await(() -> QtafiClient.codebook.getChildCount() == 0);
		assertFalse(viewText().contains("Welcome"));
		// a page added with nothing selected goes to the root and shows
		App.edt(() -> {
			tree.clearSelection();
			return null;
		});
		click("Page");
		assertEquals(1, QtafiClient.codebook.getChildCount());
		assertTrue(viewText().contains("Page 1"));
	}

	@Test
	void refreshRendersTheViewFromTheQuestionnaire() {
		// text typed outside any question text reaches no item; Refresh shows the questionnaire again
		caret(viewText().indexOf("Page 1") + 4);
		type(view, "ZZ");
		assertTrue(viewText().contains("PageZZ"));
		click("Reloads the current questionnaire");
		App.await(() -> viewText().contains("Page 1") && !viewText().contains("ZZ"));
		assertEquals("Questionnaire*", title());
	}

	@Test
	void treeAndViewSelectTheSameItem() {
		FormItem q3 = item("q3");
		select(q3);
		assertSame(q3, App.edt(() -> view.getSelectedItem()));
		assertEquals(path(q3), App.edt(() -> tree.getSelectionPath()));
		caret(viewText().indexOf("How old are you?") + 3);
		assertEquals(path(item("q2")), App.edt(() -> tree.getSelectionPath()));
		assertTrue(App.edt(() -> App.button(App.frame, "Shows the property dialog").isEnabled()));
	}

	@Test
	void typingInTheViewChangesTheItemsText() {
		caret(viewText().indexOf("About you") + 6);
		type(view, "all of ");
		assertEquals("About all of you", item("h1").getText());
		assertTrue(QtafiClient.codebook.serialize().toString().contains("<text>About all of you</text>"));
	}

	/** Starts the rename of the selected item with F2, checks the field shows the subject, and types the text. */
	private static JTextField rename(String subject, String text) {
		key(tree, KeyEvent.VK_F2);
		JTextField field = App.edt(() -> App.find(tree, JTextField.class, t -> true));
		assertEquals(subject, App.edt(() -> field.getText()));
		App.edt(() -> {
			field.setText(text);
			return null;
		});
		return field;
	}

	@Test
	void renamesAnItemInTheTree() {
		FormItem p1 = item("p1");
		select(p1);
		rename("Welcome", "Greeting");
		// editing ends when the user selects another item
		select(item("p2"));
		assertEquals("Greeting", p1.getSubject());
		assertEquals("Page 1 - Greeting", App.edt(() -> tree.getPathForRow(1).getLastPathComponent().toString()));
		assertTrue(viewText().contains("Greeting"));
		// Enter ends it with the new subject, Escape keeps the subject as it was
		select(p1);
		key(rename("Greeting", "Hello"), KeyEvent.VK_ENTER);
		assertFalse(App.edt(() -> tree.isEditing()));
		assertEquals("Hello", p1.getSubject());
		key(rename("Hello", "Nonsense"), KeyEvent.VK_ESCAPE);
		assertFalse(App.edt(() -> tree.isEditing()));
		assertEquals("Hello", p1.getSubject());
		assertEquals("Page 1 - Hello", App.edt(() -> tree.getPathForRow(1).getLastPathComponent().toString()));
		// an empty field leaves an item without a subject without one
		FormItem h1 = item("h1");
		select(h1);
		key(rename("", ""), KeyEvent.VK_ENTER);
		assertEquals("1", App.edt(() -> h1.toString()));
	}
}
