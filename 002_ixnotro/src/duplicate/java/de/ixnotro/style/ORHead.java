/*
 * Shows a sample head for a row of rating options, tied to the ".orhead1" rule of the StyleIO
 * sheet. Colors, font and style are fields of DefaultStyleElement that this class assigns and
 * uses. setStyle reads the rule's color into foreground and Layout.QUESTIONCOLOR, then its font.
 * The popup menu edits foreground or font, writes them into the rule and repaints. paint draws the
 * label, the option numbers and three radio circles without filling a background.
 */
package de.ixnotro.style;

import de.ixnotro.editor.format.Layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;

/**
 * Represents the style of the head of a row of rating options.
 *
 */
public class ORHead extends DefaultStyleElement {
 
    public ORHead(int ox, int oy, int lx, int ly) { 
        super(ox,oy,lx,ly); 
        // The font must exist before paint or setStyle call createFont or parseFont on it.
        font = new Font();
    }
    
    public String getStyleName() { return "OR-Head"; }
    
    public void popup(int x, int y) {
        // Clicks outside the 70x40 area at the text, bounds exclusive, do nothing; e.g. with
        // offsetX 0, x=50 and y=40 opens the menu, but y=60 on the circles does not.
        if ( 
                offsetX+10 < x &&
                offsetY+10 < y &&
                offsetX+80 > x &&
                offsetY+50 > y 
            ) new PopupMenu().show(this,x,y);
    }
    
    /**
     * Offers only foreground and font, since this element paints no background; a null dialog
     * result returns early with nothing changed.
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
                    Style s = style.getStyle(".orhead1");
                    if ( s == null ) s = style.addStyle(".orhead1",null);
                    
                    // add new color attribute to style
                    s.addAttribute(CSS.Attribute.COLOR,toHexColor(foreground));
                    
                    // Only setStyle writes Layout.QUESTIONCOLOR; this handler changes the rule and
                    // the field.
                    forceRepaint();
                }
            });
            add(scolor);
            
            JMenuItem fontmenu = new JMenuItem("Select font");
            fontmenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // select font
                    FontSelector fontdialog = new FontSelector(font);
                    Font fo = fontdialog.showDialog();
                    if ( fo == null ) return;
                    font = fo;
                    
                    // select appropriate style
                    Style s = style.getStyle(".orhead1");
                    if ( s == null ) {
                        style.addStyle(".orhead1",null);
                        // Reads the rule back after adding it, so s refers to the rule stored in
                        // the sheet.
                        s = style.getStyle(".orhead1");
                    }
                    
                    // add new attributes to style
                    s.addAttribute(CSS.Attribute.FONT_FAMILY,font.name);
                    // Size in points, e.g. 12 gives "12pt".
                    s.addAttribute(CSS.Attribute.FONT_SIZE,font.size+"pt");
                    
                    // At most one of bold and italic is set; style 0 removes both attributes.
                    if ( font.style == 1 ) s.addAttribute(CSS.Attribute.FONT_WEIGHT,"bold");
                    else s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
                    if ( font.style == 2 ) s.addAttribute(CSS.Attribute.FONT_STYLE,"italic");
                    else s.removeAttribute(CSS.Attribute.FONT_STYLE);
                    
                    forceRepaint();                    
                }
            });
            add(fontmenu);
            
        }
        
    }
    
    public void paint(Graphics2D g) {
        // Anti-aliasing is switched on for this element's text and circles only.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g.setColor(foreground);
        
        g.setFont(font.createFont());
        g.drawString("very good",offsetX+10, offsetY+30); 
        
        // Numbers sit 20 pixels apart, at x offsets 10, 30 and 50, 20 pixels below the label.
        g.drawString("1",offsetX+10, offsetY+50); 
        g.drawString("2",offsetX+30, offsetY+50); 
        g.drawString("3",offsetX+50, offsetY+50); 
        
        // radiobuttons
        g.setColor(Color.BLACK);
        // Each circle is 8 pixels wide, left-aligned under its number; e.g. with offsetX 0 the
        // first spans 10..18.
        g.drawOval(offsetX+10, offsetY+60, 8, 8);
        g.drawOval(offsetX+30, offsetY+60, 8, 8);
        g.drawOval(offsetX+50, offsetY+60, 8, 8);
        
        g.setColor(Color.LIGHT_GRAY);
        // Fills are inset by one pixel and 6 wide, so they sit inside the black outlines, e.g.
        // 11..17.
        g.fillOval(offsetX+11, offsetY+61, 6, 6);
        g.fillOval(offsetX+31, offsetY+61, 6, 6);
        g.fillOval(offsetX+51, offsetY+61, 6, 6);
        
    }
    
    public void setStyle(StyleIO css) {
        style = css;
        
        // get style element
        Style s = css.getStyle(".orhead1");
        
        if ( s != null ) {
            // read color
            if ( s.isDefined(CSS.Attribute.COLOR)) {
                String c = s.getAttribute(CSS.Attribute.COLOR).toString();
                foreground = style.stringToColor(c);
                
                // Keeps the raw CSS text as read.
                Layout.QUESTIONCOLOR = c;
            }
        }
        
        s = css.getStyle(".orhead1");
        // Without the rule the font stays unchanged and no repaint happens; style has still been
        // replaced.
        if ( s == null ) return;
        
        font.parseFont(s);
        
        forceRepaint();
    }

}
