/*
 * Modal font picker that works on a copy of the given Font. Each change in the family, size or
 * style combo box updates the copy and the preview text. showDialog blocks until the dialog is
 * hidden. It returns the copy after OK, or null after Cancel or closing the window, and never
 * writes to the caller's Font.
 */
package de.ixnotro.style;

import de.ixnotro.util.DialogUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FontSelector extends JDialog implements ActionListener {
    private Font font = new Font();
    private JComboBox fonts;
    private JComboBox style;
    private JComboBox size;
    private JTextArea example;
    
    public FontSelector(Font f) {
        // Copying the fields keeps the caller's Font untouched whatever the user does here.
        this.font.name = f.name;
        this.font.size = f.size;
        this.font.style = f.style;
        this.setSize(330, 335);
        this.setModal(true);
        this.setTitle("Font Selector");
        this.setLayout(null);
        DialogUtil.centerDialog(this);
        
        JLabel fontname = new JLabel("Font");
        fontname.setBounds(10, 10, 80, 25);
        this.add(fontname);
        Object[] fontlist = {"Verdana", "Arial", "Times", "Sans-serif", "Serif", "Monospace",};
        fonts = new JComboBox(fontlist);
        // The listener is added after this initial selection, so setup does not fire
        // actionPerformed. A name not in the list leaves the first entry shown.
        fonts.setSelectedItem(font.name);
        fonts.addActionListener(this);
        fonts.setBounds(100, 10, 120, 25);
        this.add(fonts);
        
        JLabel fontsize = new JLabel("Size");
        fontsize.setBounds(10, 40, 80, 25);
        this.add(fontsize);
        // A size not in this list, such as 13, leaves the first entry, 8, shown.
        size = new JComboBox(new Integer[] { 8,9,10,11,12,14,16,18,20,22,24,26,28,32,36,72, });
        size.setSelectedItem(new Integer(font.size));
        size.addActionListener(this);
        size.setBounds(100, 40, 120, 25);
        this.add(size);
        
        JLabel fontstyle = new JLabel("Style");
        fontstyle.setBounds(10, 70, 80, 25);
        this.add(fontstyle);
        style = new JComboBox(new Object[] { "PLAIN", "BOLD", "ITALIC", });
        // Works as an index because PLAIN, BOLD and ITALIC are 0, 1 and 2, the order of the
        // entries.
        style.setSelectedIndex(font.style);
        style.setBounds(100, 70, 120, 25);
        style.addActionListener(this);
        this.add(style);
        
        example = new JTextArea("ABC abc");
        example.setFont(font.createFont());
        example.setBackground(Color.WHITE);
        JScrollPane scroll = new JScrollPane(example);
        scroll.setBounds(10, 120, 290, 130);
        this.add(scroll);
        
        
        JButton ok = new JButton("OK");
        // OK only hides the dialog, because the copy already holds the latest selection.
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                FontSelector.this.setVisible(false);
            }
        });
        ok.setBounds(80, 265, 60, 25);
        this.add(ok);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // showDialog returns this null to signal that nothing was chosen.
                font = null;
                FontSelector.this.setVisible(false);  
            }
        });
        cancel.setBounds(150, 265, 80, 25);
        this.add(cancel);
        // Closing the window is no OK either, so it returns null as Cancel does.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                font = null;
            }
        });
        
    }
    
    public Font showDialog() {
        this.setVisible(true);
        // Reached only after the modal dialog has been hidden.
        return font;        
    }
        
    public void actionPerformed(ActionEvent e) {
        // Any combo change rereads all three boxes, so the copy matches what is shown. Size goes
        // through toString because the items are Integers.
        font.name = fonts.getSelectedItem().toString();
        font.style = style.getSelectedIndex();
        font.size = Integer.parseInt(size.getSelectedItem().toString());
        example.setFont(font.createFont());
    }
}
