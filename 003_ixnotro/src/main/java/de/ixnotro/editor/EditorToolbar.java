/*
 * Builds the editor's toolbar: a file flyout for open, save, import and export, one control per
 * common codebook item type plus a "More..." popup for the rest, and controls to clear, trash
 * dropped items, reload and list duplicate variables. Each item control works two ways: a click
 * creates a new item and hands it to the wrapped editor through addItem, while a drag exports
 * through a ButtonItemTransferHandler bound to the item's class. The toolbar listens to the shared
 * static QtafiClient.codebook and re-checks variables on every change to switch the warning button
 * on or off. All file dialogs start in QtafiClient.defaultlocalpath and update it after each
 * approved choice.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabPanel;
import de.ixnotro.codebook.composite.COLUMNCONTAINER;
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
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.Launcher;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.formatter.QuestionnaireDocument;
import de.ixnotro.util.spss.SPSSExporter;
import de.ixnotro.util.worprocessing.MSWordCodebookImporter;

import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JToolBar;
import javax.swing.TransferHandler;

import org.jdesktop.swingx.JXHyperlink;

/**
 * Acts as action listener only for the warning button and as property change listener only on the
 * codebook.
 */
public class EditorToolbar extends JToolBar implements ActionListener,PropertyChangeListener{

	private JMenuItem openlocal = new JMenuItem("Open...");
	private JMenuItem savelocal = new JMenuItem("Save...");

	private JMenu exportmenu = new JMenu("Export");

	private JMenu importmenu = new JMenu("Import");

	private JMenuItem paper = new JMenuItem("Paper questionnaire...");

	/**
	 * Icon-only flyout button; its popup is assembled on each click from the open and save items
	 * and the import and export menus.
	 */
	private JButton filemenu = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/flyout.gif")));
	
	private JButton page = new JButton("Page");

	private JButton hl = new JButton("HL");

	private JButton re = new JButton("RE");

	private JButton or = new JButton("OR");

	private JButton cv = new JButton("CV");

	private JButton md = new JButton("MD");

	private JButton me = new JButton("ME");

	private JButton te = new JButton("TE");

	private JButton tl = new JButton("TL");


	/**
	 * Opens a popup of the less common item types held in the menu item fields below; each of
	 * those entries gets its own drag and click handlers in the constructor.
	 */
	private JButton more = new JButton("More...");

	private JMenuItem pin = new JMenuItem("PIN");
	private JMenuItem source = new JMenuItem("XHTML");
	private JMenuItem folder = new JMenuItem("Folder");
	private JMenuItem nb = new JMenuItem("NavigationButton");
	private JMenuItem pb = new JMenuItem("ProgressBar");
	private JMenuItem image = new JMenuItem("IMAGE");
	private JMenuItem foot = new JMenuItem("Foot");
	private JMenuItem head = new JMenuItem("Head");
	private JMenuItem cc = new JMenuItem("COLUMNCONTAINER");
	private JMenuItem raw = new JMenuItem("RAW");
	
	
	private JButton del = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/delete.gif")));
	private JButton refresh = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/Refresh16.gif")));
	private JMenuItem importcb = new JMenuItem("Import Qtafi CB...");
	private JMenuItem spss = new JMenuItem("SPSS definition...");
	/**
	 * Starts disabled; propertyChange enables it while the codebook reports duplicate variables,
	 * and clicking it lists them through actionPerformed.
	 */
	private JButton warning = new JButton();

	/**
	 * The editor the toolbar acts on: 003's QuestionnairEditor or 002's EditorPanel. Both offer
	 * save, open, clear, reload and addItem.
	 */
	private TabPanel editor;

	/**
	 * Both public constructors narrow the editor to one of two concrete types, which is what lets
	 * addItem, clearEditor and reloadEditor cast in their else branch without a further check.
	 */
	public EditorToolbar(final QuestionnairEditor editor) {
		this((TabPanel)editor);
	}

	public EditorToolbar(final EditorPanel editor) {
		this((TabPanel)editor);
	}

