package de.ixnotro.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.ixnotro.testutil.Dialogs;

class SimpleXMLTest {

	private static final String REPLY = "<qtafi><message><id>s42</id><response>A &amp; B</response></message>"
			+ "<filelist><file name=\"a.xml\"/><file name=\"b.xml\"/></filelist></qtafi>";

	@Test
	void parsesRepliesAndSerializesThemBack() throws Exception {
		XMLNode root = new SimpleXML().parse(new StringBuffer(REPLY));
		assertEquals("qtafi", root.getTag());
		assertEquals("s42", root.getFirst("message").getFirst("id").getContent());
		assertEquals("A &amp; B", root.getFirst("message").getFirst("response").getContent());
		assertEquals(2, root.getFirst("filelist").get("file").size());
		assertEquals("b.xml", root.getFirst("filelist").get("file").get(1).getAttribute("name"));

		StringBuffer out = new SimpleXML().serialize(root);
		assertTrue(out.toString().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
		XMLNode again = new SimpleXML().parse(out.toString());
		assertEquals("A &amp; B", again.getFirst("message").getFirst("response").getContent());
		assertEquals("a.xml", again.getFirst("filelist").getFirst("file").getAttribute("name"));
	}

	@Test
	void keepsMixedContentAndCdata() throws Exception {
		XMLNode root = new SimpleXML().parse("<text>one <b>two</b> three<![CDATA[x<y]]></text>");
		StringBuffer sb = new StringBuffer();
		root.serialize(sb);
		assertTrue(sb.toString().contains("one <b>two</b>"), sb.toString());
		assertTrue(sb.toString().contains("<![CDATA["), sb.toString());
		assertEquals("x&lt;y", root.getFirst("![CDATA[").getContent());
	}

	@Test
	void malformedReplyIsReportedAndGivesNull() throws Exception {
		Dialogs.reset();
		XMLNode n = new SimpleXML().parse(new StringBuffer("<qtafi><message></qtafi>"));
		assertNull(n);
		assertTrue(Dialogs.seenText().contains("Parse Error line 1"), Dialogs.seenText());
	}

	@Test
	void malformedTextOrStreamGivesNullNotAPartialTree() throws Exception {
		Dialogs.reset();
		assertNull(new SimpleXML().parse("<config><author>a</author><title></config>"));
		assertNull(new SimpleXML().parse(new java.io.ByteArrayInputStream("<qtafi><message></qtafi>".getBytes("UTF-8"))));
		assertTrue(Dialogs.seenText().contains("Parse Error line 1"), Dialogs.seenText());
	}

	@Test
	void forceFirstCreatesOnlyWhenMissing() {
		XMLNode config = new XMLNode("config");
		XMLNode a = config.forceFirst("author");
		a.setContent("x");
		assertNotNull(config.getFirst("author"));
		assertEquals("x", config.forceFirst("author").getContent());
		assertEquals(1, config.get("author").size());
	}
}
