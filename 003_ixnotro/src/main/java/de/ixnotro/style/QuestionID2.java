/*
 * Draws and edits a second "ID2" sample bound to the ".questid2" rule and to the Layout IDCOLOR2
 * and IDBGCOLOR2 strings, using colour, font and sheet fields inherited from its superclass.
 * setStyle loads the rule, or falls back to a white background and black text. paint fills the box
 * and draws the label. The popup menu edits text colour, background and font, and a popup outside
 * the hit box edits the background directly. Each edit updates the rule, then Layout for colours,
 * then requests a repaint.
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

public class QuestionID2 extends DefaultStyleElement {

	
	
	public QuestionID2(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);
		
	}

	 /**
	  * Every item looks up ".questid2" again and creates an empty rule with no parent if it is
	  * missing.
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
						     Style s=style.getStyle(".questid2");
						     if (s==null)
							 s=style.addStyle(".questid2",null);
						     s.addAttribute(CSS.Attribute.COLOR,toHexColor(foreground));
						     Layout.IDCOLOR2=toHexColor(foreground);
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
						     // A null result from the chooser means cancel, so the colour, the
						     // rule and Layout are left as they were.
						     if (cc==null) return;
						     background=cc;
						     Style s=style.getStyle(".questid2");
						     if (s==null)
							 s=style.addStyle(".questid2",null);
						     s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
						     // Layout stores the toHexColor output here, while setStyle stores the
						     // sheet's own text.
						     Layout.IDBGCOLOR2=toHexColor(background);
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
						     Style s=style.getStyle(".questid2");
						     if (s==null)
							 s=style.addStyle(".questid2",null);
						    
						     s.addAttribute(CSS.Attribute.FONT_FAMILY,font.name);
						     s.addAttribute(CSS.Attribute.FONT_SIZE,font.size+"pt");
						     // Only an exact BOLD or ITALIC value adds the matching attribute; any
						     // other style clears both.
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
		
    	// The hit box is strictly 10 to 80 pixels across and 10 to 50 pixels down from the
    	// offsets. For example, with offsets 0,0 a popup at (60,40) opens the menu, and one at
    	// (90,40) opens the background chooser.
    	if ((offsetX+10<x) && (offsetY+10<y) && (offsetX+80>x) && (offsetY+50 >y))
		    (new PopupMenu()).show(this,x,y);
    	else
    	{
    		Color cc=StyleEditor.colorchooser.showDialog(background);
    	     if (cc==null) return;
    	     background=cc;
    	     Style s=style.getStyle(".questid2");
    	     if (s==null)
    	    	 s=style.addStyle(".questid2",null);
    	     s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
    	     Layout.IDBGCOLOR2=toHexColor(background);
    	     forceRepaint();
    		
    	}
		
	}
    

	@Override
	public void setStyle(StyleIO css) {
		style=css;
		Style s=css.getStyle(".questid2");
		// A missing rule resets the colours and Layout strings to white and black, but the font is
		// kept and no repaint is requested.
		if (s==null)
		{
			background=Color.WHITE;
			Layout.IDBGCOLOR2="#ffffff";
			foreground=Color.BLACK;
			Layout.IDCOLOR2="#000000";
			return;
		}
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR))
		    {
		    	String c=s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
		    	background=css.stringToColor(c);
		    	Layout.IDBGCOLOR2=c;
		    }
		if (s.isDefined(CSS.Attribute.COLOR))
	    {
	    	String c=s.getAttribute(CSS.Attribute.COLOR).toString();
	    	foreground=css.stringToColor(c);

	    	Layout.IDCOLOR2=c;
	    }
		// The font is parsed only when the rule exists, after the colours.
		font.parseFont(s);
		forceRepaint();
		
	}

	@Override
	public void paint(Graphics2D g) {
		// The fill uses background directly; this paint applies no hover tint.
		g.setColor(background);
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		g.drawString("ID2",offsetX+10,offsetY+30);
		
	}


	@Override
	public String getStyleName() {
		
		return "Question ID child";
	}

}
