package de.ixnotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.config.ConfigPanel;
import de.ixnotro.data.DataTablePanel;
import de.ixnotro.editor.HTMLEditor;
import de.ixnotro.editor.EditorToolbar;
import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;
import de.ixnotro.user.UserTablePanel;

/** The main window's menus: upload, local project files, remote files, exit, undo and redo, add-ons, help. */
class MainFrameTest {

	private static Path project;

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		QtafiClient.addons = "file:" + addon() + ";file:" + dir.resolve("Missing");
		App.start();
		project = App.server.data.resolve("projects/demo");
	}

	/** Builds the small add-on jar Hello.jar: a panel in the default package with getMenu(). */
	private static Path addon() throws Exception {
		Path src = dir.resolve("Hello.java");
		Files.writeString(src, "public class Hello extends javax.swing.JPanel {\n"
				+ "  public Hello() { add(new javax.swing.JLabel(\"Hello add-on\")); }\n"
				+ "  public javax.swing.JMenuBar getMenu() { javax.swing.JMenuBar m = new javax.swing.JMenuBar();"
				+ " m.add(new javax.swing.JMenu(\"Greet\")); return m; }\n}\n");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.toString()));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("Hello.jar").toFile()))) {
			jar.putNextEntry(new ZipEntry("Hello.class"));
			jar.write(Files.readAllBytes(dir.resolve("Hello.class")));
		}
		Files.delete(dir.resolve("Hello.class"));
		return dir.resolve("Hello");
	}

	private static JFrame frame(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return (JFrame) f;
		return null;
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	private static String held(String file) throws Exception {
		return Files.readString(project.resolve(file));
	}

	/** Every changed tab posts its file, and the server then holds it. */
	@Test
	void uploadPostsEveryChangedTab() throws Exception {
		App.tab("Questionnaire");
		App.await(() -> QtafiClient.codebook.getChildCount() > 0);
		App.click(App.edt(() -> App.find(App.frame, EditorToolbar.class, t -> true)), "HL");
		App.tab("Style");
		App.click(App.frame, "Style 3");
		App.tab("User");
		JTable users = App.edt(() -> App.find(App.frame, UserTablePanel.class, t -> true).getTable());
		App.await(() -> users.getRowCount() == 4);
		App.edt(() -> {
			users.setValueAt("late group", 3, 2);
			return null;
		});
		App.tab("Config");
		App.edt(() -> {
			ConfigPanel config = App.find(App.frame, ConfigPanel.class, t -> true);
			App.find(config, JTextField.class, f -> f.getText().equals("Anna Example")).setText("Anna Upload");
			return null;
		});
		String style = held("style.css");

		App.menu("File", "Upload");
		App.await(() -> {
			try {
				return held(".config").contains("Anna Upload") && held(".user").contains("late group")
						&& !held("style.css").equals(style) && held(".questionnaire").contains("<HL");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(held(".questionnaire").contains("<CV import=\"other#shared1\""), held(".questionnaire"));
		App.await(() -> !App.frame.getTitle().isEmpty() && !App.find(App.frame, javax.swing.JTabbedPane.class, t -> true)
				.getTitleAt(5).contains("*"));
	}

	/** A .qtp zip with one entry per tab; opening it restores the questionnaire and the data it holds. */
	@Test
	void savesAndOpensTheProjectLocally() throws Exception {
		App.tab("Questionnaire");
		App.await(() -> QtafiClient.codebook.getChildCount() > 0);
		int pages = App.edt(() -> QtafiClient.codebook.getChildCount());
		App.tab("Data");
		JTable data = App.edt(() -> App.find(App.find(App.frame, DataTablePanel.class, t -> true), JTable.class, t -> true));
		App.await(() -> data.getRowCount() == 5);
		File qtp = dir.resolve("demo.qtp").toFile();
		App.chooseFile(qtp);
		App.menu("File", "Save project local");
		List<String> entries = new ArrayList<>();
		String questionnaire;
		try (ZipFile zip = new ZipFile(qtp)) {
			for (ZipEntry e : Collections.list(zip.entries()))
				entries.add(e.getName());
			questionnaire = new String(zip.getInputStream(zip.getEntry("de.ixnotro.editor.QuestionnairEditor")).readAllBytes(), "UTF-8");
		}
		assertEquals(List.of("de.ixnotro.StartTab", "de.ixnotro.editor.QuestionnairEditor", "de.ixnotro.style.StyleEditor",
				"de.ixnotro.data.DataTablePanel", "de.ixnotro.log.LogTablePanel", "de.ixnotro.user.UserTablePanel",
				"de.ixnotro.config.ConfigPanel"), entries);
		assertTrue(questionnaire.contains("<subject>Opinions</subject>"), questionnaire);

		App.edt(() -> {
			QtafiClient.codebook.clear();
			return null;
		});
		App.click(App.frame, "Clear");
		App.await(() -> data.getRowCount() == 0);
		App.chooseFile(qtp);
		App.menu("File", "Open project local");
		App.await(() -> QtafiClient.codebook.getChildCount() == pages && data.getRowCount() == 5);
		assertEquals("k7f3q", App.edt(() -> data.getValueAt(0, 2)));
		assertEquals(dir.toString(), QtafiClient.defaultlocalpath);
	}

	/** Lists the remote files, uploads a local one, downloads one, deletes one. */
	@Test
	void remoteFileSystemListsUploadsDownloadsAndDeletes() throws Exception {
		App.menu("File", "Remote file system...");
		App.await(() -> frame("Remote File System") != null);
		JFrame remote = frame("Remote File System");
		@SuppressWarnings("unchecked")
		JList<String> list = App.edt(() -> App.find(remote, JList.class, l -> true));
		App.await(() -> list.getModel().getSize() == 4);
		assertEquals(".config", list.getModel().getElementAt(0));

		Path local = dir.resolve("extra.xml");
		Files.writeString(local, "<extra>\u00fc</extra>");
		App.chooseFile(local.toFile());
		App.click(remote, "Upload");
		App.await(() -> Files.exists(project.resolve("extra.xml")));
		assertEquals("<extra>\u00fc</extra>", held("extra.xml"));
		App.click(remote, "Refresh");
		App.await(() -> list.getModel().getSize() == 5);

		App.edt(() -> {
			list.setSelectedValue("extra.xml", false);
			return null;
		});
		File copy = dir.resolve("copy.xml").toFile();
		App.chooseFile(copy);
		App.click(remote, "Download");
		long size = Files.size(local);
		App.await(() -> copy.exists() && copy.length() == size);
		assertEquals("<extra>\u00fc</extra>", Files.readString(copy.toPath()));

		App.click(remote, "Delete");
		App.await(() -> !Files.exists(project.resolve("extra.xml")));
		App.click(remote, "Refresh");
		App.await(() -> list.getModel().getSize() == 4);
		App.edt(() -> {
			remote.dispose();
			return null;
		});
	}

	/** An add-on's menu item opens the add-on's frame with its menu; a missing jar opens nothing. */
	@Test
	void addOnOpensItsFrame() {
		App.menu("Add-Ons", "Missing");
		App.menu("Add-Ons", "Hello");
		App.await(() -> frame("Hello") != null);
		JFrame hello = frame("Hello");
		JMenuBar bar = hello.getJMenuBar();
		assertEquals("Greet", bar.getMenu(0).getText());
		assertTrue(App.edt(() -> App.find(hello, javax.swing.JLabel.class, l -> l.getText().equals("Hello add-on")) != null));
		assertEquals(null, frame("Missing"));
		App.edt(() -> {
			hello.dispose();
			return null;
		});
	}

	/** About shows the program's dialog; Qtafi Docs hands the documentation to the browser. */
	@Test
	void helpMenu() throws Exception {
		Dialogs.reset();
		Dialogs.answer(d -> {
			if (!"About".equals(d.getTitle()))
				return false;
			App.button(d, "OK").doClick(0);
			return true;
		});
		App.menu("Help", "About");
		assertTrue(Dialogs.seenText().startsWith("About: online.QTAFI Version 2.5"), Dialogs.seenText());

		App.launched();
		App.menu("Help", "Qtafi Docs...");
		App.await(() -> App.launched().contains("http://www.docs.example/qtafidocs/"));
	}

	/** Exit ends the program. */
	@Test
	void exitEndsTheProgram() {
		assertEquals(0, App.exitStatus(() -> App.menu("File", "Exit")));
	}

	/** Edit > Undo and Redo take back and redo a text edit in the questionnaire's view. */
	@Test
	void undoAndRedoATextEdit() {
		App.tab("Questionnaire");
		App.await(() -> QtafiClient.codebook.getChildCount() > 0);
		HTMLEditor view = App.edt(() -> App.find(App.frame, HTMLEditor.class, e -> true));
		FormItem hl = App.edt(() -> {
			HashMap<String, FormItem> items = new HashMap<>();
			QtafiClient.codebook.collectItems(items);
			for (FormItem i : items.values())
				if ("About you".equals(i.getText()))
					return i;
			return null;
		});
		App.edt(() -> {
			ElementIterator it = new ElementIterator(view.getDocument());
			for (Element e = it.first(); e != null; e = it.next())
				if ("text".equals(e.getAttributes().getAttribute("itemtype"))
						&& String.valueOf(hl.getIdentity()).equals(e.getAttributes().getAttribute("itemid"))) {
					view.setCaretPosition(e.getEndOffset() - 1);
					view.replaceSelection(" now");
					return null;
				}
			throw new AssertionError("no text of the headline in the view");
		});
		assertEquals("About you now", hl.getText());
		App.menu("Edit", "Undo");
		App.idle();
		assertEquals("About you", hl.getText());
		App.menu("Edit", "Redo");
		App.idle();
		assertEquals("About you now", hl.getText());
	}
}
