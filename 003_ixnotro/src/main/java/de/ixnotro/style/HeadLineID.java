/*
 * Shows a sample swatch for the headline ID style and edits the ".hlid" rule of the sheet that
 * setStyle stores in style, which popup and every menu action then write to. A popup request
 * inside a small square near the top-left corner opens a menu for foreground, background and font;
 * anywhere else it goes straight to the background chooser. Color changes are also copied into
 * static fields of Layout. Hovering lightens the fill and shifts the swatch by one pixel until the
 * cursor leaves.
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

public class HeadLineID extends StyleElement {

	/**
	 * background is the chosen color that goes into the sheet; paintbackground is what paint fills
	 * with, and it differs from background only while the cursor is over the swatch.
	 */
	private Color background = Color.WHITE;
	private Color paintbackground = Color.WHITE;
	private Color foreground = Color.BLACK;
	private Font font = new Font();
	public HeadLineID(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);
	}

	@Override
	public void popup(int x, int y) {
		// The menu hotspot is the open square 10 to 30 pixels right of and below the offset; with
		// offset (100,50) a click at (115,70) opens the menu, while (135,70) falls through to the
		// background chooser.
		if (((offsetX+10) < x) && ((offsetY+10) < y) && ((offsetX+30) > x) && ((offsetY+30) > y)) {
			new PopupMenu().show(this,x,y);
				return;
		}
		Color cc = StyleEditor.colorchooser.showDialog(background);
		if (cc == null) {
			return;
		}
		background = cc;
		// Resetting paintbackground makes the new color show at once instead of the old hover
		// shade.
		paintbackground = background;
		// The ".hlid" rule is created on first use so the attribute always has a rule to go into.
		Style s = style.getStyle(".hlid");
		if (s == null) {
			s = style.addStyle(".hlid", null);
		}
		s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
		// Layout receives the same string that is stored in the sheet.
		Layout.HLIDBGCOLOR = toHexColor(background);
		this.forceRepaint();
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
					Style s = style.getStyle(".hlid");
					if (s == null) {
						s = style.addStyle(".hlid", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					Layout.HLIDCOLOR= toHexColor(foreground);
					forceRepaint();
				}
			});
			this.add(scolor);
			
			JMenuItem bcolor = new JMenuItem("Select background");
			bcolor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Color cc = StyleEditor.colorchooser.showDialog(background);
					if (cc == null) {
						return;
					}
					background = cc;
					paintbackground = background;
					Style s = style.getStyle(".hlid");
					if (s == null) {
						s = style.addStyle(".hlid", null);
					}
					s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
					Layout.HLIDBGCOLOR = toHexColor(background);
					forceRepaint();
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
					Style s = style.getStyle(".hlid");
					if (s == null) {
						s = style.addStyle(".hlid", null);
					}
					s.addAttribute(CSS.Attribute.FONT_FAMILY, font.name);
					s.addAttribute(CSS.Attribute.FONT_SIZE, font.size+"pt");
					// Bold and italic are each written only when font.style equals that single
					// constant; any other value removes the attribute.
					if (font.style == java.awt.Font.BOLD) {
						s.addAttribute(CSS.Attribute.FONT_WEIGHT,"bold");
					} else {
						s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
					}
					if (font.style == java.awt.Font.ITALIC) {
						s.addAttribute(CSS.Attribute.FONT_STYLE,"italic");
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
	public void cursorInside(int x, int y) {
		// The one-pixel shift must be undone by cursorOutside; unpaired calls leave the swatch
		// drifted by one pixel per call.
		paintbackground = lighter(background);
		offsetX++; offsetY++;
		forceRepaint();
	}
	@Override
	public void cursorOutside(int x, int y) {
		paintbackground = background;
		offsetX--; offsetY--;
		forceRepaint();		
	}
	
	@Override
 	public String getStyleName() {
		return "Headline ID";
	}

	@Override
	public void setStyle(StyleIO css) {
		// The sheet is stored before the early return so the menus can still create ".hlid" later
		// when it is missing now.
		style = css;
		Style s = css.getStyle(".hlid");
		if (s == null) {
			return;
		}
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR))  {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			// Layout keeps the raw string from the sheet, while background holds the Color parsed
			// from it.
			Layout.HLIDBGCOLOR = c;
		}
		if (s.isDefined(CSS.Attribute.COLOR))  {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.HLIDCOLOR = c;
		}
		paintbackground = background;
		// The font is read from the same ".hlid" rule the font menu writes.
		font.parseFont(s);
		forceRepaint();
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(paintbackground);
		// paint uses the current offsets, so during hover the swatch and its label sit one pixel
		// lower and further right.
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		g.drawString("HL ID", offsetX + 10, offsetY + 30);
	}
}
