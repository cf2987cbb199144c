/*
 * Edits and previews the question body style, which is kept in the td.item1 and table.item1 rules
 * of a StyleIO sheet. setStyle must run first because it sets the sheet that every menu action
 * later writes to. It loads the colours and font from the two rules and copies the colour strings
 * into static Layout fields. Hovering lightens the drawn background and shifts the box by one
 * pixel. The popup menu lets the user pick the foreground, background or font; each choice is
 * written back to the sheet and to Layout, and then the element repaints.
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

/**
 * This class represents the Question body which is made from table.item1 and td.item1.
 *
 */
public class Question extends StyleElement {
	/**
	 * background holds the chosen colour, while paintbackground is what paint fills; the two
	 * differ only while the cursor is inside.
	 */
	private Color background = Color.WHITE;
	private Color paintbackground = Color.WHITE;
	private Color foreground = Color.BLACK;
	private Font font = new Font();

	public Question(int offsetX, int offsetY, int lengthX, int lengthY) {
		super(offsetX, offsetY, lengthX, lengthY);
	}

	@Override
	public String getStyleName() {
		return "Question body";
	}

	@Override
	public void cursorInside(int x, int y) {
		// cursorInside and cursorOutside must alternate, since each pair moves the box one pixel
		// down-right and back; two entries without an exit would leave it offset by two.
		paintbackground = lighter(background);
		offsetX++;
		offsetY++;
		forceRepaint();
	}

	@Override
	public void cursorOutside(int x, int y) {
		paintbackground = background;
		offsetX--;
		offsetY--;
		forceRepaint();
	}

	@Override
	public void popup(int x, int y) {
		// Unlike the head elements, this opens the menu at any click position.
		new PopupMenu().show(this, x, y);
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
					// The foreground goes into td.item1, the same rule setStyle reads it from; the
					// rule is created if it is missing.
					Style s = style.getStyle("td.item1");
					if (s == null) {
						s = style.addStyle("td.item1", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					Layout.QUESTIONCOLOR = toHexColor(foreground);
					forceRepaint();
				}
			});
			add(scolor);
			JMenuItem bcolor = new JMenuItem("Select background");
			bcolor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Color cc = StyleEditor.colorchooser.showDialog(background);
					if (cc == null)
						return;
					background = cc;
					paintbackground = background;
					Style s = style.getStyle("td.item1");
					if (s == null) {
						s = style.addStyle("td.item1", null);
					}
					if (s != null)
						s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
					// table.item1 is updated only if it already exists, whereas td.item1 was
					// created above if needed; setStyle reads the background from table.item1
					// alone.
					s = style.getStyle("table.item1");
					if (s != null)
						s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
					Layout.QUESTIONBGCOLOR = toHexColor(background);
					forceRepaint();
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
					Style s = style.getStyle("table.item1");
					if (s == null) {
						s = style.addStyle("table.item1", null);
					}
					s.addAttribute(CSS.Attribute.FONT_FAMILY, font.name);
					// The size is written in points, so a size of 12 becomes "12pt".
					s.addAttribute(CSS.Attribute.FONT_SIZE, "" + font.size + "pt");
					// style 1 = bold, 2 = italic
					if (font.style == 1)
						s.addAttribute(CSS.Attribute.FONT_WEIGHT, "bold");
					else
						s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
					// A style value of 1 gives bold only and 2 gives italic only; any other value
					// removes both the weight and the style attributes.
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
		// td.item1 is read first. If it is missing, table.item1 is still read.
		Style s = css.getStyle("td.item1");
		if (s != null && s.isDefined(CSS.Attribute.COLOR)) {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			// Layout gets the CSS string exactly as read rather than a toHexColor result, so its
			// format follows the stylesheet.
			Layout.QUESTIONCOLOR = c;
		}
		s = css.getStyle("table.item1");
		// Without table.item1 the method returns before resetting paintbackground and before
		// repainting, so the background and font keep their previous values.
		if (s == null)
			return;
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			Layout.QUESTIONBGCOLOR = c;
		}
		font.parseFont(s);
		paintbackground = background;
		forceRepaint();
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(paintbackground);
		g.fillRect(offsetX, offsetY, lengthX, lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
	}
}
