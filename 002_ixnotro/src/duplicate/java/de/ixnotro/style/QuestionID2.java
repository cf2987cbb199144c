/*
 * Paints and edits a second ID tile, labelled "ID2", with the same dialog flow as QuestionID but
 * bound to the ".question_nr2" rule and the Layout IDCOLOR2 and IDBGCOLOR2 fields. The colour,
 * font and style fields come from DefaultStyleElement. This tile has no hover handling, so paint
 * uses background directly. setStyle falls back to black on white when the sheet has no matching
 * rule.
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

public class QuestionID2 extends DefaultStyleElement
{
	public QuestionID2(int ox,int oy,int lx,int ly)
	{
		super(ox,oy,lx,ly);
	}
	public void popup(int x,int y)
	{
		// a click on the label opens the menu, anywhere else picks the background
		if ((offsetX+10<x && offsetY+10<y && offsetX+80>x && offsetY+50>y))
		{
			new PopupMenu().show(this, x, y);
			
		}
		else
		{
			Color cc=StyleEditor.colorchooser.showDialog(background);
			// A cancelled dialog returns null and leaves every value untouched.
			if (cc==null)
				return;
			background=cc;
			Style s=style.getStyle(".question_nr2");
			if (s==null)
				s=style.addStyle(".question_nr2",null);
			s.addAttribute(Attribute.BACKGROUND_COLOR,toHexColor(background));
			// Writing to the "2" Layout fields keeps this tile from overwriting the values the ID
			// tile sets.
			Layout.IDBGCOLOR2=toHexColor(background);
			forceRepaint();
		}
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
					Style s=style.getStyle(".question_nr2");
					if (s==null)
						s=style.addStyle(".question_nr2",null);
					s.addAttribute(Attribute.COLOR,toHexColor(foreground));
					Layout.IDCOLOR2=toHexColor(foreground);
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
					Style s=style.getStyle(".question_nr2");
					if (s==null)
						s=style.addStyle(".question_nr2",null);
					s.addAttribute(Attribute.BACKGROUND_COLOR,toHexColor(background));
					Layout.IDBGCOLOR2=toHexColor(background);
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
					Style s=style.getStyle(".question_nr2");
					if (s==null)
						s=style.addStyle(".question_nr2",null);
					s.addAttribute(Attribute.FONT_FAMILY,font.name);
					s.addAttribute(Attribute.FONT_SIZE,font.size+"pt");
					// As in QuestionID, only style 1 maps to bold and only 2 to italic; other
					// values strip both attributes.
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
		Style s=css.getStyle(".question_nr2");
		if (s==null)
		{
			// When the rule is missing, the colours reset to black on white and Layout receives
			// matching hex strings. The font and the style reference stay as they are.
			background=Color.WHITE;
			Layout.IDBGCOLOR2="#ffffff";
			foreground=Color.BLACK;
			Layout.IDCOLOR2="#000000";
			return;
		}
		if (s.isDefined(Attribute.BACKGROUND_COLOR))
		{
			String c=s.getAttribute(Attribute.BACKGROUND_COLOR).toString();
			background=css.stringToColor(c);
			// The raw string from the sheet goes to Layout, not a re-formatted hex value.
			Layout.IDBGCOLOR2=c;
		}
		if (s.isDefined(Attribute.COLOR))
		{
			String c=s.getAttribute(Attribute.COLOR).toString();
			foreground=css.stringToColor(c);
			Layout.IDCOLOR2=c;
		}
		// The font is parsed from the rule even when neither colour is defined.
		font.parseFont(s);
		forceRepaint();
	}
	public void paint(Graphics2D g)
	{
		g.setColor(background);
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// The label sits at the same position as in QuestionID, well inside the 10..80 by 10..50
		// box that popup checks.
		g.drawString("ID2",offsetX+10,offsetY+30);
	}
	public String getStyleName() 
	{
		return "Question ID child";
	}

}
