/*
 * Hyperlink labeled "Help..." or a given text. Its tooltip and click target are the QtafiClient
 * documentation base with dest appended. It listens to its own actions and opens that address
 * through Launcher.launchHTTP.
 */
package de.ixnotro.util;

import de.ixnotro.QtafiClient;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jdesktop.swingx.JXHyperlink;

public class HelpLink extends JXHyperlink implements ActionListener {
    private String destination;

    /**
     * The documentation base is read once here for the tooltip but again on every click, so a
     * later change to it affects the opened address but not the tooltip.
     */
    public HelpLink(String dest) {
        this.destination = dest;
        this.setToolTipText(QtafiClient.documentation + dest);
        this.setFont(new Font("Arial", Font.PLAIN, 12));
        this.setText("Help...");
        this.addActionListener(this);
    }

    public HelpLink(String label, String dest) {
        this.destination = dest;
        this.setToolTipText(QtafiClient.documentation + dest);
        this.setFont(new Font("Arial", Font.PLAIN, 12));
        this.setText(label);
        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent event) {
        Launcher.launchHTTP(QtafiClient.documentation + destination);
    }
}
