/*
 * Builds the main window: a menu bar with File, Edit, Add-Ons and Help menus above a tabbed pane
 * of TabPanel instances. Each panel is kept both in the JTabbedPane and in the tabpanels vector in
 * the same order, so list positions double as tab indices for title updates and for the commands
 * that switch tabs. A tab change passivates the previous panel and activates the new one, and Undo
 * and Redo go to whichever panel is current. Local projects are zip files with one XML entry per
 * panel, and add-ons are loaded from jars listed in a Globals string.
 */
package de.ixnotro;

import de.ixnotro.about.AboutDialog;
import de.ixnotro.action.ConfigTabAction;
import de.ixnotro.action.DataTabAction;
import de.ixnotro.action.EditorTabAction;
import de.ixnotro.action.UserTabAction;
import de.ixnotro.config.ConfigPanel;
import de.ixnotro.data.DataTablePanel;
import de.ixnotro.editor.EditorPanel;
import de.ixnotro.log.LogTablePanel;
import de.ixnotro.style.StyleEditor;
import de.ixnotro.user.UserTablePanel;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
import de.ixnotro.util.Launcher;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Displays the main frame with tab panels of the program.
* Additionally, there is the menu bar containing the
* File, Edit, Add-Ons and Help menus.
*/
public class MainFrame extends JFrame implements TabListener, ChangeListener, ActionListener
{
	private JTabbedPane tabs = new JTabbedPane();
	
	private JMenuBar bar = new JMenuBar();
		
	private JMenu filemenu = new JMenu("File");
	private JMenu editmenu = new JMenu("Edit");			
	private JMenu addonmenu = new JMenu("Add-Ons");			
	private JMenu helpmenu = new JMenu("Help");
	
	private JMenuItem upload = new JMenuItem("Upload");
	private JMenuItem uploadCB = new JMenuItem("Upload codebook...");
	private JMenuItem openlocal = new JMenuItem("Open project local");
	private JMenuItem savelocal = new JMenuItem("Save project local");

	private JMenuItem showconsole = new JMenuItem("Show console...");
	private JMenuItem remotefiles = new JMenuItem("Remote file system...");
	private JMenuItem exit = new JMenuItem("Exit");
	private JMenuItem undo = new JMenuItem("Undo");
	private JMenuItem redo = new JMenuItem("Redo");

	private JMenuItem about = new JMenuItem("About");
	private JMenuItem wiki = new JMenuItem("Qtafi Docs...");	

	/**
	 * Constructing the Console redirects System.out and System.err into it, so later printing from
	 * this frame, such as the upload and add-on logs, goes to that panel even before it is shown.
	 */
	private Console console = new Console();
	/**
	 * Created on the first Show console action and reused after that.
	 */
	private JFrame consoleframe;

	/**
	 * Panel that receives Undo and Redo; it is set during construction, before the first
	 * activation.
	 */
	private TabPanel selectedPanel = null;
	/**
	 * Holds every added panel in tab order; save, open and upload all iterate over it.
	 */
	private Vector<TabPanel> tabpanels = new Vector<TabPanel>();
	
