/*
 * Paints and edits the preview tile for the question ID label, shown as a filled rectangle with
 * the text "ID". Colour and font choices are written into the ".question_nr1" rule of the shared
 * StyleIO sheet, and the colours are also written to static Layout fields. setStyle reads that
 * rule back into the fields. cursorInside and cursorOutside must be called in pairs, because each
 * one shifts the tile by a pixel.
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
import javax.swing.text.html.CSS.Attribute;

public class QuestionID extends StyleElement
{
	private Color background=Color.WHITE;
	/**
	 * This is the colour that actually gets painted. It equals background except while the cursor
	 * is over the tile, when it holds a lighter shade.
	 */
	private Color paintbackground=Color.WHITE;
	private Color foreground=Color.BLACK;
	private Font font=new Font();
	public QuestionID(int ox,int oy,int lx,int ly)
	{
		super(ox,oy,lx,ly);
	}
	public String getStyleName()
	{
		return "QuestionID";
	}
	public void popup(int x,int y)
	{
		// a click on the label opens the menu, anywhere else picks the background
		if ((offsetX+10<x && offsetY+10<y && offsetX+30>x && offsetY+30>y))
		{
			new PopupMenu().show(this, x, y);
			
		}
		else
		{
			Color cc=StyleEditor.colorchooser.showDialog(background);
			// A null result means the dialog was cancelled, so nothing changes.
			if (cc==null)
				return;
			background=cc;
			// Copying the new colour here drops any hover shade, so the choice shows at once.
			paintbackground=background;
			// The rule is created on first use, so later edits and setStyle find it.
			Style s=style.getStyle(".question_nr1");
			if (s==null)
				s=style.addStyle(".question_nr1",null);
			s.addAttribute(Attribute.BACKGROUND_COLOR,toHexColor(background));
			Layout.IDBGCOLOR=toHexColor(background);
			forceRepaint();
		}
	}
	public void cursorInside(int x,int y)
	{
		paintbackground=lighter(background);
		// This one-pixel shift is hover feedback that cursorOutside reverses; an unmatched call
		// leaves the tile displaced.
		offsetX++;
		offsetY++;
		forceRepaint();
	}
	public void cursorOutside(int x,int y)
	{
		paintbackground=background;
		offsetX--;
		offsetY--;
		forceRepaint();
	}
	class PopupMenu extends JPopupMenu
	{
		public PopupMenu()
		{
			JMenuItem scolor=new JMenuItem("Select foreground");
			scolor.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae)
				{
					Color cc=StyleEditor.colorchooser.showDialog(foreground);
					if (cc==null)
						return;
					foreground=cc;
					Style s=style.getStyle(".question_nr1");
					if (s==null)
						s=style.addStyle(".question_nr1",null);
					s.addAttribute(Attribute.COLOR,toHexColor(foreground));
					Layout.IDCOLOR=toHexColor(foreground);
					forceRepaint();
				}
			});
			add(scolor);
			JMenuItem bcolor=new JMenuItem("Select background");
			bcolor.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae)
				{
					Color cc=StyleEditor.colorchooser.showDialog(background);
					if (cc==null)
						return;
					background=cc;
					paintbackground=background;
					Style s=style.getStyle(".question_nr1");
					if (s==null)
						s=style.addStyle(".question_nr1",null);
					s.addAttribute(Attribute.BACKGROUND_COLOR,toHexColor(background));
					Layout.IDBGCOLOR=toHexColor(background);
					forceRepaint();
				}
			});
			add(bcolor);
			JMenuItem fontmenu=new JMenuItem("Select font");
			fontmenu.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae)
				{
					FontSelector fontdialog=new FontSelector(font);
					Font fo=fontdialog.showDialog();
					if (fo==null)
						return;
					font=fo;
					Style s=style.getStyle(".question_nr1");
					if (s==null)
						s=style.addStyle(".question_nr1",null);
					s.addAttribute(Attribute.FONT_FAMILY,font.name);
					s.addAttribute(Attribute.FONT_SIZE,font.size+"pt");
					// Only style 1 adds bold and only style 2 adds italic. Any other value, 0
					// included, removes both attributes from the rule.
					if (font.style==1)
						s.addAttribute(Attribute.FONT_WEIGHT,"bold");
					else
						s.removeAttribute(Attribute.FONT_WEIGHT);
					if (font.style==2)
						s.addAttribute(Attribute.FONT_STYLE,"italic");
					else
						s.removeAttribute(Attribute.FONT_STYLE);
					
					forceRepaint();
				}
			});
			add(fontmenu);
		}
	}
	public void setStyle(StyleIO css)
	{
		style=css;
		Style s=css.getStyle(".question_nr1");
		// Without a .question_nr1 rule, the current colours, font and Layout values are kept.
		if (s==null)
			return;
		if (s.isDefined(Attribute.BACKGROUND_COLOR))
		{
			String c=s.getAttribute(Attribute.BACKGROUND_COLOR).toString();
			background=css.stringToColor(c);
			// Layout gets the string as the sheet stores it, not one passed through toHexColor.
			Layout.IDBGCOLOR=c;
		}
		if (s.isDefined(Attribute.COLOR))
		{
			String c=s.getAttribute(Attribute.COLOR).toString();
			foreground=css.stringToColor(c);
			Layout.IDCOLOR=c;
		}
		paintbackground=background;
		font.parseFont(s);
		forceRepaint();
	}
	public void paint(Graphics2D g)
	{
		g.setColor(paintbackground);
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// The baseline at offsetY+30 and the start at offsetX+10 place the label inside the 10..30
		// box that popup treats as a label click.
		g.drawString("ID",offsetX+10,offsetY+30);
	}

}
