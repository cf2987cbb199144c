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
 * Tree of XML elements that also serves as a Swing TreeNode. Children live in a multimap keyed by
 * tag. Text is held as TextNode children that point into this node's content string by character
 * range.
 */
public class XMLNode implements TreeNode,Cloneable {

	/** The TEXTTAG. */
	static public String TEXTTAG="#####";
	
	/** The CDATATAG. */
	static public String CDATATAG="//////";
	
	/** The id counter. */
	private static int idCounter=0;
	
	/** The id. */
	private int id=0;
	
	/** The level. */
	private int level=-1; 
	/** The content. */
	private String content="";
	
	/** The has content. */
	private boolean hasContent=false;
	
	/** The attributes. */
	private Map<String, String> attributes=null;
	
	/** The tag. */
	private String tag="";
	
	 /** The parent. */
 	protected XMLNode parent;
	
	/** The elements. */
	private SerialSafeMultiMap elements=null;	
	
	/** The largecontent. */
	private StringBuffer largecontent=null;
	
	/**
	 * Instantiates a new xML node.
	 */
	public XMLNode()
	{
		this("na");
	}
	
	/**
	 * Instantiates a new xML node.
	 * 
	 * @param tagName the tag name
	 */
	public XMLNode(String tagName)
	{
		// TEXTTAG is reserved for text children. TextNode gets past this check because it is built
		// through the no-argument constructor with tag "na" and only overrides getTag.
		if(tagName.equals(TEXTTAG)) throw new IllegalArgumentException("Illegal tag name "+tagName);
		this.tag=tagName;
		// Ids come from one static counter shared by all instances, TextNodes included.
		id=idCounter++;
	}
	
	/**
	 * Instantiates a new xML node.
	 * 
	 * @param tagName the tag name
	 * @param cont the cont
	 */
	public XMLNode(String tagName,String cont)
	{
		this(tagName);
		setContent(cont);
	}
	
	/**
	 * Instantiates a new xML node.
	 * 
	 * @param tagName the tag name
	 * @param attrs the attrs
	 */
	public XMLNode(String tagName, Map<String, String> attrs) {
		this(tagName);
		this.attributes=attrs;
	}

	/**
	 * Clone.
	 * 
	 * @return the object
	 */
	@Override
	public Object clone()
	{
		// Only tag, content and a copy of the attributes carry over. Children, parent, level and
		// large content do not, and the clone gets a fresh id. hasContent is copied, so
		// getContent on the clone returns the same content.
		XMLNode clone=new XMLNode(tag);
		clone.content=new String(this.content);
		clone.hasContent=this.hasContent;
		if(attributes!=null)
		{
			clone.attributes=new Hashtable<String, String>(attributes);
		}
		return clone;	
	}
	
	/**
	 * Gets the n.
	 * 
	 * @return the n
	 */
	public int getN()
	{
		return id;
	}
	
	/**
	 * Sets the level.
	 * 
	 * @param lvl the new level
	 */
	public void setLevel(int lvl)
	{
		level=lvl;
	}

	/**
	 * Gets the tag.
	 * 
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	
	/**
	 * Sets the content.
	 * 
	 * @param cont the new content
	 */
	public void setContent(String cont)
	{
		// Unescaping before escaping keeps already escaped text from being escaped twice: "a &amp;
		// b" and "a & b" are both stored as "a &amp; b".
		cont=unescapeXml(cont);
		cont=escapeXml(cont);
		
		if(elements==null)
		{
			elements=new SerialSafeMultiMap();
		}
		TextNode tn=new TextNode(0, cont.length());
		// All earlier text children are replaced by one TextNode spanning the whole new content,
		// e.g. [0, 5) for "HALLO". Element children stay.
		elements.remove(TEXTTAG);
		elements.put(TEXTTAG, tn);
		
		tn.parent=this;
		content=cont;
		hasContent=true;
	}
	
	
	/**
	 * Append content.
	 * 
	 * @param cont the cont
	 */
	public void appendContent(String cont)
	{
		cont=unescapeXml(cont);
		

		cont=escapeXml(cont);

		if(elements==null)
		{
			elements=new SerialSafeMultiMap();
		}
		
		// The new TextNode covers only the appended part: content "ab" plus "cd" gives a node for
		// [2, 4). Earlier text nodes keep their ranges, so text and element children stay in
		// insertion order.
		TextNode tn=new TextNode(content.length(),content.length()+cont.length());
		elements.put(TEXTTAG, tn);
		tn.parent=this;
		content+=cont;
		hasContent=true;
	}
	
