package de.ixnotro.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static de.ixnotro.data.DataTab.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.ixnotro.MainFrame;
import de.ixnotro.QtafiClient;
import de.ixnotro.startup.QtafiLoginService;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** Loading with autoload off, and the table's filter, frequency, recode, rename, remove, tooltip, copy, delete row. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DataTableTest {

	static JList<?> rowHeader;

	/** As App.start, with the project's config turning the data autoload off. */
	@BeforeAll
	static void start() throws Exception {
		App.serve();
		Path config = App.server.data.resolve("projects/demo/.config");
		Files.writeString(config, Files.readString(config).replace("disabled=\"false\"", "disabled=\"true\""));
		assertTrue(new QtafiLoginService(QtafiClient.host, QtafiClient.file).authenticate("anna", "secret1".toCharArray(), ""));
		App.frame = App.edt(() -> {
			MainFrame f = new MainFrame();
			f.setSize(800, 600);
			f.setVisible(true);
			return f;
		});
		open();
		rowHeader = App.edt(() -> App.find(panel, JList.class, l -> true));
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	/** Right-clicks the variable's column header. */
	static void headerMenu(String variable) {
		int c = column(variable);
		JTableHeader header = App.edt(() -> table.getTableHeader());
		Rectangle r = App.edt(() -> header.getHeaderRect(c));
		rightClick(header, r.x + r.width / 2, r.y + r.height / 2);
	}

	@SuppressWarnings("unchecked")
	static boolean struck(int row) {
		return App.edt(() -> ((JLabel) ((JList<Object>) rowHeader).getCellRenderer().getListCellRendererComponent((JList<Object>) rowHeader,
				Integer.toString(row), row, false, false)).getText().contains("<s>"));
	}

	/** Clicks "Reload" and waits until the server's data is shown. */
	static void reloaded() {
		reload();
		App.await(() -> table.getRowCount() == 5 && table.getColumnCount() == 18);
	}

	@Test
	@Order(1)
	void autoloadOffLeavesTheTableEmptyUntilReload() {
		assertEquals(0, (int) App.edt(() -> table.getRowCount()));
		reloaded();
		assertEquals("k7f3q", cell(0, "__pin"));
	}

	/** Creates the filter gender is 1 - female, which strikes out rows 0 and 2. */
	static void filterFemale() {
		onDialog("Filter - gender", d -> {
			JComboBox<?> value = App.all(d, JComboBox.class).get(1);
			for (int i = 0; i < value.getItemCount(); i++)
				if (value.getItemAt(i).toString().equals("1 - female"))
					value.setSelectedIndex(i);
			click(d, "OK");
		});
		headerMenu("gender");
		pick("Create Filter");
		App.await(() -> struck(0));
	}

	@Test
	@Order(2)
	void filterStrikesOutTheRowsItMatches() {
		reloaded();
		filterFemale();
		assertTrue(struck(2));
		assertFalse(struck(1) || struck(3) || struck(4));
		String tip = App.edt(() -> tooltip("gender"));
		assertTrue(tip.contains("Filter: gender is 1"), tip);

		onDialog("Filter - gender", d -> {
			App.all(d, JComboBox.class).get(0).setSelectedIndex(Filter.IS_LARGER);
			click(d, "OK");
		});
		headerMenu("gender");
		pick("Edit Filter");
		App.await(() -> struck(1));
		assertFalse(struck(0) || struck(2), "rows of the old condition stay struck");
		assertTrue(struck(4));

		onDialog("Filter - gender", d -> {
			App.all(d, JComboBox.class).get(0).setSelectedIndex(Filter.IS_ONE_OF);
			App.all(d, JComboBox.class).get(1).setSelectedItem("-9;2.0");
			click(d, "OK");
		});
		headerMenu("gender");
		pick("Edit Filter");
		App.await(() -> struck(3));
		assertTrue(struck(1) && struck(4));
		assertFalse(struck(0) || struck(2));

		headerMenu("gender");
		pick("Remove Filter");
		App.await(() -> !struck(1) && !struck(4));
	}

	@Test
	@Order(3)
	void frequencyShowsCountsAndTheMeanOfTheValidCases() throws Exception {
		reloaded();
		headerMenu("age");
		pick("Frequency of age");
		App.await(() -> frequencyDialog() != null);
		JTextPane text = App.edt(() -> App.find(frequencyDialog(), JTextPane.class, p -> true));
		String shown = App.edt(() -> text.getDocument().getText(0, text.getDocument().getLength()));
		App.edt(() -> {
			frequencyDialog().dispose();
			return null;
		});
		assertTrue(shown.contains("Cases: 4 (5)"), shown);
		assertTrue(shown.contains("Mean: 39.25") || shown.contains("Mean: 39,25"), shown);
		assertTrue(shown.replaceAll("\\s+", " ").contains("51 1 20"), shown);
	}

	static JDialog frequencyDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof FrequencyDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}

	@Test
	@Order(11)
	void aNumberWithThousandsSeparatorsCountsAsText() {
		reloaded();
		App.edt(() -> {
			table.setValueAt("1,234.5", 0, column("age"));
			return null;
		});
		String tip = App.edt(() -> tooltip("age"));
		assertTrue(tip.contains("1,234.5") && tip.contains("(not valid)"), tip);
	}

	@Test
	@Order(4)
	void recodeSetsTheVariableWhereTheConditionHolds() {
		reloaded();
		String[] matches = new String[1];
		onDialog("Recode", d -> {
			List<JTextField> fields = App.all(d, JTextField.class);
			fields.get(0).setText("9");
			App.all(d, JComboBox.class).get(0).setSelectedItem("age");
			App.all(d, JComboBox.class).get(1).setSelectedIndex(3);
			fields.get(1).setText("40");
			matches[0] = Dialogs.texts(d);
			click(d, "Apply");
			d.dispose();
		});
		headerMenu("satisfaction");
		pick("Recode satisfaction...");
		App.await(() -> "9".equals(table.getValueAt(1, column("satisfaction"))));
		assertTrue(matches[0].contains("Matches: 2 (numerical comparison)"), matches[0]);
		assertEquals("9", cell(3, "satisfaction"));
		assertEquals("2", cell(0, "satisfaction"));
		assertEquals("3", cell(2, "satisfaction"));
	}

	@Test
	@Order(5)
	void renameAndDuplicateAVariable() {
		reloaded();
		onDialog("Rename", d -> {
			App.find(d, JTextField.class, f -> true).setText("remark");
			click(d, "Apply");
		});
		headerMenu("comment");
		pick("Rename comment...");
		App.await(() -> column("remark") == 15);
		assertEquals(-1, column("comment"));

		onDialog("Rename", d -> {
			App.find(d, JTextField.class, f -> true).setText("age2");
			App.find(d, JCheckBox.class, f -> true).doClick(0);
			click(d, "Apply");
		});
		headerMenu("age");
		pick("Rename age...");
		App.await(() -> column("age2") == 18);
		for (int row = 0; row < 5; row++)
			assertEquals(cell(row, "age"), cell(row, "age2"));
	}

	@Test
	@Order(6)
	void renameRefusesAnExistingNameAndBlanks() {
		reloaded();
		boolean[] open = new boolean[2];
		onDialog("Rename", d -> {
			JTextField name = App.find(d, JTextField.class, f -> true);
			name.setText("__n");
			click(d, "Apply");
			open[0] = d.isShowing();
			name.setText("my age");
			click(d, "Apply");
			open[1] = d.isShowing();
			d.dispose();
		});
		headerMenu("age");
		pick("Rename age...");
		App.await(() -> Dialogs.seenText().contains("Name may not contain a blank"));
		assertTrue(Dialogs.seenText().contains("Variable allready exists!"));
		App.await(() -> open[0] && open[1]);
		assertEquals(10, column("age"));
		assertEquals(0, column("__n"));
		assertEquals(-1, App.edt(() -> {
			int n = 0;
			for (int i = 0; i < table.getColumnCount(); i++)
				if (table.getColumnName(i).equals("__n"))
					n++;
			return n == 1 ? -1 : n;
		}));
	}

	@Test
	@Order(7)
	void removeAVariable() {
		reloaded();
		headerMenu("hobby_3");
		pick("Remove hobby_3");
		App.await(() -> table.getColumnCount() == 17);
		assertEquals(-1, column("hobby_3"));
		assertEquals("Grüße an alle", cell(0, "comment"));
	}

	static String tooltip(String variable) {
		JTableHeader header = table.getTableHeader();
		int c = table.getColumnModel().getColumnIndex(variable);
		Rectangle r = header.getHeaderRect(c);
		return header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
	}

	@Test
	@Order(8)
	void headerTooltipDescribesTheVariable() {
		reloaded();
		String tip = App.edt(() -> tooltip("gender"));
		assertTrue(tip.contains("q1 Gender (CV)"), tip);
		assertTrue(tip.contains("<li>1 - female</li>"), tip);
		assertTrue(tip.contains("Cases: 4 (5)"), tip);
		assertTrue(App.edt(() -> tooltip("__pin")).contains("Personal identity number if available"));
		onDialog("Rename", d -> {
			App.find(d, JTextField.class, f -> true).setText("remark");
			click(d, "Apply");
		});
		headerMenu("comment");
		pick("Rename comment...");
		App.await(() -> column("remark") >= 0);
		assertTrue(App.edt(() -> tooltip("remark")).contains("not defined"));
		Color bg = App.edt(() -> {
			int c = column("remark");
			return table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, "remark", false,
					false, -1, c).getBackground();
		});
		assertEquals(Color.YELLOW, bg);
	}

	@Test
	@Order(9)
	void selectAllAndCopy() throws Exception {
		reloaded();
		rightClick(table, 10, 10);
		pick("Select all");
		App.await(() -> table.getSelectedRowCount() == 5 && table.getSelectedColumnCount() == 18);
		rightClick(table, 10, 10);
		pick("Copy selection");
		App.await(() -> {
			try {
				return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString()
						.contains("m2x9t");
			} catch (Exception e) {
				return false;
			}
		});
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals(5, copied.split("\n").length);
		assertTrue(copied.startsWith("1\t101\tk7f3q\t"), copied);
	}

	@Test
	@Order(10)
	void deleteARowFromTheRowHeader() {
		reloaded();
		filterFemale();
		App.edt(() -> {
			rowHeader.setSelectedIndex(1);
			return null;
		});
		Rectangle r = App.edt(() -> rowHeader.getCellBounds(1, 1));
		rightClick(rowHeader, r.x + 5, r.y + 5);
		pick("Delete row 1");
		App.await(() -> table.getRowCount() == 4);
		assertEquals("3", cell(1, "__n"));
		assertEquals("1", cell(0, "__n"));
		// the struck rows keep their marks as they move up, and when the freed text makes the
		// data file compress
		assertTrue(struck(0) && struck(1));
		assertFalse(struck(2) || struck(3));
		App.edt(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				for (int col = 0; col < table.getColumnCount(); col++)
					if (!table.getValueAt(row, col).toString().matches("-?\\d+"))
						table.setValueAt("0", row, col);
			return null;
		});
		assertTrue(struck(0) && struck(1));
		assertFalse(struck(2) || struck(3));
	}

	@Test
	@Order(12)
	void aCellKeepsItsLeadingZeros() {
		reloaded();
		App.edt(() -> {
			table.setValueAt("0049", 1, column("age"));
			return null;
		});
		assertEquals("0049", cell(1, "age"));
	}
}
