/*
 * Shows an odd-row sample and edits the text and background colors of the "td.odditem1" rule in
 * the sheet that setStyle stores in style. Every popup request opens the menu, wherever it lands.
 */
package de.ixnotro.style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;

public class OddLine extends DefaultStyleElement {

	public OddLine(int ox, int oy, int lx, int ly) {
		super(ox, oy, lx, ly);
	}

	@Override
 	public String getStyleName() {
		return "Odd line";
	}


	@Override
	public void popup(int x, int y) {
		// There is no hotspot check, so a popup anywhere on the swatch opens the menu.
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
					Style s = style.getStyle("td.odditem1");
					if (s == null) {
						// The rule is created on first use; both menu items write to the same
						// rule.
						s = style.addStyle("td.odditem1", null);
					}
					s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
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
					Style s = style.getStyle("td.odditem1");
					if (s == null) {
						s = style.addStyle("td.odditem1", null);
					}
					s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
					forceRepaint();
				}
			});
			this.add(bcolor);
			
		}
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(background);
		g.fillRect(offsetX,offsetY,lengthX,lengthY);
		g.setColor(foreground);
		// No font is set here, so the label uses whatever font the Graphics2D already has, with
		// its baseline 13 pixels below the top edge.
		g.drawString("Odd line", offsetX + 10, offsetY + 13);
	}

	@Override
	public void setStyle(StyleIO css) {
		// Unlike the other setStyle methods shown, nothing is copied to Layout and no font is
		// read.
		style = css;
		Style s = css.getStyle("td.odditem1");
		if (s == null) {
			return;
		}
		// Neither branch calls forceRepaint, so loaded colors appear only when the swatch is next
		// painted.
		if (s.isDefined(CSS.Attribute.COLOR))  {
			String c = s.getAttribute(CSS.Attribute.COLOR).toString();
			foreground = css.stringToColor(c);
		}
		if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR))  {
			String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
			background = css.stringToColor(c);
		}
	}

}
