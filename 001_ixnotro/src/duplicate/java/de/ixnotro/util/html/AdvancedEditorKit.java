/*
 * Extends the Swing HTML editor kit so that pasting inserts the clipboard's plain text, IMG
 * elements can show images registered in memory through putImage, and INPUT elements of certain
 * types get custom views. getActions swaps the standard copy and paste actions for the inner
 * Copyer and Paster classes. getViewFactory hands out a Factory whose create method picks a view
 * for each element by its tag. The images table is the state shared between putImage and every
 * Factory, and ImportView reads form items from the codebook held in Globals when its view is
 * built.
 */
package de.ixnotro.util.html;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.editor.HTMLEditor;
import de.ixnotro.util.Globals;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.StyleSheet;

public class AdvancedEditorKit extends HTMLEditorKit {

    /**
     * Images keyed by the value of an IMG element's imageid attribute; putImage fills it and
     * Factory.create reads it.
     */
    private Hashtable<String, Image> images = new Hashtable<String, Image>();

    public AdvancedEditorKit() {

        Action[] actions = getActions();

        for (int i = 0; i < actions.length; i++) {
            Action action = actions[i];

            if (action.getValue("Name").equals("paste-from-clipboard")) {

                actions[i] = new Paster();
            }

        }

    }

    /**
     * Takes the superclass action list and replaces entries by matching each action's Name value:
     * "paste-from-clipboard" becomes a Paster and "copy-to-clipboard" becomes a Copyer.
     */
    public Action[] getActions() {
        Action[] actions = super.getActions();

        for (int i = 0; i < actions.length; i++) {
            Action action = actions[i];

            if (action.getValue("Name").equals("paste-from-clipboard")) {
                actions[i] = new Paster();
            } else
                if (action.getValue("Name").equals("copy-to-clipboard")) {
                    actions[i] = new Copyer();
                }

        }

        return actions;
    }

    /**
     * Gives each document its own StyleSheet that links the kit's sheet through addStyleSheet, so
     * rules added to one document's sheet do not land in the kit's shared sheet.
     */
    public Document createDefaultDocument() {

        StyleSheet styles = getStyleSheet();
        StyleSheet ss = new StyleSheet();

        ss.addStyleSheet(styles);

        AdvancedHTMLDocument doc = new AdvancedHTMLDocument(ss);
        doc.setParser(getParser());
        doc.setAsynchronousLoadPriority(4);
        // The token threshold is how many parsed tokens HTMLDocument buffers before it inserts
        // them into the document.
        doc.setTokenThreshold(100);

        return doc;
    }

    /**
     * Registers an image for IMG elements whose imageid attribute equals id; it must be registered
     * before that element's view is created, because Factory checks the table only at creation.
     * Hashtable throws NullPointerException on a null id or image, and a repeated id replaces the
     * earlier image.
     */
    public void putImage(String id, Image img) {

        images.put(id, img);

    }

    public ViewFactory getViewFactory() {
        // A new Factory is returned on each call, but every one of them reads the same images
        // table of this kit.
        return new Factory();

    }

    /**
     * Overrides nothing, so copying behaves exactly like the DefaultEditorKit copy action.
     */
    class Copyer extends DefaultEditorKit.CopyAction {
    }