	public MainFrame()
	{
		setTitle("online.QTAFI v2.0 - "+ Globals.getString("project"));

		upload.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,ActionEvent.CTRL_MASK));
		upload.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { upload(); }});
		
		uploadCB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,ActionEvent.CTRL_MASK));
		uploadCB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				// Lets the user pick a codebook XML file, starting in the last used local folder,
				// and posts its contents to the server as a postFile request.
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("xml", "QTAFI Codebook");
				chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
				
				int res = chooser.showOpenDialog(null);	
				if(res == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						File f = chooser.getSelectedFile();
						// Remembers the chosen file's folder so that the next file dialog opens
						// there.
						Globals.set("defaultlocalpath",chooser.getSelectedFile().getParentFile().getAbsolutePath());
						XMLSocket s = new XMLSocket(Globals.getString("host"),Globals.getString("file"));
						Map<String, String> v = new HashMap<String, String>();						
						v.put("requestAction","postFile");
						// The file is stored under the editor's questionnaire name, whatever the
						// local file is called.
						v.put("value",EditorPanel.QUESTIONNAIRE);						
						v.put("filename",EditorPanel.QUESTIONNAIRE);
						v.put("__name", Globals.getString("name"));
						v.put("__id", Globals.getString("id"));
						v.put("__project", Globals.getString("project"));
						Response response = s.postRequest(v,new FileInputStream(f));
						System.out.print("Post codebook "+EditorPanel.QUESTIONNAIRE+"..."+response.toString()+"\n");
					}
					catch(Exception ex)
					{
						// Failures are only printed to the error stream; no dialog is shown.
						ex.printStackTrace();
					}
				}				
			}
		});

		openlocal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK));
		openlocal.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent e) 
			{
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("qtp", "QTAFI-Project File");
				chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
				
				int res = chooser.showOpenDialog(null);
				if(res == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						File f = chooser.getSelectedFile();
						Globals.set("defaultlocalpath",chooser.getSelectedFile().getParentFile().getAbsolutePath());
						// Each panel looks up an entry named after its fully qualified class name,
						// the same name savelocal writes. Panels that have no entry in the archive
						// are not opened.
						try(ZipFile zip = new ZipFile(f))
						{
							Iterator<TabPanel> it = tabpanels.iterator();
							while(it.hasNext())
							{
								TabPanel tp = it.next();
								ZipEntry zipentry = zip.getEntry(tp.getClass().getName());
								if(zipentry!=null)
								{
									try(InputStream is = zip.getInputStream(zipentry))
									{
										// Read now: a panel may read its stream later (the data
										// tab loads in the background), after the zip is closed.
										tp.open(new ByteArrayInputStream(is.readAllBytes()));
									}
								}
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		});

 		savelocal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));
		savelocal.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				CommonFileSelector chooser = new CommonFileSelector();
				chooser.addExtension("qtp", "QTAFI-Project File");
				chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));

				int res = chooser.showSaveDialog(null);
				if(res == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						File f = chooser.getSelectedFile();
						Globals.set("defaultlocalpath",chooser.getSelectedFile().getParentFile().getAbsolutePath());
						// Each panel's output becomes one deflated zip entry, so a project file
						// holds one entry per panel, in tab order.
						ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
						try
						{
						zos.setMethod(ZipOutputStream.DEFLATED);
						Iterator<TabPanel> it = tabpanels.iterator();
						while(it.hasNext())
						{
							TabPanel tp = it.next();
							ZipEntry zipentry = new ZipEntry(tp.getClass().getName());
							zos.putNextEntry(zipentry);							
							// Each entry gets an XML declaration and a qtafi root element wrapped
							// around whatever the panel writes, so the panel's save output sits
							// inside that root.
							zos.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n".getBytes());
							zos.write("<qtafi xmlns:qtafi=\"http://localhost/qtafi3\">\n".getBytes());
							tp.save(zos);
							zos.write("</qtafi>\n".getBytes());
							zos.closeEntry();
						}
						}
						finally
						{
							// Closing in finally releases the file even if a panel's save throws;
							// that error then reaches the message dialog below.
							zos.close();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						JOptionPane.showMessageDialog(MainFrame.this, "Could not save project: "+ex, "Save project local", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		showconsole.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.CTRL_MASK));
		showconsole.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The first use builds the console window; after that, the same action toggles its
				// visibility.
				if(consoleframe == null)
				{
					consoleframe = new JFrame("QtafiClient-Console");
					consoleframe.setSize(400,500);
					consoleframe.add(console);
					consoleframe.setVisible(true);
				}
				else
				{
					if(consoleframe.isVisible()==false)
					{
						consoleframe.setVisible(true);
					}
					else
					{
						consoleframe.setVisible(false);					
					}
				}
			}
		});

		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.CTRL_MASK));
		exit.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {System.exit(0);}});	

		remotefiles.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent e) 
			{ 
				// Each use opens a new, separate window; closing it disposes only that window.
				JFrame frame = new JFrame("Remote File System");
				try { frame.setIconImage(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/icon.png"))); }
				catch(Exception ex) { ex.printStackTrace(); }
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(new RemoteFileSystem());
				frame.pack();
				frame.setSize(300,400);
				frame.setVisible(true);  
			}});

		bar.add(filemenu);

		filemenu.add(upload);
		filemenu.add(uploadCB);
		filemenu.add(openlocal);
		filemenu.add(savelocal);
		
		filemenu.add(showconsole);
		filemenu.add(remotefiles);
		filemenu.add(new JSeparator());
		filemenu.add(exit);
		
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,ActionEvent.CTRL_MASK));	
		undo.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { if(selectedPanel!=null) selectedPanel.undo(); }});
		redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,ActionEvent.CTRL_MASK));
		redo.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {if(selectedPanel!=null) selectedPanel.redo(); }});
		bar.add(editmenu);
		editmenu.add(undo);
		editmenu.add(redo);
		
		bar.add(addonmenu);	
		/* read the addon string to find installed addons */
		if(Globals.getString("addons").length()>=2)
		{
			// Add-ons are listed as a semicolon-separated string. The last slash-separated part of
			// each entry is both the menu label and the class name to load. For example,
			// "plugins/Report" gives the item Report and loads class Report from
			// plugins/Report.jar. A string shorter than two characters counts as no add-ons.
			String[] addons = Globals.getString("addons").split(";");
			for(int n=0;n<addons.length;n++) 
			{
				// Copied into final locals so that the anonymous listener can use this entry's
				// index and name when it is clicked.
				final int index=n;
				final String[] split = addons[index].split("/");
				final String addonname = split[split.length-1];
				JMenuItem addon  = new JMenuItem(addonname);
				addon.addActionListener
				(
					new ActionListener() 
					{ 
						public void actionPerformed(ActionEvent e) 
						{
							try
							{
								/* the jar is loaded via a jar: URL; a relative path is taken from the working directory */
								URL url = new URL("jar:" + new URL(new File("").getAbsoluteFile().toURI().toURL(), addons[index] + ".jar") + "!/");
								System.out.println(url);
								System.out.print(this.getClass().getClassLoader().toString());				
								// The jar path is resolved against the working directory. A new
								// class loader is created on every click, with this class's loader
								// as parent, so the add-on can see the application's classes.
								URLClassLoader urlclassloader = URLClassLoader.newInstance(new URL[] { url } ,getClass().getClassLoader());
								/*we get an addon instance */
								System.out.println(addons[index]);
								System.out.println("Load class "+addonname);
								// The class is loaded by the last path segment exactly as written,
								// and it needs an accessible no-argument constructor for
								// newInstance.
								Class addonclass = urlclassloader.loadClass(addonname); 
								Object addonpanel = addonclass.newInstance();
								/* we fetch the menu method*/								
								Method menumethod = addonclass.getMethod("getMenu");
								// The add-on must offer a public getMenu returning a JMenuBar and
								// must itself be a JComponent, because it becomes the window's
								// content. If either fails, the exception is printed and no window
								// is shown.
								JMenuBar menu = (JMenuBar)menumethod.invoke(addonpanel);
								/*we open the addon window */
								JFrame frame = new JFrame(addonname);
								try { frame.setIconImage(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/icon.png"))); }
								catch(Exception ex) { ex.printStackTrace(); }
								frame.setJMenuBar(menu);
								frame.setDefaultCloseOperation(frame.DISPOSE_ON_CLOSE);
								frame.getContentPane().add((JComponent)addonpanel);
								frame.setSize(500,600);
								frame.setVisible(true);  
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				);
				addonmenu.add(addon);
			}
		}
		else
		{
			// Placeholder item, with no listener, used when no add-ons are configured.
			addonmenu.add(new JMenuItem("<html><i>no addons installed</i></html>"));
		}
		
		about.addActionListener
		(
			new ActionListener() 
			{ 
				public void actionPerformed(ActionEvent ae) { new AboutDialog(); } 
			}
	    );
	    
	    wiki.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { Launcher.launchHTTP(Globals.getString("documentation")); } });
			
		bar.add(helpmenu);

		helpmenu.add(about);
		helpmenu.add(wiki);

		setJMenuBar(bar);
	
		getContentPane().add(tabs);
		
		// The config panel and the style editor are activated once here, before they are added, in
		// addition to the activation they get when their tab is selected.
		ConfigPanel config = new ConfigPanel();
		config.activate();
		
		// The order of these calls fixes the tab indices: 0 start, 1 editor, 2 style, 3 data, 4
		// log, 5 user, 6 config. actionPerformed relies on this order.
		addTabPanel(new StartTab());
		StyleEditor se = new StyleEditor();
		se.activate();
		addTabPanel(new EditorPanel());
		addTabPanel(se);
		addTabPanel(new DataTablePanel());
		addTabPanel(new LogTablePanel());
		addTabPanel(new UserTablePanel());
		addTabPanel(config);
		// Registered only after all tabs are added, so the selection that the first addTab sets
		// does not trigger activation early.
		tabs.addChangeListener(this);

		// Seeding selectedPanel and calling stateChanged directly activates the first tab; in this
		// call the start tab is passivated and then activated again.
		selectedPanel = (TabPanel)tabpanels.firstElement();	
		stateChanged(null);
		// Registers the tab-switching actions with the shared handler, each one built with this
		// frame.
		QtafiClient.actionhandler.putAction(new EditorTabAction(this));
		QtafiClient.actionhandler.putAction(new DataTabAction(this));
		QtafiClient.actionhandler.putAction(new ConfigTabAction(this));
		QtafiClient.actionhandler.putAction(new UserTabAction(this));		
	}

	public void selectTab(int n)
	{
		tabs.setSelectedIndex(n);
	}


  
	/**
	 * Adds the panel to the vector and to the tab pane in the same step, which keeps their indices
	 * equal, and subscribes this frame to the panel's title changes.
	 */
	public void addTabPanel(TabPanel tp)
	{
		tabpanels.add(tp);
		tabs.addTab(tp.getTitle(),tp);
		tp.addTabListener(this);
	}

	/**
	 * Runs on every tab switch: the panel being left is passivated before the newly selected one
	 * is activated.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(selectedPanel!=null) selectedPanel.passivate();
		
		selectedPanel = (TabPanel)tabs.getSelectedComponent();
		selectedPanel.activate();
	}

	/**
	 * Finds the tab from the panel's position in tabpanels, which works because addTabPanel
	 * inserts into both collections at the same index.
	 */
	public void tabTitleChanged(TabPanel p)
	{
		int i = tabpanels.indexOf(p);
		tabs.setTitleAt(i,p.getTitle());
	}

	/**
	 * Asks every panel, in tab order, to upload itself; bound to File > Upload and Ctrl+U.
	 */
	public void upload()
	{
		Enumeration<TabPanel> en = tabpanels.elements();

		while(en.hasMoreElements())
		{
			TabPanel tp = en.nextElement();
			tp.upload();
		}
	}
	
	/**
	 * Turns action commands into tab selections using the fixed indices from the constructor; any
	 * other command does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
        Iterator<TabPanel> it = tabpanels.iterator();  
        while(it.hasNext())
        {
			TabPanel tp = it.next();
        } 
        if(e.getActionCommand().equals("mainframe/editortab/"))
        {
			selectTab(1);
		}
        else if(e.getActionCommand().equals("mainframe/datatab/"))
        {
			selectTab(3);
		}
        else if(e.getActionCommand().equals("mainframe/usertab/"))
        {
			selectTab(5);
		}
        else if(e.getActionCommand().equals("mainframe/configtab/"))
        {
			selectTab(6);
		}
	}

}
