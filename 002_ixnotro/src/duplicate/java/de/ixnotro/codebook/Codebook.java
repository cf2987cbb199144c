/*
 * Holds the root of a codebook form tree and converts it to and from XML. deserialize parses text,
 * finds the codebook element under the root and passes it to read, which rebuilds the children
 * through FormFactory by tag name. serialize wraps write's output under a qtafi root and names
 * each child element after its class's simple name, so read can recreate it. filter and declare
 * elements are kept as raw nodes and written back unchanged, and checkVariables keeps the
 * duplicate-variable warning current.
 */
package de.ixnotro.codebook;

import de.ixnotro.codebook.composite.FormFactory;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.editor.format.ProjectFormatter;
import de.ixnotro.editor.property.FormItemPropertyGUI;
import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Codebook extends FormItem {

	public static final int WARNING_NO_WARNING = 0;
	public static final int WARNING_DOUBLE_VARS = 1;

	private final String name;
	/**
	 * Text direction; the default ltr is never written out, and only other values are.
	 */
	private String dir = "ltr";
	private boolean changed = false;
	private Vector<ChangeListener> changelistener = new Vector<ChangeListener>();
	private String lastchange;
	private int warning = Codebook.WARNING_NO_WARNING;
	/**
	 * Raw declare nodes from the last read, written back verbatim; null until read runs.
	 */
	private List<XMLNode> declarations = null;

	public Codebook() {
		// The name comes from the registered project global, or the literal fallback when none is
		// registered.
		if (Globals.isRegistered("project"))
			name = Globals.getString("project");
		else
			name = "unbekannt";
		formatter = new ProjectFormatter();
	}

	public Codebook(String n) {
		name = n;
		formatter = new ProjectFormatter();
	}

	public int getWarning() {
		return warning;
	}

	public void addChangeListener(ChangeListener cl) {
		changelistener.add(cl);
	}

	public void removeChangeListener(ChangeListener cl) {
		changelistener.remove(cl);
	}

	public void fireCodebookChanged() {
		Enumeration<ChangeListener> en = changelistener.elements();
		while (en.hasMoreElements())
			en.nextElement().stateChanged(new ChangeEvent(this));
	}

	public boolean isChanged() {
		return changed;
	}

	@Override
	public void read(XMLNode doc) {

		// Cleared first so that a repeated read replaces the tree instead of appending to it.
		children.clear();

		if (doc.hasAttribute("import")) {
			importedItem = FormFactory.create(this.getClass().getSimpleName());
			externdefinition = doc.getAttribute("import");
			readExtern(importedItem, externdefinition);
		} else {
			importedItem = null;
			externdefinition = null;
		}

		// If both import and importfile are present, this second factory call replaces the
		// importedItem built for import.
		if (doc.hasAttribute("importfile")) {
			importedItem = FormFactory.create(this.getClass().getSimpleName());
			externfile = doc.getAttribute("importfile");
			readExternFile(importedItem, externfile);
		} else {
			externfile = null;
		}

		if (doc.hasAttribute("dir"))
			dir = doc.getAttribute("dir");
		if (doc.hasAttribute("lastchange")) {
			lastchange = doc.getAttribute("lastchange");
		}
		// filter and declare are captured here as raw nodes, which is why the loop below skips
		// those tags.
		declarations = doc.get("declare");
		filter = doc.getFirst("filter");

		List<XMLNode> pages = doc.getAll();

		// With no child nodes the method returns before checkVariables, so warning keeps its
		// previous value.
		if (pages == null)
			return;

		Iterator<XMLNode> it = pages.iterator();

		while (it.hasNext()) {
			XMLNode nn = it.next();
			if (nn.getTag().equals(XMLNode.TEXTTAG))
				continue;
			else if (nn.getTag().equals("filter"))
				continue;
			else if (nn.getTag().equals("declare"))
				continue;
			FormItem fi = FormFactory.create(nn.getTag());
			// Tags the factory returns null for are dropped; each known item is attached before it
			// reads its own node.
			if (fi != null) {
				addChild(fi);
				fi.read(nn);
			}
		}
		checkVariables();
	}
	
	@Override
	public void write(XMLNode doc) {

		// Stamped with the current time on every write, so writing an unchanged codebook still
		// changes this attribute.
		doc.setAttribute("lastchange", getTime());

		if (externdefinition != null)
			doc.setAttribute("import", externdefinition);

		if (externfile != null)
			doc.setAttribute("importfile", externfile);

		if (!dir.equals("ltr"))
			doc.setAttribute("dir", dir);

		if (filter != null)
			doc.append(filter);
		if (declarations != null) {
			Iterator<XMLNode> it = declarations.iterator();
			while (it.hasNext())
				doc.append(it.next());
		}


		// Variablen
		if (variables.size() > 0) {
			Iterator<Variable> it = variables.iterator();
			while (it.hasNext()) {
				Variable vvv = it.next();
				XMLNode child = new XMLNode("variable", vvv.getName());
				child.setAttribute("label", vvv.getLabel());
				doc.append(child);
			}
		}

		// Kinder!
		if (children.size() > 0) {
			Iterator<FormItem> it = children.iterator();
			while (it.hasNext()) {
				FormItem child = it.next();
				// The simple class name becomes the tag, which matches the FormFactory.create(tag)
				// lookup in read.
				XMLNode childnode = new XMLNode(child.getClass()
						.getSimpleName());
				child.write(childnode);
				doc.append(childnode);
			}

		}
	}
	
	public String getLastChange() {
		// Returns an empty string when no lastchange attribute has been read.
		if (lastchange == null)
			return "";
		else
			return lastchange;
	}
	
	public JPanel getPropertyDialog() {
		return new FormItemPropertyGUI(this);
	}

	public void deserialize(StringBuffer s) {
		try {
			SimpleXML sx = new SimpleXML();
			XMLNode root = sx.parse(s);
			// Returns with nothing changed when there is no codebook element; unlike the String
			// overload, this one does not notify listeners. Parse and read exceptions are printed
			// and swallowed.
			XMLNode cb = root.getFirst("codebook");
			if (cb == null)
				return;
			this.read(cb);
			changed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deserialize(String s) {
		try {
			SimpleXML sx = new SimpleXML();
			XMLNode root = sx.parse(s);
			XMLNode cb = root.getFirst("codebook");
			if (cb == null)
				return;
			this.read(cb);
			changed = true;
			fireCodebookChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	public StringBuffer serialize() {
		SimpleXML sx = new SimpleXML();
		sx.setCodebookStyle(Globals.getString("root") + "/css/codebook.css");

		XMLNode root = new XMLNode("qtafi");
		root.setAttribute("xmlns:qtafi", "http://localhost/qtafi3");

		// deserialize looks up this same codebook element under the root.
		XMLNode cb = new XMLNode("codebook");
		root.append(cb);

		this.write(cb);

		StringBuffer ss = sx.serialize(root);

		return ss;
	}


	private String getTime() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());

		// The month gets +1 because Calendar months start at 0, and no zero padding is added, so
		// month index 2, hour 9 and minute 7 print as 3 and 9:7.
		String t = String.valueOf(ca.get(Calendar.YEAR)) + "/"
				+ String.valueOf(ca.get(Calendar.MONTH) + 1) + "/"
				+ String.valueOf(ca.get(Calendar.DAY_OF_MONTH)) + " "
				+ String.valueOf(ca.get(Calendar.HOUR_OF_DAY)) + ":"
				+ String.valueOf(ca.get(Calendar.MINUTE));

		return t;
	}

	public Vector<String> checkVariables() {
		Vector<String> vars = new Vector<String>();
		Vector<String> doublevars = new Vector<String>();

		// Fills vars and doublevars through the inherited check; any duplicate sets
		// WARNING_DOUBLE_VARS, and an empty list resets the warning to WARNING_NO_WARNING.
		checkDoubleVariables(vars, doublevars);
		if (doublevars.size() > 0)
			warning = WARNING_DOUBLE_VARS;
		else 
			warning = WARNING_NO_WARNING;
		return doublevars;
	}

	@Override
	public Icon getIcon() {
		// Builds a new ImageIcon from the classpath resource on each call.
		return new ImageIcon(this.getClass().getClassLoader().getResource("de/images/nodes/project.png"));
	}
	
	public String toString() {
		return "Codebook";
	}
}
