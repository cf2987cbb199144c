/*
 * Modal color dialog. showDialog preloads the chooser, clears color, and blocks in
 * setVisible(true) until OK or Cancel hides it, then returns color. OK copies the chooser's color
 * into color. Cancel, or closing the window, leaves it null, which callers take as no choice.
 */
package de.ixnotro.style;

import de.ixnotro.util.DialogUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;

public class ColorSelector extends JDialog implements ActionListener {
    private JColorChooser chooser = new JColorChooser();
    /**
     * Result that showDialog returns; null means no confirmed choice.
     */
    private Color color = null;
    
    public ColorSelector() {
        this.setModal(true);
        this.setTitle("Color Selector");
        this.setSize(440, 415);
        this.setLayout(null);
        DialogUtil.centerDialog(this);
        chooser.setBounds(2, 2, 420, 330);
        this.add(chooser);
        JButton ok = new JButton("OK");
        ok.setBounds(140, 340, 60, 25);
        this.add(ok);
        ok.addActionListener(this);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                color = null;
                ColorSelector.this.setVisible(false);  
            }
        });
        cancel.setBounds(210, 340, 80, 25);
        this.add(cancel);
        
    }
    
    public void setColor(Color c) {
        // getColor reads the chooser, not the field set below.
        chooser.setColor(c);
        color = c;
    }
    
    public Color getColor() {
        return chooser.getColor();
    }
    
    public Color showDialog(Color c) {
        chooser.setColor(c);
        color = null;
        // Because the dialog is modal, this returns only after the dialog is hidden.
        this.setVisible(true);
        return color;
    }
    
    public void actionPerformed(ActionEvent e) {
        color = chooser.getColor();
        this.setVisible(false);
    }
    
}
