/*
 * Assembles an ODF text document. The constructor adds an automatic-styles node and a body holding
 * an office:text node to the content tree inherited from OpenDocument, and the two append
 * overloads send styles to the first and content elements to the second. Styles are kept unique by
 * name through attachedstyles, while content elements are serialized at once and added as text, so
 * changes made to an element after it is appended do not reach the document. createManifest lists
 * the package parts, and main runs the whole sequence from building styles to writing a file.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.opendocument.element.Frame;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Image;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.xml.XMLNode;

import java.io.File;
import java.util.Vector;

public class TextDocument extends OpenDocument {
	
	private XMLNode body = null;
	private XMLNode text = null;
	private XMLNode style = null;
	
	/**
	 * Names of the styles already placed in the automatic-styles node; each style append does a
	 * linear contains check on it.
	 */
	private Vector<String> attachedstyles = new Vector<String>();
	
	public TextDocument() {
		super();
		
		// Automatic styles go into content before the body, so they come first in the content
		// tree.
		style = new XMLNode("office:automatic-styles");
		content.append(style);
		
		body = new XMLNode("office:body");
		content.append(body);
		
		text = new XMLNode("office:text");
		body.append(text);
	}
	
	/**
	 * Only de.ixnotro.util.opendocument.style.Style reaches the automatic styles. The first style
	 * with a given name wins, and later ones with that name are dropped even when their properties
	 * differ.
	 */
	public void append(de.ixnotro.util.opendocument.style.Style element) {
		// each style name is added only once
		if(attachedstyles.contains(element.getName()))
			return;
		
		attachedstyles.add(element.getName());
		style.append(element);
	}
	
	/**
	 * Chosen for any argument whose compile-time type is not the style class above. The element is
	 * serialized into a fresh buffer at call time, and that text is what office:text receives.
	 */
	public void append(XMLNode element) {
		StringBuffer sb = new StringBuffer();
		element.serialize(sb);
		text.appendSerializedContent(sb);
	}
	
        @Override
        public XMLNode createManifest() {
                // Lists the package root with the text document media type, plus content.xml,
                // meta.xml and styles.xml as XML parts.
                XMLNode manifest = new XMLNode("manifest:manifest");
                manifest.setAttribute("xmlns:manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");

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
	
	/**
	 * Demo: registers two paragraph styles, then appends a heading, two styled paragraphs and a
	 * paragraph holding a frame with an image, and writes the package.
	 */
	public static void main(String[] args) {
		TextDocument odt = new TextDocument();
		
		de.ixnotro.util.opendocument.style.Style style1 = new de.ixnotro.util.opendocument.style.Style(de.ixnotro.util.opendocument.style.Style.PARAGRAPHSTYLE, "P1");
		style1.setBackgroundColor("ffff00");
		style1.setFontSize(20);
		odt.append(style1);
		
		de.ixnotro.util.opendocument.style.Style style2 = new de.ixnotro.util.opendocument.style.Style(de.ixnotro.util.opendocument.style.Style.PARAGRAPHSTYLE, "P2");
		style2.setFontSize(18);
		odt.append(style2);
		
		Heading h1 = new Heading(1, "Hallo Welt ");
		odt.append(h1);
		
		Paragraph p1 = new Paragraph("P1", "asdad as\u00fc\u00f6a kiojoadn asda");
		odt.append(p1);
		
		odt.append(new Paragraph("P2", "ssssa style2 dddsdf df ssdfsdfsdfssdfsdfsdfsfsdfsdf dfsd sdf ssdf sf sdf sd "));
		
		de.ixnotro.util.opendocument.element.Paragraph p3 = new de.ixnotro.util.opendocument.element.Paragraph("Standard");
		de.ixnotro.util.opendocument.element.Frame fr = new de.ixnotro.util.opendocument.element.Frame("Standard");
		// The same name string is given to the Image and to putPicture below.
		String img = "img1";
		de.ixnotro.util.opendocument.element.Image image = new de.ixnotro.util.opendocument.element.Image("Default", img);
		fr.append(image);
		
		p3.append(fr);
		odt.append(p3);
		
		try {
			// The picture is added and the document set before write is called; any failure is
			// only printed.
			OpenDocumentWriter dw = new OpenDocumentWriter("xxx.odt");
			dw.putPicture(new File("C:/projekte/opendocument/exampleimg.jpg"), img);
			dw.setDocument(odt);
			dw.write();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
