/*
 * Builds an XML element tree in memory, writes it out as indented XML or as HTML, and exposes it
 * as a Swing TreeNode. Child nodes are held in a SerialSafeMultiMap under a tag key. Text is kept
 * as one escaped string per node, and each piece of it is registered as a TextNode child that
 * covers a character range of that string. Serializing walks the tree depth first, and a parent
 * sets each child's level just before writing it, which controls the tab indentation. A separate
 * buffer can hold pre-serialized XML that is written in place of the node's content.
 */
package de.ixnotro.util.xml;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * A very simple xml node class that can handle recursive xml structures
 * 
 */
public class XMLNode implements TreeNode, Cloneable
{
	/**
	 * Key under which text segments are stored among the children; the constructor rejects it as a
	 * tag, so among the classes shown only TextNode reports it through getTag.
	 */
	public static String TEXTTAG = "#####";
	public static String CDATATAG = "//////";
	
	/**
	 * Shared by all instances and incremented once per construction, so each node, TextNode
	 * included, gets the next number as its id, which getN returns.
	 */
	private static int idCounter = 0;
	private int id = 0;
	/**
	 * At -1 the indentation loops add nothing, so a node whose level was never set starts at
	 * column zero; its children then get level 0 and are also not indented, and grandchildren get
	 * one tab.
	 */
	private int level = -1;
	/**
	 * Holds text that is already escaped, because setContent and appendContent escape it before
	 * storing; hasContent stays false until one of the content setters runs.
	 */
	private String content = "";
	private boolean hasContent = false;
	private Map<String, String> attributes = null;
	private String tag = "";
	protected XMLNode parent;
	
	/**
	 * Created lazily by the first append, put or content call, so null means the node has never
	 * had a child or text.
	 */
	private SerialSafeMultiMap elements = null;
	/**
	 * When set and the node has no children, serialize writes this buffer instead of content.
	 */
	private StringBuffer largecontent = null; // for large content

	public XMLNode()
	{
		this("na");
	}

	public XMLNode(String tagName)
	{
		// Only ordinary element tags get through here; TextNode goes through the default
		// constructor with "na" and overrides getTag instead.
		if (tagName.equals(TEXTTAG))
			throw new IllegalArgumentException("Illegal tag name " + tagName);
		
		tag = tagName;
		id = idCounter++;
	}

	public XMLNode(String tagName, String cont)
	{
		this(tagName);

		setContent(cont);
	}

	public XMLNode(String tagName, Map<String, String> attrs)
	{
		this(tagName);
		// The map is stored as given and its values are not escaped, unlike values passed to
		// setAttribute.
		attributes = attrs;
	}

	public Object clone()
	{
		// A shallow copy of this node only: tag, text and a new Hashtable of the attributes;
		// children, parent, level and the large-content buffer are not carried over, and the copy
		// gets a fresh id.
		XMLNode clone = new XMLNode(tag);
		clone.content = new String(content);
		clone.hasContent = hasContent;
		
		if (attributes != null)
			clone.attributes = new Hashtable(attributes);
		
		return clone;
	}

	public int getN()
	{
		return id;
	}

	public void setLevel(int newLevel)
	{
		level = newLevel;
	}

	public String getTag()
	{
		return tag;
	}

	public void setContent(String text)
	{
		// Unescaping first keeps already escaped input from being escaped twice: "a &amp; b" and
		// "a & b" both become "a &amp; b".
		text = escapeXml(unescapeXml(text));
		if (elements == null) elements = new SerialSafeMultiMap();
		TextNode tn = new TextNode(0, text.length());
		// Dropping the earlier segments leaves a single TextNode covering the whole new content
		// from 0 to its length.
		elements.remove(TEXTTAG);
		elements.put(TEXTTAG, tn);
		tn.parent = this;
		content = text;
		hasContent = true;
	}

	public void appendContent(String text)
	{
		text = escapeXml(unescapeXml(text));
		if (elements == null) elements = new SerialSafeMultiMap();

		// The new segment covers only the escaped text added after the current content. For
		// example, content "ab" plus "c&" gives "c&amp;" and the range 2 to 8. Earlier ranges stay
		// valid because content only grows.
		TextNode tn = new TextNode(this.content.length(), this.content.length() + text.length());
		elements.put(TEXTTAG, tn);
		tn.parent = this;
		content = content + text;
		hasContent = true;		
	}
	
