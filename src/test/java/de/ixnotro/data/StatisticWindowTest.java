package de.ixnotro.data;

import static de.ixnotro.data.DataTab.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.data.dialog.StatisticResultDialog;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The statistics window the Data tab's "Chart" opens. */
class StatisticWindowTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		open();
		settled(() -> table.getRowCount() == 5);
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	@AfterEach
	void close() {
		App.edt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof StatisticResultDialog)
					f.dispose();
			return null;
		});
	}

	static StatisticResultDialog window() {
		for (Frame f : Frame.getFrames())
			if (f instanceof StatisticResultDialog && f.isShowing())
				return (StatisticResultDialog) f;
		return null;
	}

	/** Clicks "Chart" and waits for the statistics window. */
	static StatisticResultDialog chart() {
		App.click(panel, "Chart");
		App.await(() -> window() != null);
		return App.edt(() -> window());
	}

	/** The left (0) or right (1) variable list. */
	static JList<?> list(StatisticResultDialog w, int which) {
		return App.edt(() -> App.all(w, JList.class).get(which));
	}

	static int size(JList<?> l) {
		return App.edt(() -> l.getModel().getSize());
	}

	/** "Add variable..." from the list's popup, answering its choice with the variable. */
	static void add(StatisticResultDialog w, int which, String variable) {
		Dialogs.answer(d -> {
			JOptionPane p = Dialogs.find(d, JOptionPane.class);
			if (p == null || !"Variables".equals(d.getTitle()))
				return false;
			p.setInputValue(variable);
			p.setValue(JOptionPane.OK_OPTION);
			d.dispose();
			return true;
		});
		JList<?> l = list(w, which);
		int before = size(l);
		rightClick(l, 5, 5);
		pick("Add variable...");
		App.await(() -> size(l) == before + 1);
	}

	static String shown(StatisticResultDialog w) {
		return App.edt(() -> {
			JTextPane p = App.find(w, JTextPane.class, x -> x.isShowing());
			return p.getDocument().getText(0, p.getDocument().getLength()).replaceAll("\\s+", " ");
		});
	}

	/** Number of coloured (not grey) pixels the result pane paints: the charts; or the most in one line. */
	static int coloured(StatisticResultDialog w, boolean inALine) {
		return App.edt(() -> {
			JTextPane p = App.find(w, JTextPane.class, x -> x.isShowing());
			BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
			p.paint(img.getGraphics());
			int n = 0, most = 0;
			for (int y = 0; y < img.getHeight(); y++) {
				int line = 0;
				for (int x = 0; x < img.getWidth(); x++) {
					int c = img.getRGB(x, y);
					if (((c >> 16) & 255) != (c & 255) || ((c >> 8) & 255) != (c & 255))
						line++;
				}
				n += line;
				most = Math.max(most, line);
			}
			return inALine ? most : n;
		});
	}

	/** Right-clicks the chart the pane shows with this src. */
	static void rightClickImage(StatisticResultDialog w, String src) {
		JTextPane p = App.edt(() -> App.find(w, JTextPane.class, x -> x.isShowing()));
		Rectangle r = App.edt(() -> {
			ElementIterator it = new ElementIterator(p.getDocument());
			for (Element e = it.first(); e != null; e = it.next())
				if (src.equals(e.getAttributes().getAttribute(HTML.Attribute.SRC)))
					return p.modelToView2D(e.getStartOffset()).getBounds();
			throw new AssertionError("no chart " + src);
		});
		rightClick(p, r.x + 5, r.y + 5);
	}

	static void toggle(StatisticResultDialog w, String label) {
		App.edt(() -> {
			App.find(w, JCheckBox.class, b -> b.isShowing() && label.equals(b.getText())).doClick(0);
			return null;
		});
	}

	static void type(StatisticResultDialog w, String type) {
		App.edt(() -> {
			App.find(w, JComboBox.class, c -> true).setSelectedItem(type);
			return null;
		});
	}

	@Test
	void frequencyTableIgnoringMissingAndSaved() throws Exception {
		StatisticResultDialog w = chart();
		assertEquals("Statistic Result", App.edt(() -> w.getTitle()));
		add(w, 0, "gender");
		App.await(() -> shown(w).contains("q1 Gender"));
		String t = shown(w);
		assertTrue(t.contains("female 2 male 2 no answer 1 Sum 5"), t);

		toggle(w, "Ignore missing");
		App.await(() -> shown(w).contains("Sum 4"));
		assertFalse(shown(w).contains("no answer"));

		Path file = dir.resolve("gender.html");
		App.chooseFile(file.toFile());
		App.click(w, "Save");
		App.await(() -> read(file).contains("female"));
		assertTrue(read(file).contains("<html>"));
	}

	@Test
	void crossTableOfTheFirstYVariable() {
		StatisticResultDialog w = chart();
		add(w, 0, "gender");
		add(w, 1, "hobby_1");
		App.await(() -> shown(w).contains("cross"));
		String t = shown(w);
		assertTrue(t.contains("q1 Gender cross q4 Hobbies"), t);
		assertTrue(t.contains("female 2 0 0 2"), t);
		assertTrue(t.endsWith("Sum 2 2 1 5"), t);
		toggle(w, "Ignore missing");
		App.await(() -> shown(w).endsWith("Sum 2 1 3"));
	}

	@Test
	void pieAndBarChartsCountTheCases() throws Exception {
		StatisticResultDialog w = chart();
		add(w, 0, "satisfaction");
		type(w, "ChartResult");
		App.await(() -> shown(w).contains("n = 5"));
		assertTrue(coloured(w, false) > 1000);
		Path png = dir.resolve("satisfaction.png");
		App.chooseFile(png.toFile());
		rightClickImage(w, "satisfaction");
		pick("Save image");
		App.await(() -> png.toFile().length() > 1000);
		assertEquals(400, ImageIO.read(png.toFile()).getWidth());

		type(w, "BarChartResult");
		App.await(() -> shown(w).contains("q3 Satisfaction"));
		assertTrue(shown(w).contains("n = 5"), shown(w));
		assertTrue(coloured(w, false) > 20);
		// the longest bar, "satisfied" with 2 of 5, is 40 % of its 100 px slot
		assertEquals(40, coloured(w, true), 2);
	}

	@Test
	void missingValuesLeaveThePieWhenIgnored() {
		StatisticResultDialog w = chart();
		add(w, 0, "gender");
		type(w, "ChartResult");
		App.await(() -> shown(w).contains("n = 5"));
		toggle(w, "Ignore missing");
		App.await(() -> shown(w).contains("n = 4"));
		type(w, "BarChartResult");
		App.await(() -> shown(w).contains("n = 4"));
	}

	@Test
	void removeAndClearVariables() {
		StatisticResultDialog w = chart();
		add(w, 0, "gender");
		add(w, 0, "age");
		JList<?> left = list(w, 0);
		App.edt(() -> {
			left.setSelectedIndex(0);
			return null;
		});
		rightClick(left, 5, 5);
		pick("Remove variable...");
		App.await(() -> size(left) == 1);
		assertEquals("age", App.edt(() -> left.getModel().getElementAt(0)));
		assertFalse(shown(w).contains("Gender"));

		add(w, 1, "gender");
		// The toolbar's icons: reload, then the trash that clears both lists.
		App.edt(() -> {
			App.all(w, JButton.class).stream().filter(b -> b.getIcon() != null).skip(1).findFirst().get().doClick(0);
			return null;
		});
		App.await(() -> size(left) == 0 && size(list(w, 1)) == 0);
		assertTrue(shown(w).contains("Select variable"));
	}

	@Test
	void aColumnDroppedOnChartIsSelected() {
		JButton chart = App.edt(() -> (JButton) App.button(panel, "Chart"));
		// The drop of a dragged column header on "Chart".
		App.edt(() -> chart.getTransferHandler().importData(
				new TransferHandler.TransferSupport(chart, new VariableTransferable("age"))));
		App.await(() -> window() != null);
		StatisticResultDialog w = App.edt(() -> window());
		assertEquals("age", App.edt(() -> list(w, 0).getModel().getElementAt(0)));
		App.await(() -> shown(w).contains("q2 Age"));
		assertTrue(shown(w).contains("Sum 5"), shown(w));
	}

	@Test
	void aDropOfTextIsNotTakenByAVariableList() {
		StatisticResultDialog w = chart();
		JList<?> left = list(w, 0);
		// a moving drag source deletes what it dragged when the drop reports success
		assertFalse(App.edt(() -> left.getTransferHandler().importData(
				new TransferHandler.TransferSupport(left, new StringSelection("some text")))));
		assertEquals(0, size(left));
	}
}
