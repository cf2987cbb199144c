package de.ixnotro.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import de.ixnotro.QtafiClient;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;
import de.ixnotro.util.ProgressDialog;

/** Test helper for the Data tab's test classes: finds the tab's parts and works its menus and dialogs. */
final class DataTab {

	static DataTablePanel panel;
	static JTable table;

	private DataTab() {
	}

	/** Opens the Questionnaire tab (it loads the codebook) and then the Data tab. */
	static void open() {
		App.tab("Questionnaire");
		App.await(() -> QtafiClient.codebook.getChildCount() > 0);
		App.tab("Data");
		panel = App.edt(() -> App.find(App.frame, DataTablePanel.class, p -> true));
		table = App.edt(() -> App.find(panel, JTable.class, t -> true));
	}

	static int column(String variable) {
		return App.edt(() -> {
			for (int i = 0; i < table.getColumnCount(); i++)
				if (table.getColumnName(i).equals(variable))
					return i;
			return -1;
		});
	}

	static Object cell(int row, String variable) {
		return App.edt(() -> table.getValueAt(row, column(variable)));
	}

	/** Clicks the toolbar button (the flyout if null), then the item of the popup it shows. */
	static void choose(String button, String item) {
		if (button == null) {
			AbstractButton flyout = App.edt(() -> (AbstractButton) App.find(panel, JToolBar.class, t -> true).getComponent(0));
			SwingUtilities.invokeLater(() -> flyout.doClick(0));
		} else
			App.click(panel, button);
		pick(item);
	}

	/** Clicks the item with this text of the popup menu that is showing (also inside its submenus). */
	static void pick(String text) {
		App.await(() -> item(text) != null);
		JMenuItem m = App.edt(() -> item(text));
		SwingUtilities.invokeLater(() -> m.doClick(0));
	}

	static JMenuItem item(String text) {
		for (Window w : Window.getWindows())
			for (JPopupMenu p : App.all(w, JPopupMenu.class))
				if (p.isShowing()) {
					JMenuItem m = App.find(p, JMenuItem.class, x -> text.equals(x.getText()));
					if (m != null)
						return m;
				}
		return null;
	}

	/** A right click (the popup trigger comes with the press here) on the component at this point. */
	static void rightClick(Component c, int x, int y) {
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
		App.idle();
	}

	/** Answers the next dialog with this title by the action, on the event thread. */
	static void onDialog(String title, Consumer<Dialog> action) {
		Dialogs.answer(d -> {
			if (!title.equals(d.getTitle()))
				return false;
			action.accept(d);
			return true;
		});
	}

	static void click(Container c, String label) {
		App.find(c, AbstractButton.class, b -> label.equals(b.getText())).doClick(0);
	}

	/** Clicks "Reload" and waits until the loaded data is shown. */
	static void reload() {
		App.click(panel, "Reload");
		App.idle();
		settled(() -> true);
	}

	/** Waits until the condition holds and no loading or saving is under way. */
	static void settled(BooleanSupplier cond) {
		App.await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ProgressDialog && w.isShowing())
					return false;
			return cond.getAsBoolean();
		});
	}

	static String read(Path p) {
		try {
			return Files.exists(p) ? Files.readString(p) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The content.xml of an OpenDocument file, or "" while it is not yet whole. */
	static String content(Path p) {
		try (ZipFile z = new ZipFile(p.toFile())) {
			ZipEntry e = z.getEntry("content.xml");
			if (e == null)
				return "";
			try (InputStream in = z.getInputStream(e)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return "";
		}
	}
}