	// Addiere serialisiertes XML in den Puffer fuer grossen Inhalt
	public void appendSerializedContent(StringBuffer sb)
	{
		// The first buffer is kept by reference, so later calls append into the caller's original
		// StringBuffer.
		if (largecontent == null) largecontent = sb;
		else largecontent.append(sb);
		
		// The marker makes content non-blank, so serialize takes its content branch and writes the
		// buffer rather than a self-closing tag.
		this.content = this.content + "__large";
		hasContent = true;
	}

	public String getContent()
	{
		if (!hasContent)
			return "";
		return content;
	}
	
	public static boolean isContentNode(XMLNode n)
	{
		if (n.getTag().equals(TEXTTAG)) return true;
		return false;
	}

	public XMLNode getFirst(String name)
	{
		if (elements == null)
			return null;

		return elements.getFirst(name);
	}
	
	/**
	 * Erzwinge das Vorhandensein eines Elements im Baum
	 * @param k
	 * @return
	 */
	public XMLNode forceFirst(String k)
	{
		// Returns the first child stored under k, or creates an empty child with that tag and
		// appends it, so the caller always gets a node.
		XMLNode n = null;
		if (elements != null)
			n =  elements.getFirst(k);
		
		if (n != null) return n;
		n = new XMLNode(k);
		append(n);
		return n;
	}

	/**
	 * Get first node child
	 * @return first child node
	 */
	public XMLNode getFirst()
	{
		if (elements == null)
			return null;

		return elements.getAll().get(0);
	}

	/**
	 * Get Liste von child elementen
	 * @param key
	 * @return
	 */
	public List<XMLNode> get(String key)
	{
		// Returns null rather than an empty list when the node has no children at all.
		if (elements == null)
			return null;

		return elements.get(key);
	}

	/**
	 * Get all child nodes
	 * @return
	 */
	public List<XMLNode> getAll()
	{
		if (elements == null)
			return null;

		return elements.getAll();
	}

	/**
	 * Append child node
	 * @param n
	 */
	public void append(XMLNode n)
	{
		if (elements == null) elements = new SerialSafeMultiMap();

		elements.put(n.tag, n);
		n.parent = this;
	}

	/**
	 * get attribute map
	 * @return
	 */
	public Map getAttributes()
	{
		return attributes;
	}

	/**
	 * Get an attribute from the dataset.
	 * @param name
	 * @return
	 */
	public String getAttribute(String name)
	{
		// A missing attribute and an empty value both give "", so use hasAttribute to tell them
		// apart.
		if (attributes == null)
			return "";
		
		if (attributes.containsKey(name))
			return attributes.get(name);
		
		return "";
	}

	/**
	 * has attribute?
	 * @param name
	 * @return
	 */
	public boolean hasAttribute(String name)
	{
		if (attributes == null)
			return false;
		
		return attributes.containsKey(name);
	}

	/**
	 * Set attribute for xml entity
	 * @param key
	 * @param val
	 */
	public void setAttribute(String key, String val)
	{
		// The value is escaped once here, so callers pass raw text; "&amp;" would be stored as
		// "&amp;amp;".
		val = escapeXml(val);

		if (attributes == null)
			attributes = new Hashtable();
		attributes.put(key, val);
	}

	/**
	 * Generiere xml Baum
	 * @param s
	 * @param n
	 */
	public void put(String s, XMLNode n)
	{
		if (elements == null) elements = new SerialSafeMultiMap();

		// The key can differ from the child's own tag; lookups use the key, but serialize writes
		// the child's tag.
		elements.put(s, n);
		n.parent = this;
	}

