/*
 * Shows the question-body swatch and edits two rules of the sheet that setStyle stores: "td.item1"
 * for text and background color, and "table.item1" for background and font. Colors are copied into
 * Layout.QUESTIONCOLOR and Layout.QUESTIONBGCOLOR, and the color of "td.item1" is also what ORHead
 * loads as its foreground. Every popup request opens the menu, and hovering lightens the fill and
 * shifts it by one pixel.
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

public class Question extends StyleElement {

	/**
	 * background is the chosen color; paintbackground is what paint fills with and differs from it
	 * only during hover.
	 */
	private Color background = Color.WHITE;
	private Color paintbackground = Color.WHITE;
	private Color foreground = Color.BLACK;
	private Font font = new Font();

	public Question(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);
	}

	@Override
 	public String getStyleName() {
		return "Question body";
	}

	@Override
	public void cursorInside(int x, int y) {
		paintbackground = lighter(background);
		// The shift must be balanced by cursorOutside, or the offsets drift by one pixel for each
		// unmatched call.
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
	public void popup(int x, int y) {
		// There is no hotspot check; every popup request opens the menu.
		new PopupMenu().show(this,x,y);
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
					Style s = style.getStyle("td.item1");
					if (s == null) {
						s = style.addStyle("td.item1", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					// Layout.QUESTIONCOLOR is also set by ORHead.setStyle from this same rule.
					Layout.QUESTIONCOLOR = toHexColor(foreground);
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
					Style s = style.getStyle("td.item1");
					if (s == null) {
						s = style.addStyle("td.item1", null);
					}
					if (s != null) {
						s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
					}
					// "table.item1" is updated only when it already exists, and setStyle reads the
					// background from that rule rather than from "td.item1".
					s = style.getStyle("table.item1");
					if (s != null) {
						s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
					}
					Layout.QUESTIONBGCOLOR = toHexColor(background);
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
					// The font goes only to "table.item1", which is where setStyle parses it.
					Style s = style.getStyle("table.item1");
					if (s == null) {
						s = style.addStyle("table.item1", null);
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
		Style s = css.getStyle("td.item1");
		// Without "td.item1" the background and font in "table.item1" are still read.
		if (s != null && s.isDefined(CSS.Attribute.COLOR))  {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.QUESTIONCOLOR = c;
		}
		s = css.getStyle("table.item1");
		// Returning here also skips resetting paintbackground and the repaint.
		if (s == null) {
			return;
		}
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR))  {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			Layout.QUESTIONBGCOLOR = c;
		}
		font.parseFont(s);
		// paintbackground is reset after loading so a leftover hover shade is dropped.
		paintbackground = background;
		forceRepaint();
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(paintbackground);
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		// The font is set but no text is drawn, so only the filled rectangle shows.
		g.setFont(font.createFont());
	}
	
}
