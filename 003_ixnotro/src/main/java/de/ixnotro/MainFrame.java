/*
 * The main window: a menu bar over a tabbed pane of TabPanel views, with the shared log panel at
 * the bottom. addTabPanel puts each panel into both tabpanels and the tab pane in the same order,
 * so a panel's list position is also its tab index. The numbers in actionPerformed depend on that
 * order, and open, save and upload walk the panels in it. stateChanged passivates the panel being
 * left and activates the newly selected one, and undo and redo go to the active panel. Add-ons
 * listed in QtafiClient.addons are loaded from jar files by reflection and opened in their own
 * frames.
 */
package de.ixnotro;

import de.ixnotro.about.AboutDialog;
import de.ixnotro.action.ConfigTabAction;
import de.ixnotro.action.DataTabAction;
import de.ixnotro.action.EditorTabAction;
import de.ixnotro.action.UserTabAction;
import de.ixnotro.config.ConfigPanel;
import de.ixnotro.data.DataTablePanel;
import de.ixnotro.editor.QuestionnairEditor;
import de.ixnotro.log.LogTablePanel;
import de.ixnotro.style.StyleEditor;
import de.ixnotro.user.UserTablePanel;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Launcher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainFrame
	extends JFrame
	implements TabListener, ChangeListener, ActionListener{

	private JTabbedPane tabs = new JTabbedPane();
	
	private JMenuBar bar = new JMenuBar();
	private JMenu filemenu = new JMenu("File");
	private JMenu editmenu = new JMenu("Edit");
	private JMenu addonmenu = new JMenu("Add-Ons");
	private JMenu helpmenu = new JMenu("Help");
	
	private JMenuItem upload = new JMenuItem("Upload");
	private JMenuItem openlocal = new JMenuItem("Open project local");
	private JMenuItem savelocal = new JMenuItem("Save project local");
	private JMenuItem remotefiles = new JMenuItem("Remote file system...");
	private JMenuItem exit = new JMenuItem("Exit");
	private JMenuItem undo = new JMenuItem("Undo");
	private JMenuItem redo = new JMenuItem("Redo");
	private JMenuItem about = new JMenuItem("About");
	
	private JMenuItem wiki = new JMenuItem("Qtafi Docs...");
	
	private JPanel split =new JPanel (new BorderLayout());
	
	/**
	 * The active panel: stateChanged passivates it before switching, and undo and redo act on it.
	 */
	private TabPanel selectedPanel = null;
	/**
	 * Holds the panels in the same order as the tabs, because addTabPanel appends to both
	 * together.
	 */
	private Vector<TabPanel> tabpanels = new Vector<TabPanel>();
	
	public MainFrame ()
	{
		super();
		
		// The title is built once from the project at construction time, so the project must be
		// set before the frame is created.
		setTitle("online.QTAFI v2.0 - "+QtafiClient.project);
		
		upload.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_U,ActionEvent.CTRL_MASK));
		upload.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					upload();
				}
			});
		
		openlocal.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK));
		openlocal.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e){
					CommonFileSelector chooser = new CommonFileSelector();
					chooser.addExtension("qtp","QTAFI-Project File");
					chooser.setCurrentDirectory(
						new File(QtafiClient.defaultlocalpath));
					int res = chooser.showOpenDialog(null);
					if (res == JFileChooser.APPROVE_OPTION){
						try {
							File f = chooser.getSelectedFile();
							// Remembers the chosen folder, so the next open or save dialog starts
							// there.
							QtafiClient.defaultlocalpath = 
								chooser.getSelectedFile()
									.getParentFile().getAbsolutePath();
							
							ZipFile zip = new ZipFile(f);
							try {
							
							// each tab panel reads the entry named after its class
							Iterator<TabPanel> it = tabpanels.iterator();
							while(it.hasNext()){
								TabPanel tp = it.next();
								// The entry name is the panel's fully qualified class name, for
								// example de.ixnotro.config.ConfigPanel. A panel whose entry is
								// missing is left unchanged.
								ZipEntry zipentry = zip.getEntry(
									tp.getClass().getName());
								if (zipentry != null){
									InputStream is =
										zip.getInputStream(zipentry);
									// Read now: a panel may read its stream later (the data
									// tab loads in the background), after the zip is closed.
									tp.open(new ByteArrayInputStream(is.readAllBytes()));
								}
							}		
							} finally {
								// Closing the zip also closes its entry streams.
								zip.close();
							}
						} catch (Exception ex){
							// Open errors are only printed, which ends up in whatever System.err
							// currently is.
							ex.printStackTrace();
						}
					}
				}
			});
		
		savelocal.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));
		savelocal.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e){
					CommonFileSelector chooser = new CommonFileSelector();
					chooser.addExtension("qtp","QTAFI-Project File");
					chooser.setCurrentDirectory(
						new File(QtafiClient.defaultlocalpath));
					int res = chooser.showSaveDialog(null);
					if (res == JFileChooser.APPROVE_OPTION){
						try {
							File f = chooser.getSelectedFile();
							QtafiClient.defaultlocalpath = 
								chooser.getSelectedFile()
									.getParentFile().getAbsolutePath();
							
							
							// A project file is a zip with one entry per panel. Each entry wraps
							// the panel's save output between an XML declaration and a qtafi root
							// element, so save must write only the inner content.
							ZipOutputStream zos =
								new ZipOutputStream (
									new FileOutputStream(f));
							try {
							zos.setMethod(ZipOutputStream.DEFLATED);
							
							// one entry per tab panel, named after its class
							Iterator<TabPanel> it = tabpanels.iterator();
							while(it.hasNext()){
								TabPanel tp = it.next();
								ZipEntry zipentry = new ZipEntry (
									tp.getClass().getName());
								// putNextEntry must come before the writes, and closeEntry after
								// them, or the bytes land in the wrong entry.
								zos.putNextEntry(zipentry);
								zos.write(("<?xml version=\"1.0\" "
									+"encoding=\"utf-8\"?>\n").getBytes());
								zos.write(("<qtafi xmlns:qtafi=\""
									+"http://localhost/qtafi3\">\n").getBytes());
								
								tp.save(zos);
								zos.write(("</qtafi>\n").getBytes());
								zos.closeEntry();
							}
							
							} finally {
							// Closing finishes the zip by writing its central directory; without
							// it the file cannot be read back by open.
							zos.close();
							}
							
						} catch (Exception ex){
							ex.printStackTrace();
							// Unlike open, a failed save is also reported to the user in a dialog.
							JOptionPane.showMessageDialog(MainFrame.this,
								"Could not save project: "+ex,
								"Save project local", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		
		exit.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.CTRL_MASK));
		exit.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e){
					System.exit(0);
				}
			});
		
		remotefiles.addActionListener (
			new ActionListener() {
				public void actionPerformed(ActionEvent e){
					JFrame frame = new JFrame("Remote File System");
					try {
						frame.setIconImage(ImageIO.read(
							QtafiClient.class.getClassLoader()
								.getResource("de/images/icon.png")));
					} catch (Exception ex){ex.printStackTrace();}
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					// Each click opens a new, separate remote file system window that is disposed
					// when closed.
					frame.getContentPane().add(new RemoteFileSystem());
					frame.pack();
					frame.setSize(300,400);
					frame.setVisible(true);
				}
			});
		
		bar.add(filemenu);
		filemenu.add(upload);
		filemenu.add(openlocal);
		filemenu.add(savelocal);
		filemenu.add(remotefiles);
		filemenu.add(new JSeparator());
		filemenu.add(exit);
		
		this.undo.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_Z,ActionEvent.CTRL_MASK));
		this.undo.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e){
					// Does nothing while no panel is active.
					if (selectedPanel != null)
						selectedPanel.undo();
				}
			});
		this.redo.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_Y,ActionEvent.CTRL_MASK));
		this.redo.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e){
					if (selectedPanel != null)
						selectedPanel.redo();
				}
			});
		
		bar.add(editmenu);
		editmenu.add(undo);
		editmenu.add(redo);
		
		bar.add(addonmenu);
		
		// Add-ons are separated by ';', and a string shorter than two characters counts as none.
		// For example, "lib/Foo;Bar" gives two menu items, Foo and Bar.
		if (QtafiClient.addons.length() >= 2){
			final String[] addons = QtafiClient.addons.split(";");
			for (int n=0;n<addons.length;n++){
				// A final copy of the loop index, so the listener created in this pass keeps its
				// own add-on entry.
				final int index = n;
				String[] split = addons[index].split("/");
				// The text after the last slash is both the menu label and the class name passed
				// to loadClass. "lib/Foo" is loaded as class Foo from lib/Foo.jar, relative to the working directory.
				String addonname = split[split.length-1];
				JMenuItem addon = new JMenuItem(addonname);
				final String classname = addonname;
				addon.addActionListener(
					new ActionListener () {
						public void actionPerformed(ActionEvent e){
							try {
								// The jar URL is resolved against the working directory at click
								// time, so the same entry can load a different jar if the
								// directory changes.
								URL url = 
									new URL("jar:"+new URL(
										new File("").getAbsoluteFile().toURI().toURL(),
										addons[index]+".jar")+"!/");
							System.out.println(url);
							QtafiClient.out.write(
								this.getClass().getClassLoader().toString());
							// Each click creates a new class loader whose parent is the client's
							// loader, so the add-on can use the client's classes and its class is
							// loaded afresh every time.
							URLClassLoader urlclassloader = 
								URLClassLoader.newInstance(new URL[]{url},
									this.getClass().getClassLoader());
							System.out.println(addons[index]);
							System.out.println("Load class "+classname);
							Class addonclass =
								urlclassloader.loadClass(classname);
					
							// An add-on must have a public no-argument constructor and a public
							// getMenu() that returns a JMenuBar, and it must be a JComponent.
							// Otherwise the exception is caught and printed, and no window opens.
							Object addonpanel = addonclass.newInstance();
							Method menumethod = addonclass.getMethod("getMenu");
							JMenuBar menu = (JMenuBar)menumethod.invoke(addonpanel);
							
							JFrame frame = new JFrame(classname);
							try {
								frame.setIconImage(ImageIO.read(
									QtafiClient.class.getClassLoader()
										.getResource("de/images/icon.png")));
							} catch (Exception ex){ex.printStackTrace();}
							frame.setJMenuBar(menu);
							frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
							frame.getContentPane()
								.add((JComponent)addonpanel);
							frame.setSize(500,600);
							frame.setVisible(true);
							
							} catch (Exception ex){
								ex.printStackTrace();
							}
							
						}
					});
				addonmenu.add(addon);
			}
		} else {
			addonmenu.add (new JMenuItem("<html><i>no addons installed</i></html>"));
		}
		
		this.about.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent ae){
					new AboutDialog();
					
				}
			});
		
		this.wiki.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent ae){
					Launcher.launchHTTP(QtafiClient.documentation);
				}
			});
		
		bar.add(helpmenu);
		helpmenu.add(about);
		helpmenu.add(wiki);
					
		setJMenuBar(bar);
		getContentPane().add(split);
		split.add (tabs,BorderLayout.CENTER);
		split.add (QtafiClient.out,BorderLayout.SOUTH);
		
		
		// The order fixes the tab indices: 0 start, 1 editor, 2 style, 3 data, 4 log, 5 user, 6
		// config. actionPerformed relies on these numbers. The style editor and the config panel
		// get activate() once before they are added.
		addTabPanel (new StartTab());
		StyleEditor se = new StyleEditor();
		se.activate();
		addTabPanel(new QuestionnairEditor());
		addTabPanel(se);
		addTabPanel(new DataTablePanel());
		addTabPanel(new LogTablePanel());
		addTabPanel(new UserTablePanel());
		ConfigPanel config = new ConfigPanel();
		config.activate();
		addTabPanel (config);
		
		// The listener is registered only after all tabs exist, so adding tabs does not trigger
		// stateChanged.
		tabs.addChangeListener(this);
		
		// stateChanged(null) passivates the first panel and then activates the selected one, which
		// is that same first tab.
		selectedPanel = tabpanels.firstElement();
		stateChanged(null);
		// These actions refer back to this frame, and their commands arrive in actionPerformed.
		QtafiClient.actionhandler.putAction(
			new EditorTabAction(this));
		QtafiClient.actionhandler.putAction(
			new DataTabAction(this));
		QtafiClient.actionhandler.putAction(
			new UserTabAction(this));
		QtafiClient.actionhandler.putAction(
			new ConfigTabAction(this));
		
		
	}
	
	public void selectTab (int n) {
		tabs.setSelectedIndex(n);
	}
	
	/**
	 * Registers the frame as the panel's TabListener, so a title change reaches tabTitleChanged.
	 */
	public void addTabPanel(TabPanel tp) {
		tabpanels.add(tp);
		tabs.addTab(tp.getTitle(), tp);
		tp.addTabListener(this);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		
		if (selectedPanel != null)
			selectedPanel.passivate();
		
		// The cast works because tabs is filled only through addTabPanel, which adds only TabPanel
		// instances.
		selectedPanel = (TabPanel)tabs.getSelectedComponent();
		
		selectedPanel.activate();
		
	}

	public void tabTitleChanged(TabPanel p) {
		// Relies on the list position matching the tab index.
		tabs.setTitleAt(tabpanels.indexOf(p),p.getTitle());
		
	}

	public void upload (){
		// Each panel uploads in turn, in tab order.
		Enumeration<TabPanel> en = tabpanels.elements();
		while(en.hasMoreElements())
			en.nextElement().upload();
	}
	
	/**
	 * Handles the commands registered through EditorTabAction, DataTabAction, UserTabAction and
	 * ConfigTabAction. Other commands are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Iterator<TabPanel> it = tabpanels.iterator();
		while(it.hasNext()){
			TabPanel panel = it.next();
		}
		// Maps a command to a fixed tab index from the order set in the constructor; for example,
		// "mainframe/datatab/" selects index 3, the data panel.
		if ((e.getActionCommand()).equals("mainframe/editortab/"))
			this.selectTab(1);
		else if ((e.getActionCommand()).equals("mainframe/datatab/"))
			this.selectTab(3);
		else if ((e.getActionCommand()).equals("mainframe/usertab/"))
			this.selectTab(5);
		else if ((e.getActionCommand()).equals("mainframe/configtab/"))
			this.selectTab(6);
		
	}
}
