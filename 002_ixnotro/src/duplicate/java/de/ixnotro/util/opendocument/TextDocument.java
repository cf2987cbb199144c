/*
 * Builds the content tree of a text document and the manifest for its package. The constructor
 * adds an automatic-styles node and a body node holding a text node under the inherited content
 * node, and the append methods fill them afterwards. Styles are tracked by name so that each name
 * is added only once, while elements are serialized and added to the text node. main shows the
 * order of use: register the styles, append elements that name them, then pass the document to an
 * OpenDocumentWriter and write it.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.opendocument.element.Frame;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Image;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.io.File;
import java.util.Vector;

public class TextDocument extends OpenDocument {
	private XMLNode body = null;
	private XMLNode text = null;
	private XMLNode style = null;
	
	/**
	 * Names of the styles already added. Both append(Style) and appendStyle check this list, so a
	 * second style with the same name is silently dropped.
	 */
	private Vector<String> attachedstyles = new Vector<String>();
	
	public TextDocument() {
		super();
		
		// The styles node is appended before the body, so the automatic styles come before the
		// text that uses them in the serialized content.
		style = new XMLNode("office:automatic-styles");
		content.append(style);
		
		body = new XMLNode("office:body");
		content.append(body);
		
		text = new XMLNode("office:text");
		body.append(text);
	}
	
	public void append(Style t) {
		if (attachedstyles.contains(t.getName())) return;
		
		attachedstyles.add(t.getName());
		style.append(t);
	}
	
	/**
	 * A node without a style:name attribute skips the duplicate check and is appended every time
	 * this method is called.
	 */
	public void appendStyle(XMLNode n) {
		if (n.hasAttribute("style:name")) {
			String name = n.getAttribute("style:name");
			if (attachedstyles.contains(name)) return;		
			attachedstyles.add(name);
		}
		StringBuffer sb = new StringBuffer();
		n.serialize(sb);		
		style.appendSerializedContent(sb);
	}

	/**
	 * Serializes the node into a buffer and adds the result to the office:text node, by the same
	 * route appendStyle uses for the styles node.
	 */
	public void append(XMLNode t) {
		StringBuffer sb = new StringBuffer();
		t.serialize(sb);
		text.appendSerializedContent(sb);
	}

	@Override
	public XMLNode createManifest() {
		XMLNode manifest = new XMLNode("manifest:manifest");
		manifest.setAttribute("xmlns:manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
		
		// The entry for the path "/" carries the package's own media type, which marks the whole
		// archive as a text document.
		XMLNode typeentry = new XMLNode("manifest:file-entry");
		typeentry.setAttribute("manifest:media-type", "application/vnd.oasis.opendocument.text");
		typeentry.setAttribute("manifest:full-path", "/");
		manifest.append(typeentry);
				
		XMLNode contentfe = new XMLNode("manifest:file-entry");
		contentfe.setAttribute("manifest:media-type", "text/xml");
		contentfe.setAttribute("manifest:full-path", "content.xml");
		manifest.append(contentfe);		
	
		XMLNode metafe = new XMLNode("manifest:file-entry");
		metafe.setAttribute("manifest:media-type", "text/xml");
		metafe.setAttribute("manifest:full-path", "meta.xml");
		manifest.append(metafe);		

		XMLNode stylesfe = new XMLNode("manifest:file-entry");
		stylesfe.setAttribute("manifest:media-type", "text/xml");
		stylesfe.setAttribute("manifest:full-path", "styles.xml");
		manifest.append(stylesfe);		
		
		return manifest;
	}
	
	public static void main(String[] args) {
		TextDocument odt=new TextDocument();
		
		Style style1 = new Style(2, "P1");
		style1.setBackgroundColor("ffff00");
		style1.setFontSize(20);
		odt.append(style1);

		Style style2 = new Style(2, "P2");
		style2.setFontSize(18);
		
		odt.append(style2);

		
		Heading h1 = new Heading(1,"Hallo Welt ");
		odt.append(h1);
		Paragraph p1 = new Paragraph("P1", "asdad as\u00fc\u00f6a kiojoadn asda");
		odt.append(p1);
		Paragraph p = new Paragraph("P2","ssssa style2 dddsdf df ssdfsdfsdfssdfsdfsdfsfsdfsdf dfsd sdf ssdf sf sdf sd ");
		odt.append(p);

		Paragraph p3 = new Paragraph("Standard");
		Frame fr = new Frame("Standard");
		// The same name is given to the Image element and to putPicture, which ties the element to
		// the picture stored in the package.
		String img = "img1";
		Image i = new Image("Default",img);
		fr.append(i);

		p3.append(fr);
		odt.append(p3);
		
		OpenDocumentWriter dw;
		try {
			dw = new OpenDocumentWriter("xxx.odt");
			dw.putPicture(new File("C:/projekte/opendocument/exampleimg.jpg"),img);
			dw.setDocument(odt);
			dw.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
