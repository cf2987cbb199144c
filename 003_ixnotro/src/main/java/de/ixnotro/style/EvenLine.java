/*
 * Edits the foreground and background colors of the "td.evenitem1" style. setStyle loads both
 * colors when the style exists. The popup menu picks new ones and writes each as a hex COLOR or
 * BACKGROUND_COLOR attribute, creating the style if it is missing. paint previews the result as a
 * filled box labelled "Even line".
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

public class EvenLine extends DefaultStyleElement {
    public EvenLine(int ox, int oy, int lx, int ly) {
        super(ox, oy, lx, ly);
    }
    
    public String getStyleName() {
        return "Even line";
    }
    
    public void popup(int x, int y) {
        // A new menu is built on every popup; its handlers work on this element's colors and
        // style.
        new PopupMenu().show(this, x, y);
    }
    
    class PopupMenu extends JPopupMenu {
        public PopupMenu() {
            JMenuItem scolor = new JMenuItem("Select foreground");
            scolor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Color cc = StyleEditor.colorchooser.showDialog(foreground);
                    // Null means the chooser was cancelled; the color stays as it was.
                    if (cc == null) {
                        return;
                    }
                    foreground = cc;
                    Style s = style.getStyle("td.evenitem1");
                    // Created on demand, because setStyle returns without creating it.
                    if (s == null) {
                        s = style.addStyle("td.evenitem1", null);
                    }
                    s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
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
                    Style s = style.getStyle("td.evenitem1");
                    if (s == null) {
                        s = style.addStyle("td.evenitem1", null);
                    }
                    s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
                    forceRepaint();
                }
            });
            add(bcolor);
        }
    }
    
    public void paint(Graphics2D g) {
        g.setColor(background);
        g.fillRect(offsetX, offsetY, lengthX, lengthY);
        g.setColor(foreground);
        // The text baseline sits 13 pixels below the top and 10 pixels in from the left.
        g.drawString("Even line", offsetX+10, offsetY+13);
    }
     
    public void setStyle(StyleIO css) {
        style = css;
        Style s = css.getStyle("td.evenitem1");
        if (s == null) {
            // Without this style the current colors stay, so the initial black on white remains.
            return;
        }
        if (s.isDefined(CSS.Attribute.COLOR)) {
            String c = s.getAttribute(CSS.Attribute.COLOR).toString();
            foreground = css.stringToColor(c);
        }
        if (s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
            String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
            background = css.stringToColor(c);
        }
    }
}