	/**
	 * Serialze everything to xml
	 * @param out
	 */
	public void serialize(StringBuffer out)
	{		
		for (int i = 0; i < level; i++)
			out.append("\t");
		// A node tagged "![CDATA[" is written as a CDATA section: it opens with "<![CDATA[" and
		// closes with "]]>" instead of a closing tag.
		if (tag.equals("![CDATA[")) out.append("\n<![CDATA[\n");
		else out.append("<" + tag);

		if (attributes != null) {
			// Attributes come out in the map's iteration order, and their values are written as
			// stored, without escaping them again.
			Iterator it = attributes.keySet().iterator();
	
			while (it.hasNext()) {
				String k = (String)it.next();
				out.append(" " + k + "=\"" + attributes.get(k) + "\"");
			}
		}

		// A node without children self-closes when its content is blank or only whitespace, and
		// otherwise writes its content between the tags on one line.
		if (elements == null)
		{
			if (content.trim().length() == 0)
			{
				out.append("/>\n");
				return;
			}				
			else {
				if (!tag.equals("![CDATA[")) out.append(">");
				
				// Falls ein Large Content existiert
				if (largecontent != null) out.append(largecontent);
				else out.append(content);
				
				if (tag.equals("![CDATA["))
					out.append("\n]]>\n");
				else
					out.append("</" + tag + ">\n");
				return;
			}
		} else if (!elements.hasKeys() && content.trim().length() == 0)
		{
			out.append("/>\n");
			return;
		} else if (!tag.equals("![CDATA[")) out.append(">");
		
		// With blank content, each child is written on its own line, indented one level deeper,
		// and the closing tag is indented to this node's level.
		if (content.trim().length() == 0)
		{
			out.append("\n");
			Iterator it = elements.getAll().iterator();
			while (it.hasNext())
			{
				XMLNode v = (XMLNode)it.next();
				v.setLevel(level + 1);
				v.serialize(out);
			}
	
			for (int i = 0; i < level; i++)
				out.append("\t");
			
			if (tag.equals("![CDATA["))
				out.append("\n]]>\n");
			else
				out.append("</" + tag + ">\n");	
		} else {
			// Mixed content is written inline and children keep their own level, so no whitespace
			// is put around the text. For example, new XMLNode("a", "x") has a TextNode child
			// covering 0 to 1 and comes out as "<a>x</a>".
			Iterator it = elements.getAll().iterator();
			while (it.hasNext())
			{
				XMLNode v = (XMLNode)it.next();
				v.serialize(out);
			}
			
			if (tag.equals("![CDATA["))
				out.append("\n]]>\n");
			else
				out.append("</" + tag + ">\n");
		}
	}

	/**
	 * HTML serialize
	 * @param out
	 */
	public void serializeHTML(StringBuffer out)
	{	
		for (int i = 0; i < level; i++)
			out.append("\t");
		
		// Tags starting with "qtafi" are replaced by form controls from toHTML, and their children
		// are not written.
		if (!tag.startsWith("qtafi"))
		{	
			out.append("<" + tag);
			if (attributes != null) {
				Iterator it = attributes.keySet().iterator();
			
				while (it.hasNext()) {
					String k = (String)it.next();
					out.append(" " + k + "=\"" + attributes.get(k) + "\"");
				}
			}
			
			if (elements == null) {
				if (content.trim().length() == 0) {
					out.append("/>\n");
					return;
				} else {
					out.append(">");
					out.append(content);
					out.append("</" + tag + ">\n");
					return;
				}
			} else if (!elements.hasKeys() && content.trim().length() == 0) {
				out.append("/>\n");
				return;
			}
			
			out.append(">");
	
			if (content.trim().length() == 0) {
				Iterator it = elements.getAll().iterator();
				while (it.hasNext())
				{
					XMLNode v = (XMLNode)it.next();
					v.setLevel(level + 1);
					v.serializeHTML(out);
				}
		
				for (int i = 0; i < level; i++)
					out.append("\t");
				
				out.append("</" + tag + ">\n");
			} else {
				Iterator it = elements.getAll().iterator();
				while (it.hasNext())
				{
					XMLNode v = (XMLNode)it.next();
					v.serializeHTML(out);
				}
				
				out.append("</" + tag + ">\n");
			}
		} else {
			out.append(toHTML(this));
		}
	}
	
	/**
	 * Convert a qtafi form node to an html input element
	 * @param n
	 */
	protected static String toHTML(XMLNode n)
	{
		StringBuffer html = new StringBuffer();
		
		// Text-style fields use the size attribute as the input size and default to 10 when it is
		// absent.
		if (n.tag.equals("qtafi:TE") || n.tag.equals("qtafi:PIN") || n.tag.equals("qtafi:ME"))
		{
			String length = "10";
			if (n.hasAttribute("size")) length = n.getAttribute("size");
			html.append("<input type=\"text\" size=\"" + length + "\" />");
		} else if (n.tag.equals("qtafi:CV") || n.tag.equals("qtafi:OR")) {
			html.append("<input type=\"radio\" />");
		} else if (n.tag.equals("qtafi:MD")) {
			html.append("<input type=\"checkbox\" />");
		} else if (n.tag.equals("qtafi:TL")) {
			String width = n.getAttribute("width");
			String height = n.getAttribute("height");
			// A missing width or height gives an empty cols or rows value, because getAttribute
			// returns "".
			html.append("<textarea cols=\"" + width + "\" rows=\"" + height + "\" ></textarea>");
		}
		 
		return html.toString();
	}

	public Enumeration<? extends XMLNode> children()
	{
		if (elements == null)
			return null;
		
		return elements.elements();
	}

	public TreeNode getChildAt(int i) {
		if (elements == null)
			return null;
		
		return elements.get(i);
	}

