/*
 * Draws a preview of a rating header, a text sample above three numbered circles, and edits its
 * text color and font. Both menu actions write to the ".orhead" rule of the sheet that setStyle
 * stores in style. On load the foreground is taken from "td.item1" and only the font comes from
 * ".orhead". Popup requests outside the text area do nothing.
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

public class ORHead extends DefaultStyleElement {

	public ORHead(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);
		// Each instance starts with its own Font, which the font menu replaces and setStyle hands
		// the ".orhead" rule to.
		font = new Font();
	}

	@Override
 	public String getStyleName() {
		return "OR-Head";
	}

	@Override
	public void popup(int x, int y) {
		// Only a click strictly inside the box 10 to 80 pixels right and 10 to 50 pixels below the
		// offset opens the menu; with offset (0,0), (40,30) opens it and (40,60) does nothing.
		if (((offsetX + 10) < x) && (offsetY + 10) < y && ((offsetX + 80) > x) && ((offsetY + 50) > y)) {
			new PopupMenu().show(this,x,y);
		}
	}

	class PopupMenu extends JPopupMenu {
		public PopupMenu() {
			super();
			JMenuItem scolor = new JMenuItem("Select foreground");
			scolor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Color cc = StyleEditor.colorchooser.showDialog(foreground);
					if (cc == null) {
						return;
					}
					foreground = cc;
					Style s = style.getStyle(".orhead");
					if (s == null) {
						s = style.addStyle(".orhead", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					forceRepaint();
				}
			});
			this.add(scolor);
			
			JMenuItem fontmenu = new JMenuItem("Select font");
			fontmenu.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					FontSelector fontdialog = new FontSelector(font);
					Font fo = fontdialog.showDialog();
					if (fo == null) {
						return;
					}
					font = fo;
					Style s = style.getStyle(".orhead");
					if (s == null) {
						// The return of addStyle is not kept here, so the new rule is fetched
						// again by name.
						style.addStyle(".orhead",null);
						s = style.getStyle(".orhead");
					}
					s.addAttribute(CSS.Attribute.FONT_FAMILY, font.name);
					s.addAttribute(CSS.Attribute.FONT_SIZE, font.size+"pt");
					// The bit test lets a combined style such as BOLD|ITALIC write both bold and
					// italic.
					if ((font.style & java.awt.Font.BOLD) != 0) {
						s.addAttribute(CSS.Attribute.FONT_WEIGHT, "bold");
					} else {
						s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
					}
					if ((font.style & java.awt.Font.ITALIC) != 0) {
						s.addAttribute(CSS.Attribute.FONT_STYLE, "italic");
					} else {
						s.removeAttribute(CSS.Attribute.FONT_STYLE);
					}
					forceRepaint();
				}
			});
			this.add(fontmenu);
		}
	}

	@Override
	public void paint(Graphics2D g) {
		// No background is filled; only text and circles are drawn.
		g.setColor(foreground);
		g.setFont(font.createFont());
		g.drawString("very good", offsetX + 10, offsetY + 30);
		g.drawString("1",offsetX + 10, offsetY + 50);
		g.drawString("2",offsetX + 30, offsetY + 50);
		g.drawString("3",offsetX + 50, offsetY + 50);
		g.setColor(Color.BLACK);
		// Each circle is an 8-pixel black outline with a 6-pixel light gray disc inset by one
		// pixel, placed 20 pixels apart under the digits 1, 2 and 3.
		g.drawOval(offsetX+10, offsetY+60, 8, 8);
		g.drawOval(offsetX+30, offsetY+60, 8, 8);
		g.drawOval(offsetX+50, offsetY+60, 8, 8);
		g.setColor(Color.LIGHT_GRAY);
		g.fillOval(offsetX+11, offsetY+61, 6, 6);
		g.fillOval(offsetX+31, offsetY+61, 6, 6);
		g.fillOval(offsetX+51, offsetY+61, 6, 6);
	}

	@Override
	public void setStyle(StyleIO css) {
		style = css;
		// The foreground comes from the color of "td.item1", the rule Question edits, and is
		// copied to Layout.QUESTIONCOLOR; the ".orhead" color written by the menu is not read
		// here.
		Style s = css.getStyle("td.item1");
		if (s!=null && s.isDefined(CSS.Attribute.COLOR))  {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.QUESTIONCOLOR = c;
		}
		s = css.getStyle(".orhead");
		// Without ".orhead" the font stays as it was and no repaint is requested.
		if (s == null) {
			return;
		}

		font.parseFont(s);
		forceRepaint();
	}
	
}
