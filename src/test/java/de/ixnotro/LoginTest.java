package de.ixnotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.ixnotro.testutil.App;

/** The login dialog of the program's start. */
class LoginTest {

	@BeforeAll
	static void serve() throws Exception {
		App.serve();
	}

	/** Starts the program as its command line does; it shows the login dialog. */
	private static Thread startProgram() {
		Thread main = new Thread(() -> QtafiClient.main(new String[] { "host=" + App.server.host }));
		main.start();
		App.await(() -> App.loginDialog() != null);
		return main;
	}

	@AfterAll
	static void stop() {
		App.stop();
	}


	private static MainFrame mainFrame() {
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isShowing())
				return (MainFrame) f;
		return null;
	}


	@Test
	void wrongPasswordShowsTheErrorThenTheRightOneOpensTheMainWindow() {
		startProgram();
		App.login("anna", "wrong");
		App.await(() -> App.loginDialog() != null && App.find(App.loginDialog(), JLabel.class,
				l -> l.isShowing() && String.valueOf(l.getText()).contains("Login to " + App.server.host + " failed!")) != null);
		assertEquals(null, mainFrame());

		App.login("anna", "secret1");
		App.await(() -> mainFrame() != null);
		MainFrame f = mainFrame();
		assertEquals("online.QTAFI v2.0 - demo", f.getTitle());
		JTabbedPane tabs = App.find(f, JTabbedPane.class, t -> true);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.append(tabs.getTitleAt(i).replace("*", "").trim()).append(' ');
		assertEquals("Startpage Questionnaire Style Data Log User Config ", titles.toString());
		assertTrue(QtafiClient.authenticated);
		assertNotNull(QtafiClient.id);
		App.edt(() -> {
			mainFrame().dispose();
			return null;
		});
	}

	/** Cancel closes the dialog and the program's main thread ends with no window shown, so the JVM ends. */
	@Test
	void cancelEndsTheProgram() throws Exception {
		Thread main = startProgram();
		App.click(App.loginDialog(), "Cancel");
		main.join(10000);
		assertFalse(main.isAlive());
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing(), w.toString());
	}
}
