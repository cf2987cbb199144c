/*
 * Shows a sample odd table row in the style editor, tied to the "td.odditem1" rule of the StyleIO
 * sheet. setStyle reads the rule's foreground and background into the inherited fields. The popup
 * menu changes either color, writes it back to the rule and repaints. paint fills the box and
 * draws the label with whatever font the Graphics2D already has. No Layout field is read or
 * written here.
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

/**
 * Represents the style of odd table lines.
 *
 */
public class OddLine extends DefaultStyleElement {

    public OddLine(int ox, int oy, int lx, int ly) {
        super(ox,oy,lx,ly);
    }
    
    public String getStyleName() { return "Odd line"; }
    
    public void popup(int x, int y) {
        // The menu opens at any click position, unlike elements that check a hot area.
        new PopupMenu().show(this,x,y);
    }
    
    /**
     * Offers only colors; there is no font item, and a null from the color dialog leaves
     * everything unchanged.
     */
    class PopupMenu extends JPopupMenu {
        
        public PopupMenu() {
            
            // select color
            JMenuItem scolor = new JMenuItem("Select foreground");
            scolor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // select color
                    Color cc = StyleEditor.colorchooser.showDialog(foreground);
                    if ( cc == null ) return;
                    foreground = cc;            
                    
                    // select appropriate style
                    Style s = style.getStyle("td.odditem1");
                    // Created on first edit so later loads of the same sheet find the rule.
                    if ( s == null ) s = style.addStyle("td.odditem1",null);
                    
                    // add new color attribute to style
                    s.addAttribute(CSS.Attribute.COLOR, toHexColor(foreground));
                    
                    forceRepaint();
                }
            });
            add(scolor);
            
            // select color
            JMenuItem bcolor = new JMenuItem("Select background");
            bcolor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // select color
                    Color cc = StyleEditor.colorchooser.showDialog(background);
                    if ( cc == null ) return;
                    // Only background is set; there is no separate hover color, so paint uses this
                    // field directly.
                    background = cc;            
                    
                    // select appropriate style
                    Style s = style.getStyle("td.odditem1");
                    if ( s == null ) s = style.addStyle("td.odditem1",null);
                   
                    // add new color attribute to style
                    s.addAttribute(CSS.Attribute.BACKGROUND_COLOR, toHexColor(background));
                    
                    forceRepaint();
                }
            });
            add(bcolor);
            
        }
        
    }
    
    public void paint(Graphics2D g) {
        // The box is filled from offsetX, offsetY over lengthX by lengthY before the text is drawn
        // on it.
        g.setColor(background);
        g.fillRect(offsetX,offsetY, lengthX,lengthY);
        g.setColor(foreground);
        // Baseline 13 pixels below the top suits a single table row height.
        g.drawString("Odd line",offsetX+10, offsetY+13);
    }
    
    /**
     * Unlike setStyle in the other elements shown, this one does not call forceRepaint, so the new
     * colors show on the next paint.
     */
    public void setStyle(StyleIO css) {
        style = css;
        
        // get style element
        Style s = css.getStyle("td.odditem1");
        
        // A missing rule or attribute leaves the current colors in place.
        if ( s != null ) {
            
            // read color
            if ( s.isDefined(CSS.Attribute.COLOR)) {
                String c = s.getAttribute(CSS.Attribute.COLOR).toString();
                foreground = style.stringToColor(c);
            }
            
            // read background color
            if ( s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
                String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
                background = style.stringToColor(c);
            }
            
        }
        
    }
    
    
}
