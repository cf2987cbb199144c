package de.ixnotro.codebook.composite;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.editor.format.Formatter;
import de.ixnotro.editor.format.StandardFormatter;
import de.ixnotro.editor.property.FormItemPropertyGUI;
import de.ixnotro.util.Globals;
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

/**
 * <p>
 * Title: FormItem
 * </p>
 * <p>
 * Description: Basklasse fuer alle Formularelemente.
 * Formular, Kapitel, Block, Variable, Filter ...
 * </p>
 */

public class FormItem extends ItemBean implements javax.swing.tree.TreeNode {
    /**
     * Returned by the label lookups when no variable matches.
     */
    final static public String NO_LABEL = "no label";
    private static int identityCounter = 0;

    protected int identity = 0;
    /**
     * gibt die tiefe in der Hierarchie an
     */
    protected int stylelevel = -1;

    /**
     * merkt sich den Import des FormItems
     */
    protected String externfile = null;

    /**
     * merkt sich den Import des FormItems
     */
    protected String externdefinition = null;

    /**
     * Autosave vom FormItem in den Codeplan
     */
    protected String discuss = null;

    /**
     * Eltern des Formularelementes
     */
    protected FormItem parent;

    /**
     * enthaelt die Nummer des Childs im Vergleich zu den andern Children
     */
    protected int childNum = 0;

    /**
     * gibt die Schachtelunstiefe an Level 0 ist das Formular, 1 ein Kapitel, ...
     */
    protected int level = 0;

    /**
     * Id des Kapitels 1, 2, a, ...
     */
    protected String id = null;

    /**
     * Identifikationsnummer des Kapitels 1.1 (dotted console format), für Nummern
     * gleich der Id
     */
    protected String number = null;

    /**
     * Apendtext der an das Formular, Kapitel gehaengt wird.
     */
    protected String text = null;

    /**
     * Aligemeine Beschreibung des Formularelemts
     */
    protected String moretext = null;

    /**
     * Variablenname oder Kapiteltitel
     */
    protected String subject = null;
    /**
     * Das Aussehen des Formularelements zB Textbox, MultiLevelSelector, ...
     */
    protected XMLNode appearance = null;

    /**
     * Layout der das Formularelement Horizontal oder Vertikal
     */
    protected String layout = null;

    /**
     * enthaelt die zum Block gehoerende Variable
     */
    protected LinkedList<Variable> variables = new LinkedList<Variable>();

    /**
     * Formatierung des FormItems
     */
    protected Formatter formatter;

    /**
     * Vor Verwendungen der Daten
     */
    protected XMLNode heritage = null;

    private String hash = null;

    /**
     * Unsichtbar wenn true
     */
    protected boolean invisible = false;

    /**
     * enthaelt die Condition bei dessen Zutreffen das Element dargestellt wird
     */
    protected XMLNode filter = null;

    /**
     * enthaelt die Condition bei dessen Zutreffen das Element dargestellt wird
     */
    protected XMLNode validator = null;

    /**
     * dient zur Aenderung der Standardvariablennamen und ist ein Prefix
     */
    protected String variableprefix = "";

    /**
     * app_id des zu verwendenen Formatters Toplevel
     */
    public String use_formatter = "";

    /**
     * Das in einem anderen Questionnaire uebernommene Element
     * 
     * @todo save herausfinden wie man unendliche rekrusionen verhindern kann!
     */
    protected FormItem importedItem = null;

    protected Vector<FormItem> children = new Vector<FormItem>();

    public FormItem() {
        formatter = new StandardFormatter();
        //unique identity used for hashing of items
        identity = identityCounter++;
    }

    /**
     * clones a FormItem
     * 
     * @param i
     *            the FormItem to clone
     * @return a copy
     */
    public static FormItem clone(FormItem i) {
        // Copies by writing to XML and reading back into a new instance made by FormFactory from
        // the simple class name, so only what write emits survives. The copy gets a new identity
        // and no parent.
        XMLNode n = new XMLNode(i.getClass().getSimpleName());
        i.write(n);
        FormItem ni = FormFactory.create(i.getClass().getSimpleName());
        ni.read(n);
        return ni;
    }

    public final int getIdentity() {//for hashing
        return identity;
    }

    /**
     * Leert das FormItem komplett
     */
    public void clear() {
        // Only the children are removed; variables and texts stay.
        children.clear();
    }

    /**
     * vom Observer aufzurufen wenn sich der Parametertext aendert
     * 
     * @param element
     *            das XML-Element welches sich geändert hat
     * @param content
     *            der Text den dieses Element besitzt
     */
    public void recognizeChange(Element element, String content) {
        // Elements without itemtype, and unknown types, are ignored.
        if (element.getAttributes().isDefined("itemtype")) {

            String type = (String) element.getAttributes().getAttribute("itemtype");

            if (type.equals("text"))
                setText(content, element);
            else if (type.equals("id"))
                setId(content, element);
            else if (type.equals("number"))
                setNumber(content, element);
            else if (type.equals("moretext"))
                setMoretext(content, element);
            else if (type.equals("subject"))
                setSubject(content, element);
            else if (type.equals("before")) {
                // before, behind and varlab address a variable by its itemnum. Without itemnum the
                // change is dropped, and a non-numeric one throws NumberFormatException.
                if (element.getAttributes().isDefined("itemnum")) {
                    String num = (String) element.getAttributes().getAttribute("itemnum");
                    setBefore(Integer.parseInt(num), content, element);
                }
            } else if (type.equals("behind")) {
                if (element.getAttributes().isDefined("itemnum")) {
                    String num = (String) element.getAttributes().getAttribute("itemnum");
                    setBehind(Integer.parseInt(num), content, element);
                }
            } else if (type.equals("varlab")) {
                if (element.getAttributes().isDefined("itemnum")) {
                    String num = (String) element.getAttributes().getAttribute("itemnum");
                    setVariableLabel(Integer.parseInt(num), content, element);
                }
            }
        }
    }