	/**
	 * Wires and adds the controls one after another; the order of the this.add calls fixes their
	 * left-to-right order in the toolbar.
	 */
	private EditorToolbar(final TabPanel editor) {
		this.editor=editor;
		setFloatable(false);
		// Registers on the static codebook, so any codebook change updates the warning button of
		// every toolbar built this way.
		QtafiClient.codebook.addPropertyChangeListener(this);
		savelocal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// save and open are called on TabPanel directly, while adding, clearing and
				// reloading go through the type checks at the end of the class.
				editor.save();
			}});
		openlocal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editor.open();
			}});
		// A 12 by 20 size with no painted border keeps the flyout icon compact at the toolbar's
		// left edge.
		filemenu.setPreferredSize(new Dimension(12, 20));
		filemenu.setBorderPainted(false);
		exportmenu.add(paper);
	
		exportmenu.add(spss);
		importmenu.add(importcb);
		filemenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae){
			// A fresh popup is built per click; adding the same menu items again moves them into
			// it, since a Swing component has only one parent. Showing at 0,0 places it over the
			// button's top-left corner.
			JPopupMenu popup=new JPopupMenu();
			popup.add(openlocal);
			popup.add(savelocal);
			popup.add(importmenu);
			popup.add(exportmenu);
			popup.show(filemenu, 0, 0);
			}});
	
			

		this.add(filemenu);
		page.setToolTipText("Adds a page to the codebook");
		// The same pattern repeats for every item control: the transfer handler is bound to the
		// item's class, a mouse drag starts an export through it, and a plain click adds a new
		// instance at once.
		page.setTransferHandler(new ButtonItemTransferHandler(Page.class));
		// The drag is started by hand from mouseDragged because a button has no built-in drag
		// gesture; COPY leaves the toolbar control itself in place.
		page.addMouseMotionListener(new MouseAdapter() {

			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}

		});
		page.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Page is built with its constructor, while all the other item types come from
				// their static createItem factories.
				addItem(new Page());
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
		// TE is added before ME, so the toolbar order differs from the order of the fields.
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

		more.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
			// As with the file flyout, the popup is rebuilt per click from the same ten menu
			// items.
			JPopupMenu popup=new JPopupMenu();
			popup.add(pin);
			popup.add(source);
			popup.add(folder);
			popup.add(nb);
			popup.add(pb);
			popup.add(image);
			popup.add(head);
			popup.add(foot);
			popup.add(cc);
			popup.add(raw);
			popup.show(more, 0, 0);
			}});
		
		this.add(more);

		// These menu items are wired after the More button's listener; that order works because
		// the popup is filled only when the button is clicked.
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
		
		
		// Fixed 10 by 5 pixel gap separating the item controls from the editing controls.
		this.add(Box.createRigidArea(new Dimension(10,5)));
		
		
	
		
		JButton clear = new JButton("Clear");
		clear.setToolTipText("Removes all items");
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing null centers the dialog on a default frame; only YES clears, so NO or
				// closing the dialog leaves the editor untouched.
				int res = JOptionPane.showConfirmDialog(null, "Are you really want to delete all questions?", "Confirm", JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					clearEditor();
				}
			}
		});
		this.add(clear);
		
		
		JButton trash = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/trash.gif")));
		// items dropped on the trash are removed from their parent
		trash.setTransferHandler(new TransferHandler() {

			// Accepts any drop offering the item flavor; where the item was dragged from is not
			// checked.
			public boolean canImport(TransferHandler.TransferSupport support) {
				if (support.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR))
					return true;
				return false;
			}

		
			public boolean importData(TransferHandler.TransferSupport support) {
				if (!canImport(support))
					return false;

				try {
					// The cast expects the ITEM_FLAVOR payload to be a FormItem; any other object
					// ends in the generic catch and the drop fails.
					FormItem transfernode = (FormItem) support.getTransferable()
							.getTransferData(ItemTransferable.ITEM_FLAVOR);
					
					FormItem parent = (FormItem)transfernode.getParent();
					
					// An item without a parent is left as is, but the drop is still reported as
					// successful.
					if (parent != null) {
						parent.removeChild(transfernode);	
						// Fires a "structure" change on the parent so its listeners see the
						// removal.
						parent.firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null,this));
					}
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}

				return false;
			}

		});
		
		
		this.add(trash);
		
		refresh.setToolTipText("Reloads the current questionnaire");
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadEditor();
			}
		});
		this.add(refresh);
		
		
		
		paper.setToolTipText("Generates a paper questionnaire");
		paper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Any failure in choosing, formatting or writing is printed and shown to the
					// user with its message.
					CommonFileSelector chooser = new CommonFileSelector();
				
					// Registers the odt extension with the chooser; whether it is added to a typed
					// name is up to CommonFileSelector.
					chooser.addExtension("odt", "Open Text Document");
					chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
					int res = chooser.showSaveDialog(null);
					if(res == JFileChooser.APPROVE_OPTION) {
						chooser.getSelectedFile();
						// Remembers the chosen folder so the next file dialog anywhere in the
						// toolbar starts there.
						QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
						// QuestionnaireDocument takes no arguments here, so format() works from
						// state it reaches on its own; the writer then writes the formatted
						// document to the chosen path.
						QuestionnaireDocument questformatter = new QuestionnaireDocument();
						questformatter.format();	
						OpenDocumentWriter odw = new OpenDocumentWriter(chooser.getSelectedFile().getAbsolutePath());
						odw.setDocument(questformatter);
						odw.write();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		importcb.setToolTipText("Imports the codebook as MSWord QTAFI codebook (very beta)");
		importcb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CommonFileSelector chooser = new CommonFileSelector();
		       
				chooser.addExtension("xml", "XML-File");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showOpenDialog(null);
				if(res == JFileChooser.APPROVE_OPTION) {
					try{	
						File f = chooser.getSelectedFile();
					QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
					// The importer is only constructed and not kept; reloadEditor runs afterwards
					// so the editor shows the state after the import, and is skipped if
					// construction throws.
					new MSWordCodebookImporter(f);
					reloadEditor();
					
					}
					catch(Exception ex){
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
					
				}
			}
		});
		
		
		spss.setToolTipText("Generates a data definition syntax for SPSS");
		spss.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The syntax is generated before the dialog opens, so that work is done even if
				// the user cancels.
				SPSSExporter exporter = new SPSSExporter();
				exporter.generateSyntaxFormat();
				CommonFileSelector chooser = new CommonFileSelector();
			
			
				chooser.addExtension("sps", "SPSS-Syntax");
				chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
				int res = chooser.showSaveDialog(null);
				if(res == JFileChooser.APPROVE_OPTION) {
					try{	
						File f = chooser.getSelectedFile();
					QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
					exporter.toFile(f.getAbsolutePath());
					}
					catch(Exception ex){
						// Every exception is reported under the title IOException, whatever its
						// actual type.
						JOptionPane.showMessageDialog(null,ex.getMessage() , "IOException", JOptionPane.ERROR_MESSAGE);
					}
					
				}
			}
		});
		
		warning.setIcon(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/attention.png")));
		warning.setEnabled(false);
		// The toolbar itself handles the warning click; see actionPerformed.
		warning.addActionListener(this);
		this.add(warning);
		
		
		
		// Glue pushes the schema link and the help link to the right end of the toolbar.
		this.add(Box.createHorizontalGlue());
		JXHyperlink xsd = new JXHyperlink();
		xsd.setFont(new Font("Arial", Font.PLAIN, 12));
		xsd.setText("Codebook schema");
		xsd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// Hands the schema documentation address to Launcher.launchHTTP.
				Launcher.launchHTTP("http://www.research-institute.example/qtafi/docs/xsd/");

			}

		});
		this.add(xsd);
		this.add(Box.createRigidArea(new Dimension(10,5)));
		this.add(new HelpLink("Questionnaire"));
	}

	/**
	 * Forwards the item to the editor's own addItem; clicks on every item control end here.
	 */
	public void addItem(FormItem fi) {
		if (editor instanceof EditorPanel)
			((EditorPanel)editor).addItem(fi);
		else
			((QuestionnairEditor)editor).addItem(fi);
	}

	/**
	 * Same dispatch as addItem; reached only after the user confirms Clear.
	 */
	private void clearEditor() {
		if (editor instanceof EditorPanel)
			((EditorPanel)editor).clear();
		else
			((QuestionnairEditor)editor).clear();
	}

	/**
	 * Same dispatch as addItem; called by the refresh button and after a codebook import.
	 */
	private void reloadEditor() {
		if (editor instanceof EditorPanel)
			((EditorPanel)editor).reload();
		else
			((QuestionnairEditor)editor).reload();
	}

	public void update() {
	}
	
	/**
	 * Handles the warning button: runs checkVariables and writes one line per returned name, so
	 * names age and sex give "Warning: double variable age" and "Warning: double variable sex". An
	 * empty result gives an empty pane.
	 */
	public void actionPerformed(ActionEvent ae) {
		// Text is built by reading and resetting the pane on each step, so lines pile up in the
		// order the Vector returns them.
		JEditorPane ta = new JEditorPane();
		Vector<String> s = QtafiClient.codebook.checkVariables();
		for(Iterator<String> it = s.iterator();it.hasNext();)
			ta.setText(ta.getText() + "Warning: double variable " + it.next() + "\n");
		JOptionPane pane = new JOptionPane();
		pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		pane.setOptionType(JOptionPane.DEFAULT_OPTION);
		JScrollPane scroll = new JScrollPane(ta);
		scroll.setPreferredSize(new Dimension(250,200));
		pane.setMessage(scroll);
		// createDialog makes a modal dialog parented on the toolbar; setVisible blocks until the
		// user closes it.
		JDialog dialog=pane.createDialog(this, "Warnings");
		dialog.setVisible(true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		QtafiClient.codebook.checkVariables();
		if(QtafiClient.codebook.getWarning() != 0){
			// The tooltip is only set here; once set it stays on the button after it is disabled
			// again.
			warning.setToolTipText("There are double variables in the codebook!");
			warning.setEnabled(true);
		} else
			warning.setEnabled(false);
		
	}
}