    class Paster extends DefaultEditorKit.PasteAction {
        /**
         * Pastes the clipboard as one line of unformatted text, replacing any selection. The event
         * source must be an HTMLEditor; the cast sits before the try, so any other source throws
         * to the caller.
         */
        public void actionPerformed(ActionEvent ae) {

            HTMLEditor editor = (HTMLEditor) ae.getSource();

            // Get access to the system clip board
            Clipboard cb = editor.getToolkit().getSystemClipboard();

            try {
                // Throws UnsupportedFlavorException when the clipboard holds no text; the catch
                // below then prints it, and nothing is pasted.
                String plainstring = (String) cb
                        .getData(DataFlavor.stringFlavor);

                // zB einfaches Paste ohne html komponenten...

                if (editor.getSelectedText() != null) {
                    // Deletes the selection first so that the inserted text replaces it instead of
                    // landing next to it.
                    editor.getDocument().remove(editor.getSelectionStart(),
                            editor.getSelectedText().length());
                }

                
                
                // Only line feeds turn into spaces, so "a\nb" becomes "a b"; carriage returns stay
                // in the text.
                plainstring = plainstring.replaceAll("\\n", " ");
                
                System.out.print(plainstring);
                // Inserted with null attributes as literal characters, so any markup in the
                // clipboard text is not parsed.
                editor.getDocument().insertString(editor.getCaretPosition(),
                        plainstring, null);
                }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String toString() {
            return "Paster";
        }
    }

    class Factory extends HTMLEditorKit.HTMLFactory {
        /**
         * Chooses a view by the element's tag name. IMG with a registered imageid gets an
         * HTMLImage. INPUT of type button or submit gets a button, radio gets a Radio and import
         * gets an ImportView, with the type matched regardless of case. Every other element gets
         * the standard HTMLFactory view.
         */
        public View create(Element elem) {
            Object o = elem.getAttributes().getAttribute(
                    StyleConstants.NameAttribute);

            if (o.equals(HTML.Tag.IMG)) {

                if (elem.getAttributes().isDefined("imageid")) {

                    String imgid = elem.getAttributes()
                            .getAttribute("imageid").toString();

                    if (images.containsKey(imgid)) {
                        return new HTMLImage((Image) images.get(imgid), elem);
                    }
                }

                // An IMG whose imageid is absent or not registered falls back to the standard
                // image view.
                return super.create(elem);
            }

            else

            if (o.equals(HTML.Tag.A)) {
                View v = super.create(elem);
                System.out.println("---->" + v.getClass());

                return v;
            }

            else

            if (o.equals(HTML.Tag.INPUT)) {

                AttributeSet as = elem.getAttributes();

                // An INPUT element without a TYPE attribute gets the default view.
                String type = (String) as.getAttribute(HTML.Attribute.TYPE);

                if (type == null) {
                    return super.create(elem);
                }

                if (type.equalsIgnoreCase("button")) {
                    return new HTMLButtonComponent(elem);
                } else

                if (type.equalsIgnoreCase("submit")) {
                    return new HTMLButtonComponent(elem);
                } else

                if (type.equalsIgnoreCase("radio")) {
                    return new Radio(elem);
                } else

                if (type.equalsIgnoreCase("import")) {
                    return new ImportView(elem);
                }

                return super.create(elem);

            } else {

                return super.create(elem);

            }
        }
    }

    /**
     * Renders an INPUT button as a JButton labelled with the element's VALUE attribute; a missing
     * VALUE gives a button without text.
     */
    class HTMLButtonComponent extends ComponentView implements ActionListener {

        String n;

        public HTMLButtonComponent(Element e) {
            super(e);

            n = (String) e.getAttributes().getAttribute(HTML.Attribute.VALUE);
        }

        public Component createComponent() {
            JButton b = new JButton(n);
            b.addActionListener(this);

            return b;
        }

