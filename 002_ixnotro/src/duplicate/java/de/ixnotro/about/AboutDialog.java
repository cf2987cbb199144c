/*
 * Shows a fixed-size modal About window with a logo, title, version, license text, a
 * place-and-date line and an OK button, all placed by absolute bounds on an inner image panel.
 * Because the dialog is modal and the constructor ends with setVisible(true), creating it blocks
 * the caller until the OK button hides the window.
 */
package de.ixnotro.about;

import de.ixnotro.QtafiClient;
import de.ixnotro.util.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AboutDialog extends JDialog implements ActionListener {
	
	private Font font = new Font("Arial", Font.PLAIN, 12);
	/**
	 * Logo painted by ImagePanel; it stays null if reading it throws an IOException.
	 */
	private BufferedImage bimage;
	/**
	 * Created by the field initializer before the constructor loads bimage, so the image is only
	 * looked up when the panel paints.
	 */
	private ImagePanel panel = new ImagePanel();
	
	public AboutDialog() {
		this.setLayout(new BorderLayout());
		this.setTitle("About");
		this.setSize(510, 450);
		this.setModal(true);
		this.setResizable(false);
		// Runs after setSize, so the dialog's size is already set when it is centred.
		DialogUtil.centerDialog(this);
		try {
		    bimage = ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/logo_wizard.png"));
		} catch (IOException e) { e.printStackTrace(); }
		
		JLabel title = new JLabel("online.QTAFI");
		title.setFont(new Font("Arial", Font.ITALIC, 28));
		title.setBounds(30, 20, 300,40);
		panel.add(title);		
		
		JLabel version = new JLabel("Version 2.8");
		version.setFont(font);
		version.setBounds(300, 30, 300, 20);
		panel.add(version);

		JLabel license = new JLabel();
		license.setFont(new Font("serif", Font.PLAIN, 11));
		license.setOpaque(false);

		license.setBounds(10, 80, 490, 250);
		// The pre block inside the HTML keeps the embedded newlines as line breaks.
		license.setText("<html><body><pre>online.QTAFI - online survey\nCopyright (C) 2008 Jane Doe jane.doe@university.example\n\n" + 
				"This program is free software: you can redistribute it and/or modify\n" +
				"it under the terms of the GNU General Public License as published by\n" +
				"the Free Software Foundation, either version 3 of the License, or\n" +
				"(at your option) any later version.\n\n" +
				"This program is distributed in the hope that it will be useful,\n" +
				"but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
				"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the\n" +
				"GNU General Public License for more details.\n\n" +
				"You should have received a copy of the GNU General Public License\n" + 
				"along with this program. If not, see <http://www.gnu.org/licenses/>.</pre></body></html>");
		
		panel.add(license);
		
		JLabel date = new JLabel("Kassel, 2009/07/01");
		date.setFont(font);
		date.setBounds(10, 340, 300, 20);
		panel.add(date);
		
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		ok.setBounds(210, 390, 70, 25);
		panel.add(ok);
		
		this.add(panel, BorderLayout.CENTER);
		// The call blocks here until actionPerformed hides the modal dialog.
		this.setVisible(true);
		
	}
	
	class ImagePanel extends JComponent 
	{
	   ImagePanel()
	   {
		   // With no layout manager, each child is shown only at the rectangle given by its own
		   // setBounds call.
		   this.setLayout(null);
		   this.setOpaque(false);
	   }
	   public void paintComponent(Graphics g)
	   {
		   // Stretches the logo into a 190-pixel-wide strip at the left edge, as tall as the
		   // panel, before the superclass painting.
		   g.drawImage(bimage, 1, 1, 190, this.getHeight(), this);
		   super.paintComponent(g);
	   }
	}

	public void actionPerformed(ActionEvent e) {
		// Hides rather than disposes, which lets the blocked setVisible(true) call in the
		// constructor return.
		this.setVisible(false);
	}
	

}
