package de.ixnotro.editor.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashMap;
import java.util.function.Function;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.PIN;
import de.ixnotro.codebook.composite.RE;
import de.ixnotro.editor.HTMLEditor;
import de.ixnotro.testutil.App;

/** What the item formatters write into the view is read back by the items' recognizeChange when the user types. */
class FormatterTest {

	private static HTMLEditor view;
	private static final HashMap<String, FormItem> items = new HashMap<>();

	@BeforeAll
	static void render() {
		QtafiClient.codebook = new Codebook();
		QtafiClient.codebook.deserialize(new StringBuffer("<qtafi><codebook><Page><id>p</id><children>"
				+ "<HL><id>h</id><number>7</number><text>Head</text></HL>"
				+ "<RE><id>r</id><text>Read this</text><remark>Note</remark></RE>"
				+ "<PIN buttonlabel=\"Go\"><id>n</id><text>Your PIN</text><errormessage>Wrong</errormessage></PIN>"
				+ "<TL><id>t</id><text>Tell us</text><variable>story</variable><width>30</width><height>3</height></TL>"
				+ "<CONTAINER><id>c</id><children><TE><id>e</id><text>Inside</text><variable>inner</variable></TE></children></CONTAINER>"
				+ "<MD type=\"yes/no\"><id>m</id><text>Hobbies</text><variable label=\"Sports\">hobby_1</variable></MD>"
				+ "</children></Page></codebook></qtafi>"));
		QtafiClient.codebook.collectIdedItems(items);
		view = App.edt(() -> {
			HTMLEditor v = new HTMLEditor();
			StringBuffer html = new StringBuffer();
			QtafiClient.codebook.format(html);
			v.setText(html.toString());
			return v;
		});
	}

	/** Types at the end of the item's paragraph of this itemtype, as HTMLEditor passes typing on. */
	private static void type(String id, String itemtype, String text) {
		String identity = Integer.toString(items.get(id).getIdentity());
		App.edt(() -> {
			ElementIterator it = new ElementIterator(view.getDocument());
			for (Element e = it.first(); e != null; e = it.next())
				if (identity.equals(e.getAttributes().getAttribute("itemid"))
						&& itemtype.equals(e.getAttributes().getAttribute("itemtype"))) {
					view.setCaretPosition(e.getEndOffset() - 1);
					view.replaceSelection(text);
					return null;
				}
			throw new AssertionError("no " + itemtype + " of " + id + " in the view");
		});
	}

	private static void check(String id, String itemtype, Function<FormItem, String> field, String expected) {
		type(id, itemtype, "!");
		assertEquals(expected, field.apply(items.get(id)), id + " " + itemtype);
	}

	@Test
	void eachFormattedFieldIsReadBackByItsItem() {
		check("h", "number", FormItem::getNumber, "7!");
		check("h", "text", FormItem::getText, "Head!");
		check("r", "text", FormItem::getText, "Read this!");
		check("r", "remark", i -> ((RE) i).getRemark(), "Note!");
		check("n", "buttonlabel", i -> ((PIN) i).getButtonLabel(), "Go!");
		check("n", "errormessage", i -> ((PIN) i).getErrormessage(), "Wrong!");
		check("t", "text", FormItem::getText, "Tell us!");
		check("e", "text", FormItem::getText, "Inside!");
		check("m", "varlab", i -> i.getVariableLabel(0), "Sports!");
	}

	/** The editor finds an item's HTML by its identity (to redraw or scroll to it). */
	@Test
	void everyItemCanBeFoundInTheViewByItsIdentity() {
		HTMLDocument doc = (HTMLDocument) view.getDocument();
		for (String id : new String[] { "p", "h", "r", "n", "t", "c", "e" })
			assertNotNull(App.edt(() -> doc.getElement(Integer.toString(items.get(id).getIdentity()))), id);
	}
}
