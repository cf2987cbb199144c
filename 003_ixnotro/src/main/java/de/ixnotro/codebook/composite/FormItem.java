package de.ixnotro.codebook.composite;

import de.ixnotro.QtafiClient;
import de.ixnotro.editor.format.Formatter;
import de.ixnotro.editor.format.StandardFormatter;
import de.ixnotro.editor.property.FormItemPropertyGUI;
import de.ixnotro.util.MD5;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.Element;
import javax.swing.tree.TreeNode;

public class FormItem extends ItemBean implements TreeNode {

	public static final String NO_LABEL = "no label";

	private static int identityCounter = 0;

	/**
	 * <p>Field identity</p>
	 */
	protected int identity = 0;

	/**
	 * <p>Field externfile</p>
	 */
	protected String externfile = null;

	/**
	 * <p>Field externdefinition</p>
	 */
	protected String externdefinition = null;

	/**
	 * <p>Field discuss</p>
	 */
	protected String discuss = null;

	/**
	 * <p>Field parent</p>
	 */
	protected FormItem parent;

	/**
	 * <p>Field childNum</p>
	 */
	protected int childNum = 0;

	/**
	 * <p>Field level</p>
	 */
	protected int level = 0;

	/**
	 * <p>Field id</p>
	 */
	protected String id = null;

	/**
	 * <p>Field number</p>
	 */
	protected String number = null;

	/**
	 * <p>Field text</p>
	 */
	protected String text = null;

	/**
	 * <p>Field moretext</p>
	 */
	protected String moretext = null;

	/**
	 * <p>Field subject</p>
	 */
	protected String subject = null;

	/**
	 * <p>Field ignoreif</p>
	 */
	protected Vector<XMLNode> ignoreif = new Vector<XMLNode>();

	/**
	 * <p>Field filter</p>
	 */
	protected XMLNode filter = null;

	/**
	 * <p>Field appearance</p>
	 */
	protected XMLNode appearance = null;

	/**
	 * <p>Field ignore_group</p>
	 */
	protected Vector<XMLNode> ignore_group = new Vector<XMLNode>();

	/**
	 * <p>Field layout</p>
	 */
	protected String layout = null;

	/**
	 * <p>Field variables</p>
	 */
	protected LinkedList<Variable> variables = new LinkedList<Variable>();

	/**
	 * <p>Field formatter</p>
	 */
	protected Formatter formatter;

	/**
	 * <p>Field heritage</p>
	 */
	protected XMLNode heritage = null;

	private String hash = null;

	/**
	 * <p>Field invisible</p>
	 */
	protected boolean invisible = false;

	/**
	 * <p>Field importedItem</p>
	 */
	protected FormItem importedItem;

	/**
	 * <p>Field children</p>
	 */
	protected Vector<FormItem> children = new Vector<FormItem>();

	/**
	 * <p>Constructor for FormItem.</p>
	 */
	public FormItem() {
		formatter = new StandardFormatter();
		// identity comes from a static counter, so it differs for each instance created in this
		// run; it is not part of the XML.
		identity = identityCounter++;
	}

	/**
	 * <p>clone.</p>
	 *
	 * @param item a {@link de.ixnotro.codebook.composite.FormItem} object.
	 * @return a {@link de.ixnotro.codebook.composite.FormItem} object.
	 */
	public static FormItem clone(FormItem item) {
		// The copy is built by writing this item to XML and reading it back, so it gets a new
		// identity, has no parent, and re-fetches any imported definition through readExtern.
		XMLNode n = new XMLNode(item.getClass().getSimpleName());
		item.write(n);
		FormItem copy = FormFactory.create(item.getClass().getSimpleName());
		copy.read(n);
		return copy;
	}

	/**
	 * <p>Getter for the field <code>identity</code>.</p>
	 *
	 * @return a int.
	 */
	public final int getIdentity() {
		return identity;
	}

	/**
	 * <p>clear.</p>
	 */
	public void clear() {
		children.clear();
	}


	/**
	 * <p>recognizeChange.</p>
	 *
	 * @param e a {@link javax.swing.text.Element} object.
	 * @param content a {@link java.lang.String} object.
	 */
	public void recognizeChange(Element e, String content) {
		// The editor element's itemtype attribute selects which field the edited content goes to.
		// Per-variable fields also need itemnum, and a non-numeric itemnum throws from parseInt.
		if (e.getAttributes().isDefined("itemtype")) {
			String type = (String) e.getAttributes().getAttribute("itemtype");
			if (type.equals("text")) {
				setText(content, e);
			} else if (type.equals("id")) {
				setId(content, e);
			} else if (type.equals("number")) {
				setNumber(content, e);
			} else if (type.equals("moretext")) {
				setMoretext(content, e);
			} else if (type.equals("subject")) {
				setSubject(content, e);
			} else if (type.equals("before")) {
				if (e.getAttributes().isDefined("itemnum")) {
					String num = (String) e.getAttributes().getAttribute("itemnum");
					setBefore(Integer.parseInt(num), content, e);
				}
			} else if (type.equals("behind")) {
				if (e.getAttributes().isDefined("itemnum")) {
					String num = (String) e.getAttributes().getAttribute("itemnum");
					setBehind(Integer.parseInt(num), content, e);
				}
			} else if (type.equals("varlab")) {
				if (e.getAttributes().isDefined("itemnum")) {
					String num = (String) e.getAttributes().getAttribute("itemnum");
					setVariableLabel(Integer.parseInt(num), content, e);
				}
			}
		}
	}

