/*
 * Builds the questionnaire editor's toolbar and wires every control to the EditorPanel passed in
 * or to the codebook shared through Globals. Item buttons and the menu items in the "More..."
 * popup add a new codebook item in one of two ways: a click builds the item and passes it to
 * addItem, and a drag starts a COPY export through a ButtonItemTransferHandler that is given the
 * item's class. The flyout file menu opens, saves, reloads, imports and exports; each file dialog
 * starts in the folder stored under "defaultlocalpath" and stores the chosen file's folder there
 * afterwards. The toolbar listens to the codebook, so every codebook property change re-runs the
 * duplicate-variable check and switches the warning button on or off. Clicking that button lists
 * the duplicates in a dialog.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.COLUMNCONTAINER;
import de.ixnotro.codebook.composite.CONTAINER;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.Folder;
import de.ixnotro.codebook.composite.Foot;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.Head;
import de.ixnotro.codebook.composite.IMAGE;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.NavigationButton;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.PIN;
import de.ixnotro.codebook.composite.Page;
import de.ixnotro.codebook.composite.ProgressBar;
import de.ixnotro.codebook.composite.RAW;
import de.ixnotro.codebook.composite.RE;
import de.ixnotro.codebook.composite.SpecificPropertyChangeEvent;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.XHTML;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.XSLTProcessor;
import de.ixnotro.util.spss.SPSSExporter;
import de.ixnotro.util.worprocessing.MSWordCodebookImporter;
import de.ixnotro.util.xml.XMLNode;

import java.awt.Dimension;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.xml.transform.stream.StreamSource;

/**
 * The toolbar widget of the questionnaire editor
 *
 */

public class EditorToolbar extends JToolBar implements ActionListener, PropertyChangeListener {

	/**
	 * Narrow icon-only button; each click opens a newly built popup holding the open, save,
	 * remote, import and export entries.
	 */
	private JButton filemenu;
	private JMenuItem openlocal = new JMenuItem("Open...");
	private JMenuItem savelocal = new JMenuItem("Save...");
	private JMenuItem remotefile = new JMenuItem("Set remote file");
	private JMenu exportmenu = new JMenu("Export");
	private JMenu importmenu = new JMenu("Import");
	/**
	 * Both export entries write an ODT file by running the serialised codebook through a classpath
	 * stylesheet; they differ only in the stylesheet and in error handling.
	 */
	private JMenuItem paper = new JMenuItem("Paper questionnaire...");
	private JMenuItem papercb = new JMenuItem("Paper Codebook...");
	private JButton page = new JButton("Page");
	private JButton hl = new JButton("HL");
	private JButton re = new JButton("RE");
	private JButton or = new JButton("OR");
	private JButton cv = new JButton("CV");
	private JButton md = new JButton("MD");
	private JButton me = new JButton("ME");
	private JButton te = new JButton("TE");
	private JButton tl = new JButton("TL");
	private JButton more = new JButton("More...");
	/**
	 * These entries never sit on the toolbar itself; the "More..." handler puts them into a fresh
	 * popup on each click, so their listeners and transfer handlers are attached once here and
	 * reused.
	 */
	private JMenuItem pin = new JMenuItem("PIN");
	private JMenuItem source = new JMenuItem("XHTML");
	private JMenuItem folder = new JMenuItem("Folder");
	private JMenuItem nb = new JMenuItem("NavigationButton");
	private JMenuItem pb = new JMenuItem("ProgressBar");

	private JMenuItem image = new JMenuItem("IMAGE");
	private JMenuItem foot = new JMenuItem("Foot");
	private JMenuItem head = new JMenuItem("Head");
	private JMenuItem co = new JMenuItem("CONTAINER");
	private JMenuItem cc = new JMenuItem("COLUMNCONTAINER");
	private JMenuItem raw = new JMenuItem("RAW");
	private JButton del;
	private JButton refresh;
	private JButton reload;
	private JMenuItem importcb = new JMenuItem("Import Qtafi CB...");
	private JMenuItem spss = new JMenuItem("SPSS definition...");
	/**
	 * Stays disabled until propertyChange finds duplicate variables; its clicks are handled by
	 * this class's own actionPerformed.
	 */
	private JButton warning;
	/**
	 * Selected means the editor is in text mode and unselected means XML mode.
	 */
	private JToggleButton mode;
	/**
	 * Target of every click action; the same object is also captured by the anonymous listeners
	 * through the constructor parameter.
	 */
	private EditorPanel editor;

