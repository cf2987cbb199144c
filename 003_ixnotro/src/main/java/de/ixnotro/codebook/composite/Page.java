package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.PageFormatter;
import de.ixnotro.editor.property.PagePropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A form item whose page number comes from its position among its parent's Page children. The page
 * width defaults to 700, and href is optional.
 */
public class Page extends FormItem {
    private int pagewidth=700;
    private String href=null;

    /**
     * A Page is a subtype of an FormItem
     * @see Page
     */
    public Page() {
        super();
        // ok, right now we magically know the formatter for the Page, so let's go and assign it now (we do otherwise not need to know it; but it is needed when
        // saving the codebook)
        formatter=new PageFormatter();
    }

    /**
     * read the parts into the FormItem from the XML version
     * @param doc XMLNode
     */
    public void read(XMLNode doc) {
        // call superclass to read all common attributes
        super.read(doc);
        // now read the page-specific attributes
        if (doc.hasAttribute("pagewidth"))
            pagewidth=Integer.parseInt(doc.getAttribute("pagewidth"));
        else
            pagewidth=700;
        // Page-href
        if (doc.hasAttribute("href"))
            href=doc.getAttribute("href");
        else
            href=null;
    }

    /**
     * write the parts of the FormItem as an XML version
     * @param doc XMLNode
     */
    public void write(XMLNode doc) {
        // 700 is the value read() falls back to, so it is left out of the XML. A page read without
        // a pagewidth attribute is therefore written back without one.
        if (pagewidth!=700) doc.setAttribute("pagewidth", Integer.toString(pagewidth));
        if (href!=null) doc.setAttribute("href", href);
        super.write(doc);
    }

    /**
     * set the page width
     * @param width int
     * @param changer Object
     */
    public void setPagewidth(int width, Object changer) {
        pagewidth=width;
    }

    /**
     * get the page width
     * @return int
     */
    public int getPagewidth() {
        return pagewidth;
    }

    /**
     * what is the number of this page in the codebook?
     * @return int
     */
    public int getPageNum() {
        // Counts only Page children (SETUP included, being a subclass) up to and including this
        // one. The result is 1-based: children [Page, TE, Page] give 2 for the second Page.
        // Returns 0 without a parent, and -1 if this item is not among the parent's children.
        int num=0;
        FormItem par = (FormItem) getParent();
        if (par == null) return 0;
        Iterator it = par.children.iterator();
        while (it.hasNext()) {
            FormItem chi = (FormItem) it.next();
            if (chi instanceof Page) num++;
            if (chi.equals(this)) return num;
        }
        return -1;
    }

    public JPanel getPropertyDialog() {
        return new PagePropertyGUI(this);
    }

    /**
     * get the icon resource for this module
     */
    public Icon getIcon() {
        // Builds a fresh ImageIcon from the classpath resource on every call.
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/page.gif")
        );
    }

    public static Page createItem() {
        return new Page();
    }

    public String toString() {
        // A null imported subject gives just "Page n".
        String sub=importedSubject();
        if (sub!=null)
            return "Page "+getPageNum()+" - "+sub;
        else
            return "Page "+getPageNum();
    }

}
