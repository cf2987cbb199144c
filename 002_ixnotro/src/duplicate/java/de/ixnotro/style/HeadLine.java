/*
 * Shows a sample page headline in the style editor and keeps it in step with the ".hl_text1" rule
 * of the StyleIO sheet. setStyle reads the rule's colors and font into fields and copies the color
 * strings into the static Layout fields. popup and the menu items write the user's choices back to
 * the rule, and colors also to Layout, then repaint. paint draws from these fields, using
 * paintbackground, which differs from background only while the cursor is inside. The handlers
 * dereference the style field that setStyle assigns.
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
 * Represents the style of a page headline.
 *
 */
public class HeadLine extends StyleElement {
     
    /**
     * Color chosen by the user and written to CSS; paintbackground is what paint fills with, set
     * to lighter(background) during hover.
     */
    private Color background = Color.WHITE;
    private Color paintbackground = Color.WHITE;
    private Color foreground = Color.BLACK;
    /**
     * Replaced by the copy FontSelector returns; paint builds the drawing font from it.
     */
    private Font  font = new Font();
    
    public HeadLine(int ox, int oy, int lx, int ly) { super(ox,oy,lx,ly); }
    
    public void popup(int x, int y) {
        // The menu opens only inside a 70x20 area at the headline text, bounds exclusive; e.g.
        // with offsetX 0, x=50 and y=20 open the menu, and x=100 picks the background instead. The
        // area moves with the hover shift of offsets.
        if ( 
                offsetX+10 < x &&
                offsetY+10 < y &&
                offsetX+80 > x &&
                offsetY+30 > y
           ) new PopupMenu().show(this,x,y);
        else {
         
        // select color
        Color cc = StyleEditor.colorchooser.showDialog(background);
        if ( cc == null ) return;
        background = cc;            
        paintbackground = background;
        
        // select appropriate style
        Style s = style.getStyle(".hl_text1");
        // The rule is created on first edit, so a later setStyle on the same sheet finds it.
        if ( s == null ) s = style.addStyle(".hl_text1",null);
       
        // add new attributes to style
        s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));

        // Same hex text as the CSS value, so Layout and the style sheet agree.
        Layout.HLBGCOLOR = toHexColor(background);
        
        forceRepaint();
        }
    }
    
    /**
     * Built anew on each popup; every item opens a modal dialog and returns early when it yields
     * null, leaving fields and style untouched.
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
                    Style s = style.getStyle(".hl_text1");
                    if ( s == null ) s = style.addStyle(".hl_text1",null);
                    
                    // add new color attribute to style
                    s.addAttribute(CSS.Attribute.COLOR,toHexColor(foreground));
                    
                    Layout.HLCOLOR = toHexColor(foreground); 
                    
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
                    background = cc;            
                    paintbackground = background;
                    
                    // select appropriate style
                    Style s = style.getStyle(".hl_text1");
                    if ( s == null ) s = style.addStyle(".hl_text1",null);
                   
                    // add new color attribute to style
                    s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
                    
                    Layout.HLBGCOLOR = toHexColor(background); 
                    
                    forceRepaint();
                }
            });
            add(bcolor);
            
            JMenuItem fontmenu = new JMenuItem("Select font");
            fontmenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // select font
                    FontSelector fontdialog = new FontSelector(font);
                    Font fo = fontdialog.showDialog();
                    if ( fo == null ) return;
                    // fo is the dialog's own copy, so the old font object stays unchanged when the
                    // dialog is cancelled.
                    font = fo;
                    
                    // select appropriate style
                    Style s = style.getStyle(".hl_text1");
                    if ( s == null ) s = style.addStyle(".hl_text1",null);
                    
                    // add new attributes to style
                    s.addAttribute(CSS.Attribute.FONT_FAMILY,font.name);
                    // Size is written in points, e.g. 14 gives "14pt".
                    s.addAttribute(CSS.Attribute.FONT_SIZE,font.size+"pt");

                    // Style 1 and 2 exclude each other, so at most one of weight and italic is
                    // set; style 0 removes both, so going from BOLD to PLAIN clears the old
                    // weight.
                    if ( font.style == 1 ) s.addAttribute(CSS.Attribute.FONT_WEIGHT,"bold");
                    else s.removeAttribute(CSS.Attribute.FONT_WEIGHT);
                    if ( font.style == 2 ) s.addAttribute(CSS.Attribute.FONT_STYLE,"italic");
                    else s.removeAttribute(CSS.Attribute.FONT_STYLE);
                    
                    // Font changes go only to the style sheet; no Layout field is updated here.
                    forceRepaint();                    
                }
            });
            add(fontmenu);
            
        }
        
    }
    
    /**
     * Each call shifts the box by one pixel and cursorOutside shifts it back, so calls must come
     * in pairs or the offsets drift.
     */
    public void cursorInside(int x, int y) { 
        paintbackground = lighter(background);
        offsetX ++;
        offsetY ++;
        forceRepaint();
    }
    
    public void cursorOutside(int x, int y) {
        paintbackground = background;
        offsetX --;
        offsetY --;
        forceRepaint();
    }
    
    public String getStyleName() { return "Headline"; }
    
    public void setStyle(StyleIO css) {
        style = css;
        
        // get style element
        Style s = css.getStyle(".hl_text1");
        // Without the rule, the previous colors and font stay and no repaint happens, though style
        // has already been replaced.
        if ( s == null ) return;
       
        // read background color
        if ( s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
            String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
            background = style.stringToColor(c);
            
            // The raw CSS text is stored as read, not reformatted by toHexColor.
            Layout.HLBGCOLOR = c;
        }

        // read color
        if ( s.isDefined(CSS.Attribute.COLOR)) {
            String c = s.getAttribute(CSS.Attribute.COLOR).toString();
            foreground = style.stringToColor(c);
            
            Layout.HLCOLOR = c;
        }

        // Drops any hover tint left from cursorInside.
        paintbackground = background;
        
        font.parseFont(s);
        
        forceRepaint();
    }
    
    public void paint(Graphics2D g) {
        g.setColor(paintbackground);
        g.fillRect(offsetX,offsetY, lengthX,lengthY);
        g.setColor(foreground);
        
        g.setFont(font.createFont());
        // Text baseline sits 30 pixels below the top edge of the box.
        g.drawString("Headline",offsetX+10, offsetY+30);
    }
    
}
