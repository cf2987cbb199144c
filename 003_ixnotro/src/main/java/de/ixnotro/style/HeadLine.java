/*
 * Edits the ".hl" headline style. Colors and a font chosen through the color dialog or the popup
 * menu are written into the style as CSS attributes. Both colors are also stored as strings in
 * Layout.HLCOLOR and Layout.HLBGCOLOR. setStyle loads these values back, and paint draws a preview
 * box with "Headline" in the chosen font. Hovering lightens the preview through the separate
 * paintbackground field.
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

public class HeadLine extends StyleElement {
	private Color background = Color.WHITE;
	/**
	 * The color actually painted: equal to background, except while hovered, when it is
	 * lighter(background).
	 */
	private Color paintbackground = Color.WHITE;
	private Color foreground = Color.BLACK;
	private Font font = new Font();
	
	
	public HeadLine(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);		
	}

	public void popup(int x, int y) {
		// font-menu
		if (offsetX + 10< x && offsetY + 10 < y && offsetX+80 > x && offsetY + 30 > y) {
			new PopupMenu().show(this, x, y);
		} else {
			// background color
			Color cc = StyleEditor.colorchooser.showDialog(background);
			if (cc == null) {
				return;
			}
			background = cc;
			// paintbackground is updated as well, so the preview shows the new color at once.
			paintbackground = background;
			Style s = style.getStyle(".hl");
			if (s == null) {
				s = style.addStyle(".hl", null);
			}
			s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
			// Stored in Layout.HLBGCOLOR, as the menu entry does.
			Layout.HLBGCOLOR = toHexColor(background);
			forceRepaint();
		}
	}
	
	class PopupMenu extends JPopupMenu {
        public PopupMenu() {
			JMenuItem scolor = new JMenuItem("Select foreground");
			scolor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Color cc = StyleEditor.colorchooser.showDialog(foreground);
					if (cc == null) {
						return;
					}
					foreground = cc;
					Style s = style.getStyle(".hl");
					if (s == null) {
						s = style.addStyle(".hl", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					Layout.HLCOLOR = toHexColor(foreground);
					forceRepaint();
				}
			});
            add(scolor);
			JMenuItem bcolor = new JMenuItem("Select background");
			bcolor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Color cc = StyleEditor.colorchooser.showDialog(background);
					if (cc == null) {
						return;
					}
					background = cc;
					paintbackground = background;
					Style s = style.getStyle(".hl");
					if (s == null) {
						s = style.addStyle(".hl", null);
					}
					s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
 					Layout.HLBGCOLOR = toHexColor(background);
					forceRepaint();
				}
			});
			add(bcolor);
			JMenuItem fontmenu = new JMenuItem("Select font");
			fontmenu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The dialog works on a copy, so font is replaced only when OK returns a
					// result.
					FontSelector fontdialog = new FontSelector(font);
					Font fo = fontdialog.showDialog();
					if (fo == null) {
						return;
					}
					font = fo;
					Style s = style.getStyle(".hl");
					if (s == null) {
						s = style.addStyle(".hl", null);
					}
					s.addAttribute(CSS.Attribute.FONT_FAMILY, font.name);
					// Size is stored in points, e.g. 14 becomes "14pt", a suffix that parseFont
					// strips again.
					s.addAttribute(CSS.Attribute.FONT_SIZE, font.size + "pt");
					// Weight and style are removed when not chosen, so earlier values do not
					// remain in the style. Since Font holds one style value, bold and italic are
					// never written together.
					if (font.style == Font.BOLD) {
						s.addAttribute(CSS.Attribute.FONT_WEIGHT, "bold");
					} else {
						s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
					}
					if (font.style == Font.ITALIC) {
						s.addAttribute(CSS.Attribute.FONT_STYLE, "italic");
					} else {
						s.removeAttribute(CSS.Attribute.FONT_STYLE);
					}
					forceRepaint();
				}
			});
			add(fontmenu);
        }
    }
		
	public void cursorInside(int x, int y) {
		paintbackground = lighter(background);
		offsetX++;
		offsetY++;
		forceRepaint();
	}

	public void cursorOutside(int x, int y) {
		paintbackground = background;
		offsetX--;
		offsetY--;
		forceRepaint();
	}

	public   String getStyleName() {
		return "Headline";
	}

	public void setStyle(StyleIO css) {
		style = css;
		Style s = css.getStyle(".hl");
		if (s == null) {
			return;
		}
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			// Layout receives the raw CSS string, not the converted color.
			Layout.HLBGCOLOR = c;
		}
		if (s.isDefined(CSS.Attribute.COLOR)) {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.HLCOLOR = c;
		}
		// Syncs the painted color with the background just loaded.
		paintbackground = background;
		// parseFont resets name and style, so missing attributes fall back to Arial plain.
		font.parseFont(s);
		forceRepaint();
	}

	public void paint(Graphics2D g) {
		g.setColor(paintbackground);
		g.fillRect(offsetX, offsetY, lengthX, lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// The baseline is 30 pixels below the top, inside the box that opens the font menu.
		g.drawString("Headline", offsetX+10, offsetY+30);
	}
}
