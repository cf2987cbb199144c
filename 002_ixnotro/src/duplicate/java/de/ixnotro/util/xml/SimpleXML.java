package de.ixnotro.util.xml;

import com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A class wrapping the SAX parser and the XMLNode datastructure
 */
public class SimpleXML {

	/**
	 * The root node
	 */
	protected XMLNode document = null;
	/**
	 * The XML style information
	 */
	protected String styleinformation = null;
	/**
	 * A vector to hold parse error
	 */
	protected Vector<String> errors = null;

	/**
	 * creates a document with an XMLNode for the root element as a container
	 */
	public SimpleXML() {
		// a root node
		document = new XMLNode("root");
	}

	/**
	 * creates a document with an XMLNode for the root element as a container
	 * 
	 * @param err
	 *            a vector to hold the errors
	 */
	public SimpleXML(Vector<String> err) {
		// a root node
		document = new XMLNode("root");
		// With a vector set, SAX parse errors and byte-sequence errors are collected here instead
		// of being shown as dialogs.
		errors = err;
	}

	/**
	 * creates a document with the given XMLNode for the root element
	 * 
	 * @param root
	 *            the root element
	 */
	public SimpleXML(XMLNode root) {
		document = root;
	}

	/**
	 * initializes the errors vector
	 */
	public void initErrors() {
		errors = new Vector<String>();
	}

	/**
	 * returns the errors from the XML process
	 * 
	 * @return the collected error messages, or null if errors are shown as dialogs
	 */
	public Vector<String> getErrors() {
		return errors;
	}

