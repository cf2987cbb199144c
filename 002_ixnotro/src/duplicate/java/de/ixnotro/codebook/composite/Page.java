package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.PageFormatter;
import de.ixnotro.editor.property.PagePropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Represents a page in a questionnaire.
 * @see FormItem
 */
public class Page extends FormItem {

	/** The page width in pixel. */
	private int pagewidth;

	/** An optional href stored with this page */
	private String href;

	/** Creates a new Page item with a default page width of 700 pixels */
	public Page(){
		// 700 is the default width. Read supplies it when the attribute is missing and write
		// leaves it out when it equals 700, so all three places must use the same number.
		pagewidth = 700;
		href = null;
		formatter = new PageFormatter();
	}

	/** Fills itself from the given XML element */
	public void read(XMLNode doc){
		super.read(doc);
		if(doc.hasAttribute("pagewidth"))
			pagewidth= Integer.parseInt( doc.getAttribute("pagewidth") );
		else pagewidth = 700;
		if(doc.hasAttribute("href"))
			href= doc.getAttribute("href");
		else href = null;
	}

	/** Serializes itself into the given XML element */
	public void write(XMLNode doc){
		// A width equal to the default is not written, because read restores 700 when the
		// attribute is absent.
		if(pagewidth != 700)
			doc.setAttribute("pagewidth",Integer.toString(pagewidth) );
		if(href != null)
			doc.setAttribute( "href", href );
		super.write(doc);
	}
	
	/** Set the width of this Page. */
	public void setPagewidth(int width,Object changer) {
		pagewidth = width;
	}

	/** Get the width of this Page. 
	 ** <br/> It defaults to 700 if no other width was defined. */
	public int getPagewidth() {
		return pagewidth;
	}

	/* Get the position of this Page inside the questionnaire. 
	 * The first Page of a questionnaire is thus 1, the second 2, etc.
	 * Returns 0 without a parent and -1 if this Page is not among the parent's children. */
	public int getPageNum() {
		int num = 0;
		FormItem par = (FormItem)this.getParent();
		if(par==null) return 0;
		// Only Page children are counted, so other items between pages do not shift the number.
		// For children [Page, RE, Page], the second Page gets 2.
		for(FormItem chi : par.children){
			if(chi instanceof Page) num++;
			if(chi.equals(this)) return num;
		}
		return -1;
	}

	/** Return the property dialog for the Page item */
	public JPanel getPropertyDialog(){
		return new PagePropertyGUI(this);
	}

	/** Return the icon for this item */
	public Icon getIcon(){
		return new ImageIcon( this.getClass().getClassLoader().
				getResource("de/images/nodes/page.gif") );
	}

	/** A factory for the class */
	public static Page createItem() {
		return new Page();
	}

	public String toString(){
		String sub = importedSubject();
		if(sub!=null) return "Page "+getPageNum()+" - "+sub;
		else return "Page "+getPageNum();
	}

}
