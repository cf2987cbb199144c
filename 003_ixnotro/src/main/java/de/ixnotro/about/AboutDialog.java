/*
 * A modal, fixed-size dialog that paints a logo image behind absolutely positioned labels and an
 * OK button. The constructor ends by showing the dialog, and because it is modal that call blocks
 * until OK hides it.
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

/**
 * Shows an about dialog.
 */
public class AboutDialog extends JDialog implements ActionListener {
  /**
   * Shared font for the small labels.
   */
  private Font font = new Font("Arial", Font.PLAIN, 12);
  private BufferedImage bimage;

  private ImagePanel panel = new ImagePanel();

  public AboutDialog() {
    setLayout(new BorderLayout());
    setTitle("About");
    setSize(510, 450);
    setModal(true);
    setResizable(false);
    DialogUtil.centerDialog(this);

    try {
      // The logo is read from the classpath through QtafiClient's class loader; on IOException
      // bimage stays null.
      bimage = ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/logo_wizard.png"));
    } catch (IOException e) {
      e.printStackTrace();
    }
    JLabel title = new JLabel("online.QTAFI");
    title.setFont(new Font("Arial", Font.ITALIC, 28));
    // Explicit bounds are needed because ImagePanel has no layout manager.
    title.setBounds(30, 20, 300, 40);
    panel.add(title);
    JLabel version = new JLabel("Version 2.5");
    version.setFont(font);
    version.setBounds(300, 30, 300, 20);
    panel.add(version);

    JLabel license = new JLabel();
    license.setFont(new Font("serif", Font.PLAIN, 11));
    license.setOpaque(false);
    license.setBounds(10, 80, 490, 250);
    // A pre block keeps the license text's line breaks inside the label.
    license.setText("<html><body><pre>"
        + "online.QTAFI - online survey\n"
        + "Copyright (C) 2008  Jane Doe jane.doe@mail.example\n\n"
        + "This program is free software: you can redistribute it and/or modify\n"
        + "it under the terms of the GNU General Public License as published by\n"
        + "the Free Software Foundation, either version 3 of the License, or\n"
        + "(at your option) any later version.\n\n"
        + "This program is distributed in the hope that it will be useful,\n"
        + "but WITHOUT ANY WARRANTY; without even the implied warranty of\n"
        + "MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the\n"
        + "GNU General Public License for more details.\n\n"
        + "You should have received a copy of the GNU General Public License\n"
        + "along with this program. If not, see <http://www.gnu.org/licenses/>."
        + "</pre></body></html>");
    panel.add(license);
    JLabel date = new JLabel("Kassel, 2008/06/17");
    date.setFont(font);
    date.setBounds(10, 340, 300, 20);
    panel.add(date);
    JButton ok = new JButton("OK");
    ok.addActionListener(this);
    ok.setBounds(210, 390, 70, 25);
    panel.add(ok);
    add(panel, BorderLayout.CENTER);
    // Blocks here, since the dialog is modal, until actionPerformed hides it.
    setVisible(true);
  }

  class ImagePanel extends JComponent {

    ImagePanel() {
      // With a null layout, each child's setBounds call is its only placement.
      setLayout(null);
      setOpaque(false);
    }

    public void paintComponent(Graphics g) {
      // Draws the logo 190 pixels wide down the left edge at the panel's full height, as a
      // background that the labels and button paint over.
      g.drawImage(bimage, 1, 1, 190, getHeight(), this);
      super.paintComponent(g);
    }
  }

  public void actionPerformed(ActionEvent event) {
    // Hides the dialog rather than disposing it, which releases the constructor's blocking
    // setVisible call.
    setVisible(false);

  }

}
