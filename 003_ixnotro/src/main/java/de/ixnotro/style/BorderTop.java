/*
 * Edits the top border of the "table.item1" style. setStyle reads BORDER_TOP into a Border value
 * and syncs a width spinner and three style toggle buttons from it. The spinner, the buttons and
 * the color popup each change that Border and write border.cssDefinition() back as BORDER_TOP.
 * paint previews the border as a line drawn with a stroke from Border.createStroke. The spinner
 * and buttons are added to the component only while the cursor is inside, and the change handlers
 * read the style field that setStyle assigns.
 */
package de.ixnotro.style;

import de.ixnotro.QtafiClient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;

public class BorderTop extends StyleElement implements ChangeListener {
    /**
     * Color that paint draws the line in: a lighter border color while hovered, the border color
     * otherwise.
     */
    private Color paint = Color.WHITE;
    private BasicStroke stroke = new BasicStroke(1f);
    /**
     * Restored after drawing so the border stroke is not left set on the shared Graphics2D for
     * later painting.
     */
    private BasicStroke standardstroke = new BasicStroke(1f);;
    private JSpinner borderwidth = new JSpinner();
    private BorderStyle borderstyle = new BorderStyle();
    /**
     * Holds width, style and color; the controls edit it, and both the stroke and the CSS value
     * are built from it.
     */
    private Border border = new Border(0);
    
    public BorderTop(int ox, int oy, int lx, int ly) {
        super(ox, oy, lx, ly);     
        borderwidth.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 9));
        borderwidth.setBounds(230, 25, 30, 15);
        // Registering this element routes every spinner change to stateChanged.
        borderwidth.addChangeListener(this);
        borderstyle.setBounds(300, 20, 55, 20);
    }
    
    public String getStyleName() {
        return "Border top";
    }
    
    public void cursorInside(int x, int y) {
        paint = lighter(border.color);
        // Moves the preview one pixel right and down; cursorOutside moves it back, so the two
        // calls must stay paired.
        offsetX++;
        offsetY++;
        // The width and style controls belong to the component only while the cursor is inside.
        add(borderwidth);
        add(borderstyle);
        forceRepaint();
    }
    
    public void cursorOutside(int x, int y) {
        paint = border.color;
        offsetX--;
        offsetY--;
        remove(borderwidth);
        remove(borderstyle);
        forceRepaint();
    }
    
    public void popup(int x, int y) {
        // show color Dialog
        Color cc = StyleEditor.colorchooser.showDialog(border.color);
        // A null result means the dialog was cancelled, so the border keeps its color.
        if (cc == null) {
            return;
        }
        border.color = cc;
        Style s = style.getStyle("table.item1");
        // Unlike setStyle, this does not create a missing style; the new color is then held only
        // in border.
        if (s != null) {
            s.addAttribute(CSS.Attribute.BORDER_TOP, border.cssDefinition());
        }
        this.forceRepaint();
    }
    
    public void setStyle(StyleIO css) {
        style = css;
        Style s = css.getStyle("table.item1");
        if (s == null) {
            s = css.addStyle("table.item1", null);
        }
        // Fills border from BORDER_TOP; the stroke and the controls below are then synced from it.
        border.parseBorder(s, CSS.Attribute.BORDER_TOP);
        stroke = border.createStroke();
        // If the value differs, setting the spinner fires stateChanged, which writes the parsed
        // border back to the style.
        borderwidth.setValue((int)border.width);
        // Exactly one toggle ends up selected when border.style is one of the three constants;
        // otherwise none is.
        borderstyle.solid.setSelected(border.style == Border.SOLID);
        borderstyle.dotted.setSelected(border.style == Border.DOTTED);
        borderstyle.dashed.setSelected(border.style == Border.DASHED);
        paint = border.color;
        this.forceRepaint();
    }
    
    public void paint(Graphics2D g) {
        // A width of zero draws nothing. The spinner value decides this, and stateChanged keeps it
        // equal to border.width.
        if (((Integer)borderwidth.getValue()).intValue() == 0) {
            return;
        }
        g.setColor(paint);
        g.setStroke(stroke);
        // The line runs lengthX pixels wide, 10 pixels below the top offset.
        g.drawLine(offsetX, offsetY+10, offsetX+lengthX, offsetY+10);
        g.setStroke(standardstroke);
    }
    
    /**
     * The style buttons also call this, passing null, so the event is never read. It rebuilds the
     * stroke and the CSS value from the current width and style.
     */
    public void stateChanged(ChangeEvent ce) {
        border.width = ((Integer)borderwidth.getValue()).intValue();
        stroke = border.createStroke();
        Style s = style.getStyle("table.item1");
        s.addAttribute(CSS.Attribute.BORDER_TOP, border.cssDefinition());
        notifyChangeListener();
        this.forceRepaint();
    }


    /**
     * Three toggle buttons acting as one choice. Each handler clears the other two, sets
     * border.style and calls stateChanged to store the result.
     */
    class BorderStyle extends JPanel {
        JToggleButton solid;
        JToggleButton dotted;
        JToggleButton dashed;
        
        BorderStyle() {
            this.setSize(55, 20);
            this.setLayout(null);
            // Icons are loaded from de/images through the QtafiClient class loader.
            solid = new JToggleButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/solid.png")));
            solid.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 8));
            solid.setBounds(1, 1, 18, 18);
            solid.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    dotted.setSelected(false);
                    dashed.setSelected(false);
                    border.style = Border.SOLID;                
                    stateChanged(null);
                }
            });
            this.add(solid);
            dotted = new JToggleButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/dotted.png")));
            dotted.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 8));
            dotted.setBounds(19, 1, 18, 18);
            dotted.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    solid.setSelected(false);
                    dashed.setSelected(false);
                    border.style = Border.DOTTED; 
                    stateChanged(null);
                }
            });
            this.add(dotted);
            dashed = new JToggleButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/dashed.png")));
            dashed.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 8));
            dashed.setBounds(37, 1, 18, 18);
            dashed.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    solid.setSelected(false);
                    dotted.setSelected(false);
                    border.style = Border.DASHED;                   
                    stateChanged(null);
                }
            });
            this.add(dashed);
        }
    }
}