	/**
	 * Append serialized content.
	 * 
	 * @param sb the sb
	 */
	public void appendSerializedContent(StringBuffer sb)
	{
		if(largecontent==null)
		{
			// The first buffer is kept itself, not copied, so later appends here also change the
			// caller's buffer.
			largecontent=sb;
		}
		else
		{
			largecontent.append(sb);
		}
		// The marker makes content non-blank so serialize writes a body. largecontent replaces
		// content only when the node has no children.
		content+="__large";
		hasContent=true;
	}
	
	/**
	 * Gets the content.
	 * 
	 * @return the content
	 */
	public String getContent()
	{
		if(hasContent==false) return "";
		return content;
	}
	
	/**
	 * Checks if is content node.
	 * 
	 * @param node the node
	 * 
	 * @return true, if is content node
	 */
	public static boolean isContentNode(XMLNode node)
	{
		if(node.getTag().equals(TEXTTAG))return true;
		return false;
	}

	/**
	 * Gets the first.
	 * 
	 * @param name the name
	 * 
	 * @return the first
	 */
	public XMLNode getFirst(String name)
	{
		if(elements==null) return null;
		return (XMLNode)elements.getFirst(name);
	}
	
	/**
	 * Force first.
	 * 
	 * @param k the k
	 * 
	 * @return the xML node
	 */
	public XMLNode forceFirst(String k)
	{
		XMLNode n=null;
		// Returns the first child with this tag, or creates and appends an empty one when none
		// exists.
		if(elements!=null) n=(XMLNode)elements.getFirst(k);
		if(n!=null) return n;
		n=new XMLNode(k);
		append(n);
		return n;
	}
	
	/**
	 * Gets the first.
	 * 
	 * @return the first
	 */
	public XMLNode getFirst()
	{
		if(elements==null) return null;

		return (XMLNode)elements.getAll().get(0);
	}
	
	/**
	 * Gets the.
	 * 
	 * @param key the key
	 * 
	 * @return the list
	 */
	public List<XMLNode> get(String key)
	{
		if(elements==null) return null;
		return (List<XMLNode>)elements.get(key);
	}
	
	/**
	 * Gets the all.
	 * 
	 * @return the all
	 */
	public List<XMLNode> getAll()
	{
		if(elements==null) return null;
		return (List<XMLNode>)elements.getAll();
	}
	
	/**
	 * Append.
	 * 
	 * @param node the node
	 */
	public void append(XMLNode node)
	{
		if(elements==null)
		{
			elements=new SerialSafeMultiMap();
		}
		// Children are keyed by their tag field. TextNodes are added under TEXTTAG elsewhere,
		// because their tag field is "na".
		elements.put(node.tag, node);
		
		
		node.parent=this;
	}
	
	/**
	 * Gets the attributes.
	 * 
	 * @return the attributes
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
	
	/**
	 * Gets the attribute.
	 * 
	 * @param name the name
	 * 
	 * @return the attribute
	 */
	public String getAttribute(String name)
	{
		if(attributes==null) return "";
		if(attributes.containsKey(name))
		{
			return attributes.get(name);
		}
		return "";
	}
	
	/**
	 * Checks for attribute.
	 * 
	 * @param name the name
	 * 
	 * @return true, if successful
	 */
	public boolean hasAttribute(String name)
	{
		if(attributes==null) return false;
		return attributes.containsKey(name);
	}
	
