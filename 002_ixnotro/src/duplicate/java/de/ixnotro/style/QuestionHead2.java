/*
 * Edits and previews the child question text style stored in the .question_text2 rule, copying its
 * colour strings into Layout.HEADBGCOLOR2 and Layout.HEADCOLOR2. The background, foreground, font
 * and style sheet are inherited rather than declared here. setStyle has to supply the sheet before
 * any popup action writes to it. A click on the label box opens a foreground and font menu, and a
 * click anywhere else opens a background colour dialog directly.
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

public class QuestionHead2 extends DefaultStyleElement {

	public QuestionHead2(int offsetX, int offsetY, int lengthX, int lengthY) {
		super(offsetX, offsetY, lengthX, lengthY);
	}

	@Override
	public void popup(int x, int y) {
		// This is the same label box as in QuestionHead: x lies strictly between offsetX+10 and
		// offsetX+80, and y strictly between offsetY+10 and offsetY+50.
		if (offsetX + 10 < x && offsetY + 10 < y && offsetX + 80 > x && offsetY + 50 > y) {
			new PopupMenu().show(this, x, y);
		} else {
			Color cc = StyleEditor.colorchooser.showDialog(background);
			if (cc == null)
				return;
			// paint fills with background directly, so there is no separate hover colour to update
			// here.
			background = cc;
			Style s = style.getStyle(".question_text2");
			if (s == null) {
				s = style.addStyle(".question_text2", null);
			}
			s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
			Layout.HEADBGCOLOR2 = toHexColor(background);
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
					Style s = style.getStyle(".question_text2");
					if (s == null) {
						s = style.addStyle(".question_text2", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
					Layout.HEADCOLOR2 = toHexColor(foreground);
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
					// The font settings share the .question_text2 rule with both colours.
					Style s = style.getStyle(".question_text2");
					if (s == null) {
						s = style.addStyle(".question_text2", null);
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
		Style s = css.getStyle(".question_text2");
		// Without the rule, the colours and the Layout strings fall back to white and black, but
		// the font keeps its previous value and no repaint is requested.
		if (s == null) {
			background = Color.WHITE;
			Layout.HEADBGCOLOR2 = "#ffffff";
			foreground = Color.BLACK;
			Layout.HEADCOLOR2 = "#000000";
			return;
		}
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
			Layout.HEADBGCOLOR2 = c;
		}
		if (s.isDefined(CSS.Attribute.COLOR)) {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
			Layout.HEADCOLOR2 = c;
		}
		// The font is read only after the rule is known to exist, from the same rule as the
		// colours.
		font.parseFont(s);
		forceRepaint();
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(background);
		g.fillRect(offsetX, offsetY, lengthX, lengthY);
		g.setColor(foreground);
		g.setFont(font.createFont());
		// Draws the same label text at the same position as QuestionHead, inside the click box
		// that popup tests.
		g.drawString("Question", offsetX + 10, offsetY + 30);
	}

	@Override
	public String getStyleName() {
		return "Questiontext child";
	}
}
