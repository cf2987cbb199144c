/*
 * Abstract base panel for the property dialog: it shows a header with the item's type, its
 * position and a help link, then fields for the common FormItem attributes and an import section.
 * Subclasses call this constructor and then add their own panels to container or properties; they
 * override ok(), apply() and cancel() and call up to them so these fields still get written. Field
 * values are copied from the item once here and go back only in ok() or apply(), while the import
 * buttons change the item at once.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.SpecificPropertyChangeEvent;
import de.ixnotro.editor.PropertyDialog;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXHyperlink;

public abstract class PropertyGUI extends JPanel {

	/**
	 * These widgets hold pending edits; the item is not touched until ok() or apply().
	 */
	private JTextField text = new JTextField();
	private JTextField moretext = new JTextField();
	private JTextField subject = new JTextField();
	private JTextField id = new JTextField();
	private JTextField number = new JTextField();
	private JComboBox layoutSelection = new JComboBox(new Object[] {
			"vertical", "horizontal" });
	private JCheckBox invisible;
	private JCheckBox sealed;
	private JCheckBox horizontallayout;

	/**
	 * The edited item; subclasses read it and cast it to their own type.
	 */
	protected FormItem item;
	protected JPanel properties;
	protected JComponent container = new JPanel();
	/**
	 * Stays null until setPropertyDialog is called, and the "get it" handler uses it to hide the
	 * dialog.
	 */
	protected PropertyDialog dialog = null;

	public PropertyGUI(final FormItem i) {
		this.item = i;
		setLayout(new BorderLayout());

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.add(new JLabel(this.item.getIcon()));
		tb.add(Box.createHorizontalStrut(15));

		JLabel index = new JLabel();
		// The header reads "Class / index in parent / identity", with "root" in place of the index
		// when the item has no parent.
		final FormItem parent = (FormItem) this.item.getParent();
		if (parent != null)
			index.setText(this.item.getClass().getSimpleName() + " / "
					+ parent.getIndex(this.item) + " / "
					+ this.item.getIdentity());
		else
			index.setText(this.item.getClass().getSimpleName() + " / root / "
					+ this.item.getIdentity());

		tb.add(index);
		tb.add(Box.createHorizontalGlue());
		tb.add(new HelpLink(this.item.getClass().getSimpleName()));
		add(tb, BorderLayout.PAGE_START);

		container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
		container.setPreferredSize(new Dimension(100, 100));
		add(container, BorderLayout.CENTER);

		properties = new JPanel();
		properties
				.setLayout(new BoxLayout(this.properties, BoxLayout.PAGE_AXIS));
		this.properties.setBorder(new TitledBorder("Properties"));

		JPanel idsub = new JPanel();
		idsub.setLayout(new BoxLayout(idsub, BoxLayout.LINE_AXIS));
		id.setPreferredSize(new Dimension(50, 30));
		id.setMinimumSize(new Dimension(50, 30));
		id.setMaximumSize(new Dimension(50, 30));
		id.setBackground(new java.awt.Color(245, 245, 213));
		id.setToolTipText("The id of the element");
		id.setBorder(null);
		id.setFont(new java.awt.Font("Arial", Font.PLAIN, 22));
		id.setText(i.getId());
		idsub.add(id);
		idsub.add(new Box.Filler(new Dimension(5, 0), new Dimension(5, 0),
				new Dimension(20, 0)));
		subject.setPreferredSize(new Dimension(100, 25));
		subject.setToolTipText("The subject of the element");
		subject.setBackground(new java.awt.Color(212, 218, 241));
		subject.setBorder(null);
		subject.setFont(new java.awt.Font("Arial", Font.PLAIN, 16));
		subject.setText(i.getSubject());
		idsub.add(subject);
		properties.add(idsub);
		properties.add(Box.createRigidArea(new Dimension(0, 5)));

		JPanel textsub = new JPanel();
		textsub.setLayout(new BoxLayout(textsub, BoxLayout.LINE_AXIS));

		number.setToolTipText("The number of the question");
		number.setPreferredSize(new Dimension(50, 25));
		number.setMinimumSize(new Dimension(50, 25));
		number.setMaximumSize(new Dimension(50, 25));
		number.setBackground(new java.awt.Color(245, 245, 213));
		number.setBorder(null);
		number.setFont(new java.awt.Font("Arial", Font.PLAIN, 14));
		number.setText(i.getNumber());
		textsub.add(number);
		textsub.add(new Box.Filler(new Dimension(5, 0), new Dimension(5, 0),
				new Dimension(20, 0)));

		text.setToolTipText("The question text");
		text.setBounds(new Rectangle(80, 20));
		text.setBackground(new java.awt.Color(212, 218, 241));
		text.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
		text.setBorder(null);

		text.setText(i.getText());
		textsub.add(text);
		properties.add(textsub);
		properties.add(Box.createRigidArea(new Dimension(0, 5)));
		moretext.setToolTipText("The text below the question text");
		moretext.setBounds(new Rectangle(80, 25));
		moretext.setBackground(new java.awt.Color(209, 227, 209));
		moretext.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
		moretext.setBorder(null);
		moretext.setText(i.getMoretext());
		properties.add(moretext);
		properties.add(Box.createRigidArea(new Dimension(0, 5)));
		JPanel pp = new JPanel();
		pp.setLayout(new BoxLayout(pp, BoxLayout.LINE_AXIS));
		horizontallayout = new JCheckBox("Horizontal arrangement");
		// Checked only when the layout is exactly "horizontal"; any other stored value shows
		// unchecked and is saved as "vertical" by ok() or apply().
		horizontallayout.setSelected(i.getLayout().equals("horizontal"));
		pp.add(horizontallayout);
		pp.add(Box.createRigidArea(new Dimension(20, 0)));
		invisible = new JCheckBox("Invisible");
		invisible.setSelected(item.getInvisible());
		pp.add(invisible);
		pp.add(Box.createRigidArea(new Dimension(20, 0)));

		properties.add(pp);

		container.add(properties);

		final JPanel importpanel = new JPanel();
		importpanel.setLayout(new BoxLayout(importpanel, BoxLayout.LINE_AXIS));
		importpanel.setBorder(new TitledBorder("Import"));
		importpanel.add(new JLabel("Imported:"));
		// Decides once whether the link is shown and whether the remove and "get it" buttons start
		// enabled.
		boolean hasimport = item.getImportedItem() != null;
		importpanel.add(Box.createRigidArea(new Dimension(20, 0)));
		final JXHyperlink importlink = new JXHyperlink();
		importlink.setText(item.getExterndefinition());

		// Opens a separate property dialog for the imported item; the null check covers a click
		// after the import was removed.
		importlink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				FormItem ii = item.getImportedItem();
				if (ii == null)
					return;
				new PropertyDialog(ii);
			}
		});

		if (hasimport)
			importpanel.add(importlink);

		importpanel.add(Box.createRigidArea(new Dimension(20, 0)));
		importpanel.add(new Box.Filler(new Dimension(100, 0), new Dimension(
				800, 0), new Dimension(800, 0)));
		final JButton rem = new JButton(new ImageIcon(getClass()
				.getClassLoader().getResource("de/images/remove16.gif")));
		final JButton getit = new JButton("get it");

		rem.setEnabled(hasimport);
		rem.setPreferredSize(new Dimension(20, 20));

		rem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Clears the import on the item immediately rather than waiting for ok(), then
				// disables both buttons and takes the link out of the panel.
				item.setExterndefinition(null, null);
				getit.setEnabled(false);
				rem.setEnabled(false);
				importpanel.remove(importlink);
			}
		});
		importpanel.add(rem);
		importpanel.add(Box.createRigidArea(new Dimension(20, 0)));

		getit.setEnabled(hasimport);
		// Copies the imported item's state into this item by writing it to an XML node named after
		// its class and reading that node back, fires a "structure" change, then hides the dialog.
		// The button is enabled only while an import exists, and setPropertyDialog must have been
		// called first.
		getit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				FormItem ii = item.getImportedItem();

				XMLNode node = new XMLNode(ii.getClass().getSimpleName());
				ii.write(node);
				item.read(node);
				item.firePropertyChangeEvent(new SpecificPropertyChangeEvent(
						item, "structure", node, null, this));
				dialog.setVisible(false);
			}
		});

		getit.setPreferredSize(new Dimension(80, 20));
		importpanel.add(getit);

		container.add(importpanel);
		container.add(Box.createRigidArea(new Dimension(10, 5)));
	}

	/**
	 * Must be called before "get it" is used, because its handler dereferences dialog.
	 */
	public void setPropertyDialog(PropertyDialog pd) {
		dialog = pd;
	}

	/**
	 * Copies every common field into the item, passing this as the event source to each setter
	 * except setInvisible.
	 */
	public void apply() {
		item.setSubject(subject.getText(), this);
		item.setText(text.getText(), this);
		item.setMoretext(moretext.getText(), this);
		item.setId(id.getText(), this);
		item.setLayout(
				horizontallayout.isSelected() ? "horizontal" : "vertical",
				this);
		item.setInvisible(invisible.isSelected());
		item.setNumber(number.getText(), this);
	}

	/**
	 * Performs the same writes as apply().
	 */
	public void ok() {
		item.setSubject(subject.getText(), this);
		item.setText(text.getText(), this);
		item.setMoretext(moretext.getText(), this);
		item.setId(id.getText(), this);
		item.setLayout(
				horizontallayout.isSelected() ? "horizontal" : "vertical",
				this);
		item.setInvisible(invisible.isSelected());
		item.setNumber(number.getText(), this);
	}

	/**
	 * Nothing to undo for the fields, since they reach the item only in ok() or apply(); import
	 * removal is not reverted.
	 */
	public void cancel() {

	}

}
