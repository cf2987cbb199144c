package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.Layout;
import de.ixnotro.editor.format.ProgressBarFormatter;
import de.ixnotro.editor.property.ProgressBarPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.JPanel;

/**
 * The appearance is stored in the "type" attribute, and "numeric" is the default.
 */
public class ProgressBar extends FormItem {
    private String appearance = "numeric";

    /**
     * A ProgressBar shows the progress through the form, either numeric or as a bar
     */
    public ProgressBar() {
        super();
        formatter=new ProgressBarFormatter();
    }

    /**
     * reads the parts into the ProgressBar from the XML version
     * @param doc XMLNode
     */
    public void read(XMLNode doc) {
        // A missing type attribute resets the appearance to "numeric", so a reused item does not
        // keep its old value.
        if (doc.hasAttribute("type")) {
            appearance=doc.getAttribute("type");
        } else {
            appearance="numeric";
        }
        super.read(doc);
    }
    /**
     * writes the parts of the ProgressBar as an XML version
     * @param doc XMLNode
     */
    public void write(XMLNode doc) {
        // The comparison ignores case, so "Numeric" is omitted too and reads back as "numeric".
        if (!appearance.equalsIgnoreCase("numeric"))
            doc.setAttribute("type",appearance);
        // For "bar", the colours are taken from Layout at write time with the '#' stripped, e.g.
        // "#FF0000" becomes "FF0000". read() ignores these attributes; they are regenerated on
        // every write.
        if (appearance.equalsIgnoreCase("bar")) {
            // write progress bar settings from Layout
            doc.setAttribute("backgroundcolor",Layout.HEADBGCOLOR.replaceAll("#",""));
            doc.setAttribute("color1",Layout.HEADCOLOR.replaceAll("#",""));
            doc.setAttribute("color2",Layout.HEADBGCOLOR.replaceAll("#",""));
        }

        super.write(doc);
    }

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String app, Object changer) {
        appearance=app;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this,"appearance",app,null, changer));
    }

    public JPanel getPropertyDialog() {
        return new ProgressBarPropertyGUI(this);
    }

    public String toString() {
        return "ProgressBar";
    }

    public static ProgressBar createItem() {
        return new ProgressBar();
    }
}
