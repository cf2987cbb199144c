/*
 * Draws and edits the "ID" sample of the style preview, tied to the ".questid" rule and to the
 * Layout IDCOLOR and IDBGCOLOR strings. It keeps its own private colours and font, with
 * paintbackground as the hover tint that cursorInside sets from lighter(background) and
 * cursorOutside restores. setStyle reads the rule into these fields and into Layout, and paint
 * draws a box with the "ID" label. Its menu offers text colour, background and font, and a popup
 * outside the label's small hit box goes straight to the background chooser. Every edit writes the
 * rule first, then Layout, then repaints.
 */
package de.ixnotro.style;

import de.ixnotro.editor.format.Layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;

public class QuestionID extends StyleElement {

	/**
	 * background is the saved colour, and paintbackground is the one actually painted; they differ
	 * only while hovered.
	 */
	private Color background=Color.WHITE;
	private Color paintbackground=Color.WHITE;
	private Color foreground=Color.BLACK;
	private Font   font=new Font();
	
	
	public QuestionID(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);
		
	}

	@Override
	public String getStyleName() {
		return "QuestionID";
	}
	
	 /**
	  * The menu has three items: text colour, background and font. The background item repeats
	  * what a popup outside the hit box does, so a change to one usually belongs in both.
	  */
	 class PopupMenu extends JPopupMenu
	    {
		
		public PopupMenu()
		{
		    JMenuItem scolor=new JMenuItem("Select foreground");
		    scolor.addActionListener(
					     new ActionListener(){
						 
						 public void actionPerformed(ActionEvent ae)
						 {

						     Color cc=StyleEditor.colorchooser.showDialog(foreground);
						     if (cc==null) return;
						     foreground=cc;
						     Style s=style.getStyle(".questid");
						     if (s==null)
							 s=style.addStyle(".questid",null);
						     s.addAttribute(CSS.Attribute.COLOR,toHexColor(foreground));
						     Layout.IDCOLOR=toHexColor(foreground);
						     forceRepaint();

						 }
					     }
					     );
										
		    
		    add(scolor);
		    
		    JMenuItem bcolor=new JMenuItem("Select background");
		    bcolor.addActionListener(
					     new ActionListener(){
						 
						 public void actionPerformed(ActionEvent ae)
						 {

						     Color cc=StyleEditor.colorchooser.showDialog(background);
						     if (cc==null) return;
						     background=cc;
						     // Keeping paintbackground in step makes the new colour visible
						     // without waiting for cursorOutside.
						     paintbackground=background;
						     Style s=style.getStyle(".questid");
						     if (s==null)
							 s=style.addStyle(".questid",null);
						     s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
						     Layout.IDBGCOLOR=toHexColor(background);
						     forceRepaint();

						 }
					     }
					     );
	    
	    add(bcolor);	    
		    JMenuItem fontmenu=new JMenuItem("Select font");
		    fontmenu.addActionListener(
					     new ActionListener(){
						 
						 public void actionPerformed(ActionEvent ae)
						 {

						     FontSelector fontdialog=new FontSelector(font);
						     Font fo=fontdialog.showDialog();
						     if (fo==null) return;
						     font=fo;
						     Style s=style.getStyle(".questid");
						     if (s==null)
							 s=style.addStyle(".questid",null);
						    
						     s.addAttribute(CSS.Attribute.FONT_FAMILY,font.name);
						     s.addAttribute(CSS.Attribute.FONT_SIZE,font.size+"pt");
						     // These are equality tests, so a style other than exactly BOLD or
						     // ITALIC removes both the weight and the style attribute.
						     if (font.style==Font.BOLD) s.addAttribute(CSS.Attribute.FONT_WEIGHT,"bold");
						     else s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
						     
						     if (font.style==Font.ITALIC) s.addAttribute(CSS.Attribute.FONT_STYLE,"italic");
						     else s.removeAttribute(CSS.Attribute.FONT_STYLE);
						     forceRepaint();
						     
						     
						 }
					     }
					     );
										
		    
		    add(fontmenu);
		}
	
    };
    
    @Override
	public void popup(int x, int y) {
		
    	// The hit box is strictly 10 to 30 pixels both across and down from the offsets. With
    	// offsets 0,0, a popup at (20,20) opens the menu, but one at (40,20) opens the background
    	// chooser.
    	if ((offsetX+10<x) && (offsetY+10<y) && (offsetX+30>x) && (offsetY+30 >y))
		    (new PopupMenu()).show(this,x,y);
    	else
    	{
    		Color cc=StyleEditor.colorchooser.showDialog(background);
    	     if (cc==null) return;
    	     background=cc;
    	     paintbackground=background;
    	     Style s=style.getStyle(".questid");
    	     if (s==null)
    	    	 s=style.addStyle(".questid",null);
    	     s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
    	     Layout.IDBGCOLOR=toHexColor(background);
    	     forceRepaint();
    		
    	}
		
	}
    
    @Override
	public void cursorInside(int x,int y)
	{
		// Each enter lightens the fill and nudges the box one pixel right and down. cursorOutside
		// reverses both changes, so the calls must alternate or the offsets drift.
		paintbackground=lighter(background);
		offsetX++;
	    offsetY++;
		this.forceRepaint();

		
	}
	
	
	@Override
	public void cursorOutside(int x,int y)
	{

		paintbackground=background;
		offsetX--;
	    offsetY--;
		this.forceRepaint();
		
	}


	@Override
	public void setStyle(StyleIO css) {
		style=css;
		Style s=css.getStyle(".questid");
		// With no ".questid" rule, the fields and Layout keep their values and the repaint is
		// skipped; the sheet reference is still stored.
		if (s==null) return;
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR))
		    {
		    	String c=s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
		    	background=css.stringToColor(c);
		    	// Layout gets the raw attribute string from the sheet, not one rebuilt from the
		    	// parsed Color.
		    	Layout.IDBGCOLOR=c;
		    }
		if (s.isDefined(CSS.Attribute.COLOR))
	    {
	    	String c=s.getAttribute(CSS.Attribute.COLOR).toString();
	    	foreground=css.stringToColor(c);

	    	Layout.IDCOLOR=c;
	    }
		// This clears any hover tint left from before the reload; the offsets are not touched.
		paintbackground=background;
		font.parseFont(s);
		forceRepaint();
		
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(paintbackground);
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// The label's baseline sits at offsetY+30, the lower edge of the menu hit box, so the
		// glyphs lie above it inside the box.
		g.drawString("ID",offsetX+10,offsetY+30);
		
	}
	
	


}
