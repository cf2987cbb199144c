/*
 * A Swing hyperlink that opens a documentation address when clicked. The address is the string
 * registered under "documentation" in Globals followed by this link's destination, and the same
 * text is shown as its tooltip.
 */
package de.ixnotro.util;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jdesktop.swingx.JXHyperlink;

public class HelpLink extends JXHyperlink implements ActionListener {

    private String destination;

    public HelpLink(String dest) {
        destination = dest;
        setToolTipText(Globals.getString("documentation") + destination);
        setFont(new Font("Arial", Font.PLAIN, 12));
        setText("Help...");
        addActionListener(this);
    }

    public HelpLink(String label, String dest) {
        destination = dest;
        setToolTipText(Globals.getString("documentation") + destination);
        setFont(new Font("Arial", Font.PLAIN, 12));
        setText(label);
        addActionListener(this);
    }

    /**
     * The address is rebuilt on each click, so a later change to the registered documentation
     * prefix takes effect. If that key is not registered, Globals.getString yields "" and only the
     * destination is passed to the launcher.
     */
    public void actionPerformed(ActionEvent event) {
        Launcher.launchHTTP(Globals.getString("documentation") + destination);
    }
}
