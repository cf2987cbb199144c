/*
 * Paints the page body as a filled rectangle and edits the "body" rule of a StyleIO sheet.
 * setStyle stores the sheet and reads colour and font from that rule. It must run before the popup
 * menu is used, because both menu items write through the stored sheet and create the rule when it
 * is absent.
 */
package de.ixnotro.style;

import de.ixnotro.editor.format.Layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;

public class Background extends StyleElement
{
private Color background=Color.WHITE;
private Color foreground=Color.BLACK;
private Font font=new Font();

public Background(int ox,int oy,int lx,int ly)
{
super(ox,oy,lx,ly);
}
public String getStyleName()
{
return "Body";
}
public void popup(int x,int y)
{
// A fresh menu is built on every call and shown at the given point relative to this element.
PopupMenu pm=new PopupMenu();
pm.show(this,x,y);
}
public void paint(Graphics2D g)
{
g.setColor(background);
g.fillRect(offsetX,offsetY,lengthX,lengthY);
}

class PopupMenu extends JPopupMenu
{
   public PopupMenu()
   {
	JMenuItem scolor=new JMenuItem("Select backgroundcolor");
	scolor.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
	{
	 // A null result means the dialog was cancelled, and then the colour and the sheet stay as
	 // they were.
	 Color cc=JColorChooser.showDialog(null,"Background",background);
	 if(cc==null) return;
	 background=cc;
	 Style s=style.getStyle("body");
	 if(s==null) s=style.addStyle("body",null);
	 s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
	 forceRepaint();
	}
	});
	add(scolor);
	JMenuItem fontmenu=new JMenuItem("Select font");
	fontmenu.addActionListener(new ActionListener()
	{
	 public void actionPerformed(ActionEvent ae)
	 {
	  FontSelector fontdialog=new FontSelector(font);
	  Font fo=fontdialog.showDialog();
	  if(fo==null) return;
	  font=fo;
	  Style s=style.getStyle("body");
	  if(s==null) s=style.addStyle("body",null);
	  s.addAttribute(CSS.Attribute.FONT_FAMILY,font.name);
	  // Size is written in points, so size 12 becomes "12pt".
	  s.addAttribute(CSS.Attribute.FONT_SIZE,String.valueOf(font.size)+"pt");
	  // style 1 = bold, 2 = italic
	  if(font.style==Font.BOLD)
	      s.addAttribute(CSS.Attribute.FONT_WEIGHT,"bold");
        else s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
        // Each attribute is removed when it is not chosen, so a font picked after a bold or italic
        // one does not keep the earlier weight or slant.
        if(font.style==Font.ITALIC)
	      s.addAttribute(CSS.Attribute.FONT_STYLE,"italic");
        else s.removeAttribute(CSS.Attribute.FONT_STYLE);

	  forceRepaint();
	 }
	});
	add(fontmenu);
   
   }
}
public void setStyle(StyleIO css)
{
style=css;
Style s=css.getStyle("body");
// Without a body rule the current colour and font are kept and nothing is repainted.
if(s==null) return;
if(s.isDefined(CSS.Attribute.BACKGROUND_COLOR))
{
 String bc=s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
 background=css.stringToColor(bc);
 // Layout gets the colour text as it was read, not the parsed Color.
 Layout.BODYBGCOLOR=bc;
}
font.parseFont(s);
forceRepaint();
}
}