	public EditorToolbar(final EditorPanel editor) {
		filemenu = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/flyout.gif")));
		mode = new JToggleButton("TEXT MODE");
		reload = new JButton("Reload");
		refresh = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/Refresh16.gif")));
		del = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/delete.gif")));
		warning = new JButton();
		this.editor = editor;

		// The toolbar is fixed in place; after this it registers itself on the global codebook, so
		// propertyChange starts firing from here on.
		this.setFloatable(false);
		((Codebook) Globals.get("codebook")).addPropertyChangeListener(this);

		// Keeps the flyout button 12 pixels wide, a small arrow in front of the other controls.
		filemenu.setPreferredSize(new Dimension(12, 20));
		filemenu.setBorderPainted(false);

		savelocal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editor.save();
			}
		});
		openlocal.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				editor.open();

			}

		});
		remotefile.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The input field is pre-filled with the current remote name; Cancel returns null
				// and leaves EditorPanel.QUESTIONNAIRE unchanged, yet reload on the next step
				// still runs in both cases.
				String s = JOptionPane.showInputDialog("Remote file to edit:", EditorPanel.QUESTIONNAIRE);
				if (s != null)
					EditorPanel.QUESTIONNAIRE = s;
				editor.reload();
			}

		});

		// Codebook export: asks for a target file, serialises the codebook and applies the
		// Codebook_odt stylesheet; any failure is only printed to the error stream, and the user
		// sees no dialog.
		papercb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					CommonFileSelector chooser = new CommonFileSelector();
					chooser.addExtension("odt", "Open Text Document");
					chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
					int res = chooser.showSaveDialog(null);
					if (res == JFileChooser.APPROVE_OPTION) {
						File file = chooser.getSelectedFile();
						// Remembers the chosen file's folder so the next file dialog of any kind
						// opens there.
						Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());

						Codebook cb = (Codebook) Globals.get("codebook");
						// The tree given to the stylesheet has a "qtafi" root with a single
						// "codebook" child, which cb.write fills from the current codebook.
						XMLNode root = new XMLNode("qtafi");
						XMLNode cbroot = new XMLNode("codebook");
						cb.write(cbroot);
						root.append(cbroot);

						// The stylesheet is read as a stream from the classpath, and the output
						// goes to the absolute path the user chose.
						XSLTProcessor
								.processODT(
										root,
										new StreamSource(
														 EditorToolbar.class
																 .getClassLoader()
																 .getResourceAsStream(
																		 "de/resources/xslt/Codebook_odt.xml")),
										null, file.getAbsolutePath());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		exportmenu.add(papercb);

		paper.setToolTipText("Generates a paper questionnaire");
		// Same flow as the codebook export above but uses the Questionnaire_odt stylesheet, and on
		// failure it also shows the exception message in an error dialog.
		paper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					CommonFileSelector chooser = new CommonFileSelector();
					chooser.addExtension("odt", "Open Text Document");
					chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
					int res = chooser.showSaveDialog(null);
					if (res == JFileChooser.APPROVE_OPTION) {
						File file = chooser.getSelectedFile();
						Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());

						Codebook cb = (Codebook) Globals.get("codebook");
						XMLNode root = new XMLNode("qtafi");
						XMLNode cbroot = new XMLNode("codebook");
						cb.write(cbroot);
						root.append(cbroot);

						XSLTProcessor
								.processODT(
										root,
										new StreamSource(
														 EditorToolbar.class
																 .getClassLoader()
																 .getResourceAsStream(
																		 "de/resources/xslt/Questionnaire_odt.xml")),
										null, file.getAbsolutePath());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		exportmenu.add(paper);

		spss.setToolTipText("Generates a data definition syntax for SPSS");
		spss.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The syntax is generated before the save dialog opens, so the work is done even
				// if the user then cancels.
				SPSSExporter exporter = new SPSSExporter();
				exporter.generateSyntaxFormat();
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("sps", "SPSS-Syntax");
				chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
				int res = chooser.showSaveDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					try {
						File f = chooser.getSelectedFile();
						Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
						// Writes the syntax generated above to the chosen path; a failure here
						// leaves the remembered folder already updated.
						exporter.toFile(f.getAbsolutePath());
					} catch (Exception ex) {
						// Every exception type is shown under the title "IOException", with its
						// message as the text.
						JOptionPane.showMessageDialog(null, ex.getMessage(), "IOException",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		exportmenu.add(spss);

		importcb.setToolTipText("Imports the codebook as MSWord QTAFI codebook (very beta)");

		importcb.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("xml", "XML-File");
				chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
				int res = chooser.showOpenDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					try {
						File f = chooser.getSelectedFile();
						Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
						// Only the importer's constructor is called and the object is not kept;
						// refresh follows so the view shows the codebook after the import.
						new MSWordCodebookImporter(f);
						editor.refresh();
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		importmenu.add(importcb);

		filemenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A new popup is built on every click; shown at (0,0) relative to the button, it
				// opens over the button's top-left corner.
				JPopupMenu popup = new JPopupMenu();
				popup.add(openlocal);
				popup.add(savelocal);
				popup.add(remotefile);
				popup.add(importmenu);
				popup.add(exportmenu);
				popup.show(filemenu, 0, 0);
			}
		});

		this.add(filemenu);

		reload.setToolTipText("Reloads the questionnaire from server");
		reload.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				editor.reload();

			}

		});

		this.add(reload);
		// Fixed 10x5 gap that separates the file controls from the item buttons.
		this.add(Box.createRigidArea(new Dimension(10, 5)));

		page.setToolTipText("Adds a page to the codebook");
		// The handler is given the item class, so a drag carries the type of item to create, and
		// each drag creates a new item of that type.
		page.setTransferHandler(new ButtonItemTransferHandler(Page.class));

		// Starting the export on drag movement makes the button a drag source; the identical
		// listener is repeated for every item button and menu entry below.
		page.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		page.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Page is built with its constructor, while every other item type below comes from
				// its static createItem.
				Page page = new Page();
				addItem(page);
			}
		});
		this.add(page);

		hl.setToolTipText("Adds a headline to the codebook");
		hl.setTransferHandler(new ButtonItemTransferHandler(HL.class));
		hl.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		hl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(HL.createItem());
			}
		});
		this.add(hl);

		re.setToolTipText("Adds a layout item to the codebook");
		re.setTransferHandler(new ButtonItemTransferHandler(RE.class));
		re.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		re.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(RE.createItem());
			}
		});
		this.add(re);

		or.setToolTipText("Adds a ordinal scale item to the codebook");
		or.setTransferHandler(new ButtonItemTransferHandler(OR.class));
		or.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		or.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(OR.createItem());
			}
		});
		this.add(or);

		cv.setToolTipText("Adds a categorical variable item to the codebook");
		cv.setTransferHandler(new ButtonItemTransferHandler(CV.class));
		cv.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		cv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(CV.createItem());
			}
		});
		this.add(cv);

		md.setToolTipText("Adds a mutiply reply item to the codebook");
		md.setTransferHandler(new ButtonItemTransferHandler(MD.class));
		md.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		md.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(MD.createItem());
			}
		});
		this.add(md);

		te.setToolTipText("Adds a text input item to the codebook");
		te.setTransferHandler(new ButtonItemTransferHandler(TE.class));
		te.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		te.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(TE.createItem());
			}
		});
		this.add(te);

		me.setToolTipText("Adds a ME item to the codebook");
		me.setTransferHandler(new ButtonItemTransferHandler(ME.class));
		me.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		me.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(ME.createItem());
			}
		});
		this.add(me);

		tl.setToolTipText("Adds a textarea item to the codebook");
		tl.setTransferHandler(new ButtonItemTransferHandler(TL.class));
		tl.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		tl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(TL.createItem());
			}
		});
		this.add(tl);

		// Shows the less common item types in a popup built on each click and anchored at the
		// button's top-left corner.
		more.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				JPopupMenu popup = new JPopupMenu();
				popup.add(pin);
				popup.add(source);
				popup.add(folder);
				popup.add(nb);
				popup.add(pb);
				popup.add(image);
				popup.add(head);
				popup.add(foot);
				popup.add(co);
				popup.add(cc);
				popup.add(raw);
				popup.show(more, 0, 0);
			}

		});
		this.add(more);

		// The popup entries get the same drag support as the toolbar buttons, so they can also be
		// dragged out of the open menu.
		pin.setToolTipText("Adds a PIN item to the codebook");
		pin.setTransferHandler(new ButtonItemTransferHandler(PIN.class));
		pin.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		pin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(PIN.createItem());
			}
		});

		source.setToolTipText("Adds a XHTML element to the codebook");
		source.setTransferHandler(new ButtonItemTransferHandler(XHTML.class));
		source.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		source.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(XHTML.createItem());
			}
		});

		folder.setToolTipText("Adds a folder to the codebook");
		folder.setTransferHandler(new ButtonItemTransferHandler(Folder.class));
		folder.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		folder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(Folder.createItem());
			}
		});

		nb.setToolTipText("Adds navigation buttons to the codebook");
		nb.setTransferHandler(new ButtonItemTransferHandler(NavigationButton.class));
		nb.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		nb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(NavigationButton.createItem());
			}
		});

		pb.setToolTipText("Adds progress bar to the codebook");
		pb.setTransferHandler(new ButtonItemTransferHandler(ProgressBar.class));
		pb.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		pb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(ProgressBar.createItem());
			}
		});

		image.setToolTipText("Adds an image to the questionnaire");
		image.setTransferHandler(new ButtonItemTransferHandler(IMAGE.class));
		image.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		image.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(IMAGE.createItem());
			}
		});

		foot.setToolTipText("Adds the footer to the questionnaire");
		foot.setTransferHandler(new ButtonItemTransferHandler(Foot.class));
		foot.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		foot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(Foot.createItem());
			}
		});

		head.setToolTipText("Adds the header to the questionnaire");
		head.setTransferHandler(new ButtonItemTransferHandler(Head.class));
		head.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		head.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(Head.createItem());
			}
		});

		cc.setToolTipText("Adds a column container to the questionnaire");
		cc.setTransferHandler(new ButtonItemTransferHandler(COLUMNCONTAINER.class));
		cc.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		cc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(COLUMNCONTAINER.createItem());
			}
		});

		co.setToolTipText("Adds a container to the questionnaire");
		co.setTransferHandler(new ButtonItemTransferHandler(CONTAINER.class));
		co.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		co.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(CONTAINER.createItem());
			}
		});

		raw.setToolTipText("Adds a RAW element (only for extended use)");
		raw.setTransferHandler(new ButtonItemTransferHandler(RAW.class));
		raw.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		raw.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem(RAW.createItem());
			}
		});
		// Gap between the item controls and the clear, trash, refresh and warning controls.
		this.add(Box.createRigidArea(new Dimension(10, 5)));

		JButton clear = new JButton("Clear");
		clear.setToolTipText("Removes all items");

		clear.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Only an explicit Yes clears the editor; No or closing the dialog leaves all
				// items in place.
				int res = JOptionPane.showConfirmDialog(null, "Are you really want to delete all questions?", "Confirm",
														JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					editor.clear();
				}
			}

		});
		this.add(clear);

		// dropping an item on the trash button removes it from its parent
		JButton trash = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/trash.gif")));
		// Drop target only: it accepts a transfer only when the item flavor is offered, so drags
		// of other data are refused before importData runs.
		trash.setTransferHandler(new TransferHandler() {
			public boolean canImport(TransferHandler.TransferSupport support) {
				if (support.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR)) {
					return true;
				} else {
					return false;
				}
			}

			// Removes the dropped item from its parent item and then fires a "structure" change on
			// that parent, so listeners on the parent see that a child was removed.
			public boolean importData(TransferHandler.TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				try {
					FormItem transfernode =
							(FormItem) support.getTransferable().getTransferData(ItemTransferable.ITEM_FLAVOR);
					// An item with no parent is not removed, yet the drop still reports success on
					// the next steps.
					FormItem parent = (FormItem) transfernode.getParent();
					if (parent != null) {
						parent.removeChild(transfernode);
						parent.firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null,
								this));
					}

					// Returning true tells Swing the drop was accepted.
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		this.add(trash);

		// Only redraws the view from the codebook in memory; unlike Reload it does not fetch from
		// the server.
		refresh.setToolTipText("Refreshes the current view");
		refresh.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				editor.refresh();
			}

		});

		this.add(refresh);

		warning.setIcon(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/attention.png")));
		// Starts disabled; propertyChange enables it only when the codebook reports a non-zero
		// warning count.
		warning.setEnabled(false);
		// The toolbar itself is the listener here, and this is the only control it is attached to,
		// so the class's actionPerformed serves only the warning button.
		warning.addActionListener(this);
		this.add(warning);
		this.add(Box.createHorizontalStrut(10));

		mode.setToolTipText("Switches to text mode");
		mode.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The toggle state has already flipped when this runs, so selected means the user
				// has just turned text mode on.
				if (mode.isSelected())
					editor.switchToTextMode();
				else
					editor.switchToXMLMode();
			}

		});
		this.add(mode);
		// Glue takes up the spare width, pushing the help link to the right end of the toolbar.
		this.add(Box.createHorizontalGlue());
		this.add(new HelpLink("Questionnaire"));

	}

	/**
	 * Shared entry point for every item button's click; the EditorPanel decides where the new item
	 * goes.
	 */
	public void addItem(FormItem fi) {
		editor.addItem(fi);
	}

	public void update() {

	}

	/**
	 * Builds the warning text by appending one line per duplicated variable name. For example, if
	 * checkVariables returns ["age", "sex"], the pane reads "Warning: double variable age" and
	 * "Warning: double variable sex" on two lines. An empty result still opens the dialog, with an
	 * empty pane.
	 */
	public void actionPerformed(ActionEvent ae) {
		JEditorPane ta = new JEditorPane();
		Vector<String> s = ((Codebook) Globals.get("codebook")).checkVariables();
		Iterator<String> it = s.iterator();
		while (it.hasNext()) {
			ta.setText(ta.getText() + "Warning: double variable " + it.next() + "\n");
		}
		// A JOptionPane is built by hand rather than through a static helper so that the message
		// can be a scroll pane of fixed preferred size, 250x200.
		JOptionPane pane = new JOptionPane();
		pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		pane.setOptionType(JOptionPane.DEFAULT_OPTION);
		JScrollPane scroll = new JScrollPane(ta);
		scroll.setPreferredSize(new Dimension(250, 200));
		pane.setMessage(scroll);
		// The dialog comes from JOptionPane.createDialog, which makes it modal, so setVisible
		// blocks until the user closes it.
		JDialog dialog = pane.createDialog(this, "Warnings");
		dialog.setVisible(true);

	}

	/**
	 * Runs on every codebook property change. The duplicate check's returned list is dropped here;
	 * only getWarning decides the state, with any non-zero value enabling the button and zero
	 * disabling it. The tooltip is set only in the enabled branch and is left as it was when the
	 * button is disabled again.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		((Codebook) Globals.get("codebook")).checkVariables();
		if (((Codebook) Globals.get("codebook")).getWarning() != 0) {
			warning.setToolTipText("There are double variables in the codebook!");
			warning.setEnabled(true);
		} else {
			warning.setEnabled(false);
		}

	}
}
