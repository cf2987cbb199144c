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
 * Parsed content hangs below a synthetic "root" node. The parse methods return its first child.
 */
public class SimpleXML {
    protected XMLNode document = null;

    /**
     * Creates a SimpleXML instance with a new empty document root node
     */
    public SimpleXML() {
        document = new XMLNode("root");
    }

    /**
     * Creates a SimpleXML instance with a given document root node
     *
     * @param root the document root node
     */
    public SimpleXML(XMLNode root) {
        document = root;
    }

    /**
     * Creates a SAX parser that does not resolve external entities or load external DTDs.
     */
    private static XMLReader createParser() throws SAXException {
        // Turns off external entity resolution and external DTD loading. The last feature name is
        // Xerces-specific, and setFeature throws if the parser does not recognise it.
        XMLReader parser = XMLReaderFactory.createXMLReader();
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return parser;
    }

    /**
     * Parses a xml file into an XML tree structure.
     *
     * @param file the xml file
     * @return the first node below the document root
     * @throws Exception something went wrong
     */
    public XMLNode parse(File file) throws Exception {
        // The document must be reset before the Handler is built, because the Handler captures the
        // document in its constructor.
        document = new XMLNode("root");
        XMLReader parser = createParser();
        Handler hh = new Handler();
        parser.setContentHandler(hh);
        // Without this registration, startCDATA, endCDATA and comment are never called, and CDATA
        // would merge into plain text.
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);
        try {
            try (FileInputStream fin = new FileInputStream(file)) {
                parser.parse(new InputSource(fin));
            }
        } catch (SAXParseException e) {
            int num = e.getLineNumber();
            System.out.println("ERROR Line " + num);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num, JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (MalformedByteSequenceException e) {
            System.out.println("ERROR ByteSequence ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return this.document.getFirst();
    }

    /**
     * Parses xml from a reader into an XML tree structure.
     *
     * @param in a reader
     * @return the first node below the document root
     * @throws Exception something went wrong
     */
    public XMLNode parse(Reader in) throws Exception {
        document = new XMLNode("root");
        XMLReader parser = createParser();
        Handler hh = new Handler();
        parser.setContentHandler(hh);
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);
        try {
            parser.parse(new InputSource(in));
        } catch (SAXParseException e) {
            int num = e.getLineNumber();
            System.out.println("ERROR Line " + num);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num, JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (MalformedByteSequenceException e) {
            System.out.println("ERROR ByteSequence ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return this.document.getFirst();
    }

    /**
     * Parses xml from an input stream into an XML tree strucutre.
     *
     * @param in input stream
     * @return the first node below the document root
     * @throws Exception
     */
    public XMLNode parse(InputStream in) throws Exception {
        document = new XMLNode("root");
        XMLReader parser = createParser();
        Handler hh = new Handler();
        parser.setContentHandler(hh);
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);
        try {
            parser.parse(new InputSource(in));
        } catch (SAXParseException e) {
            int num = e.getLineNumber();
            System.out.println("ERROR Line " + num);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num, JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (MalformedByteSequenceException e) {
            System.out.println("ERROR ByteSequence ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return this.document.getFirst();
    }

    /**
     * Parses a xml StringBuffer into an XML tree strucutre.
     * Returns null if XML string is not valid.
     *
     * @param s XML content
     * @return the first node below the document root
     * @throws Exception
     */
    public XMLNode parse(StringBuffer s) throws Exception {
        document = new XMLNode("root");
        InputSource so = new InputSource(new StringReader(s.toString()));
        XMLReader parser = createParser();
        Handler hh = new Handler();
        parser.setContentHandler(hh);
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);
        try {
            parser.parse(so);
        } catch (SAXParseException e) {
            int num = e.getLineNumber();
            System.out.println("ERROR Line " + num);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num, JOptionPane.ERROR_MESSAGE);
            // Like the InputStream and String variants, this one returns null on any failure rather
            // than a partial tree.
            return null;
        } catch (MalformedByteSequenceException e) {
            System.out.println("ERROR ByteSequence ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return this.document.getFirst();
    }

    /**
     * Parses a xml string into an XML tree strucutre.
     *
     * @param s XML content
     * @return the first node below the document root
     * @throws Exception
     */
    public XMLNode parse(String s) throws Exception {
        document = new XMLNode("root");
        InputSource so = new InputSource(new StringReader(s));
        XMLReader parser = createParser();
        Handler hh = new Handler();
        parser.setContentHandler(hh);
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", hh);
        try {
            parser.parse(so);
        } catch (SAXParseException e) {
            int num = e.getLineNumber();
            System.out.println("ERROR Line " + num);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error line " + num, JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (MalformedByteSequenceException e) {
            System.out.println("ERROR ByteSequence ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return this.document.getFirst();
    }

    /**
     * Serializes a node and it's child nodes of a xml document.
     *
     * @param n node to serialize
     * @return the xml declaration followed by the serialized node
     */
    public StringBuffer serialize(XMLNode n) {
        StringBuffer sb = new StringBuffer();
        n.serialize(sb);
        StringBuffer out = new StringBuffer();
        // The declaration claims UTF-8, which matches the encoding toFile writes with.
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n");
        out.append(sb);
        return out;
    }

    /**
     * Writes the serialized XML tree to a file.
     *
     * @param root node to serialize
     * @param file file to write the xml tree to
     * @throws IOException if the file could not be written
     */
    public void toFile(XMLNode root, String file) throws IOException {
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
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
     * Writes a string to a file.
     * UTF-8 is used if any encoding argument is given, US-ASCII otherwise.
     *
     * @param s    string to write
     * @param file file to write to
     */
    @SuppressWarnings("deprecation")
    static public void WRITE_TO_FILE(String s, String file, String... encoding) throws IOException {
        try {
            BufferedWriter writer;
            // Only the presence of an argument matters, and its value is ignored. US-ASCII
            // replaces non-ASCII characters with '?'.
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
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * SAX Handler implementation
     */
    class Handler extends DefaultHandler implements LexicalHandler {

        /**
         * Holds the ancestors of the current node. Each start event pushes and each end event
         * pops, so SAX event pairing keeps it balanced.
         */
        Stack<XMLNode> stack = new Stack<XMLNode>();
        XMLNode node;

        Handler() {
            node = document;
        }

        /**
         * SAX may split one text run into several calls. Each chunk is trimmed, but a single
         * leading or trailing space is kept so word gaps survive between chunks. For example, "
         * foo " becomes " foo", keeping only the leading space. "\n x" becomes "x" because a
         * newline is not a space. A blank chunk "   " becomes " ".
         */
        public void characters(char[] buf, int start, int length) {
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
        public void startElement(String uri, String sName, String qName,
                                 Attributes attributes) {

            String eName = sName;
            if ("".equals(eName)) {
                eName = qName;
            }

            Map<String, String> att = new Hashtable<String, String>();
            if (attributes != null) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    // A prefixed attribute is keyed by its local name when one is reported, so
                    // "a:id" and "b:id" collide and the last one wins.
                    String aName = attributes.getLocalName(i);
                    if ("".equals(aName)) {
                        aName = attributes.getQName(i);
                    }
                    att.put(aName, attributes.getValue(i));
                }
            }

            // Elements are stored under their qualified name, prefix included, unlike attributes.
            XMLNode newNode = new XMLNode(qName, att);
            stack.push(node);
            node.put(qName, newNode);
            node = newNode;
        }

        public void endElement(String uri, String localName, String tag) {
            node = stack.pop();
        }

        /**
         * Comments are dropped and do not appear in the tree.
         */
        public void comment(char[] ch, int start, int length) throws SAXException {

        }

        /**
         * A CDATA section becomes a child node named "![CDATA[" that receives the section text
         * through characters().
         */
        public void startCDATA() {
            XMLNode newNode = new XMLNode("![CDATA[");
            stack.push(node);
            node.put("![CDATA[", newNode);
            node = newNode;
        }

        public void endCDATA() throws SAXException {
            node = stack.pop();
        }

        public void endDTD() throws SAXException {

        }

        public void endEntity(String name) throws SAXException {

        }

        public void startDTD(String name, String publicId, String systemId) throws SAXException {

        }

        public void startEntity(String name) throws SAXException {

        }

    }

}
