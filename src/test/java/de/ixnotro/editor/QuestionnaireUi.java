package de.ixnotro.editor;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.tree.TreePath;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.testutil.App;

/** Test helper for the Questionnaire tab of App.frame: its tree, its View and its toolbars. */
final class QuestionnaireUi {

	private QuestionnaireUi() {
	}

	static QuestionnaireTree tree() {
		return App.find(App.frame, QuestionnaireTree.class, t -> true);
	}

	static HTMLEditor view() {
		return App.find(App.frame, HTMLEditor.class, t -> true);
	}

	/** The questionnaire's item with this id, or null. */
	static FormItem item(String id) {
		Map<String, FormItem> items = new HashMap<>();
		QtafiClient.codebook.collectIdedItems(items);
		return items.get(id);
	}

	static TreePath path(FormItem i) {
		List<Object> l = new ArrayList<>();
		for (FormItem n = i; n != null; n = (FormItem) n.getParent())
			l.add(0, n);
		return new TreePath(l.toArray());
	}

	/** Selects the item in the tree, as a click on it does. */
	static void select(FormItem i) {
		App.edt(() -> {
			tree().setSelectionPath(path(i));
			return null;
		});
		App.idle();
	}

	/** Clicks the window's button with this text or tooltip and waits for what it does. */
	static void click(String label) {
		App.edt(() -> {
			App.button(App.frame, label).doClick(0);
			return null;
		});
		App.idle();
	}

	/** Opens the toolbar's flyout menu and clicks the entries of this path, without waiting. */
	static void flyout(String... path) {
		App.edt(() -> {
			((AbstractButton) App.find(App.frame, EditorToolbar.class, t -> true).getComponent(0)).doClick(0);
			return null;
		});
		for (String p : path) {
			App.popupItem(p);
			App.idle();
		}
	}

	/** The View's text; also from a condition of App.await, which runs on the event thread. */
	static String viewText() {
		if (SwingUtilities.isEventDispatchThread())
			return text(view());
		App.idle();
		return App.edt(() -> text(view()));
	}

	private static String text(HTMLEditor v) {
		try {
			return v.getDocument().getText(0, v.getDocument().getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the View holds an element of the item (its table id or a paragraph's itemid). */
	static boolean shown(FormItem i) {
		App.idle();
		String id = Integer.toString(i.getIdentity());
		HTMLEditor v = view();
		return App.edt(() -> {
			ElementIterator it = new ElementIterator(v.getDocument());
			for (Element e = it.first(); e != null; e = it.next()) {
				AttributeSet a = e.getAttributes();
				if (id.equals(a.getAttribute("itemid")) || id.equals(a.getAttribute(HTML.Attribute.ID)))
					return true;
			}
			return false;
		});
	}

	/** The main window's title of the Questionnaire tab. */
	static String title() {
		if (SwingUtilities.isEventDispatchThread())
			return App.find(App.frame, JTabbedPane.class, t -> true).getTitleAt(1);
		return App.edt(() -> title());
	}

	static Point center(Component c) {
		return App.edt(() -> new Point(c.getWidth() / 2, c.getHeight() / 2));
	}

	/** A point on the item's row of the tree, made visible. */
	static Point row(FormItem i) {
		QuestionnaireTree t = tree();
		return App.edt(() -> {
			t.makeVisible(path(i));
			Rectangle r = t.getPathBounds(path(i));
			return new Point(r.x + 15, r.y + r.height / 2);
		});
	}

	/** Scrolls the View to the text and gives a point on it. */
	static Point text(String s) {
		HTMLEditor v = view();
		int pos = viewText().indexOf(s) + 1;
		return App.edt(() -> {
			v.scrollRectToVisible(v.modelToView(pos));
			Rectangle r = v.modelToView(pos);
			return new Point(r.x + 2, r.y + r.height / 2);
		});
	}

	/** A point on the text of the View, without scrolling. */
	static Point at(String s) {
		HTMLEditor v = view();
		int pos = viewText().indexOf(s) + 1;
		return App.edt(() -> {
			Rectangle r = v.modelToView(pos);
			return new Point(r.x + 2, r.y + r.height / 2);
		});
	}

	/** Puts the caret at this offset of the View's text, as a click there does. */
	static void caret(int pos) {
		HTMLEditor v = view();
		App.edt(() -> {
			v.setCaretPosition(pos);
			return null;
		});
		App.idle();
	}

	/** Types the characters into the component, key by key. */
	static void type(Component c, String s) {
		App.edt(() -> {
			for (char ch : s.toCharArray())
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
			return null;
		});
		App.idle();
	}

	/** Presses and releases the key on the component. */
	static void key(Component c, int code) {
		App.edt(() -> {
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		App.idle();
	}
}
