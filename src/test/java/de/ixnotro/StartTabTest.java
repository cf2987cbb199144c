package de.ixnotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.ixnotro.testutil.App;

/** The start page the server sends, and its links. */
class StartTabTest {

	private static JTextPane page;

	@BeforeAll
	static void start() throws Exception {
		App.start();
		page = App.edt(() -> App.find(App.frame, JTextPane.class, p -> p.getParent() instanceof StartTab));
	}

	@AfterAll
	static void stop() {
		App.stop();
	}

	/** Clicks the page's link with this text. */
	private static void follow(String text) {
		App.edt(() -> {
			HTMLDocument doc = (HTMLDocument) page.getDocument();
			ElementIterator it = new ElementIterator(doc);
			for (Element e = it.first(); e != null; e = it.next()) {
				AttributeSet a = (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
				if (a != null && doc.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).equals(text)) {
					String href = (String) a.getAttribute(HTML.Attribute.HREF);
					page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, href, e));
					return null;
				}
			}
			throw new AssertionError("no link " + text);
		});
	}

	private static int selected() {
		return App.edt(() -> App.find(App.frame, JTabbedPane.class, t -> true).getSelectedIndex());
	}

	@Test
	void showsTheServersPage() throws Exception {
		String text = App.edt(() -> page.getDocument().getText(0, page.getDocument().getLength()));
		assertTrue(text.contains("Project demo"), text);
		assertTrue(text.contains("5 responses so far."), text);
	}

	@Test
	void javaLinksSelectTheirTabs() {
		follow("Edit the questionnaire");
		assertEquals(1, selected());
		follow("Look at the data");
		assertEquals(3, selected());
		follow("Manage the PINs");
		assertEquals(5, selected());
		follow("Configure the project");
		assertEquals(6, selected());
	}

	@Test
	void httpLinksGoToTheBrowser() throws Exception {
		App.launched();
		follow("Open the survey");
		App.await(() -> App.launched().contains("http://localhost/qtafi/projects/demo/"));
	}
}