	/**
	 * <p>recognizeRemove.</p>
	 *
	 * @param e a {@link javax.swing.text.Element} object.
	 * @param content a {@link java.lang.String} object.
	 */
	public void recognizeRemove(Element e, String content) {

	}

	/**
	 * <p>Setter for the field <code>externdefinition</code>.</p>
	 *
	 * @param s a {@link java.lang.String} object.
	 * @param imported a {@link de.ixnotro.codebook.composite.FormItem} object.
	 */
	public void setExterndefinition(String s, FormItem imported) {
		this.externdefinition = s;
		this.importedItem = imported;
	}

	/**
	 * <p>Getter for the field <code>number</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * <p>importedNumber.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String importedNumber() {
		// A blank own number falls back to the imported item, following the import chain. With no
		// import, the stored value (possibly null or blank) is returned.
		if (number == null || number.trim().length() == 0) {
			if (importedItem != null)
				return importedItem.importedNumber();
			else
				return number;
		}
		return number;
	}

	/**
	 * <p>Setter for the field <code>number</code>.</p>
	 *
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setNumber(String s, Object changer) {
		number = s;
		// The event carries null as the old value; only setText reports the previous value.
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "number", s, null, changer));
	}

	/**
	 * <p>Getter for the field <code>text</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getText() {
		// Both null and an empty string are reported as null.
		if (text == null)
			return null;
		if (text.length() == 0)
			return null;
		return text;
	}

	/**
	 * <p>importedText.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String importedText() {
		// Same fallback as importedNumber: a blank own text defers to the imported item.
		if (text == null || text.trim().length() == 0) {
			if (importedItem != null)
				return importedItem.importedText();
			else
				return text;
		}
		return text;
	}

	/**
	 * <p>Setter for the field <code>text</code>.</p>
	 *
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setText(String s, Object changer) {
		String old = text;
		this.text = s;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "text", s, old, changer));
	}

	/**
	 * <p>Getter for the field <code>moretext</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getMoretext() {
		return moretext != null ? moretext : "";
	}

	/**
	 * <p>Setter for the field <code>moretext</code>.</p>
	 *
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setMoretext(String s, Object changer) {
		moretext = s;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "moretext", s, null, changer));
	}

	/**
	 * <p>Getter for the field <code>subject</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public final String getSubject() {
		return StringUtil.convertHTMLMarker(subject != null ? subject : "");
	}

	/**
	 * <p>importedSubject.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String importedSubject() {
		// Same fallback as importedNumber. Unlike getSubject, the value is returned raw, without
		// HTML marker conversion.
		if (subject == null || subject.trim().length() == 0) {
			if (importedItem != null)
				return importedItem.importedSubject();
			else
				return subject;
		}
		return subject;
	}

	/**
	 * <p>Setter for the field <code>subject</code>.</p>
	 *
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public final void setSubject(String s, Object changer) {
		subject = s;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "subject", s, null, changer));
	}

	/**
	 * <p>Getter for the field <code>id</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public final String getId() {
		return id != null ? id : "";
	}

	/**
	 * <p>Setter for the field <code>id</code>.</p>
	 *
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public final void setId(String s, Object changer) {
		id = s;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "id", s, null, changer));
	}

	/**
	 * <p>Getter for the field <code>layout</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getLayout() {
		return layout != null ? layout : "vertical";
	}

	/**
	 * <p>Setter for the field <code>layout</code>.</p>
	 *
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setLayout(String s, Object changer) {
		// Unlike the other setters, this one fires no change event.
		layout = s;
	}

	/**
	 * <p>getBefore.</p>
	 *
	 * @param i a int.
	 * @return a {@link java.lang.String} object.
	 */
	public String getBefore(int i) {
		return variables.get(i).getBefore();
	}

	/**
	 * <p>Setter for the field <code>before</code>.</p>
	 *
	 * @param i a int.
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setBefore(int i, String s, Object changer) {
		variables.get(i).setBefore(s);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "before_" + i, s, null, changer));
	}

	/**
	 * <p>getBehind.</p>
	 *
	 * @param i a int.
	 * @return a {@link java.lang.String} object.
	 */
	public String getBehind(int i) {
		return variables.get(i).getBehind();
	}

	/**
	 * <p>Setter for the field <code>behind</code>.</p>
	 *
	 * @param i a int.
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setBehind(int i, String s, Object changer) {
		variables.get(i).setBehind(s);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "behind_" + i, s, null, changer));
	}

	/**
	 * <p>Setter for the field <code>invisible</code>.</p>
	 *
	 * @param v a boolean.
	 */
	public void setInvisible(boolean v) {
		invisible = v;
	}

