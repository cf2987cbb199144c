package de.ixnotro.testutil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: answers the modal dialogs the program opens. Each opened dialog is recorded (title and texts);
 * the first queued answer that takes it acts on it, otherwise a message or file dialog is closed and any other
 * dialog is left to the test.
 */
public final class Dialogs {

	/** Title and visible texts of every dialog opened since the last {@link #reset()}. */
	public static final List<String> seen = new ArrayList<>();
	private static final Deque<Predicate<Dialog>> answers = new ConcurrentLinkedDeque<>();
	private static boolean installed;

	private Dialogs() {
	}

	public static synchronized void install() {
		if (installed) return;
		installed = true;
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
				Dialog d = (Dialog) e.getSource();
				synchronized (seen) {
					seen.add(d.getTitle() + ": " + texts(d));
				}
				SwingUtilities.invokeLater(() -> {
					for (Predicate<Dialog> a : answers) {
						if (a.test(d)) {
							answers.remove(a);
							return;
						}
					}
					if (find(d, JOptionPane.class) != null || find(d, JFileChooser.class) != null)
						d.dispose();
				});
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	public static void reset() {
		install();
		synchronized (seen) {
			seen.clear();
		}
		answers.clear();
	}

	/** Queues an answer: it returns true when it took the dialog. */
	public static void answer(Predicate<Dialog> a) {
		install();
		answers.add(a);
	}

	/** Queues a click on the option pane button with this label, for the next option pane. */
	public static void choose(Object option) {
		answer(d -> {
			JOptionPane p = find(d, JOptionPane.class);
			if (p == null) return false;
			p.setValue(option);
			d.dispose();
			return true;
		});
	}

	public static String seenText() {
		synchronized (seen) {
			return String.join("\n", seen);
		}
	}

	public static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static String texts(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane) sb.append(((JOptionPane) k).getMessage()).append(' ');
			if (k instanceof JLabel) sb.append(((JLabel) k).getText()).append(' ');
			if (k instanceof JTextComponent) sb.append(((JTextComponent) k).getText()).append(' ');
			if (k instanceof Container) sb.append(texts((Container) k));
		}
		return sb.toString();
	}

	public static void closeAll() {
		for (Window w : Window.getWindows()) w.dispose();
	}
}