	/**
	 * Reads the specified XML file and converts it to an XMLDocument
	 * 
	 * @param file
	 *            the file to read
	 * @return the document tree
	 * @throws Exception
	 */
	public XMLNode parse(File file) throws Exception {
		// a new document
		document = new XMLNode("root");
		// create a new parser
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// With both external entity features off, entity references to external files or URLs are
		// not fetched or expanded.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The Handler picks up document when it is constructed, so document must be replaced with
		// a fresh root first. The same object serves as both content handler and lexical handler.
		Handler hh = new Handler();
		parser.setContentHandler(hh);
		// Without the lexical-handler property, the parser never calls startCDATA, endCDATA or
		// comment.
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);
		java.io.FileInputStream fis = null;
		try {

			// just process the XML tree
			fis = new FileInputStream(file);
			parser.parse(new InputSource(fis));

		} catch (SAXParseException e) {

			// The line number is -1 when the parser cannot tell where the error occurred.
			int num = e.getLineNumber();
			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num,
						JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage() + "line " + num);
			}
			System.out.println("ERROR Line " + num);
			e.printStackTrace();

		} catch (MalformedByteSequenceException e) {

			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage());
			}

		}
		// close the input
		if (fis != null) {
			// This is reached after every caught exception, so the file is closed in those cases
			// too.
			fis.close();
		}
		// Errors are not rethrown, so after a failure this returns whatever part of the tree was
		// built before it.
		return document.getFirst();
	}

	/**
	 * Reads the specified XML data and converts it to an XMLDocument
	 * 
	 * @param in
	 *            the stream for reading
	 * @return the document tree
	 * @throws Exception
	 */
	public XMLNode parse(Reader in) throws Exception {
		// a new document
		document = new XMLNode("root");
		// create a new parser
		XMLReader parser = XMLReaderFactory.createXMLReader();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Handler hh = new Handler();
		parser.setContentHandler(hh);
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);

		// just process the XML tree

		try {

			// The caller's Reader is closed after this, whether or not parsing succeeded.
			parser.parse(new InputSource(in));

		} catch (SAXParseException e) {

			int num = e.getLineNumber();

			System.out.println("ERROR Line " + num);
			e.printStackTrace();

			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num,
						JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage() + "line " + num);
			}

		} catch (MalformedByteSequenceException e) {

			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);

		}
		// close the input
		in.close();
		return document.getFirst();
	}

	/**
	 * Reads the specified XML data and converts it to an XMLDocument
	 * 
	 * @param in
	 *            the stream for reading
	 * @return the document tree
	 * @throws Exception
	 */
	public XMLNode parse(InputStream in) throws Exception {
		// a new document
		document = new XMLNode("root");
		// create a new parser
		XMLReader parser = XMLReaderFactory.createXMLReader();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Handler hh = new Handler();
		parser.setContentHandler(hh);
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);

		// just process the XML tree

		try {

			// The caller's stream is closed after this, whether or not parsing succeeded.
			parser.parse(new InputSource(in));

		} catch (SAXParseException e) {

			int num = e.getLineNumber();

			System.out.println("ERROR Line " + num);
			e.printStackTrace();

			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num,
						JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage() + "line " + num);
			}

		} catch (MalformedByteSequenceException e) {

			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);

		}
		// close the input
		in.close();
		return document.getFirst();
	}

	/**
	 * Reads the specified XML string and converts it to an XMLDocument
	 * 
	 * @param s
	 *            the XML data
	 * @return the document tree, or null if parsing failed
	 * @throws Exception
	 */
	public XMLNode parse(StringBuffer s) throws Exception {

		// a new document
		document = new XMLNode("root");
		StringReader sr = new StringReader(s.toString());
		InputSource so = new InputSource(sr);
		// create a new parser
		XMLReader parser = XMLReaderFactory.createXMLReader();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Handler hh = new Handler();
		parser.setContentHandler(hh);
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);

		// just process the XML tree

		try {

			parser.parse(so);

		} catch (SAXParseException e) {

			int num = e.getLineNumber();
			System.out.println("ERROR Line " + num);
			e.printStackTrace();
			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num,
						JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage() + "line " + num);
			}
			// Unlike the other parse methods, this one returns null on every failure.
			return null;

		} catch (MalformedByteSequenceException e) {

			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage());
			}
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// close the input
		sr.close();
		return document.getFirst();
	}

	/**
	 * Reads the specified XML string and converts it to an XMLDocument
	 * 
	 * @param s
	 *            the XML data
	 * @return the document tree
	 * @throws Exception
	 */
	public XMLNode parse(String s) throws Exception {

		// a new document
		document = new XMLNode("root");
		StringReader sr = new StringReader(s.toString());
		InputSource so = new InputSource(sr);
		// create a new parser
		XMLReader parser = XMLReaderFactory.createXMLReader();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Handler hh = new Handler();
		parser.setContentHandler(hh);
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);

		// just process the XML tree

		try {

			parser.parse(so);

		} catch (SAXParseException e) {

			int num = e.getLineNumber();
			System.out.println("ERROR Line " + num);
			e.printStackTrace();
			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num,
						JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage() + "line " + num);
			}

		} catch (MalformedByteSequenceException e) {

			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			if (this.errors == null) {
				JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			} else {
				this.errors.add("ERROR: " + e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);

		}
		// close the input
		sr.close();
		return document.getFirst();
	}

	/**
	 * Serializes the given XMLNode into a new StringBuffer with an XML header
	 * 
	 * @param n
	 *            the XMLNode to serialize
	 * @return the serialized document
	 */
	public StringBuffer serialize(XMLNode n) {
		// The header declares UTF-8, which matches the encoding toFile uses. A stylesheet
		// instruction, if set, goes between the header and the body.
		StringBuffer sb = new StringBuffer();
		n.serialize(sb);
		StringBuffer out = new StringBuffer();
		// prepend header
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		if (this.styleinformation != null) {
			out.append(this.styleinformation);
		}
		out.append(sb);

		return out;
	}

	/**
	 * sets the XML codebook style information (CSS)
	 * 
	 * @param path
	 *            the path to the CSS style
	 */
	public void setCodebookStyle(String path) {
		// The path is inserted unescaped inside double quotes, so it must not contain a double
		// quote.
		this.styleinformation = "<?xml-stylesheet type=\"text/css\" href=\"" + path + "\" ?>\n";
	}

	/**
	 * sets the whole style information string
	 * 
	 * @param s
	 *            a string like <?xml-stylesheet type="text/xsl" href="xml.xsl"
	 *            ?>
	 */
	public void setStyle(String s) {
		this.styleinformation = s + "\n";
	}

	/**
	 * writes the XML document to file (UTF-8)
	 * 
	 * @param root
	 *            the node to write
	 * @param file
	 *            the target file name
	 */
	public void toFile(XMLNode root, String file) throws IOException {
		try {
			// Failures are printed to the console and thrown on to the caller.
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
				writer.write(this.serialize(root).toString());
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * static method to write data to xml file
	 * 
	 * @param s
	 *            the data to write
	 * @param file
	 *            the target file name
	 * @param encoding
	 *            if any value is given, UTF-8 is used, otherwise US-ASCII
	 */
	public static void WRITE_TO_FILE(String s, String file, String... encoding) throws IOException {
		try {
			BufferedWriter writer;
			// if 3rd parameter is present encode UTF-8
			if (encoding.length > 0) {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			} else {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "US-ASCII"));
			}
			try {
				writer.write(s);
			} finally {
				writer.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * The XML handler
	 */
	class Handler extends DefaultHandler implements LexicalHandler {

		/**
		 * The stack holds the ancestors of node, the current insertion point. Each push in a start
		 * callback is matched by a pop in the matching end callback.
		 */
		Stack<XMLNode> stack = new Stack<XMLNode>();
		XMLNode node;
		/**
		 * Prefix mappings arrive before the startElement of the element that declares them. They
		 * are buffered here, copied into that element's attributes, then cleared.
		 */
		Map<String, String> namespace_decl;

		Handler() {
			node = SimpleXML.this.document;
			namespace_decl = new Hashtable<String, String>();
		}

		@Override
		public void characters(char[] buf, int start, int length) {
			// SAX may deliver one text run in several chunks. Each chunk is trimmed, and a single
			// blank is kept only where the chunk began or ended with a plain space: "  a b  "
			// gives " a b", "a " gives "a ", "\n  a" gives "a", and "   " gives " ".
			String s = new String(buf, start, length);
			if (s.startsWith(" ")) {
				node.appendContent(" " + s.trim());
			} else if (s.endsWith(" ")) {
				node.appendContent(s.trim() + " ");
			} else {
				node.appendContent(s.trim());
			}
		}

		@Override
		public void startElement(String uri, String sName, String qName, Attributes attributes) {

			String eName = sName; // element name
			if ("".equals(eName)) {
				eName = qName; // namespaceAware = false
			}

			Map<String, String> att = new Hashtable<String, String>();

			if (attributes != null) {

				for (int i = 0; i < attributes.getLength(); i++) {

					String aName = attributes.getQName(i);
					att.put(aName, attributes.getValue(i));
				}
			}

			// add namespace information
			for (String nskey : this.namespace_decl.keySet()) {
				att.put(nskey, this.namespace_decl.get(nskey));
			}
			this.namespace_decl.clear();
			// The node is named by its qualified name, prefix included, and its attributes are
			// keyed by qualified name too.
			XMLNode newNode = new XMLNode(qName, att);

			this.stack.push(node);

			// add the newly created node as child to the current node
			node.put(qName, newNode);

			// step into the child node
			node = newNode;

		}

		@Override
		public void endElement(String uri, String localName, String tag) {
			// This restores the parent, relying on start and end events being balanced for every
			// element SAX reports.
			node = stack.pop();

		}

		/**
		 * Comments are dropped and do not appear in the tree.
		 */
		@Override
		public void comment(char[] ch, int start, int length) throws SAXException {
			// do nothing
		}

		@Override
		public void startCDATA() {
			// A CDATA section becomes a child node named "![CDATA[", so the text inside it is
			// appended to that node rather than to the enclosing element.
			XMLNode newNode = new XMLNode("![CDATA[");
			this.stack.push(node);

			// add the newly created node as child to the current node
			node.put("![CDATA[", newNode);

			// step into the child node
			node = newNode;
		}

		@Override
		public void endCDATA() throws SAXException {
			node = stack.pop();
		}

		@Override
		public void endDTD() throws SAXException {
			// do nothing
		}

		@Override
		public void endEntity(String name) throws SAXException {
			// do nothing
		}

		@Override
		public void startDTD(String name, String publicId, String systemId) throws SAXException {
			// do nothing
		}

		@Override
		public void startEntity(String name) throws SAXException {
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) {
			String key = "".equals(prefix) ? "xmlns" : "xmlns:" + prefix;
			this.namespace_decl.put(key, uri);
		}

		/**
		 * Nothing to undo here, since buffered mappings are already cleared at the next
		 * startElement.
		 */
		@Override
		public void endPrefixMapping(String prefix) {
		}

		@Override
		public void notationDecl(String name, String publicId, String systemId) throws SAXException {
			super.notationDecl(name, publicId, systemId);
		}

	}

}
