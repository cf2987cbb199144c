/*
 * Edits and previews the question text style, all of which is kept in the single .question_text1
 * rule of a StyleIO sheet. setStyle has to be called before any popup action because it sets the
 * sheet those actions write to. It loads the background, foreground and font, and copies the
 * colour strings into Layout.HEADBGCOLOR and Layout.HEADCOLOR. A click on the drawn label opens a
 * menu for the foreground or font, and a click elsewhere goes straight to a background colour
 * dialog. Hovering lightens the fill and moves the box by one pixel.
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
 * This class represents the Questiontext which is made from .question_text1.
 *
 */
public class QuestionHead extends StyleElement {

	/**
	 * background holds the chosen colour and paintbackground the colour paint fills;
	 * paintbackground is lighter than background only while the cursor is over the element.
	 */
	protected Color background = Color.WHITE;
	protected Color foreground = Color.BLACK;
	protected Color paintbackground = Color.WHITE;
	protected Font font = new Font();

	public QuestionHead(int offsetX, int offsetY, int lengthX, int lengthY) {
		super(offsetX, offsetY, lengthX, lengthY);
	}

	@Override
	public String getStyleName() {
		return "Questiontext";
	}

	@Override
	public void cursorInside(int x, int y) {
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
		// The label box spans x from offsetX+10 to offsetX+80 and y from offsetY+10 to offsetY+50,
		// with both ends excluded. With the offset at (0,0), a click at (40,30) opens the menu and
		// a click at (5,30) opens the background dialog. The box moves with the one-pixel hover
		// shift.
		if (offsetX + 10 < x && offsetY + 10 < y && offsetX + 80 > x && offsetY + 50 > y) {
			new PopupMenu().show(this, x, y);
		} else {
			Color cc = StyleEditor.colorchooser.showDialog(background);
			if (cc == null)
				return;
			background = cc;
			// paintbackground is reset as well, so the fill shows the new colour at once rather
			// than a lightened old one, even while hovered.
			paintbackground = background;
			Style s = style.getStyle(".question_text1");
			if (s == null) {
				s = style.addStyle(".question_text1", null);
			}
			s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
			Layout.HEADBGCOLOR = toHexColor(background);
			forceRepaint();
		}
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
					Style s = style.getStyle(".question_text1");
					if (s == null) {
						s = style.addStyle(".question_text1", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					Layout.HEADCOLOR = toHexColor(foreground);
					forceRepaint();
				}
			});
			add(scolor);
			JMenuItem fontmenu = new JMenuItem("Select font");
			fontmenu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					FontSelector fontdialog = new FontSelector(font);
					Font fo = fontdialog.showDialog();
					if (fo == null)
						return;

					font = fo;
					Style s = style.getStyle(".question_text1");
					if (s == null) {
						s = style.addStyle(".question_text1", null);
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
		Style s = css.getStyle(".question_text1");
		// If the rule is missing, every colour and the font stay unchanged and no repaint is
		// requested.
		if (s == null)
			return;

		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			Layout.HEADBGCOLOR = c;
		}
		if (s.isDefined(CSS.Attribute.COLOR)) {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.HEADCOLOR = c;
		}
		// Resetting this drops any hover lightening, so after a reload the fill matches the loaded
		// background.
		paintbackground = background;
		font.parseFont(s);
		forceRepaint();
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(paintbackground);
		g.fillRect(offsetX, offsetY, lengthX, lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// The label's baseline at offsetY+30 falls inside the click box that popup tests.
		g.drawString("Question", offsetX + 10, offsetY + 30);
	}
}
