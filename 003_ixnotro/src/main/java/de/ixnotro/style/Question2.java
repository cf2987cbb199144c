/*
 * Shows the child part of the question body and edits the "td.item2" and "table.item2" rules of
 * the sheet that setStyle stores in style, copying colors into Layout.QUESTIONCOLOR2 and
 * Layout.QUESTIONBGCOLOR2. A popup request over the label area opens a menu for foreground,
 * background and font; anywhere else it goes straight to chooseBackground, which the menu's
 * background item also calls. There is no hover effect, and paint always fills with background.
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

public class Question2 extends DefaultStyleElement {

	public Question2(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);
	}

	@Override
	public void popup(int x, int y) {
		// The hotspot is the open box 10 to 80 pixels right and 50 to 120 pixels below the offset;
		// with offset (0,0) a click at (40,90), on the label, opens the menu, while (40,30) opens
		// the background chooser.
		if (((offsetX + 10) < x) && ((offsetY + 50) < y) && ((offsetX+80) > x) && ((offsetY + 120) > y)) {
			new PopupMenu().show(this,x,y);
			return;
		}
		chooseBackground();
	}

	/**
	 * Asks for a background and writes it to "td.item2", to "table.item2", where setStyle reads
	 * it, and to Layout.QUESTIONBGCOLOR2. The shortcut and the menu entry both use this.
	 */
	private void chooseBackground() {
		Color cc = StyleEditor.colorchooser.showDialog(background);
		if (cc == null) {
			return;
		}
		background = cc;
		Style s = style.getStyle("td.item2");
		if (s == null) {
			// Both rules are created when missing, so the background always lands in each of them.
			s = style.addStyle("td.item2", null);
		}
		s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
		s = style.getStyle("table.item2");
		if (s == null) {
			s = style.addStyle("table.item2", null);
		}
		s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
		Layout.QUESTIONBGCOLOR2 = toHexColor(background);
		forceRepaint();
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
					Style s = style.getStyle("td.item2");
					if (s == null) {
						s = style.addStyle("td.item2", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					// The foreground goes only to "td.item2", the rule setStyle reads it from.
					Layout.QUESTIONCOLOR2 = toHexColor(foreground);
					forceRepaint();
				}
			});
			this.add(scolor);
			
			JMenuItem bcolor = new JMenuItem("Select background");
			bcolor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					chooseBackground();
				}
			});
			this.add(bcolor);
						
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
					// The font goes only to "table.item2", where setStyle parses it.
					Style s = style.getStyle("table.item2");
					if (s == null) {
						s = style.addStyle("table.item2", null);
					}
					s.addAttribute(CSS.Attribute.FONT_FAMILY, font.name);
					s.addAttribute(CSS.Attribute.FONT_SIZE, font.size+"pt");
					// Bold and italic are each written only when font.style equals that single
					// constant; any other value removes the attribute.
					if (font.style == java.awt.Font.BOLD) {
						s.addAttribute(CSS.Attribute.FONT_WEIGHT, "bold");
					} else {
						s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
					}
					if (font.style == java.awt.Font.ITALIC) {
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
	public void setStyle(StyleIO css) {
		style = css;
		// If "table.item2" is missing, the background and font are not read, but the foreground
		// in "td.item2" still is.
		Style s = css.getStyle("table.item2");
		if (s != null && s.isDefined(CSS.Attribute.BACKGROUND_COLOR))  {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			Layout.QUESTIONBGCOLOR2 = c;
		}
		if (s != null) {
			font.parseFont(s);
		}
		s = css.getStyle("td.item2");
		if (s == null) {
			// Returning here also skips forceRepaint, even when the background or font were just
			// loaded from "table.item2".
			return;
		}
		if (s.isDefined(CSS.Attribute.COLOR))  {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.QUESTIONCOLOR2 = c;
		}
		forceRepaint();
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(background);
		// Unlike Question, there is no separate paint color, so the fill always shows the chosen
		// background.
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// The label sits 10 pixels right and 90 pixels down, inside the menu hotspot tested in
		// popup.
		g.drawString("Body child", offsetX + 10, offsetY + 90);
	}

	@Override
	public String getStyleName() {
		return "Question body child";
	}
}