	/**
	 * Sets the attribute.
	 * 
	 * @param key the key
	 * @param val the val
	 */
	public void setAttribute(String key,String val)
	{
		// Values are escaped here. A map passed to the constructor is stored as given and
		// serialized unchanged. Hashtable rejects a null key or value.
		val=escapeXml(val);
		
		if(attributes==null)
		{
			attributes=new Hashtable<String, String>();
		}
		attributes.put(key, val);

	}
	
	
	
	/**
	 * Put.
	 * 
	 * @param key the key
	 * @param node the node
	 */
	public void put(String key,XMLNode node)
	{
		if(elements==null)
		{
			elements=new SerialSafeMultiMap();
		}
		elements.put(key,node);
		node.parent=this;
	}
	
	/**
	 * Serialize.
	 * 
	 * @param sb the sb
	 */
	public void serialize(StringBuffer sb)
	{
		// The root keeps level -1 and so gets no indent. Its children are written at level 0, and
		// grandchildren with one tab.
		for(int i=0;i<level;i++)sb.append("\t");
		// The tag "![CDATA[" is written as a CDATA section, closed by "]]>" instead of an end tag.
		if(tag.equals("![CDATA["))
		{
			sb.append("\n<![CDATA[\n");
		}
		else
		{
			sb.append("<"+tag);
		}
		
		if(attributes!=null)
		{
			Iterator<String> it=attributes.keySet().iterator();
			while(it.hasNext())
			{ 
				String k=it.next();
				sb.append(" "+k+"=\""+attributes.get(k)+"\"");
			}
		}
		
			
		
		if(elements==null)
		{			
			// Without children, content is written directly; after appendSerializedContent this
			// writes the large buffer.
			if(content.trim().length()==0)
			{
				sb.append("/>\n");
			}
			else
			{
				if(!tag.equals("![CDATA["))sb.append(">");
				if(largecontent!=null) sb.append(largecontent);
				else sb.append(content);
				if(tag.equals("![CDATA["))
				{
					sb.append("\n]]>\n");
				}
				else
				{
					sb.append("</"+tag+">\n");
				}
			}
		}
		else
		{
			if(elements.hasKeys()==false && content.trim().length()==0)
			{
				sb.append("/>\n");
			}
			else
			{
				if(!tag.equals("![CDATA["))sb.append(">");
				// With blank content, children go on their own lines, indented one level deeper.
				if(content.trim().length()==0) 
				{
					sb.append("\n");
					Iterator<XMLNode> it=elements.getAll().iterator();
					while(it.hasNext())
					{
						XMLNode v=it.next();
						v.setLevel(level+1);
						v.serialize(sb);
					}
					for(int i=0;i<level;i++)sb.append("\t");		
					if(tag.equals("![CDATA["))
					{
						sb.append("\n]]>\n");
					}
					else
					{
						sb.append("</"+tag+">\n");
					}
				}
				else
				{
					// With non-blank content, text is written only through the TextNode children,
					// in order. No newline or indent is added, so the text is not padded, and
					// children keep their previous level.
					Iterator<XMLNode> it=elements.getAll().iterator();
					while(it.hasNext())
					{
						XMLNode v=it.next();
						v.serialize(sb);
					}
					if(tag.equals("![CDATA["))
					{
						sb.append("\n]]>\n");
					}
					else
					{
						sb.append("</"+tag+">\n");	
					}
				}
				
				
			}
		}		
		
	
	}
	
