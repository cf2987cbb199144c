/*
 * Lets the user pick a font in a modal dialog and returns an edited copy of the Font it was given.
 * The constructor copies the given font, sets the three combo boxes from it and only then attaches
 * the listeners. After that, every combo change goes through actionPerformed, which rewrites the
 * copy from all three combos and refreshes the preview. showDialog blocks until the dialog is
 * hidden, then returns the copy after OK, or null after Cancel or closing the window.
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

/**
 * Contains a window to select a font.
 */
public class FontSelector extends JDialog implements ActionListener {

    /**
     * Working copy that the combos edit and showDialog returns; Cancel and window close set it to
     * null, so it is no longer the edited font.
     */
    private Font font;
    private JComboBox fonts;
    private JComboBox style;
    private JComboBox size;
    private JTextArea  example;
    
    /**
     * Construct font dialog.
     * @param f default font
     */
    public FontSelector(Font f) {
            // Only name, size and style are copied into a new Font, so edits made in the dialog
            // never change the caller's Font object.
            font = new Font();
            font.name = f.name;
            font.size = f.size;
            font.style = f.style;

            setSize(330,335);
            // Modal, so setVisible(true) in showDialog blocks until the dialog is hidden or closed.
            setModal(true);
            setTitle("Font Selector");
            setLayout(null);
            DialogUtil.centerDialog(this);
            JLabel fontname = new JLabel("Font");
            fontname.setBounds(10,10,80,25);
            add(fontname);
            
            Object [] fontlist = new Object [] { "Verdana","Arial", "Times", "Sans-serif", "Serif", "Monospace"};
            fonts = new JComboBox(fontlist);
            // A name that is not in the list leaves the combo on its first item, Verdana, while
            // font.name keeps the old name until any combo fires actionPerformed; that call then
            // overwrites all three fields from what the combos show.
            fonts.setSelectedItem(font.name);
            // Listeners are added after each initial selection, so building the dialog does not
            // fire actionPerformed and overwrite the copy.
            fonts.addActionListener(this);
            fonts.setBounds(100, 10,120,25);
            add(fonts);

            JLabel fontsize = new JLabel("Size");
            fontsize.setBounds(10,40,80,25);
            add(fontsize);
            
            size = new JComboBox(new Integer [] { 8,9,10,11,12,14,16,18,20,22,24,26,28,32,36,72 });
            // The Integer is matched by equals, so a size of 12 selects the 12 entry; a size not
            // in the list, such as 13, leaves 8 shown.
            size.setSelectedItem(new Integer (font.size));
            size.addActionListener(this);
            size.setBounds(100, 40,120,25);
            add(size);
            
            JLabel fontstyle = new JLabel("Style");
            fontstyle.setBounds(10,70,80,25);
            add(fontstyle);
            
            style = new JComboBox(new Object [] { "PLAIN", "BOLD", "ITALIC" });
            // The style value is used directly as the index: 0 PLAIN, 1 BOLD, 2 ITALIC. JComboBox
            // throws IllegalArgumentException for a style outside -1..2.
            style.setSelectedIndex(font.style);
            style.setBounds(100, 70,120,25);
            style.addActionListener(this);
            add(style);
            
            // example
            example = new JTextArea("ABC abc");
            example.setFont(font.createFont());
            example.setBackground(Color.WHITE);
            JScrollPane scroll = new JScrollPane(example);
            scroll.setBounds(10,120,290,130);
            add(scroll);
            
            JButton ok = new JButton("OK");
            ok.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        setVisible(false);
                    }
            });
            ok.setBounds(80,265,60,25);
            add(ok);
            
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // This button and closing the window clear font; only OK returns the edited
                    // copy.
                    font = null;
                    setVisible(false);
                }
            });
            cancel.setBounds(150,265,80,25);
            add(cancel);
            // Closing the window is no OK either, so it returns null as Cancel does.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    font = null;
                }
            });
    }
    
    /**
     * Show dialog and if clicked on 'Ok' return created font
     * otherwise return 'null'.
     */
    public Font showDialog() {
    	// Because the dialog is modal, this call returns only after OK, Cancel or closing the
    	// window has hidden it.
    	setVisible(true);
    	return font;
    }
    
    public void actionPerformed(ActionEvent e) {
        // Any of the three combos triggers this, and all three fields are read back, so the copy
        // always matches the shown selection; the index doubles as the style value.
        font.name = fonts.getSelectedItem().toString();
        font.style = style.getSelectedIndex();
	// Entries are Integers, so their text always parses, e.g. "14" gives 14.
	font.size = Integer.parseInt(size.getSelectedItem().toString());
	example.setFont(font.createFont());
    }
    
}
