/*
 * Shows a sample headline ID in the style editor, tied to the ".hl_nr1" rule of the StyleIO sheet.
 * setStyle loads that rule's background, foreground and font and mirrors both color strings into
 * Layout.HLIDBGCOLOR and Layout.HLIDCOLOR. User edits from popup or its menu update the fields,
 * the rule and, for colors only, those Layout fields, then repaint. The hover methods change
 * paintbackground and shift the box, and setStyle must assign style before any handler runs.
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
 * Represents the style of a headline ID.
 *
 */
public class HeadLineID extends StyleElement {
    /**
     * Persisted background, as opposed to paintbackground, which holds the hover tint that paint
     * actually uses.
     */
    private Color background = Color.WHITE;
    private Color paintbackground = Color.WHITE;
    private Color foreground = Color.BLACK;
    /**
     * Replaced, not mutated, by the FontSelector result.
     */
    private Font  font = new Font();
    
    
    public HeadLineID(int ox, int oy, int lx, int ly) { super(ox,oy,lx,ly); }
    
    public void popup(int x, int y) {
        // The hot area is 20x20, bounds exclusive: with offsetX and offsetY 0, x and y must lie in
        // 11..29 to open the menu; any other click edits the background directly.
        if ( 
                offsetX+10 < x &&
                offsetY+10 < y &&
                offsetX+30 > x &&
                offsetY+30 > y
           ) new PopupMenu().show(this,x,y);
        else {
            // select color
            Color cc = StyleEditor.colorchooser.showDialog(background);
            if ( cc == null ) return;
            background = cc;
            paintbackground = background;
                        
            // select appropriate style
            Style s = style.getStyle(".hl_nr1");
            // The rule is created on first edit, so setStyle on the same sheet finds it later.
            if ( s == null ) s = style.addStyle(".hl_nr1",null);
            
            // add new attributes to style
            s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
            
            // Kept equal to the CSS value so layout output uses the same background.
            Layout.HLIDBGCOLOR = toHexColor(background);
            
            forceRepaint();
        }
    }
    
     /**
      * Created fresh per popup; a null dialog result ends a handler early with nothing changed.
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
                    Style s = style.getStyle(".hl_nr1");
                    if ( s == null ) s = style.addStyle(".hl_nr1",null);
                    
                    // add new color attribute to style
                    s.addAttribute(CSS.Attribute.COLOR,toHexColor(foreground));
                    
                    // Only color choices reach Layout; the font handler below touches just the
                    // style sheet.
                    Layout.HLIDCOLOR = toHexColor(foreground); 
                    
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
                    Style s = style.getStyle(".hl_nr1");
                    if ( s == null ) s = style.addStyle(".hl_nr1",null);
                   
                    // add new color attribute to style
                    s.addAttribute(CSS.Attribute.BACKGROUND_COLOR,toHexColor(background));
                    
                    Layout.HLIDBGCOLOR = toHexColor(background); 
                    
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
                    // fo is a copy made by the dialog, so the previous font object stays untouched
                    // if the user cancels.
                    font = fo;
                    
                    // select appropriate style
                    Style s = style.getStyle(".hl_nr1");
                    if ( s == null ) s = style.addStyle(".hl_nr1",null);
                    
                    // add new attributes to style
                    s.addAttribute(CSS.Attribute.FONT_FAMILY,font.name);
                    // Points suffix, e.g. size 10 becomes "10pt".
                    s.addAttribute(CSS.Attribute.FONT_SIZE,font.size+"pt");

                    // Style 1 sets bold and 2 sets italic, and each branch removes the other's
                    // attribute, so PLAIN (0) clears both.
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
    
    /**
     * One-pixel shift undone by cursorOutside; unpaired calls move the box and the popup hot area
     * for good.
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
    
    public String getStyleName() { return "Headline ID"; }
    
    public void setStyle(StyleIO css) {
        style = css;
        
        // get style element
        Style s = css.getStyle(".hl_nr1");
        // A missing rule leaves all fields as they were and skips the repaint, but style now
        // points to the new sheet.
        if ( s == null ) return;
        
        // read background color
        if ( s.isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
            String c = s.getAttribute(CSS.Attribute.BACKGROUND_COLOR).toString();
            background = style.stringToColor(c);
            
            // Stores the CSS text as read, without toHexColor.
            Layout.HLIDBGCOLOR = c;
        }
        
        // read color
        if ( s.isDefined(CSS.Attribute.COLOR)) {
            String c = s.getAttribute(CSS.Attribute.COLOR).toString();
            foreground = style.stringToColor(c);
            
            Layout.HLIDCOLOR = c;
        }
        
        // Resets any hover tint so the loaded background shows.
        paintbackground = background;
        
        font.parseFont(s);
        
        forceRepaint();
    }
    
    public void paint(Graphics2D g) {
        g.setColor(paintbackground);
        g.fillRect(offsetX,offsetY, lengthX,lengthY);
        g.setColor(foreground);
        
        g.setFont(font.createFont());
        // Label baseline 30 pixels below the box top, 10 in from the left.
        g.drawString("HL ID",offsetX+10, offsetY+30);
    }
    
}
