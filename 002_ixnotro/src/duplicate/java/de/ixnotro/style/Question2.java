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

/**
 * This class represents the Question body child which is made from table.item2 and td.item2.
 *
 */
public class Question2 extends DefaultStyleElement {

	/**
	 * background, foreground, font and style are inherited, not declared here. This element has no
	 * hover highlight.
	 */
	public Question2(int offsetX, int offsetY, int lengthX, int lengthY) {
		super(offsetX, offsetY, lengthX, lengthY);
	}

	@Override
	public void popup(int x, int y) {
		// The menu opens only for clicks strictly inside x from offsetX+10 to offsetX+80 and y
		// from offsetY+50 to offsetY+120, around the "Body child" label. With offset (0,0), a
		// click at (20,60) opens the menu and a click at (5,60) opens the background chooser.
		if (offsetX + 10 < x && offsetY + 50 < y && offsetX + 80 > x && offsetY + 120 > y) {
			new PopupMenu().show(this, x, y);
		} else {
			// A click outside the label box sets the td.item2 and table.item2 background directly,
			// without the menu.
			chooseBackground();
		}
	}

	/** Asks for a background and writes it to td.item2, table.item2 and Layout.QUESTIONBGCOLOR2. */
	private void chooseBackground() {
		Color cc = StyleEditor.colorchooser.showDialog(background);
		if (cc == null)
			return;
		background = cc;
		Style s = style.getStyle("td.item2");
		if (s == null) {
			s = style.addStyle("td.item2", null);
		}
		s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
		// table.item2 gets the same background; setStyle reads it from there.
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
			JMenuItem scolor = new JMenuItem("Select foreground");
			scolor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Color cc = StyleEditor.colorchooser.showDialog(foreground);
					if (cc == null)
						return;
					foreground = cc;
					Style s = style.getStyle("td.item2");
					if (s == null) {
						s = style.addStyle("td.item2", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					Layout.QUESTIONCOLOR2 = toHexColor(foreground);
					forceRepaint();
				}
			});
			add(scolor);
			JMenuItem bcolor = new JMenuItem("Select background");
			bcolor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					chooseBackground();
				}
			});
			add(bcolor);
			JMenuItem fontmenu = new JMenuItem("Select font");
			fontmenu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					FontSelector fontdialog = new FontSelector(font);
					Font fo = fontdialog.showDialog();
					if (fo == null)
						return;

					font = fo;
					// The font goes on table.item2, which is where setStyle reads it from.
					Style s = style.getStyle("table.item2");
					if (s == null) {
						s = style.addStyle("table.item2", null);
					}
					s.addAttribute(CSS.Attribute.FONT_FAMILY, font.name);
					s.addAttribute(CSS.Attribute.FONT_SIZE, "" + font.size + "pt");
					// style 1 = bold, 2 = italic
					if (font.style == 1)
						s.addAttribute(CSS.Attribute.FONT_WEIGHT, "bold");
					else
						s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
					if (font.style == 2)
						s.addAttribute(CSS.Attribute.FONT_STYLE, "italic");
					else
						s.removeAttribute(CSS.Attribute.FONT_STYLE);

					forceRepaint();
				}
			});
			add(fontmenu);
		}
	}

	@Override
	public void setStyle(StyleIO css) {
		style = css;
		// table.item2 is read before td.item2, the reverse of Question. If table.item2 is missing,
		// td.item2 is still read. If td.item2 is missing, the background and font are already
		// loaded, but the method returns before repainting.
		Style s = css.getStyle("table.item2");
		if (s != null && s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			Layout.QUESTIONBGCOLOR2 = c;
		}
		if (s != null)
			font.parseFont(s);
		s = css.getStyle("td.item2");
		if (s == null)
			return;
		if (s.isDefined(CSS.Attribute.COLOR)) {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.QUESTIONCOLOR2 = c;
		}
		forceRepaint();
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(background);
		g.fillRect(offsetX, offsetY, lengthX, lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// The label baseline at offsetY+90 lies inside the popup hit box.
		g.drawString("Body child", offsetX + 10, offsetY + 90);
	}

	@Override
	public String getStyleName() {
		return "Question body child";
	}
}
