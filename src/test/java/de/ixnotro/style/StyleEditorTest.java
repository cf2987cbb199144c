package de.ixnotro.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.html.CSS;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.editor.format.Layout;
import de.ixnotro.testutil.App;

/** The Style tab's sheet from the server, presets, element colours and fonts, borders, local files. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StyleEditorTest {

	private static StyleEditor editor;
	private static JComponent preview;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		editor = App.edt(() -> App.find(App.frame, StyleEditor.class, t -> true));
		preview = App.edt(() -> (JComponent) ((BorderLayout) editor.getLayout()).getLayoutComponent(BorderLayout.CENTER));
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	private static String rule(String selector, CSS.Attribute a) {
		return StyleEditor.css.getStyle(selector).getAttribute(a).toString();
	}

	private static String title() {
		return App.edt(() -> App.find(App.frame, JTabbedPane.class, t -> true).getTitleAt(2));
	}

	/** A mouse event on the preview; what it opens may be modal, so this does not wait for it. */
	private static void mouse(int id, int x, int y, int clicks, boolean popup) {
		SwingUtilities.invokeLater(() -> preview.dispatchEvent(new MouseEvent(preview, id, System.currentTimeMillis(), 0,
				x, y, clicks, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
		App.idle();
	}

	/** Right-clicks the preview at x, y (X11 raises the popup trigger on the press) and picks the menu entry. */
	private static void menu(int x, int y, String entry) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, true);
		App.popupItem(entry);
	}

	/** Picks the colour in the colour dialog the program opened. */
	private static void chooseColor(Color c) {
		ColorSelector d = App.window(ColorSelector.class);
		App.edt(() -> {
			App.find(d, JColorChooser.class, x -> true).setColor(c);
			App.button(d, "OK").doClick(0);
			return null;
		});
		App.idle();
	}

	private static void flyout(String entry) {
		App.edt(() -> {
			JToolBar bar = (JToolBar) ((BorderLayout) editor.getLayout()).getLayoutComponent(BorderLayout.PAGE_START);
			((AbstractButton) bar.getComponent(0)).doClick(0);
			return null;
		});
		App.popupItem(entry);
	}

	private static void press(String label) {
		App.edt(() -> {
			App.button(editor, label).doClick(0);
			return null;
		});
	}

	@Test
	@Order(1)
	void loadsTheServersStyleSheet() {
		App.await(() -> StyleEditor.css.getStyle(".hl") != null);
		assertEquals("#003366", rule(".hl", CSS.Attribute.COLOR));
		assertEquals("sans-serif", rule("body", CSS.Attribute.FONT_FAMILY));
		App.tab("Style");
		assertEquals("Style", title());
	}

	@Test
	void presetsReplaceTheSheet() throws Exception {
		App.tab("Style");
		press("Style 2");
		assertEquals("#c0c0c0", rule(".hlid", CSS.Attribute.BACKGROUND_COLOR));
		assertEquals("Style *", title());
		App.uploadRefused("style.css");
		assertEquals("Style *", title());
		press("Style 3");
		assertEquals("#a0c0a0", rule(".hlid", CSS.Attribute.BACKGROUND_COLOR));
		press("Style 1");
		assertEquals("#9999ff", rule(".hlid", CSS.Attribute.BACKGROUND_COLOR));
		assertEquals("Verdana", rule("body", CSS.Attribute.FONT_FAMILY));
	}

	@Test
	void elementMenusSetColoursAndFonts() {
		App.tab("Style");
		mouse(MouseEvent.MOUSE_MOVED, 100, 300, 0, false);
		assertEquals("Question body", App.edt(() -> preview.getToolTipText()));
		menu(100, 300, "Select foreground");
		chooseColor(new Color(0x12, 0x34, 0x56));
		assertEquals("#123456", rule("td.item1", CSS.Attribute.COLOR));
		menu(100, 300, "Select font");
		FontSelector fonts = App.window(FontSelector.class);
		App.edt(() -> {
			App.find(fonts, JComboBox.class, c -> "Verdana".equals(c.getItemAt(0))).setSelectedItem("Times");
			App.find(fonts, JComboBox.class, c -> "PLAIN".equals(c.getItemAt(0))).setSelectedItem("BOLD");
			App.find(fonts, JComboBox.class, c -> Integer.valueOf(8).equals(c.getItemAt(0))).setSelectedItem(16);
			App.button(fonts, "OK").doClick(0);
			return null;
		});
		App.idle();
		assertEquals("Times", rule("table.item1", CSS.Attribute.FONT_FAMILY));
		assertEquals("16pt", rule("table.item1", CSS.Attribute.FONT_SIZE));
		assertEquals("bold", rule("table.item1", CSS.Attribute.FONT_WEIGHT));
		assertEquals("Style *", title());
		// closing the font dialog by its window is no OK
		menu(100, 300, "Select font");
		FontSelector closed = App.window(FontSelector.class);
		App.edt(() -> {
			App.find(closed, JComboBox.class, c -> Integer.valueOf(8).equals(c.getItemAt(0))).setSelectedItem(20);
			closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		App.idle();
		assertEquals("16pt", rule("table.item1", CSS.Attribute.FONT_SIZE));
		// a right-click on the headline bar, outside its text, picks the headline's background
		String numbers = Layout.IDBGCOLOR;
		mouse(MouseEvent.MOUSE_PRESSED, 400, 60, 1, true);
		chooseColor(new Color(0xab, 0xcd, 0xef));
		assertEquals("#abcdef", rule(".hl", CSS.Attribute.BACKGROUND_COLOR));
		assertEquals("#abcdef", Layout.HLBGCOLOR);
		assertEquals(numbers, Layout.IDBGCOLOR);
	}

	/** A right-click on the headline number, outside its text, picks the number's background. */
	@Test
	void headlineNumberTakesItsBackground() {
		App.tab("Style");
		String numbers = Layout.IDBGCOLOR;
		mouse(MouseEvent.MOUSE_PRESSED, 45, 85, 1, true);
		chooseColor(new Color(0x13, 0x57, 0x9b));
		assertEquals("#13579b", rule(".hlid", CSS.Attribute.BACKGROUND_COLOR));
		assertEquals("#13579b", Layout.HLIDBGCOLOR);
		assertEquals(numbers, Layout.IDBGCOLOR);
	}

	@Test
	void bordersTakeColourWidthAndStyle() throws Exception {
		// a sheet's border shorthand, which Java's sheet keeps as border-top-style, -color and -width, shows;
		// hovering shows its width and style controls
		JSpinner width = openAndHoverBorder("table.item1 { border-top: dashed #ff0000 2px; }", "dashed", 28);
		assertEquals(2, App.edt(() -> width.getValue()));
		assertTrue(App.edt(() -> toggle(width, 37).isSelected()));
		App.edt(() -> {
			width.setValue(3);
			return null;
		});
		assertEquals("dashed #ff0000 3.0px", rule("table.item1", CSS.Attribute.BORDER_TOP));
		App.edt(() -> {
			toggle(width, 19).doClick(0);
			return null;
		});
		assertEquals("dotted #ff0000 3.0px", rule("table.item1", CSS.Attribute.BORDER_TOP));
		// a double click on the top border picks its colour and keeps its style
		mouse(MouseEvent.MOUSE_RELEASED, 100, 28, 2, false);
		chooseColor(Color.BLUE);
		assertEquals("dotted #0000ff 3.0px", rule("table.item1", CSS.Attribute.BORDER_TOP));
	}

	/** A border width the editor cannot read (here in pt) keeps the width, and the sheet still reaches the later borders. */
	@Test
	void aBorderWidthInPointsDoesNotStopTheSheet() throws Exception {
		JSpinner width = openAndHoverBorder("table.item1 { border-top: dashed #ff0000 2pt; border-bottom: dotted #00ff00 4px; }",
				"#00ff00", 410);
		assertEquals(4, App.edt(() -> width.getValue()));
		assertTrue(App.edt(() -> toggle(width, 19).isSelected()));
	}

	/** Opens a sheet on the Style tab, waits until it holds the given text, hovers the border at this y and returns its width control. */
	private JSpinner openAndHoverBorder(String sheet, String loaded, int y) throws Exception {
		App.tab("Style");
		File f = dir.resolve("borders.css").toFile();
		Files.writeString(f.toPath(), sheet);
		App.chooseFile(f);
		flyout("Open...");
		App.await(() -> StyleEditor.css.serialize().contains(loaded));
		mouse(MouseEvent.MOUSE_MOVED, 100, y, 0, false);
		return App.edt(() -> App.find(preview, JSpinner.class, s -> s.isShowing()));
	}

	/** The style toggle of the hovered border at this x: 1 solid, 19 dotted, 37 dashed. */
	private static JToggleButton toggle(JSpinner width, int x) {
		return App.find(width.getParent(), JToggleButton.class, b -> b.isShowing() && b.getX() == x);
	}

	@Test
	void savesAndOpensALocalCss() throws Exception {
		App.tab("Style");
		File f = dir.resolve("style.css").toFile();
		App.chooseFile(f);
		flyout("Save...");
		App.await(() -> f.length() > 0);
		Thread.sleep(200);
		String saved = Files.readString(f.toPath());
		assertEquals(StyleEditor.css.serialize(), saved);
		press("Style 3");
		App.chooseFile(f);
		flyout("Open...");
		App.await(() -> StyleEditor.css.serialize().equals(saved));
	}
}
