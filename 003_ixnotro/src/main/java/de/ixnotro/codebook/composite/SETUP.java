package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.PageFormatter;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A Page subclass, so Page.getPageNum counts it among pages, but its own label shows no number.
 */
public class SETUP extends Page {
    /**
     * A SETUP is a special Page
     * @see Page
     */
    public SETUP() {
        super();
        // ok, right now we magically know the formatter for the SETUP, so let's go and assign it now (we do otherwise not need to know it; but it is needed when
        // saving the codebook)
        formatter=new PageFormatter();
    }


    /**
     * Uses the same icon resource as Page.
     */
    public Icon getIcon() {
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/page.gif")
        );
    }

    /**
     * Returns the SETUP type; createItem delegates here.
     */
    public static SETUP createItem_2() {
        return new SETUP();
    }

    /**
     * "Setup", or "Setup - subject" when an imported subject exists.
     */
    public String toString() {
        String sub=importedSubject();
        if (sub!=null)
            return "Setup - "+sub;
        else
            return "Setup";
    }


    public static Page createItem() {
        // static methods are hidden, not overridden, so the return type stays Page
        return createItem_2();
    }


}