        public void actionPerformed(ActionEvent ae) {
            // Every click shows the same warning dialog; with a null parent it is centred on the
            // screen.
            JOptionPane.showMessageDialog(null, "What do you want to happen?",
                    "????", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * An image view that reports zero size, says it is not visible and paints nothing.
     */
    class EmptyView extends ImageView {

        public EmptyView(Element e) {
            super(e);
            setSize(0, 0);
        }

        public boolean isVisible() {
            return false;
        }

        public void paint(Graphics g, Shape shape) {
        }

    }

    /**
     * View for INPUT type radio with a fixed preferred size of 80 by 27; it keeps the element and
     * its itemid attribute.
     */
    class Radio extends FormView {

        String item;
        Element element;

        public Radio(Element e) {
            super(e);

            element = e;

            item = (String) e.getAttributes().getAttribute("itemid");
        }

        public float getPreferredSpan(int axis) {
            // Fixed span regardless of content; any axis other than X or Y throws
            // IllegalArgumentException.
            switch (axis) {
            case View.X_AXIS:
                return 80;

            case View.Y_AXIS:
                return 27;
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
            }

        }

        public Component createComponent() {
            // Each call creates a new unselected JRadioButton with no label.
            return new JRadioButton();
        }

    }

    /**
     * View for INPUT type import that shows a Previewer for the codebook form item named by the
     * element's itemid attribute.
     */
    class ImportView extends FormView {

        String itemid;
        Element element;
        FormItem item;

        public ImportView(Element e) {
            super(e);
            setSize(50, 50);

            element = e;

            itemid = (String) e.getAttributes().getAttribute("itemid");

            // Collects the codebook's items into a map and keeps the entry whose key equals
            // itemid. Globals must hold a Codebook under "codebook", otherwise the cast or call
            // fails. When itemid is missing or unknown, item stays null and the Previewer shows no
            // popup.
            HashMap<String, FormItem> mm = new HashMap<String, FormItem>();
            ((Codebook) Globals.get("codebook")).collectItems(mm);

            item = (FormItem) mm.get(itemid);
        }

        public float getPreferredSpan(int axis) {
            switch (axis) {
            case View.X_AXIS:
                return 80;

            case View.Y_AXIS:
                return 50;
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
            }

        }

        public Component createComponent() {

            return new Previewer(item);
        }

    }

    /**
     * Small label reading "View import" that shows the form item as rendered HTML in a popup when
     * the pointer enters it.
     */
    class Previewer extends JLabel implements MouseListener {

        FormItem item;

        public Previewer(FormItem formItem) {
            super();

            // Style 0 is Font.PLAIN.
            setFont(new Font("Arial", 0, 10));
            setText("View import");
            item = formItem;
            addMouseListener(this);

        }

        public void mouseEntered(MouseEvent e) {

            // A new popup is built and shown at the pointer each time the pointer enters the
            // label, when there is an item to show.
            if (item == null) {
                return;
            }

            // Builds a minimal HTML page with inline CSS, lets item.format append its body between
            // the center tags, and shows the page read-only in a popup at the pointer position.
            JPopupMenu menu = new JPopupMenu();

            JTextPane tp = new JTextPane();
            tp.setContentType("text/html; charset=UTF-8");
            tp.setEditable(false);

            StringBuffer sb = new StringBuffer();

            sb.append("<html xlmns:qtafi=\"http://localhost/ixnotro/\" >");
            sb.append("<head>");
            sb.append("<style>");
            sb.append("body { font-family:arial; font-size:10pt }");
            sb.append("h1 { font-size:12pt; }");
            sb.append("h2 { font-size:12pt; }");
            sb.append("h3 { font-size:10pt }");

            sb.append("</style>");
            sb.append("</head>");
            sb.append("<body>\n");
            sb.append("<a name=\"top\" />\n");
            sb.append("<center>");

            item.format(sb);

            sb.append("</center>");
            sb.append("</body>");
            sb.append("</html>");

            tp.setText(sb.toString());

            menu.add(tp);

            menu.show(this, e.getX(), e.getY());
        }

        /**
         * The remaining MouseListener methods are empty, so only pointer entry reacts.
         */
        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }

    /**
     * Panel holding a "+" and a "-" button of 21 by 21 each, placed side by side at x 1 and x 22
     * within a 55 by 23 area.
     */
    class POP extends JPanel {

        JButton add = new JButton("+");
        JButton rem = new JButton("-");

        POP(Element elem) {

            // With a null layout, only the setBounds calls below place the buttons.
            setLayout(null);
            setSize(55, 23);

            add.setBounds(1, 1, 21, 21);
            rem.setBounds(22, 1, 21, 21);

            add(add);
            add(rem);

        }
    }
}