	/**
	 * Serialize html.
	 * 
	 * @param sb the sb
	 */
	public void serializeHTML(StringBuffer sb)
	{
		for(int i=0;i<level;i++)sb.append("\t");
		// Tags starting with "qtafi" become a form control. Their content, children and most
		// attributes are not written.
		if(tag.startsWith("qtafi"))
		{
			sb.append(toHTML(this));
		}
		else
		{
			sb.append("<"+tag);
			if(attributes!=null)
			{
				Iterator<String> it=attributes.keySet().iterator();
				while(it.hasNext())
				{
					String k=it.next();
					sb.append(" "+k+"=\""+attributes.get(k)+"\"");
				}
			}
			
			
			if(elements==null)
			{
				if(content.trim().length()==0)
				{
					sb.append("/>\n");
				}
				else
				{
					sb.append(">");
					sb.append(content);
					sb.append("</"+tag+">\n");
				}
			}
			else
			{
				if(elements.hasKeys()==false && content.trim().length()==0)
				{
					sb.append("/>\n");
				}
				else
				{
					sb.append(">");
					if(content.trim().length()==0) 
					{
						
						Iterator<XMLNode> it=elements.getAll().iterator();
						while(it.hasNext())
						{
							XMLNode v=it.next();
							v.setLevel(level+1);
							v.serializeHTML(sb);
						}
						for(int i=0;i<level;i++)sb.append("\t");					
						sb.append("</"+tag+">\n");
					}
					else
					{
						Iterator<XMLNode> it=elements.getAll().iterator();
						while(it.hasNext())
						{
							XMLNode v=it.next();
							v.serializeHTML(sb);
						}
						sb.append("</"+tag+">\n");					
					}
				}
			}		
			
		}
	
	}
	
