/*
 * Builds an XMLNode tree from XML text with a SAX parser and writes trees back out as UTF-8 text.
 * Each parse overload resets document to a new synthetic "root" node and then creates a Handler
 * that starts at that node. Driven by the parser's callbacks, the Handler hangs each element under
 * its parent, and the overload returns document.getFirst(). A parse failure is printed, shown in a
 * Swing error dialog and turned into a null result. serialize puts an XML declaration and any
 * style line set through setStyle or setCodebookStyle before a node's own serialization.
 */
package de.ixnotro.util.xml;

import com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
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

public class SimpleXML
{
	/**
	 * Replaced at the start of every parse; Handler reads it once when constructed, so it must be
	 * set before the Handler is created.
	 */
	protected XMLNode document=null;
	public SimpleXML()
	{
		document=new XMLNode("root");

	}

	public SimpleXML(XMLNode root)
	{
		document=root;
	}

	// keeps the parser from resolving external entities
	private static void disableExternalEntities(final XMLReader parser) throws Exception
	{
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	public XMLNode parse(final java.io.File sb) throws Exception
	{

		// Must come before new Handler(), which takes document as its starting node; otherwise the
		// tree would be built under the previous parse's root.
		document = new XMLNode("root");

		XMLReader parser;

		// Reader creation and feature setup run outside the try, so their exceptions reach the
		// caller instead of the dialog.
		parser=org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
		final Handler hh=new Handler();

		parser.setContentHandler(hh);

		parser.setProperty("http://xml.org/sax/properties/lexical-handler",hh);
		disableExternalEntities(parser);

		try
		{

			final java.io.FileInputStream fin=new java.io.FileInputStream(sb);
			// The inner finally closes the file even when parsing fails; the outer catches then
			// report that failure.
			try
			{
				parser.parse(new InputSource(fin));
			}
			finally
			{
				fin.close();
			}
		}


		catch (SAXParseException e)
		{
			// SAXParseException gives -1 when the parser has no position; the number appears on
			// the console and in the dialog title, and the dialog has no parent window.
			final int num = e.getLineNumber();
			System.out.println("ERROR Line " + num);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error line "+num, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (MalformedByteSequenceException e)
		{
			// Undecodable input bytes raise this IOException subclass, which is caught here before
			// the general catch below.
			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// The handler put the top-level element under the synthetic root, which getFirst is asked
		// for here.
		return document.getFirst();

	}


	/**
	 * Same steps as the File overload, except that nothing here opens or closes the input.
	 */
	public XMLNode parse(final Reader in) throws Exception
	{

		document = new XMLNode("root");

		XMLReader parser;

		parser=org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
		final Handler hh=new Handler();

		parser.setContentHandler(hh);

		parser.setProperty("http://xml.org/sax/properties/lexical-handler",hh);
		disableExternalEntities(parser);

		try
		{

			parser.parse(new InputSource(in));
		}


		catch (SAXParseException e)
		{
			final int num = e.getLineNumber();
			System.out.println("ERROR Line " + num);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error line "+num, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (MalformedByteSequenceException e)
		{
			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return document.getFirst();

	}

	/**
	 * A byte stream lets the parser work out the character encoding itself, unlike the Reader
	 * overload.
	 */
	public XMLNode parse(final InputStream in) throws Exception
	{

		document = new XMLNode("root");

		XMLReader parser;

		parser=org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
		final Handler hh=new Handler();

		parser.setContentHandler(hh);

		parser.setProperty("http://xml.org/sax/properties/lexical-handler",hh);
		disableExternalEntities(parser);

		try
		{

			parser.parse(new InputSource(in));
		}


		catch (SAXParseException e)
		{
			final int num = e.getLineNumber();
			System.out.println("ERROR Line " + num);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error line "+num, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (MalformedByteSequenceException e)
		{
			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return document.getFirst();

	}

	public XMLNode parse(final StringBuffer s) throws Exception
	{
		document = new XMLNode("root");
		// The buffer is copied to a String first, so later changes to the buffer do not affect
		// this parse.
		final InputSource so = new InputSource(new java.io.StringReader(s.toString()));
		XMLReader parser;

		parser=org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
		final Handler hh=new Handler();
		parser.setContentHandler(hh);
		parser.setProperty("http://xml.org/sax/properties/lexical-handler",hh);
		disableExternalEntities(parser);

		try
		{

			parser.parse(so);
		}


		catch (SAXParseException e)
		{
			final int num = e.getLineNumber();
			System.out.println("ERROR Line " + num);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error line "+num, JOptionPane.ERROR_MESSAGE);
			// Like the InputStream and String overloads, this one returns null after a parse error.
			return null;
		}
		catch (MalformedByteSequenceException e)
		{
			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return document.getFirst();

	}


	public XMLNode parse(final String s) throws Exception
	{
		document = new XMLNode("root");
		// A null string fails in the StringReader constructor, before the try, so it throws to the
		// caller.
		final InputSource so = new InputSource(new java.io.StringReader(s));
		XMLReader parser;

		parser=org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
		final Handler hh=new Handler();
		parser.setContentHandler(hh);
		parser.setProperty("http://xml.org/sax/properties/lexical-handler",hh);
		disableExternalEntities(parser);

		try
		{

			parser.parse(so);
		}


		catch (SAXParseException e)
		{
			final int num = e.getLineNumber();
			System.out.println("ERROR Line " + num);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error line "+num, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (MalformedByteSequenceException e)
		{
			System.out.println("ERROR ByteSequence ");
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(null,e.toString(), "Parse Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return document.getFirst();

	}

	/**
	 * Null until setStyle or setCodebookStyle is called; when set, it is written between the XML
	 * declaration and the tree.
	 */
	protected String styleinformation=null;
	public StringBuffer serialize(final XMLNode n)
	{
		final StringBuffer sb=new StringBuffer();
		// The node writes itself into a separate buffer first, so the declaration can be placed
		// ahead of it.
		n.serialize(sb);
		final StringBuffer out=new StringBuffer();

		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n");
			if(styleinformation!=null)
			out.append(styleinformation);

		out.append(sb);
		return out;
	}


	public void setCodebookStyle()
	{
		styleinformation="<?xml-stylesheet type=\"text/css\" href=\"http://www.codebook.example/docs/css/codebook.css\" ?>\n";
	}

	public void setStyle(final String s)
	{
		// Taken verbatim apart from the added newline, so the caller must pass complete markup.
		styleinformation= s+"\n";
	}

	public void toFile(final XMLNode root, final String file) throws IOException
	{
		try
		{
			// Written as UTF-8 to match the declaration serialize emits; errors are printed and
			// thrown on.
			final BufferedWriter writer= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try
			{
				writer.write(this.serialize(root).toString());
			}
			finally
			{
				writer.close();
			}
		}catch (final Exception e) {e.printStackTrace(); throw e;}
	}


	/**
	 * Passing any encoding argument selects UTF-8, whatever its value; with none the text is
	 * written as US-ASCII, where OutputStreamWriter replaces non-ASCII characters with '?'.
	 */
	public static void WRITE_TO_FILE(final String s, final String file,final String... encoding) throws IOException
	{
		try
		{
			BufferedWriter writer;
			if (encoding.length > 0)
                writer= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            else
                writer= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "US-ASCII"));
			try
			{
				writer.write(s);
			}
			finally
			{
				writer.close();
			}
		}catch (final Exception e) {e.printStackTrace(); throw e;}
	}



	/**
	 * Keeps node as the current parent and a stack of its ancestors. Each start callback pushes
	 * node, attaches a new child and descends into it, and each end callback pops back, so pushes
	 * and pops must pair up.
	 */
	class Handler extends DefaultHandler implements LexicalHandler
	{
		Stack<XMLNode> stack=new Stack<XMLNode>();

		XMLNode node;
		Handler()
		{
			node=document;
		}
		@Override
		public void characters(final char[] buf, final int start, final int length)
		{

			final String s= new String(buf,start,length);

				// Whitespace around each chunk shrinks to at most one space, and a leading space
				// wins: "  a b  " becomes " a b", "a " stays "a ", and "   " becomes " ". The
				// parser may split one text run into several chunks, and each chunk is handled on
				// its own.
				if(s.startsWith(" ")) node.appendContent(" "+s.trim());
				else if(s.endsWith(" ")) node.appendContent(s.trim()+" ");
				else node.appendContent(s.trim());

		}


		@Override
		public void startElement(final String uri,
				final String sName, final String qName, final Attributes attributes)
		{

			String eName = sName; // element name
			if ("".equals(eName)) eName = qName; // not namespaceAware
			// Attributes are keyed by qualified name, and the Hashtable keeps no attribute order.
			final Map<String, String> att=new Hashtable<String,String>();
			if (attributes != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					final String aName = attributes.getQName(i); // Attr name
					att.put(aName, attributes.getValue(i));
				}
			}
			// Children are filed under their qualified name, so a prefixed element is stored as
			// prefix:name.
			final XMLNode newNode=new XMLNode(qName, att);
			stack.push(node);
			node.put(qName, newNode);
			node=newNode;
		
		}

		@Override
		public void endElement(final String uri, final String localName, final String tag)
		{
			// Returns to the parent saved by the matching start callback; the tag is not checked,
			// since the parser pairs start and end events.
			node=stack.pop();

		}

		/**
		 * Comments are discarded and never reach the tree.
		 */
		@Override
		public void comment(final char[] ch, final int start, final int length) throws SAXException
		{

		}

		@Override
		public void startCDATA()
		{

			// CDATA text goes into a child tagged "![CDATA[" through the same stack as elements,
			// so characters inside the section go to that child rather than the enclosing element.
			final XMLNode newNode=new XMLNode("![CDATA[");
			stack.push(node);
			node.put("![CDATA[", newNode);
			node=newNode;


		}

		@Override
		public void endCDATA() throws SAXException
		{

			node=stack.pop();
		}

		/**
		 * DTD and entity boundaries are ignored; only element, text and CDATA events shape the
		 * tree.
		 */
		@Override
		public void endDTD() throws SAXException
		{

		}

		@Override
		public void endEntity(final String name) throws SAXException
		{

		}

		@Override
		public void startDTD(final String name, final String publicId, final String systemId) throws SAXException

		{
		}

		@Override
		public void startEntity(final String name) throws SAXException
		{
		}

	}

}
