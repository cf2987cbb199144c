package de.ixnotro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** Config > "Change password...": the dialog's own checks, then the server's. */
class PasswordDialogTest {

	@BeforeAll
	static void start() throws Exception {
		App.start();
		App.tab("Config");
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	private static Dialog passwordDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && "Password enter".equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		return null;
	}

	private static String accounts() throws Exception {
		return Files.readString(App.server.data.resolve("accounts.txt"));
	}

	/** Enters the three passwords, presses OK and waits for the message it shows. */
	private static String enter(String old, String new1, String new2) {
		Dialogs.reset();
		App.edt(() -> {
			List<JPasswordField> f = App.all(passwordDialog(), JPasswordField.class);
			f.get(0).setText(old);
			f.get(1).setText(new1);
			f.get(2).setText(new2);
			return null;
		});
		App.click(passwordDialog(), "OK");
		App.await(() -> Dialogs.seenText().matches("(?s).*(Message|Not Sucessfull): .*"));
		return Dialogs.seenText().replaceAll("(?s).*?((Message|Not Sucessfull): .*)", "$1");
	}

	@Test
	void refusedPasswordsAreNotSentAndTheServerChecksTheOldOne() throws Exception {
		String before = accounts();
		App.click(App.frame, "Change password...");
		App.await(() -> passwordDialog() != null);

		assertTrue(enter("secret1", "abcd", "abcd").startsWith("Not Sucessfull: Password invalid"));
		assertTrue(enter("secret1", "12345", "12345").startsWith("Not Sucessfull: Password invalid"));
		assertTrue(enter("secret1", "better99", "better98").startsWith("Not Sucessfull: Password invalid"));
		assertEquals(before, accounts());

		assertTrue(enter("wrong1", "better99", "better99").startsWith("Message: The old password is wrong"));
		assertEquals(before, accounts());

		App.click(App.frame, "Change password...");
		App.await(() -> passwordDialog() != null);
		assertTrue(enter("secret1", "better99", "better99").startsWith("Message: Password changed"));
		assertTrue(accounts().contains("anna\tbetter99\tdemo"), accounts());
	}
}