	/**
	 * To html.
	 * 
	 * @param node the node
	 * 
	 * @return the string
	 */
	protected static String toHTML(XMLNode node)
	{
		StringBuffer html=new StringBuffer();
		// An unlisted "qtafi" tag yields an empty string. A missing width or height gives an empty
		// attribute value; size defaults to "10".
		if(node.tag.equals("qtafi:TE")||node.tag.equals("qtafi:PIN")||node.tag.equals("qtafi:ME"))
		{
			String length="10";
			if(node.hasAttribute("size")) length=node.getAttribute("size");
			html.append("<input type=\"text\" size=\""+length+"\" />");
		}
		else if(node.tag.equals("qtafi:CV")||node.tag.equals("qtafi:OR"))
		{
			html.append("<input type=\"radio\" />");
		}
		else if(node.tag.equals("qtafi:MD"))
		{
			html.append("<input type=\"checkbox\" />");
		}
		else if(node.tag.equals("qtafi:TL"))
		{
			String width=node.getAttribute("width");
			String height=node.getAttribute("height");
			html.append("<textarea cols=\""+width+"\" rows=\""+height+"\" ></textarea>");
		}
		return html.toString();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	@Override
	public TreeNode getChildAt(int i) {
		if(elements==null) return null;
		return (XMLNode) elements.get(i);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	@Override
	public TreeNode getParent() {
		return parent;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	@Override
	public int getIndex(TreeNode node) {
		if(elements==null) return -1;
		return elements.indexOf((XMLNode) node);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	@Override
	public boolean getAllowsChildren() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	@Override
	public boolean isLeaf() {
		if(elements==null) return true;
		return elements.isEmpty();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#children()
	 */
	@Override
	public Enumeration<? extends XMLNode> children() {
		if(elements==null) return null;
		return elements.elements();
	}


	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	@Override
	public int getChildCount() {	
		if(elements==null) return 0;
		// Counts text nodes too; getRealChildCount leaves them out.
		return elements.getAll().size();
	}
	
	/**
	 * Gets the real child count.
	 * 
	 * @return the real child count
	 */
	public int getRealChildCount() {	
		if(elements==null) return 0;
		int n=0;
		Iterator<?> it=elements.getAll().iterator();
		while(it.hasNext())
		{
			XMLNode v=(XMLNode)it.next();
			// TextNode.getTag returns the TEXTTAG reference itself, so this identity test skips
			// text nodes.
			if(v.getTag()!=XMLNode.TEXTTAG)
			{
				n++;
			}
		}
		
		return n;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {	
		// Nodes with children show only the tag in a tree view; leaves also show their content.
		if(elements==null) return tag;
		if(!elements.isEmpty()) return tag;
		
		return "<"+tag+">"+content;
	}
	
	/**
	 * The Class TextNode.
	 */
	private class TextNode extends XMLNode
	{
		
		/** The end. */
		public int start,end;
		
		/**
		 * Instantiates a new text node.
		 * 
		 * @param s the s
		 * @param e the e
		 */
		public TextNode(int s,int e)
		{
			start=s;
			end=e;
		}
		
		/**
		 * Gets the tag.
		 * 
		 * @return the tag
		 */
		@Override
		public String getTag() {
			
			return XMLNode.TEXTTAG;
		}
		
		/**
		 * Serialize.
		 * 
		 * @param sb the sb
		 */
		@Override
		public void serialize(StringBuffer sb)
		{
			// start and end index into the parent's stored content, so the slice is already
			// escaped.
			sb.append(parent.getContent().substring(start,end));
			
		}
		
		/**
		 * Serialize html.
		 * 
		 * @param sb the sb
		 */
		@Override
		public void serializeHTML(StringBuffer sb)
		{
			sb.append(parent.getContent().substring(start,end));
		}
	}
	
							
	/**
	 * Unescape xml.
	 * 
	 * @param text the text
	 * 
	 * @return the string
	 */
	private static String unescapeXml(String text) {
		text = replace(text, "&lt;", "<");
		text = replace(text, "&gt;", ">");
		text = replace(text, "&quot;", "\"");
		text = replace(text, "&apos;", "'");
		text = replace(text, "&amp;", "&");
		return text;
	}	

	/**
	 * Replace.
	 * 
	 * @param text the text
	 * @param repl the repl
	 * @param with the with
	 * 
	 * @return the string
	 */
	private static  String replace (String text, String repl, String with) {
	    // max stays negative, so every occurrence is replaced: replace("a&amp;b&amp;", "&amp;",
	    // "&") gives "a&b&". A null argument or an empty pattern returns text unchanged.
	    int max=-1;
	    if (text == null || repl == null || with == null || repl.length() == 0 || max == 0) {
	        return text;
	    }

	    StringBuffer buf = new StringBuffer(text.length());
	    int start = 0, end = 0;
	    while ((end = text.indexOf(repl, start)) != -1) {
	        buf.append(text.substring(start, end)).append(with);
	        start = end + repl.length();

	        if (--max == 0) {
	            break;
	        }
	    }
	    buf.append(text.substring(start));
	    return buf.toString();
	}
	
	/**
	 * Escape xml.
	 * 
	 * @param text the text
	 * 
	 * @return the string
	 */
	private static String escapeXml(String text)
	{
		// The ampersand is escaped as well, so escaping twice turns "&" into "&amp;amp;". Empty
		// input gives an empty string.
		final StringBuilder result = new StringBuilder();
		
		 final StringCharacterIterator iterator = new StringCharacterIterator(text);
		 char character =  iterator.current();
		    while (character != CharacterIterator.DONE ){
		      if (character == '<') {
		        result.append("&lt;");
		      }
		      else if (character == '>') {
		        result.append("&gt;");
		      }
		      else if (character == '\"') {
		        result.append("&quot;");
		      }
		      else if (character == '\'') {
		        result.append("&apos;");
		      }
		      else if (character == '&') {
		         result.append("&amp;");
		      }
		      else {
		        //the char is not a special one
		        //add it to the result as is
		        result.append(character);
		      }
		      character = iterator.next();
		    }
	    return result.toString();
	}

	  /**
  	 * The main method.
  	 * 
  	 * @param args the arguments
  	 */
  	public static void main(String[] args)
	{
		XMLNode nn=new XMLNode("Root");
		XMLNode s1=new XMLNode("sdfsdfsf","HALLO");
		StringBuffer sb=new StringBuffer();
		s1.serialize(sb);
		System.out.println(sb);
		nn.appendSerializedContent(sb);
		sb=new StringBuffer();
		nn.serialize(sb);
		System.out.println(sb);
	}
	
}
