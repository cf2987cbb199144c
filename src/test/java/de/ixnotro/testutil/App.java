package de.ixnotro.testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import de.ixnotro.MainFrame;
import de.ixnotro.QtafiClient;
import de.ixnotro.startup.QtafiLoginService;

/**
 * Test helper: runs the program against the survey-server stand-in and works its windows as a user would.
 */
public final class App {

	public static StubServer server;
	public static MainFrame frame;

	private App() {
	}

	/** Starts the stand-in and points the program's host setting at it; not under Web Start, as main finds. */
	public static StubServer serve() throws Exception {
		Dialogs.reset();
		server = new StubServer();
		QtafiClient.host = server.host;
		QtafiClient.WEBSTART = false;
		return server;
	}

	/**
	 * Starts the stand-in, logs in as the seed user through the program's login service and builds the main window
	 * as QtafiClient.loginSucceeded does.
	 */
	public static MainFrame start() throws Exception {
		serve();
		if (!new QtafiLoginService(QtafiClient.host, QtafiClient.file).authenticate("anna", "secret1".toCharArray(), ""))
			throw new IllegalStateException("login failed");
		frame = edt(() -> {
			MainFrame f = new MainFrame();
			f.setSize(800, 600);
			f.setVisible(true);
			return f;
		});
		idle();
		return frame;
	}

	public static void stop() {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
		if (server != null)
			server.close();
	}