	public int getChildCount() {
		if (elements == null)
			return 0;
		
		// This count includes text segments; getRealChildCount below leaves them out.
		return elements.getAll().size();	
	}

	public int getRealChildCount() {
		if (elements == null)
			return 0;
		
		int n = 0;
		Iterator it = elements.getAll().iterator();
		while (it.hasNext())
		{
			XMLNode v = (XMLNode)it.next();
			// A reference comparison is enough here because TextNode returns the TEXTTAG field
			// itself.
			if (v.getTag() != TEXTTAG)
				n++;
		}
		
		return n;	
	}
	
	public TreeNode getParent() {
		return parent;
	}

	public int getIndex(TreeNode n)
	{
		if (elements == null)
			return -1;
		
		return elements.indexOf((XMLNode)n);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		if (elements == null)
			return true;
		
		return elements.isEmpty();
	}

	/**
	 * Stands for one stretch of the parent's text: start and end are offsets into the parent's
	 * content string, and only setContent and appendContent create TextNodes.
	 */
	private class TextNode extends XMLNode
	{
		public int start, end;
		 
		public TextNode(int startIndex, int endIndex)
		{
			super();
			start = startIndex;
			end = endIndex;
		}
		
		public String getTag()
		{
			return TEXTTAG;
		}
		
		public void serialize(StringBuffer out)
		{
			// Prints its slice of the parent's current content, so its range has to stay within
			// that string.
			out.append(parent.getContent().substring(start, end));
		}

		public void serializeHTML(StringBuffer out)
		{
			out.append(parent.getContent().substring(start, end));
		}
		
	}
	
	private static String unescapeXml(String text)
	{
		// "&amp;" is replaced last, so "&amp;lt;" ends up as "&lt;".
		text = replace(text, "&lt;", "<");
		text = replace(text, "&gt;", ">");
		text = replace(text, "&quot;", "\"");
		text = replace(text, "&apos;", "'");
		text = replace(text, "&amp;", "&");
		return text;
	}
	
	
	private static String replace(String text, String repl, String with)
	{
		// Because max starts at -1, decrementing it never reaches 0 and every occurrence is
		// replaced. The search resumes after each replacement, so "&amp;amp;" with "&amp;" becomes
		// "&amp;".
		int max = -1;
		if (text == null || repl == null || with == null || repl.length() == 0 || max == 0)
		{
			return text;
		}

		StringBuffer buf = new StringBuffer(text.length());
		int start = 0, end = 0;
		while ((end = text.indexOf(repl, start)) != -1)
		{
			buf.append(text.substring(start, end)).append(with);
			start = end + repl.length();

			if (--max == 0)
			{
				break;
			}
		}
		buf.append(text.substring(start));
		return buf.toString();
	}
	
	/**
	 * Escape string
	 * @param text
	 * @return
	 */
	private static String escapeXml(String text)
	{
		final StringBuilder result = new StringBuilder();
		final StringCharacterIterator iterator = new StringCharacterIterator(text);
		// For an empty string current() returns DONE at once, so the result is "".
		char character = iterator.current();
		
		while (character != CharacterIterator.DONE )
		{
			if (character == '<')
			{
				result.append("&lt;");
			}
			else if (character == '>')
			{
				result.append("&gt;");
			}
			else if (character == '\"')
			{
				result.append("&quot;");
			}
			else if (character == '\'')
			{
				result.append("&apos;");
			}
			else if (character == '&')
			{
				result.append("&amp;");
			}
			else
			{
				//the char is not a special one
				//add it to the result as is
				result.append(character);
			}
			character = iterator.next();
		}
		return result.toString();
	}	
	
	public String toString()
	{
		// A node that has children returns just its tag, which is what a JTree shows for it.
		if (elements == null)
			return tag;
		
		if (!elements.isEmpty())
			return tag;
		
		return "<" + tag + ">" + content;
	}	

	public static void main(String[] args)
	{
		// This prints "<sdfsdfsf>HALLO</sdfsdfsf>" and then "<Root>" wrapped around that snippet,
		// because Root has no children and takes the large-content branch.
		XMLNode root = new XMLNode("Root");
		
		XMLNode s1 = new XMLNode("sdfsdfsf", "HALLO");
		
		StringBuffer serializedsnippet = new StringBuffer();
		s1.serialize(serializedsnippet);
		
		System.out.println(serializedsnippet);
		
		root.appendSerializedContent(serializedsnippet);
		
		StringBuffer sb = new StringBuffer();
		root.serialize(sb);
		System.out.println(sb);
	}
	
}
