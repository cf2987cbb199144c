package de.ixnotro.user;

import de.ixnotro.util.DialogUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that adds a number of random pins to the user table. Each pin is the prefix plus
 * the given number of random characters, and only pins the table accepts as unique are added.
 */
public class PINCreator extends JDialog implements ActionListener {

	/**
	 * Lower-case letters and digits without the look-alikes 0/o and 1/l/i, so printed pins are
	 * typed correctly.
	 */
	private static final String CHARACTERS = "abcdefghjkmnpqrstuvwxyz23456789";

	/**
	 * Tries per pin before giving up, for a length too short to give enough unique pins.
	 */
	private static final int MAXTRIES = 1000;

	private final UserTableModel user;
	private final Random random = new SecureRandom();
	private SpinnerNumberModel countmodel = new SpinnerNumberModel(10, 1, 100000, 1);
	private SpinnerNumberModel lengthmodel = new SpinnerNumberModel(6, 1, 32, 1);
	private JTextField prefix = new JTextField();

	/**
	 * Modal dialog, so the final setVisible(true) blocks and the constructor returns only after
	 * the dialog is hidden by Create or Cancel.
	 */
	public PINCreator(UserTableModel model) {
		user = model;

		this.setLayout(null);
		this.setModal(true);
		this.setTitle("Create pins");
		this.setSize(350, 220);

		JLabel countl = new JLabel("Number of pins");
		countl.setBounds(20, 20, 150, 20);
		this.add(countl);
		JSpinner count = new JSpinner(countmodel);
		count.setBounds(180, 20, 120, 20);
		this.add(count);

		JLabel lengthl = new JLabel("Length");
		lengthl.setBounds(20, 50, 150, 20);
		this.add(lengthl);
		JSpinner length = new JSpinner(lengthmodel);
		length.setBounds(180, 50, 120, 20);
		this.add(length);

		JLabel prefixl = new JLabel("Prefix");
		prefixl.setBounds(20, 80, 150, 20);
		this.add(prefixl);
		prefix.setBounds(180, 80, 120, 20);
		this.add(prefix);

		JButton create = new JButton("Create");
		create.addActionListener(this);
		create.setBounds(60, 130, 100, 25);
		this.add(create);

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				PINCreator.this.setVisible(false);
			}
		});
		cancel.setBounds(190, 130, 100, 25);
		this.add(cancel);

		DialogUtil.centerDialog(this);
		this.setVisible(true);
	}

	/**
	 * Adds the pins as new rows: column N holds the row index and the pin column the pin, as the
	 * text import does. Stops with a message when no further unique pin is found.
	 */
	public void actionPerformed(ActionEvent ae) {
		int count = countmodel.getNumber().intValue();
		int length = lengthmodel.getNumber().intValue();
		int pincol = user.getPinColumn();
		int ncol = user.findColumn("N");
		for (int n = 0; n < count; n++) {
			String pin = createUniquePin(prefix.getText().trim(), length);
			if (pin == null) {
				JOptionPane.showMessageDialog(this, "Only " + n + " unique pins could be created. Please choose a greater length.",
						"Create pins", JOptionPane.WARNING_MESSAGE);
				break;
			}
			Vector<String> us = new Vector<String>();
			us.setSize(user.getColumnCount());
			us.set(ncol, Integer.toString(user.getRowCount()));
			us.set(pincol, pin);
			user.addRow(us);
		}
		setVisible(false);
	}

	/**
	 * A random pin the table does not hold yet, or null if none was found in MAXTRIES tries.
	 */
	private String createUniquePin(String pre, int length) {
		for (int tries = 0; tries < MAXTRIES; tries++) {
			StringBuffer sb = new StringBuffer(pre);
			for (int i = 0; i < length; i++) {
				sb.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
			}
			if (user.isUniquePin(sb.toString())) {
				return sb.toString();
			}
		}
		return null;
	}
}