	/** Runs on the event thread and waits for the result. */
	public static <T> T edt(Callable<T> c) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return c.call();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					r.set(c.call());
				} catch (Exception ex) {
					e.set(ex);
				}
			});
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		if (e.get() != null)
			throw new RuntimeException(e.get());
		return r.get();
	}

	/** Clicks File > "Upload" while a folder stands in place of the project's file, so the stand-in refuses it. */
	public static void uploadRefused(String file) throws Exception {
		Path p = server.data.resolve("projects/demo").resolve(file);
		Path kept = Files.move(p, p.resolveSibling(file + ".kept"));
		Files.createDirectory(p);
		menu("File", "Upload");
		idle();
		Files.delete(p);
		Files.move(kept, p);
	}

	/** Lets the event thread finish what is queued. */
	public static void idle() {
		for (int i = 0; i < 3; i++)
			edt(() -> null);
	}

	/** Waits until the condition holds, at most 20 s. */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!edt(() -> cond.getAsBoolean())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Selects the main window's tab with this title (a "*" mark ignored). */
	public static void tab(String title) {
		edt(() -> {
			JTabbedPane tabs = find(frame, JTabbedPane.class, t -> true);
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getTitleAt(i).replace("*", "").trim().equals(title))
					tabs.setSelectedIndex(i);
			return null;
		});
		idle();
	}

	/** Clicks the main window's menu item at this path, e.g. "File", "Upload". */
	public static void menu(String... path) {
		edt(() -> {
			MenuElement m = frame.getJMenuBar();
			for (String p : path) {
				MenuElement next = null;
				for (MenuElement c : (m instanceof JMenu ? ((JMenu) m).getPopupMenu() : m).getSubElements())
					if (c instanceof JMenuItem && p.equals(((JMenuItem) c).getText()))
						next = c;
				if (next == null)
					throw new AssertionError("no menu " + p);
				m = next;
			}
			((JMenuItem) m).doClick(0);
			return null;
		});
	}

	/** The first component of the type below the container that the test accepts, or null. */
	public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		for (T t : all(c, type))
			if (test.test(t))
				return t;
		return null;
	}

	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				list.add(type.cast(k));
			if (k instanceof Container)
				list.addAll(all((Container) k, type));
			if (k instanceof JMenu)
				list.addAll(all(((JMenu) k).getPopupMenu(), type));
		}
		return list;
	}

	/** The visible button below the container whose text or tooltip is this. */
	public static AbstractButton button(Container c, String label) {
		AbstractButton b = find(c, AbstractButton.class, x -> x.isShowing()
				&& (label.equals(x.getText()) || label.equals(x.getToolTipText())));
		if (b == null)
			throw new AssertionError("no button " + label);
		return b;
	}

	/** Clicks the button below the container on the event thread, without waiting for what it opens. */
	public static void click(Container c, String label) {
		AbstractButton b = edt(() -> button(c, label));
		SwingUtilities.invokeLater(() -> b.doClick(0));
	}

	/** Answers the next file dialog with this file. */
	public static void chooseFile(File f) {
		Dialogs.answer(d -> {
			JFileChooser fc = Dialogs.find(d, JFileChooser.class);
			if (fc == null)
				return false;
			fc.setSelectedFile(f);
			fc.approveSelection();
			return true;
		});
	}

	/**
	 * Runs the action and gives the status System.exit was asked for, on any thread within 15 s, or null if it was
	 * not; the exit itself is refused.
	 */
	@SuppressWarnings("removal")
	public static Integer exitStatus(Runnable action) {
		AtomicReference<Integer> status = new AtomicReference<>();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status.set(s);
				throw new SecurityException("exit " + s);
			}
		});
		try {
			action.run();
			for (int i = 0; i < 300 && status.get() == null; i++)
				Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			if (status.get() == null)
				throw e;
		} finally {
			System.setSecurityManager(before);
		}
		return status.get();
	}

	private static int launchedRead;

	/**
	 * The URLs the program handed to the browser since the last call (the test PATH holds a fake firefox that
	 * appends a line a URL). The log is only read, never emptied, so a browser start that comes while it is read
	 * is not lost; a line counts once it is complete.
	 */
	public static String launched() {
		try {
			Path log = Path.of(System.getenv("BROWSER_LOG"));
			if (!Files.exists(log))
				return "";
			String s = Files.readString(log);
			int end = s.lastIndexOf('\n') + 1;
			if (end <= launchedRead)
				return "";
			String lines = s.substring(launchedRead, end);
			launchedRead = end;
			return lines;
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Clicks the showing menu item with this text (e.g. in a popup menu) as a mouse release on it does: the menu
	 * closes, then the item acts; a submenu opens. Does not wait for what it opens.
	 */
	public static void popupItem(String text) {
		await(() -> showingItem(text) != null);
		JMenuItem item = edt(() -> showingItem(text));
		SwingUtilities.invokeLater(() -> {
			if (!(item instanceof JMenu))
				javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			item.doClick(0);
		});
	}

	private static JMenuItem showingItem(String text) {
		for (Window w : Window.getWindows())
			for (JMenuItem m : all(w, JMenuItem.class))
				if (m.isShowing() && text.equals(m.getText()))
					return m;
		return null;
	}

	/**
	 * Clicks with the real pointer at this point of the component; button is an InputEvent.BUTTON*_DOWN_MASK
	 * (BUTTON3 opens the popup menus).
	 */
	public static void mouseClick(Component c, int x, int y, int button) throws Exception {
		java.awt.Point p = edt(() -> c.getLocationOnScreen());
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(button);
		robot.mouseRelease(button);
		robot.delay(100); // waitForIdle can stall for seconds without a window manager
		idle();
	}

	/** Waits for a showing window of this type (e.g. a dialog the program opened) and gives it. */
	public static <T extends Window> T window(Class<T> type) {
		await(() -> showing(type) != null);
		return edt(() -> showing(type));
	}

	private static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/** Drags with the real mouse (java.awt.Robot) from a point of one component to a point of another. */
	public static void drag(Component from, Point a, Component to, Point b, int buttonMask) throws Exception {
		Point p = edt(() -> {
			Point s = from.getLocationOnScreen();
			s.translate(a.x, a.y);
			return s;
		});
		Point q = edt(() -> {
			Point s = to.getLocationOnScreen();
			s.translate(b.x, b.y);
			return s;
		});
		Robot r = new Robot();
		r.setAutoDelay(20);
		r.mouseMove(p.x, p.y);
		r.mousePress(buttonMask);
		for (int i = 1; i <= 10; i++)
			r.mouseMove(p.x + (q.x - p.x) * i / 10, p.y + (q.y - p.y) * i / 10);
		// The drag starts on the event thread, which may still be busy (e.g. redrawing the View);
		// it must have started, and seen the pointer over the target, before the release.
		idle();
		r.mouseMove(q.x + 1, q.y);
		r.mouseMove(q.x, q.y);
		r.delay(150);
		r.mouseRelease(buttonMask);
		r.delay(150);
		idle();
	}

	/** The showing login dialog (the login pane of the program or the tray client), or null. */
	public static java.awt.Dialog loginDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof java.awt.Dialog && w.isShowing()
					&& find((java.awt.Dialog) w, javax.swing.JPasswordField.class, p -> true) != null)
				return (java.awt.Dialog) w;
		return null;
	}

	/** Fills the login dialog's name and password and presses "Login". */
	public static void login(String name, String password) {
		edt(() -> {
			java.awt.Dialog d = loginDialog();
			find(d, javax.swing.JTextField.class, t -> !(t instanceof javax.swing.JPasswordField)).setText(name);
			find(d, javax.swing.JPasswordField.class, p -> true).setText(password);
			button(d, "Login").doClick(0);
			return null;
		});
	}
}
