package de.ixnotro.util;

import de.ixnotro.QtafiClient;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jdesktop.swingx.JXHyperlink;

public class HelpLink extends JXHyperlink implements ActionListener {

	private String destination;

	public HelpLink(String dest) {
		super();
		destination = dest;
		this.setToolTipText(QtafiClient.documentation+destination);
		this.setFont(new Font("Arial",Font.PLAIN,12));
		this.setText("Help...");

		addActionListener(this);
	}

	public HelpLink(String label, String dest) {
		super();
		destination = dest;
		this.setToolTipText(QtafiClient.documentation+destination);
		this.setFont(new Font("Arial",Font.PLAIN,12));
		this.setText(label);

		addActionListener(this);
	}


	public void actionPerformed(ActionEvent e) {
		Launcher.launchHTTP(QtafiClient.documentation+destination);
	}
}