	/**
	 * <p>getInvisible.</p>
	 *
	 * @return a boolean.
	 */
	public boolean getInvisible() {
		return invisible;
	}

	/**
	 * <p>Getter for the field <code>level</code>.</p>
	 *
	 * @return a int.
	 */
	public final int getLevel() {
		return level;
	}

	/**
	 * <p>Getter for the field <code>externdefinition</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getExterndefinition() {
		return externdefinition;
	}

	/**
	 * <p>Getter for the field <code>externfile</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getExternfile() {
		return externfile;
	}

	/**
	 * <p>Getter for the field <code>importedItem</code>.</p>
	 *
	 * @return a {@link de.ixnotro.codebook.composite.FormItem} object.
	 */
	public FormItem getImportedItem() {
		return importedItem;
	}

	/**
	 * <p>read.</p>
	 *
	 * @param doc a {@link de.ixnotro.util.xml.XMLNode} object.
	 */
	public void read(XMLNode doc) {
		variables.clear();
		// The imported definition is loaded right away over the network into a fresh item of the
		// same class as this one.
		if (doc.hasAttribute("import")) {
			importedItem = FormFactory.create(this.getClass().getSimpleName());
			externdefinition = doc.getAttribute("import");
			readExtern(importedItem, externdefinition);
		} else {
			importedItem = null;
			externdefinition = null;
		}
		if (doc.hasAttribute("importfile")) {
			externfile = doc.getAttribute("importfile");
		} else
			externfile = null;
		if (doc.hasAttribute("discuss")) {
			discuss = doc.getAttribute("discuss");
		} else
			discuss = null;
		XMLNode textn = doc.getFirst("text");
		// Blank text and number are stored as null. id, layout and moretext keep their content
		// even when it is blank.
		if (textn != null && textn.getContent().trim().length() > 0)
			text = textn.getContent();
		else
			text = null;
		XMLNode numn = doc.getFirst("number");
		if (numn != null && numn.getContent().trim().length() > 0)
			number = numn.getContent();
		else
			number = null;
		XMLNode idn = doc.getFirst("id");
		if (idn != null) {
			id = idn.getContent();
		} else
			id = null;
		XMLNode subjectn = doc.getFirst("subject");
		// A subject equal to "Subject" counts as unset, both here and in write(), so it never
		// survives a read/write cycle.
		if (subjectn != null && !subjectn.getContent().trim().equals("Subject") && subjectn.getContent().trim().length() > 0)
			subject = subjectn.getContent();
		else
			subject = null;
		XMLNode layoutn = doc.getFirst("layout");
		if (layoutn != null) {
			layout = layoutn.getContent();
		} else
			layout = null;
		XMLNode moretextn = doc.getFirst("moretext");
		if (moretextn != null) {
			moretext = moretextn.getContent();
		} else
			moretext = null;

		filter = doc.getFirst("filter");

		ignoreif.clear();
		// ignore_if and ignore_group entries are merged into filter, which is created if the
		// document has none. write() emits only filter, so these entries reach the output through
		// it.
		if (doc.getFirst("ignore_if") != null) {
			if (filter == null)
				filter = new XMLNode("filter");
			ignoreif = new Vector<XMLNode>(doc.get("ignore_if"));
			Iterator<XMLNode> it = ignoreif.iterator();
			while (it.hasNext())
				filter.append(it.next());
		}
		ignore_group.clear();
		if (doc.getFirst("ignore_group") != null) {
			if (filter == null)
				filter = new XMLNode("filter");
			ignore_group = new Vector<XMLNode>(doc.get("ignore_group"));
			Iterator<XMLNode> it = ignore_group.iterator();
			while (it.hasNext())
				filter.append(it.next());
		}

		appearance = doc.getFirst("appearance");
		heritage = doc.getFirst("heritage");

		if (doc.getFirst("invisible") != null) {
			invisible = true;
		} else
			invisible = false;

		List<XMLNode> v = doc.get("variable");

		if (v != null) {
			Iterator<XMLNode> it = v.iterator();
			while (it.hasNext()) {
				XMLNode var = it.next();
				try {
					Variable vv = new Variable(var.getContent());
					vv.read(var);
					variables.add(vv);
				} catch (IllegalVariableNameException ex) {
					JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		XMLNode ch = doc.getFirst("children");
		// addChild runs before fi.read so that fi.level is set before fi adds its own children.
		// Their level is derived from it: a child of a level 2 item gets 3.
		children.clear();

		if (ch != null) {
			Iterator<XMLNode> it = ch.getAll().iterator();
			while (it.hasNext()) {
				XMLNode nn = it.next();
				// Text nodes between child elements are skipped. Each remaining tag is a class
				// simple name, as written by write(). Tags FormFactory does not know are dropped.
				if (nn.getTag().equals(XMLNode.TEXTTAG))
					continue;
				FormItem fi = FormFactory.create(nn.getTag());
				if (fi != null) {
					addChild(fi);
					fi.read(nn);
				}
			}
		}
	}


	/**
	 * <p>write.</p>
	 *
	 * @param form a {@link de.ixnotro.util.xml.XMLNode} object.
	 */
	public void write(XMLNode form) {
		if (externfile != null)
			form.setAttribute("importfile", externfile);
		if (externdefinition != null)
			form.setAttribute("import", externdefinition);
		if (discuss != null)
			form.setAttribute("discuss", discuss);
		if (subject != null && subject.length() > 0 && !subject.equals("Subject"))
			form.append(new XMLNode("subject", subject));
		if (id != null && id.length() > 0)
			form.append(new XMLNode("id", id));
		if (number != null && number.length() > 0)
			form.append(new XMLNode("number", number));
		if (text != null && text.length() > 0)
			form.append(new XMLNode("text", text));
		if (moretext != null && moretext.length() > 0)
			form.append(new XMLNode("moretext", moretext));
		// vertical is the default from getLayout, so it is left out of the XML and read back as
		// null.
		if (layout != null && !layout.equals("vertical"))
			form.append(new XMLNode("layout", layout));

		if (filter != null)
			form.append(filter);
		if (appearance != null)
			form.append(appearance);
		if (invisible)
			form.append(new XMLNode("invisible"));

		if (variables.size() > 0) {
			Iterator it = variables.iterator();
			while (it.hasNext()) {
				Variable vv = (Variable) it.next();
				XMLNode vvnode = new XMLNode("variable", vv.getName());
				vv.write(vvnode);
				form.append(vvnode);
			}
		}

		// Each child is written under children with its class simple name as the tag, which read()
		// maps back through FormFactory.
		if (children.size() > 0) {
			XMLNode xmlchildren = new XMLNode("children");
			form.append(xmlchildren);
			Iterator it = children.iterator();
			while (it.hasNext()) {
				FormItem child = (FormItem) it.next();
				XMLNode childnode = new XMLNode(child.getClass().getSimpleName());
				child.write(childnode);
				xmlchildren.append(childnode);
			}
		}
	}

	/**
	 * <p>getFilters.</p>
	 *
	 * @return a {@link java.util.Vector} object.
	 */
	public Vector<XMLNode> getFilters() {
		return ignoreif;
	}

	/**
	 * <p>setFilters.</p>
	 *
	 * @param f a {@link java.util.Vector} object.
	 */
	public void setFilters(Vector<XMLNode> f) {
		ignoreif = f;
	}

	/**
	 * <p>getFilter.</p>
	 *
	 * @return a {@link de.ixnotro.util.xml.XMLNode} object.
	 */
	public XMLNode getFilter() {
		return filter;
	}

	/**
	 * <p>setFilter.</p>
	 *
	 * @param f a {@link de.ixnotro.util.xml.XMLNode} object.
	 */
	public void setFilter(XMLNode f) {
		filter = f;
	}

	/**
	 * <p>getVariable.</p>
	 *
	 * @param i a int.
	 * @return a {@link de.ixnotro.codebook.composite.Variable} object.
	 */
	public Variable getVariable(int i) {
		return variables.get(i);
	}

	/**
	 * <p>getVariable.</p>
	 *
	 * @param var a {@link java.lang.String} object.
	 * @return a {@link de.ixnotro.codebook.composite.Variable} object.
	 */
	public Variable getVariable(String var) {
		Iterator it = variables.iterator();
		while (it.hasNext()) {
			Variable v = (Variable) it.next();
			if (v.getName().equals(var))
				return v;
		}
		return null;
	}

	/**
	 * <p>getVariableLabel.</p>
	 *
	 * @param var a {@link java.lang.String} object.
	 * @return a {@link java.lang.String} object.
	 */
	public String getVariableLabel(String var) {
		Iterator it = variables.iterator();
		while (it.hasNext()) {
			Variable v = (Variable) it.next();
			if (v.getName().equals(var))
				return v.getLabel();
		}
		return NO_LABEL;
	}

	/**
	 * <p>Setter for the field <code>variable</code>.</p>
	 *
	 * @param i a int.
	 * @param v a {@link de.ixnotro.codebook.composite.Variable} object.
	 * @param changer a {@link java.lang.Object} object.
	 * @throws IllegalVariableNameException a {@link de.ixnotro.codebook.composite.IllegalVariableNameException} object.
	 */
	public void setVariable(int i, Variable v, Object changer) throws IllegalVariableNameException {
		variables.set(i, v);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", v, null, changer));
	}

	/**
	 * <p>getVariableLabel.</p>
	 *
	 * @param i a int.
	 * @return a {@link java.lang.String} object.
	 */
	public String getVariableLabel(int i) {
		// An index past the end gives NO_LABEL; a negative index still throws from get.
		if (i >= variables.size())
			return NO_LABEL;
		return variables.get(i).getLabel();
	}

	/**
	 * <p>Setter for the field <code>variableLabel</code>.</p>
	 *
	 * @param i a int.
	 * @param s a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setVariableLabel(int i, String s, Object changer) {
		variables.get(i).setLabel(s);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable_" + i, s, null, changer));
	}

	/**
	 * <p>getVariableCount.</p>
	 *
	 * @return a int.
	 */
	public int getVariableCount() {
		return variables.size();
	}

	/**
	 * <p>addVariable.</p>
	 *
	 * @param v a {@link java.lang.String} object.
	 * @param l a {@link java.lang.String} object.
	 * @param changer a {@link java.lang.Object} object.
	 * @throws IllegalVariableNameException a {@link de.ixnotro.codebook.composite.IllegalVariableNameException} object.
	 */
	public void addVariable(String v, String l, Object changer) throws IllegalVariableNameException {
		Variable n = new Variable(v);
		n.setLabel(l);
		variables.add(n);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", n, null, changer));
	}

	/**
	 * <p>removeVariable.</p>
	 *
	 * @param v a {@link de.ixnotro.codebook.composite.Variable} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void removeVariable(Variable v, Object changer) {
		variables.remove(v);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", v, null, changer));
	}

	/**
	 * <p>removeVariable.</p>
	 *
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void removeVariable(Object changer) {
		// On an empty variable list, getLast throws NoSuchElementException.
		Variable n = variables.getLast();
		variables.remove(n);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", n, null, changer));
	}

	/**
	 * <p>Getter for the field <code>variables</code>.</p>
	 *
	 * @return a {@link java.util.LinkedList} object.
	 */
	public LinkedList<Variable> getVariables() {
		return variables;
	}

	/**
	 * <p>Setter for the field <code>variables</code>.</p>
	 *
	 * @param vars a {@link java.util.LinkedList} object.
	 * @param changer a {@link java.lang.Object} object.
	 */
	public void setVariables(LinkedList<Variable> vars, Object changer) {
		this.variables = vars;
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", vars, null, changer));
	}

	/**
	 * <p>format.</p>
	 *
	 * @param sb a {@link java.lang.StringBuffer} object.
	 */
	public void format(StringBuffer sb) {
		if (!invisible)
			formatter.before(sb, this);
		// Children are always formatted, even when this item is invisible; invisibility suppresses
		// only this item's own before/between/behind output.
		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).format(sb);
			if (i < this.getChildCount() - 1) {
				// between is called only between children, with the 1-based index of the next
				// child: 3 children give between(1) and between(2).
				if (!invisible)
					formatter.between(sb, this, i + 1);
			}
		}
		if (!invisible)
			formatter.behind(sb, this);

	}

	/**
	 * <p>format.</p>
	 *
	 * @param factory a {@link de.ixnotro.util.opendocument.formatter.FormatterFactory} object.
	 * @param appendable a {@link java.lang.Object} object.
	 */
	public void format(FormatterFactory factory, Object appendable) {
		de.ixnotro.util.Formatter formatter = factory.getFormatter(this);

		// An item that imports another is written as the item it imports.
		if (formatter != null && !invisible)
			formatter.before(importedItem != null ? importedItem : this, appendable);

		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).format(factory, appendable);

			// A factory may return no formatter for this item; the children are still formatted
			// through the factory.
			if (formatter != null) {
				if (!invisible) {
					if (i < this.getChildCount() - 1) {
						formatter.between(this, i + 1, appendable);
					}
				}
			}

		}
		if (formatter != null && !invisible)
			formatter.behind(this, appendable);

	}

	/**
	 * <p>format.</p>
	 *
	 * Form of the de.ixnotro.data.report formatters: unlike format(FormatterFactory, Object) it
	 * writes invisible items too; show_invisble is only passed down.
	 *
	 * @param factory a {@link de.ixnotro.util.opendocument.formatter.FormatterFactory} whose
	 *        formatters are {@link de.ixnotro.data.report.Formatter}s.
	 * @param a the {@link de.ixnotro.data.report.Appendable} to write into.
	 * @param show_invisble a boolean.
	 * @param at the {@link de.ixnotro.data.report.FormatterAttributes} passed to before.
	 */
	public void format(FormatterFactory<?> factory, de.ixnotro.data.report.Appendable a, boolean show_invisble,
			de.ixnotro.data.report.FormatterAttributes at) {
		de.ixnotro.data.report.Formatter<?> formatter = (de.ixnotro.data.report.Formatter<?>) factory.getFormatter(this);
		if (formatter != null)
			formatter.before(this, a, at);

		for (int i = 0; i < getChildCount(); i++) {
			((FormItem) getChildAt(i)).format(factory, a, show_invisble, at);
			if (formatter != null && i < getChildCount() - 1)
				formatter.between(this, i + 1, a);
		}

		if (formatter != null)
			formatter.behind(this, a);
	}

	/**
	 * <p>collectItems.</p>
	 *
	 * @param map a {@link java.util.Map} object.
	 */
	public void collectItems(Map<String, FormItem> map) {
		// The key is the numeric identity as a string. The imported item is included and gets a
		// key of its own.
		map.put(getIdentity() + "", this);
		if (importedItem != null)
			importedItem.collectItems(map);
		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).collectItems(map);
		}
	}

	/**
	 * <p>collectIdedItems.</p>
	 *
	 * @param map a {@link java.util.Map} object.
	 */
	public void collectIdedItems(Map<String, FormItem> map) {
		// getId() gives "" for a missing id, so items without an id share the "" key and the last
		// one visited wins.
		map.put(getId(), this);
		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).collectIdedItems(map);
		}
	}

	/**
	 * <p>collectItems.</p>
	 *
	 * @param list a {@link java.util.Vector} object.
	 */
	public void collectItems(Vector<FormItem> list) {
		list.add(this);
		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).collectItems(list);
		}
	}

	/**
	 * <p>collectVariables.</p>
	 *
	 * @param names a {@link java.util.Vector} object.
	 */
	public void collectVariables(Vector<String> names) {
		Iterator it = variables.iterator();
		while (it.hasNext()) {
			Variable v = (Variable) it.next();
			names.add(v.getName());
		}
		if (importedItem != null)
			importedItem.collectVariables(names);
		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).collectVariables(names);
		}
	}

	/**
	 * <p>collectVariables.</p>
	 *
	 * @param map a {@link java.util.Map} object.
	 */
	public void collectVariables(Map<String, FormItem> map) {
		Iterator<Variable> it = variables.iterator();
		while (it.hasNext()) {
			Variable v = it.next();
			map.put(v.getName(), this);
		}
		if (importedItem != null)
			importedItem.collectVariables(map);
		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).collectVariables(map);
		}
	}

	/**
	 * <p>checkDoubleVariables.</p>
	 *
	 * @param seen a {@link java.util.Vector} object.
	 * @param doubles a {@link java.util.Vector} object.
	 */
	protected void checkDoubleVariables(Vector<String> seen, Vector<String> doubles) {

		Iterator it = variables.iterator();
		while (it.hasNext()) {
			Variable v = (Variable) it.next();
			String vs = v.getName();
			// A name is added to doubles once for every repeat: three uses add it twice. Variables
			// of the imported item count as well.
			if (seen.contains(vs))
				doubles.add(vs);
			else
				seen.add(vs);
		}
		if (importedItem != null)
			importedItem.checkDoubleVariables(seen, doubles);
		for (int i = 0; i < this.getChildCount(); i++) {
			((FormItem) getChildAt(i)).checkDoubleVariables(seen, doubles);
		}
	}

	/**
	 * <p>Getter for the field <code>pageNum</code>.</p>
	 *
	 * @return a int.
	 */
	public int getPageNum() {
		// Returns -1 when no ancestor is a Page.
		FormItem ancestor = (FormItem) this.getParent();
		while (ancestor != null) {
			if (ancestor instanceof Page)
				return ((Page) ancestor).getPageNum();
			ancestor = (FormItem) ancestor.getParent();
		}
		return -1;
	}

	/**
	 * <p>canMoveUp.</p>
	 *
	 * @return a boolean.
	 */
	public boolean canMoveUp() {
		if (parent == null)
			return false;
		if (parent.getIndex(this) > 0)
			return true;
		else
			return false;
	}

	/**
	 * <p>moveUp.</p>
	 */
	public void moveUp() {
		FormItem parent = (FormItem) this.getParent();
		if (parent == null)
			return;
		int currentIndex = parent.getIndex(this);
		if (currentIndex > 0) {
			FormItem second = (FormItem) parent.getChildAt(currentIndex - 1);
			if (second != null) {
				parent.children.setElementAt(this, currentIndex - 1);
				parent.children.setElementAt(second, currentIndex);
			}
		}
		// The event fires even when nothing moved (first child). The parent is the event source
		// and this item is the changer.
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null, this));
	}

	/**
	 * <p>canMoveDown.</p>
	 *
	 * @return a boolean.
	 */
	public boolean canMoveDown() {
		if (parent == null)
			return false;
		if (parent.children.indexOf(this) < parent.children.size() - 1)
			return true;
		else
			return false;
	}

	/**
	 * <p>moveDown.</p>
	 */
	public void moveDown() {
		FormItem parent = (FormItem) this.getParent();
		if (parent == null)
			return;
		// If the item is already last, the swap is skipped but the event still fires.
		int currentIndex = parent.children.indexOf(this);
		if (currentIndex < parent.children.size() - 1) {
			FormItem second = parent.children.get(currentIndex + 1);
			if (second != null) {
				parent.children.setElementAt(this, currentIndex + 1);
				parent.children.setElementAt(second, currentIndex);
			}
		}
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null, this));
	}

	/**
	 * <p>remove.</p>
	 */
	public void remove() {
		FormItem paps = (FormItem) this.getParent();
		if (parent == null)
			return;
		paps.removeChild(this);
		firePropertyChangeEvent(new SpecificPropertyChangeEvent(paps, "removeItem", null, null, this));
	}

	/**
	 * <p>addChild.</p>
	 *
	 * @param n a {@link de.ixnotro.codebook.composite.FormItem} object.
	 */
	public void addChild(FormItem n) {
		children.add(n);
		n.parent = this;
		// childNum is the count after adding, so it is 1-based here (the first child gets 1).
		// addChildAt, addChildAfter and addChildBefore store the 0-based index instead. The
		// childNum of siblings is never renumbered.
		n.childNum = getChildCount();
		n.level = this.level + 1;
	}

	/**
	 * <p>addChildAt.</p>
	 *
	 * @param n a {@link de.ixnotro.codebook.composite.FormItem} object.
	 * @param index a int.
	 */
	public void addChildAt(FormItem n, int index) {
		// index equal to size is allowed and appends; only a larger index is rejected. A negative
		// index is left to Vector.add.
		if (children.size() < index) {
			throw new IllegalArgumentException("capcacity  is smaller then index " + index);
		}
		children.add(index, n);

		n.parent = this;
		n.childNum = children.indexOf(n);
		n.level = this.level + 1;
	}

	/**
	 * <p>addChildAfter.</p>
	 *
	 * @param n a {@link de.ixnotro.codebook.composite.FormItem} object.
	 * @param after a {@link de.ixnotro.codebook.composite.FormItem} object.
	 */
	public void addChildAfter(FormItem n, FormItem after) {
		// If after is not a child, indexOf gives -1 and n is inserted at position 0.
		int anchor = children.indexOf(after);
		children.add(anchor + 1, n);
		n.parent = this;
		n.childNum = children.indexOf(n);
		n.level = this.level + 1;
	}

	/**
	 * <p>addChildBefore.</p>
	 *
	 * @param n a {@link de.ixnotro.codebook.composite.FormItem} object.
	 * @param before a {@link de.ixnotro.codebook.composite.FormItem} object.
	 */
	public void addChildBefore(FormItem n, FormItem before) {
		// If before is not a child, indexOf gives -1 and Vector.add throws.
		int anchor = children.indexOf(before);
		children.add(anchor, n);
		n.parent = this;
		n.childNum = children.indexOf(n);
		n.level = this.level + 1;
	}

	/**
	 * <p>removeChild.</p>
	 *
	 * @param n a {@link de.ixnotro.codebook.composite.FormItem} object.
	 */
	public void removeChild(FormItem n) {

		// Only the list entry is removed; n keeps its parent, level and childNum.
		children.remove(n);

	}

	/**
	 * <p>Getter for the field <code>childCount</code>.</p>
	 *
	 * @return a int.
	 */
	public final int getChildCount() {
		return children.size();
	}

	/** {@inheritDoc} */
	@Override
	public TreeNode getChildAt(int i) {
		return children.get(i);
	}

	/**
	 * <p>Getter for the field <code>parent</code>.</p>
	 *
	 * @return a {@link javax.swing.tree.TreeNode} object.
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * <p>getIndex.</p>
	 *
	 * @param n a {@link javax.swing.tree.TreeNode} object.
	 * @return a int.
	 */
	public int getIndex(TreeNode n) {
		return children.indexOf(n);
	}

	/**
	 * <p>getAllowsChildren.</p>
	 *
	 * @return a boolean.
	 */
	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * <p>isLeaf.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isLeaf() {
		if (children.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * <p>children.</p>
	 *
	 * @return a {@link java.util.Enumeration} object.
	 */
	public Enumeration<FormItem> children() {
		return children.elements();
	}

	/**
	 * <p>Getter for the field <code>icon</code>.</p>
	 *
	 * @return a {@link javax.swing.Icon} object.
	 */
	public Icon getIcon() {
		return new ImageIcon(getClass().getClassLoader().getResource("de/images/nodes/default.gif"));
	}

	/**
	 * <p>Getter for the field <code>propertyDialog</code>.</p>
	 *
	 * @return a {@link javax.swing.JPanel} object.
	 */
	public JPanel getPropertyDialog() {
		return new FormItemPropertyGUI(this);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		String nam = "";

		String num = importedNumber();
		String sub = importedSubject();
		// Number and subject come from the import chain; when both are missing, the class name is
		// shown.
		if (num != null && sub != null) {
			nam = num + " - " + sub;
		} else if (num != null) {
			nam = num;
		} else if (sub != null) {
			nam = sub;
		} else {
			nam = this.getClass().getSimpleName();
		}

		if (invisible) {
			// Invisible items are shown struck through, using the HTML rendering of Swing labels.
			return "<html><body><s>" + nam + "</s></body></html>";
		} else {
			return nam;
		}
	}

	/**
	 * <p>hash.</p>
	 *
	 * @param n a {@link de.ixnotro.util.xml.XMLNode} object.
	 */
	protected void hash(XMLNode n) {
		// The hash covers only the trimmed subject, the variables and the children, recursively.
		// Changing text, number, id, moretext or layout leaves it unchanged.
		n.setAttribute("subject", subject != null ? subject.trim() : "");
		Iterator it = variables.iterator();
		while (it.hasNext()) {
			Variable vv = (Variable) it.next();
			XMLNode vvnode = new XMLNode("variable");
			vv.write(vvnode);
			n.append(vvnode);
		}
		Iterator it2 = children.iterator();
		while (it2.hasNext()) {
			FormItem ch = (FormItem) it2.next();
			XMLNode childnode = new XMLNode(ch.getClass().getSimpleName());
			ch.hash(childnode);
			n.append(childnode);
		}
	}

	/**
	 * <p>createHash.</p>
	 *
	 * @param sealer a {@link java.lang.String} object.
	 * @return a {@link java.lang.String} object.
	 */
	public final String createHash(String sealer) {
		XMLNode n = new XMLNode("hash");
		// The sealer becomes part of the hashed XML, so the same tree gives a different digest for
		// each sealer.
		n.setAttribute("sealer", sealer);
		this.hash(n);
		StringBuffer sb = new StringBuffer();
		n.serialize(sb);
		return MD5.getMD5(sb.toString());
	}

	/**
	 * <p>createUniqueVariable.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	protected String createUniqueVariable() {
		// first check the item number
		if (Variable.isCorrectVariableName(getNumber()))
			return createUniqueVariable(getNumber());
		else
			return createUniqueVariable("V");
	}

	/**
	 * Candidates run prefix1, prefix2, and so on, skipping names used anywhere in the codebook or
	 * on this item. For example, with V1 and V2 taken, the result is V3.
	 */
	private String createUniqueVariable(String prefix) {
		Vector<String> vars = new Vector<String>();
		QtafiClient.codebook.collectVariables(vars);
		Iterator<Variable> i = variables.iterator();
		while (i.hasNext()) {
			vars.add(i.next().getName());
		}
		int num = 0;
		String var = "";
		do {
			var = prefix + (++num);
		} while (vars.contains(var));

		vars.clear();
		vars = null;
		return var;
	}

	/** {@inheritDoc} */
	@Override
	public void firePropertyChangeEvent(PropertyChangeEvent e) {
		// Events bubble up first: every ancestor's listeners get the event before this item's own
		// listeners do. So the root sees every change in the tree.
		if (parent != null)
			parent.firePropertyChangeEvent(e);
		super.firePropertyChangeEvent(e);
	}

	/**
	 * <p>readExtern.</p>
	 *
	 * @param it a {@link de.ixnotro.codebook.composite.FormItem} object.
	 * @param ext a {@link java.lang.String} object.
	 */
	public static void readExtern(FormItem it, String ext) {
		// The import reference has the form folder#id: the part before '#' picks the questionnaire
		// file, the part after is the id to find. Without a '#', spls[1] throws, and the catch
		// below prints the trace and shows the error, so the target item stays unread.
		String spls[] = ext.split("#");

		try {
			XMLSocket socket = new XMLSocket(QtafiClient.host, QtafiClient.file);
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestAction", "getFile");
			params.put("value", "./../" + spls[0] + "/.questionnaire");

			params.put("__name", QtafiClient.name);
			params.put("__id", QtafiClient.id);
			params.put("__project", QtafiClient.project);
			Response res = socket.postRequest(params);

			SimpleXML parser = new SimpleXML();

			// A response shorter than 5 characters is taken as "no file" and leaves the target
			// item untouched.
			if (((StringBuffer) res.getContent()).length() < 5)
				return;
			XMLNode root = parser.parse((StringBuffer) res.getContent());

			XMLNode codebook = root.getFirst("codebook");
			imported_codebook.put(spls[0], codebook);

			XMLNode result = null;
			// resultnode is static and shared, so it is reset before each search so that a match
			// from an earlier import is not reused.
			resultnode = null;
			// Only resultnode carries the match back; the assignment to the result parameter
			// inside the search stays local to each call.
			searchIdRecursiv(result, codebook, spls[1]);

			if (resultnode != null)
				it.read(resultnode);

		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, ex.toString(), "Import " + ext, JOptionPane.ERROR_MESSAGE);
		}
	}

	private static XMLNode resultnode = null;

	/**
	 * <p>Field imported_codebook</p>: the codebooks fetched by readExtern, by name.
	 */
	private static HashMap<String, XMLNode> imported_codebook = new HashMap<String, XMLNode>();

	/**
	 * <p>getImportedCodebooks.</p>
	 *
	 * @return the codebooks readExtern has fetched, by name (the live map).
	 */
	public static HashMap<String, XMLNode> getImportedCodebooks() {
		return imported_codebook;
	}

	/**
	 * <p>searchIdRecursiv.</p>
	 *
	 * @param result a {@link de.ixnotro.util.xml.XMLNode} object.
	 * @param thisnode a {@link de.ixnotro.util.xml.XMLNode} object.
	 * @param searchid a {@link java.lang.String} object.
	 */
	public static void searchIdRecursiv(XMLNode result, XMLNode thisnode, String searchid) {
		// A node matches when one of its direct children is an id element whose content equals
		// searchid. The id element itself is not searched further. The search does not stop the
		// outer loops, so a later match in iteration order overwrites an earlier one.
		Iterator<XMLNode> nit;

		if (thisnode.getAll() != null) {
			nit = thisnode.getAll().iterator();
			while (nit.hasNext()) {
				XMLNode ch = nit.next();
				if (ch.getTag().equals("id")) {
					if (ch.getContent().equals(searchid)) {
						result = thisnode;
						resultnode = thisnode;
						return;
					}
				} else {
					searchIdRecursiv(result, ch, searchid);
				}
			}
		}
	}
}