    /**
     * wird vom Observer aufgerufen wenn aus dem Text ein Element entfernt wird
     * 
     * @param element
     *            das Element so wie es aussah
     * @param content
     *            der Elementtext
     */
    public void recognizeRemove(Element element, String content) {
    }

    public void setExterndefinition(String definition, FormItem item) {
        externdefinition = definition;
        importedItem = item;
    }

    /**
     * gibt die Nummer des Formularelements zurück
     * 
     * @return die Nummer show 1.1
     */
    public String getNumber() {
        return number;
    }

    /**
     * gibt automatisch die geforderte Nummer des Formiarelements zurueck
     * 
     * @return die Nummer je nach Einstellung Imported oder selbst
     */
    public String importedNumber() {
        // The own number wins when it is not blank; otherwise the imported item's number is used,
        // following a chain of imports. Without an importedItem the own value is returned even if
        // null or blank.
        if ((number != null && number.trim().length() != 0) || importedItem == null)
            return number;
        return importedItem.importedNumber();
    }

    /**
     * Setzt die Nummer des Kapitels
     * 
     * @param value
     *            show: 1.2.3
     */
    public void setNumber(String value, Object changer) {
        number = value;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "number", value, null, changer));
    }

    /**
     * liefert den Text des Formularelements
     * 
     * @return AnhÃ¤ngetext
     */
    public String getText() {
        // Never returns null; importedText returns the raw field instead.
        if (text == null)
            return "";
        if (text.length() == 0)
            return "";
        return text;
    }

    /**
     * gibt automatisch den geforderten Text des Formiarelements zurueck
     * 
     * @return der Text je nach Einstellung Imported oder selbst
     */
    public String importedText() {
        if ((text != null && text.trim().length() != 0) || importedItem == null)
            return text;
        return importedItem.importedText();
    }

    /**
     * setzt den Appendtext des Formularelements
     * 
     * @param value
     *            der Anhängetext
     */
    public void setText(String value, Object changer) {
        // Only setText passes the previous value as the old value of the event; the other setters
        // pass null.
        String old = text;
        this.text = value;
        PropertyChangeEvent pce = new SpecificPropertyChangeEvent(this, "text", value, old, changer);
        firePropertyChangeEvent(pce);
    }

    /**
     * setzt den Zusatztext des Formularelements
     * 
     * @return der Zusatztext
     */
    public String getMoretext() {
        return moretext != null ? moretext : "";
    }

    /**
     * setzt den Zusatztext des Formularelements
     * 
     * @param value
     */
    public void setMoretext(String value, Object changer) {
        moretext = value;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "moretext", value, null, changer));
    }

    /**
     * gibt den Betreff des Formularelements zurÃ¼ck
     * 
     * @return Variable oder Titel b.z.w Nummer
     */
    public final String getSubject() {
        // Unlike importedSubject, this converts HTML markers and never returns null.
        return StringUtil.convertHTMLMarker(subject != null ? subject : "");
    }

    /**
     * gibt automatisch den geforderten Betreff des Formiarelements zurueck
     * 
     * @return der Betreff je nach Einstellung Imported oder selbst
     */
    public String importedSubject() {
        if ((subject != null && subject.trim().length() != 0) || importedItem == null)
            return subject;
        return importedItem.importedSubject();
    }

    /**
     * setzt den Betreff des Kapitels
     * 
     * @param value
     *            der Betreff
     */
    public final void setSubject(String value, Object changer) {
        subject = value;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "subject", value, null, changer));
    }

    /**
     * liefert die Id des Kapitels
     * 
     * @return "1, 2, asdf, 1.3 ..."
     */
    public final String getId() {
        return id != null ? id : "";
    }

    /**
     * setzt die Id des Kapitels
     * 
     * @param value
     *            "1, 2, asdf, 1.3 ..."
     */
    public final void setId(String value, Object changer) {
        this.id = value;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "id", value, null, changer));
    }

    /**
     * liefert den Layouttyp (horizontal oder vertikal)
     * 
     * @return "horizontal oder vertikal"
     */
    public String getLayout() {
        return layout != null ? layout : "vertical";
    }

    /**
     * setzt den Layouttyp (horizontal oder vertikal)
     * 
     * @param value
     *            "horizontal oder vertikal"
     */
    public void setLayout(String value, Object changer) {
        // No event is fired here, unlike the other setters.
        layout = value;
    }

    public String getBefore(int index) {
        String before = variables.get(index).getBefore();
        return before;
    }

    /**
     * erhalten den Texte an das ItemElement vor der entsprechenden Variable
     * 
     * @param index
     *            der Index der Variablen
     * @param value
     *            the string, the text to add
     */
    public void setBefore(int index, String value, Object changer) {
        variables.get(index).setBefore(value);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "before_" + index, value, null, changer));
    }

    public String getBehind(int index) {
        String behind = variables.get(index).getBehind();
        return behind;
    }

    public void setBehind(int index, String value, Object changer) {
        variables.get(index).setBehind(value);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "behind_" + index, value, null, changer));
    }

    public void setInvisible(boolean v) {
        this.invisible = v;
    }

    public boolean getInvisible() {
        return this.invisible;
    }

    /**
     * gib das leve des form-items zurÃ¼ck
     * 
     * @return von 0 bis x
     */
    public final int getLevel() {
        return level;
    }

    public String getExterndefinition() {
        return externdefinition;
    }

    public String getExternfile() {
        return externfile;
    }

    public FormItem getImportedItem() {
        return importedItem;
    }

    /**
     * liest einenr xml-Form aus.
     * 
     * @param doc
     *            der zu verwendende Einstiegknoten
     */
    public void read(XMLNode doc) {
        boolean imported = false;

        if (doc.hasAttribute("use_formatter")) {
            use_formatter = doc.getAttribute("use_formatter");
        } else {
            use_formatter = "";
        }

        if (doc.hasAttribute("level")) {
            // A non-numeric level attribute throws NumberFormatException out of read.
            stylelevel = Integer.parseInt(doc.getAttribute("level"));
        } else {
            stylelevel = -1;
        }

        if (doc.hasAttribute("variableprefix")) {
            variableprefix = doc.getAttribute("variableprefix");
        } else {
            variableprefix = "";
        }

        // Anderes Item in das nicht persitente Import dieses FormItems einlesen
        if (doc.hasAttribute("import")) {
            boolean fullimport = false;
            externdefinition = doc.getAttribute("import");

            // The import mode comes from the global "import" setting. Only the value "fullimport"
            // merges the extern definition into this item; any other value, or no setting, keeps
            // it in a separate importedItem.
            if (Globals.isRegistered("import") && Globals.getString("import").equals("fullimport")) {
                fullimport = true;
                imported = true;
            }

            // In full import the extern data is read into this item and the reference is dropped,
            // so write no longer emits the import attribute. A failed read keeps the reference.
            // The remaining fields of doc then overlay the imported values instead of resetting
            // them to null.
            if (fullimport) {
                if (readExtern(this, (String) externdefinition))
                    externdefinition = null;
            } else {
                // Without full import this item keeps only its own fields and importedItem holds
                // the referenced definition. The importedNumber, importedText and importedSubject
                // getters fall back to it when the own value is blank.
                importedItem = FormFactory.create(this.getClass().getSimpleName());
                readExtern(importedItem, (String) externdefinition);
            }
        } else {
            importedItem = null;
            externdefinition = null;
        }

        if (doc.hasAttribute("importfile")) {
            boolean fullimport = false;
            externfile = doc.getAttribute("importfile");

            if (Globals.isRegistered("import") && Globals.getString("import").equals("fullimport")) {
                fullimport = true;
                imported = true;
            }

            if (fullimport) {
                if (readExternFile(this, (String) externfile))
                    externfile = null;
            } else {
                importedItem = FormFactory.create(this.getClass().getSimpleName());
                readExternFile(importedItem, (String) externfile);
            }
        } else {
            externfile = null;
        }

        // After a full import the variables and children read from the extern definition stay, and
        // those in doc are appended to them.
        if (imported == false)
            variables.clear();

        if (doc.hasAttribute("discuss")) {
            this.discuss = doc.getAttribute("discuss");
        } else {
            if (imported == false)
                this.discuss = null;
        }

        // Text
        XMLNode textn = doc.getFirst("text");

        if (textn != null && textn.getContent().trim().length() > 0) {
            text = textn.getContent();
        } else {
            if (imported == false)
                this.text = null;
        }

        // Kapitelnummer
        XMLNode numn = doc.getFirst("number");

        if (numn != null && numn.getContent().trim().length() > 0) {
            number = numn.getContent();
        } else {
            if (imported == false)
                this.number = null;
        }

        // Kapitelid
        XMLNode idn = doc.getFirst("id");

        // Unlike text and number, an id element is taken even when its content is blank.
        if (idn != null) {
            id = idn.getContent();
        } else {
            if (imported == false)
                this.id = null;
        }

        // Kapitelbetreff
        XMLNode subjectn = doc.getFirst("subject");

        // A subject of exactly "Subject" counts as empty, both here and in write, so that
        // placeholder is never stored.
        if (subjectn != null && !subjectn.getContent().trim().equals("Subject")
                && subjectn.getContent().trim().length() > 0) {
            subject = subjectn.getContent();
        } else {
            if (imported == false)
                this.subject = null;
        }

        // Layout
        XMLNode layoutn = doc.getFirst("layout");

        if (layoutn != null) {
            layout = layoutn.getContent();
        } else {
            if (imported == false)
                this.layout = null;
        }

        // Moretext
        XMLNode moretextn = doc.getFirst("moretext");

        if (moretextn != null) {
            moretext = moretextn.getContent();
        } else {
            if (imported == false)
                this.moretext = null;
        }

        // Filter
        filter = doc.getFirst("filter");

        // Validator
        validator = doc.getFirst("validator");

        // Appearance
        appearance = doc.getFirst("appearance");

        // Heritage
        heritage = doc.getFirst("heritage");

        // Invisible
        if (doc.getFirst("invisible") != null) {
            invisible = true;
        } else {
            if (imported == false)
                invisible = false;
        }

        List<XMLNode> variableNodes = doc.get("variable");// variable bzw. before|behind|name

        if (variableNodes != null) {
            Iterator<XMLNode> it = variableNodes.iterator();
            while (it.hasNext()) {
                XMLNode variableNode = (XMLNode) it.next();
                try {
                    Variable variable = new Variable(variableNode.getContent());
                    variable.read(variableNode);
                    variables.add(variable);
                } catch (IllegalVariableNameException ex) {
                    // A variable with an illegal name is reported in a dialog and skipped; the
                    // remaining variables are still read.
                    JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        //alle elemente auswaehlen
        XMLNode childrenNode = doc.getFirst("children");

        if (imported == false)
            children.clear();

        if (childrenNode != null) {
            Iterator<XMLNode> it = childrenNode.getAll().iterator();
            while (it.hasNext()) {
                XMLNode childNode = (XMLNode) it.next();
                // Text nodes between child elements carry no item and are skipped. Tags
                // FormFactory returns null for are dropped.
                if (childNode.getTag().equals(XMLNode.TEXTTAG))
                    continue;
                FormItem childItem = FormFactory.create(childNode.getTag());
                if (childItem != null) {
                    // addChild runs before read so the child already has its level when its own
                    // children are added during read. With a form at level 0, a chapter gets 1 and
                    // its blocks get 2; reading first would give the blocks 1.
                    addChild(childItem);
                    childItem.read(childNode);
                }
            }
        }
    }

    /**
     * schreibt das Formular in einen Root-Knoten.
     * 
     * @param form
     *            Der zu fuellende Knoten.
     */
    public void write(XMLNode form) {
        if (use_formatter.length() > 0)
            form.setAttribute("use_formatter", use_formatter);
        // Only a stylelevel above 0 is written. read turns a missing attribute into -1, so 0 reads
        // back as -1.
        if (stylelevel > 0)
            form.setAttribute("level", Integer.toString(stylelevel));
        if (variableprefix.length() > 0)
            form.setAttribute("variableprefix", variableprefix);
        if (externfile != null)
            form.setAttribute("importfile", externfile);

        if (externdefinition != null)
            form.setAttribute("import", externdefinition);

        if (discuss != null)
            form.setAttribute("discuss", discuss);

        if (filter != null)
            form.append(filter);

        if (id != null && id.length() > 0)
            form.append(new XMLNode("id", id));

        if (subject != null && subject.length() > 0 && !subject.equals("Subject"))
            form.append(new XMLNode("subject", subject));

        if (number != null && number.length() > 0)
            form.append(new XMLNode("number", number));

        if (text != null && text.length() > 0)
            form.append(new XMLNode("text", text));

        if (moretext != null && moretext.length() > 0)
            form.append(new XMLNode("moretext", moretext));

        // "vertical" is the default of getLayout, so it is left out here and read back as null.
        if (layout != null && !layout.equals("vertical"))
            form.append(new XMLNode("layout", layout));

        if (appearance != null)
            form.append(appearance);

        if (invisible)
            form.append(new XMLNode("invisible"));

        if (variables.size() > 0) {
            Iterator<Variable> it = variables.iterator();

            while (it.hasNext()) {
                Variable variable = it.next();
                XMLNode variableNode;

                variableNode = new XMLNode("variable", (String) variable.getName());
                variable.write(variableNode);

                form.append(variableNode);
            }
        }

        // Subclass data is written after the variables and before the children element.
        writeSpecific(form);

        if (children.size() > 0) {
            XMLNode xmlchildren = new XMLNode("children");
            form.append(xmlchildren);

            // alle Unterelemente dieses Elements speichern
            Iterator<FormItem> it = children.iterator();

            while (it.hasNext()) {
                FormItem child = it.next();
                XMLNode childnode = new XMLNode(child.getClass().getSimpleName());
                child.write(childnode);
                xmlchildren.append(childnode);
            }
        }
    }

    /**
     * zum Ergaenzen zb beim speichern und laden in die datei
     * 
     * @param n
     *            the node to change
     */
    public void writeSpecific(XMLNode n) {
    }

    public XMLNode getFilter() {
        return filter;
    }

    public void setFilter(XMLNode f) {
        filter = f;
    }

    /**
     * gibt eine Variable zurÃ¼ck
     * 
     * @param i
     *            der Index
     * @return Das Variablenobjekt
     */
    public Variable getVariable(int i) {
        return (Variable) variables.get(i);
    }

    public Variable getVariable(String var) {
        Iterator<Variable> it = variables.iterator();

        Variable v;
        while (it.hasNext()) {
            v = (Variable) it.next();
            if (v.getName().equals(var))
                return v;
        }

        return null;
    }

    public String getVariableLabel(String var) {
        Iterator<Variable> it = variables.iterator();

        Variable v;
        while (it.hasNext()) {
            v = (Variable) it.next();
            if (v.getName().equals(var))
                return v.getLabel();
        }

        return NO_LABEL;
    }

    /**
     * liest eine Variable ein
     * 
     * @param i
     *            der Index
     * @param variable
     *            the Variablen-Object
     */
    public void setVariable(int i, Variable variable, Object changer) throws IllegalVariableNameException {
        variables.set(i, variable);

        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", (Object) variable, null, changer));
    }

    public String getVariableLabel(int i) {
        // Indexes past the end give NO_LABEL; a negative index throws.
        if (i >= variables.size())
            return NO_LABEL;
        else
            return ((Variable) variables.get(i)).getLabel();
    }

    public void setVariableLabel(int i, String value, Object changer) {
        ((Variable) variables.get(i)).setLabel(value);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable_" + i, value, null, changer));
    }

    public int getVariableCount() {
        return variables.size();
    }

    public void addVariable(String name, String label, Object changer) throws IllegalVariableNameException {
        Variable n = new Variable(name);
        n.setLabel(label);
        variables.add(n);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", (Object) n, null, changer));
    }

    public void removeVariable(Variable variable, Object changer) {
        variables.remove(variable);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", (Object) variable, null, changer));
    }

    public void removeVariable(Object changer) {
        // On an empty list getLast throws NoSuchElementException.
        Variable n = variables.getLast();
        variables.remove(n);
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", (Object) n, null, changer));
    }

    public LinkedList<Variable> getVariables() {
        // Returns the live list, so changes made through it fire no change events.
        return variables;
    }

    public void setVariables(LinkedList<Variable> vars, Object changer) {
        // The given list is used directly, not copied, so later changes to it affect this item.
        variables = vars;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "variable", vars, null, changer));
    }

    /**
     * formatiert das Formularelement in einem Rohstring
     * 
     * @param sb
     *            der StringBuffer welcher im weiteren Verlauf gefuellt wird
     */
    public void format(StringBuffer sb) {
        if (!invisible)
            formatter.before(sb, this);

        // Children are formatted even when this item is invisible; only this item's own before,
        // between and behind output is suppressed.
        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).format(sb);
            // Trenner darstellen
            if (i < getChildCount() - 1 && !invisible)
                formatter.between(sb, this, i + 1);
        }

        if (!invisible) {
            formatter.behind(sb, this);
        }
    }

    /**
     * formatiert das Item rekursiv in einen Stream
     * 
     * @param factory
     *            the factory to use
     * @param a
     *            the Appendable to use
     * @param show_invisble
     *            flag passed on to the children
     */
    public void format(FormatterFactory<?> factory, de.ixnotro.data.report.Appendable a, boolean show_invisble,
            FormatterAttributes at) {
        // This variant writes this item regardless of invisible; show_invisble is only passed
        // down. Children are still formatted when the factory has no formatter for this item.
        de.ixnotro.data.report.Formatter<?> formatter = factory.getFormatter(this);
        if (formatter != null) {
            formatter.before(this, a, at);
        }

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).format(factory, a, show_invisble, at);
            // Trenner darstellen
            if (formatter != null && i < getChildCount() - 1) {
                formatter.between(this, i + 1, a);
            }
        }

        if (formatter != null) {
            formatter.behind(this, a);
        }
    }

    /**
     * formatiert das Item rekursiv in einen Stream
     * 
     * @param factory
     *            the factory to use
     * @param a
     *            the Appendable to use
     */
    public void format(FormatterFactory<?> factory, de.ixnotro.data.report.Appendable a, FormatterAttributes at) {
        de.ixnotro.data.report.Formatter<?> formatter = factory.getFormatter(this);
        if (formatter != null) {
            // Unlike the show_invisble variant, an invisible item writes no before, between or
            // behind here.
            if (!invisible)
                formatter.before(this, a, at);
        }

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).format(factory, a, at);
            // Trenner darstellen
            if (formatter != null && !invisible && i < getChildCount() - 1)
                formatter.between(this, i + 1, a);
        }

        if (formatter != null) {
            if (!invisible)
                formatter.behind(this, a);
        }
    }

    /**
     * sammelt von allen untergeordneten Items rekursiv alle Items nach ihrer Identitaet auf
     * 
     * @param map
     *            die Items-Map
     */
    public void collectItems(Map<String, FormItem> map) {
        // Keys are the identity as a string, so the map is only meaningful within the current run.
        map.put(getIdentity() + "", this);

        if (importedItem != null) {
            importedItem.collectItems(map);
        }

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).collectItems(map);
        }
    }

    /**
     * sammelt von allen untergeordneten Items rekursiv alle Items nach ihrer Id auf
     * 
     * @param map
     *            Die Items-Map
     */
    public void collectIdedItems(Map<String, FormItem> map) {
        // Items without an id all share the key "", and a later item with a duplicate id replaces
        // the earlier one.
        map.put(getId(), this);

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).collectIdedItems(map);
        }
    }

    public void collectItems(Vector<FormItem> items) {
        items.add(this);

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).collectItems(items);
        }
    }

    /**
     * sammelt von allen untergeordneten Items rekursiv alle Variablen auf
     * 
     * @param names
     *            der Variablennamen-Vector
     */
    public void collectVariables(Vector<String> names) {
        Iterator<Variable> it = variables.iterator();
        while (it.hasNext()) {
            names.add(((Variable) it.next()).getName());
        }

        if (importedItem != null) {
            importedItem.collectVariables(names);
        }

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).collectVariables(names);
        }
    }

    /**
     * sammelt von allen untergeordneten Items rekursiv alle Variablen auf
     * 
     * @param map
     *            Die Variablen-Map
     */
    public void collectVariables(Map<String, FormItem> map) {
        Iterator<Variable> it = variables.iterator();
        while (it.hasNext()) {
            Variable v = (Variable) it.next();
            // When a variable name occurs in several items, the item visited last wins.
            map.put(v.getName(), this);
        }

        if (importedItem != null) {
            importedItem.collectVariables(map);
        }

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).collectVariables(map);
        }
    }

    /**
     * Ueberprueft ob alle Variablen im Formular eindeutig sind
     * 
     * @param names
     *            die Liste an verwendeten Variablennamen
     * @param duplicates
     *            die Liste an doppelten Variablennamen
     */
    protected void checkDoubleVariables(Vector<String> names, Vector<String> duplicates) {
        Iterator<Variable> it = variables.iterator();
        while (it.hasNext()) {
            String v = ((Variable) it.next()).getName();
            // A name seen three times is added twice to duplicates. The imported definition is
            // checked as well, so its names count too.
            if (names.contains(v)) {
                duplicates.add(v);
            } else {
                names.add(v);
            }
        }

        if (importedItem != null) {
            importedItem.checkDoubleVariables(names, duplicates);
        }

        for (int i = 0; i < getChildCount(); i++) {
            ((FormItem) getChildAt(i)).checkDoubleVariables(names, duplicates);
        }
    }

    /**
     * ermittelt die Seitennummer des Formularelements
     * 
     * @return die Seitennummer
     */
    public int getPageNum() {
        // The search starts at the parent, so the item itself is never taken as its Page; -1 means
        // no Page ancestor.
        FormItem ancestor = (FormItem) getParent();

        while (ancestor != null) {
            if (ancestor instanceof Page)
                return ((Page) ancestor).getPageNum();
            ancestor = (FormItem) ancestor.getParent();
        }

        return -1;
    }

    /**
     * ueberprueft ob das Formularelement nach oben verschoben werden kann
     * 
     * @return true wenn ja
     */
    public boolean canMoveUp() {
        if (parent == null)
            return false;
        if (parent.getIndex(this) > 0)
            return true;
        return false;
    }

    /**
     * veraendert die Position des Form-Items im Baum
     */
    public void moveUp() {
        FormItem parent = (FormItem) getParent();
        if (parent == null)
            return;

        // aktuelle Position feststellen
        int currentIndex = parent.getIndex(this);

        if (currentIndex > 0) {
            FormItem second = (FormItem) parent.getChildAt(currentIndex - 1);
            if (second != null) {
                // Only the two neighbours swap places in the vector; childNum and level stay
                // unchanged.
                parent.children.setElementAt(this, currentIndex - 1);
                parent.children.setElementAt(second, currentIndex);
            }
        }

        // The structure event is fired with the parent as source even when the item was already
        // first.
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null, this));
    }

    /**
     * ueberprueft ob das Formularelement nach unten verschoben werden kann
     * 
     * @return true wenn ja
     */
    public boolean canMoveDown() {
        if (parent == null)
            return false;
        if (parent.children.indexOf(this) < parent.children.size() - 1)
            return true;
        return false;
    }

    /**
     * veraendert die Position des Form-Items im Baum
     */
    public void moveDown() {
        FormItem parent = (FormItem) getParent();
        if (parent == null)
            return;

        // aktuelle Position feststellen
        int currentIndex = parent.children.indexOf(this);

        if (currentIndex < parent.children.size() - 1) {
            FormItem second = (FormItem) parent.children.get(currentIndex + 1);
            if (second != null) {
                parent.children.setElementAt(this, currentIndex + 1);
                parent.children.setElementAt(second, currentIndex);
            }
        }

        // The structure event is fired even when the item was already last.
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null, this));
    }

    /**
     * entfernt das komplette Element und markiert das Formular veraendert
     */
    public void remove() {
        FormItem parentItem = (FormItem) getParent();
        if (parent == null)
            return;

        parentItem.removeChild(this);
        // removeChild leaves this.parent set, so the event still bubbles through the old parent to
        // the root.
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(parentItem, "removeItem", null, null, this));
    }

    public void addChild(FormItem child) {
        children.add(child);
        child.parent = this;
        // childNum is the child count after adding, so the first child gets 1.
        child.childNum = this.getChildCount();
        child.level = this.level + 1;
    }

    /**
     * fuegt ein Kind an enem bestimmten Index ein
     * 
     * @param child
     *            das Kind
     * @param index
     *            der Index beginnend mit 0
     */
    public void addChildAt(FormItem child, int index) {
        // An index equal to the size appends; a larger index is rejected before the vector is
        // touched.
        if (children.size() < index)
            throw new IllegalArgumentException("capcacity  is smaller then index " + index);

        children.add(index, child);
        child.parent = this;
        // Here childNum is the 0-based position; siblings after the insertion point keep their old
        // childNum.
        child.childNum = children.indexOf(child);
        child.level = this.level + 1;
    }

    /**
     * fuegt ein Kind nach einen Bestimmten ein
     * 
     * @param child
     *            das Kind
     * @param after
     *            das Elmement an das child angehängt werden soll
     */
    public void addChildAfter(FormItem child, FormItem after) {
        // If after is not a child, indexOf gives -1 and the child is inserted at position 0.
        int af = children.indexOf(after);
        children.add(af + 1, child);
        child.parent = this;
        child.childNum = children.indexOf(child);
        child.level = this.level + 1;
    }

    /**
     * Elemente anhaengen
     * 
     * @param child
     *            das Kind
     * @param before
     *            Element vor dem child eingefuegt werden soll
     */
    public void addChildBefore(FormItem child, FormItem before) {
        // If before is not a child, indexOf gives -1 and the insert throws an
        // IndexOutOfBoundsException.
        int af = children.indexOf(before);
        children.add(af, child);
        child.parent = this;
        child.childNum = children.indexOf(child);
        child.level = this.level + 1;
    }

    /**
     * child entfernen
     * 
     * @param child
     *            das zuentfernende Item
     */
    public void removeChild(FormItem child) {
        children.remove(child);
    }

    final public int getChildCount() {
        return children.size();
    }

    public TreeNode getChildAt(int i) {
        return (TreeNode) children.get(i);
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode n) {
        return children.indexOf(n);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        if (children.size() == 0)
            return true;
        return false;
    }

    public Enumeration<FormItem> children() {
        return children.elements();
    }

    /**
     * returns an Icon depenting on the item type
     * 
     * @return
     */
    public Icon getIcon() {
        return new ImageIcon(this.getClass().getClassLoader().getResource("de/images/nodes/default.gif"));
    }

    public JPanel getPropertyDialog() {
        return new FormItemPropertyGUI(this);
    }

    public String toString() {
        String nam = "";
        // num or sub may be blank rather than null: an empty number with subject "A" gives " - A".
        String num = importedNumber();
        String sub = importedSubject();
        if (num != null && sub != null)
            nam = num + " - " + sub;
        else if (num != null)
            nam = num;
        else if (sub != null)
            nam = sub;
        else
            nam = this.getClass().getSimpleName();

        // Invisible items show struck through in the tree, which Swing renders from the HTML.
        if (invisible)
            return "<html><body><s>" + nam + "</s></body></html>";
        else
            return nam;
    }

    /**
     * Elemente zur Generierung eines Hashes
     * 
     * @param node
     *            der zu fuellende Knoten
     */
    protected void hash(XMLNode node) {
        // The hash covers only the trimmed subject, the variables and the children by class name.
        // Changes to id, number, text or layout leave it unchanged.
        node.setAttribute("subject", subject != null ? subject.trim() : "");

        Iterator<Variable> it = variables.iterator();
        while (it.hasNext()) {
            Variable variable = (Variable) it.next();
            XMLNode variableNode = new XMLNode("variable");
            variable.write(variableNode);
            node.append(variableNode);
        }

        Iterator<FormItem> childIt = children.iterator();
        while (childIt.hasNext()) {
            FormItem ch = (FormItem) childIt.next();
            XMLNode childnode = new XMLNode(ch.getClass().getSimpleName());
            ch.hash(childnode);
            node.append(childnode);
        }
    }

    /**
     * erzeugt den QuestionHash zum eindeutigen auffinden des Elementes
     * 
     * @return eine 128 Bit Prüfsumme als HexString
     */
    final public String createHash(String sealer) {
        XMLNode n = new XMLNode("hash");
        // The sealer is part of the hashed XML, so the same tree gives different hashes for
        // different sealers.
        n.setAttribute("sealer", sealer);
        hash(n);
        StringBuffer sb = new StringBuffer();
        n.serialize(sb);

        return MD5.getMD5(sb.toString());
    }

    protected String createUniqueVariable() {
        // The item number is used as prefix only if it is itself a valid variable name, otherwise
        // "V".
        if (Variable.isCorrectVariableName(getNumber()))
            return createUniqueVariable(getNumber());
        else
            return createUniqueVariable("V");

    }

    private String createUniqueVariable(String prefix) {
        // The names of the global codebook and this item's own variables together form the set to
        // avoid. Globals must hold a Codebook under "codebook".
        Vector<String> vars = new Vector<String>();
        ((Codebook) Globals.get("codebook")).collectVariables(vars);

        Iterator<Variable> it = variables.iterator();
        while (it.hasNext())
            vars.add(((Variable) it.next()).getName());

        // Counting starts at 1 and takes the first free name: with V1 and V2 in use the result is
        // V3.
        int num = 0;
        String var = "";
        do {
            num++;
            var = (String) (prefix + "" + num);
        } while (vars.contains(var));

        vars.clear();
        vars = null;

        return var;
    }

    public void firePropertyChangeEvent(PropertyChangeEvent e) {
        // Events bubble to the root before this item's own listeners are told, so listeners on the
        // form run first, then each level down to this item.
        if (parent != null)
            parent.firePropertyChangeEvent(e);
        super.firePropertyChangeEvent(e);
    }

    private static HashMap<String, XMLNode> imported_codebook = new HashMap<String, XMLNode>();

    /**
     * Fragt das HashMap mit dem solange bearbeiteten Liste der Codeb√ºcher ab.
     * 
     * @return
     */
    public static HashMap<String, XMLNode> getImportedCodebooks() {
        // Returns the live cache shared by all items.
        return imported_codebook;
    }

    /**
     * liest von einem externen Objekt eine Kopie in einen Pointer ein
     * 
     * @param target
     *            zu fuellendes Zielobjekt
     * @param ext
     *            das zu suchende Objekt
     * @return true if the object was found and read into target
     */
    public static boolean readExtern(FormItem target, String ext) {
        System.out.println("readExtern: " + ext);
        // ext has the form "codebook#id". Without a "#" part the access to parts[1] throws and is
        // caught below, leaving target unchanged.
        String[] parts = ext.split("#");

        try {
            XMLNode codebookNode = null;
            // Codebooks are fetched once per name and kept in the static map for the life of the
            // class. A response without a codebook element is cached as null, so later lookups of
            // that name return without a new request.
            if (imported_codebook.containsKey(parts[0])) {
                codebookNode = (XMLNode) imported_codebook.get(parts[0]);
            } else {
                XMLSocket socket = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
                //Verzeichnis, bearbeiter name <- userhash <- userid <- projekt

                Map<String, String> params = new HashMap<String, String>();
                params.put("requestAction", "getFile");
                // The codebook is requested by name as the .questionnaire file of a sibling
                // directory, unlike readExternFile, which sends its path unchanged.
                params.put("value", "./../" + parts[0] + "/.questionnaire");
                params.put("__name", Globals.getString("name"));
                params.put("__id", Globals.getString("id"));
                params.put("__project", Globals.getString("project"));

                Response response = socket.postRequest(params);
                SimpleXML parser = new SimpleXML();

                // A response shorter than 5 characters is taken as no file: target stays unchanged
                // and nothing is cached.
                if (((StringBuffer) response.getContent()).length() < 5)
                    return false;

                XMLNode root = parser.parse((StringBuffer) response.getContent());

                codebookNode = root.getFirst("codebook");

                //put codebook to list of known codebooks
                imported_codebook.put(parts[0], codebookNode);

            }

            if (codebookNode == null)
                return false;

            XMLNode result = null;
            // The search reports its hit only through the static resultnode, so it is reset here
            // to keep a hit from an earlier call from being read into target.
            resultnode = null;

            //search for the id
            searchIdRecursiv(result, codebookNode, parts[1]);

            if (resultnode != null) {
                target.read(resultnode);
                return true;
            }
        } catch (Exception ex) {
            // Any failure, including network and parse errors, is printed and shown, and the
            // calling read continues with whatever target already holds.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString(), "Import " + ext, JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * liest ein fertiges Formularelement ein
     * 
     * @param item
     * @param ext
     * @return true if the file was read into item
     */
    public static boolean readExternFile(FormItem item, String ext) {
        System.out.println("readExternFile: " + ext);
        try {
            XMLSocket socket = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
            //Verzeichnis, bearbeiter name <- userhash <- userid <- projekt

            Map<String, String> params = new HashMap<String, String>();
            params.put("requestAction", "getFile");
            // ext is sent as the path unchanged, and the whole returned document is read into
            // item.
            params.put("value", ext);
            params.put("__name", Globals.getString("name"));
            params.put("__id", Globals.getString("id"));
            params.put("__project", Globals.getString("project"));

            Response response = socket.postRequest(params);
            SimpleXML parser = new SimpleXML();

            if (((StringBuffer) response.getContent()).length() < 5)
                return false;

            XMLNode root = parser.parse((StringBuffer) response.getContent());

            item.read(root);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString(), "Import " + ext, JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    private static XMLNode resultnode = null;

    /**
     * sucht den node anhand der id generisch
     * 
     * @param result
     *            das zu suchende result
     * @param node
     *            der zu durchsuchende knoten
     * @param searchid
     *            die gesuchte id
     */
    public static void searchIdRecursiv(XMLNode result, XMLNode node, String searchid) {
        if (node.getAll() != null) {
            Iterator<XMLNode> childIt = node.getAll().iterator();
            while (childIt.hasNext()) {
                XMLNode ch = (XMLNode) childIt.next();
                // A node matches when one of its direct children is an id element whose content
                // equals searchid exactly. Id elements themselves are not searched further.
                if (ch.getTag().equals("id")) {
                    if (ch.getContent().equals(searchid)) {
                        result = node;
                        resultnode = node;
                        // The return only ends this level; outer calls keep searching and a later
                        // match overwrites resultnode, so the last match in document order is
                        // kept.
                        return;
                    }
                } else {
                    FormItem.searchIdRecursiv(result, ch, searchid);
                }
            }
        }
    }
}
