/*
 * Shows and edits a questionnaire project's configuration on an absolutely positioned tab panel,
 * and moves it between the widgets, an XML tree, local files and the server. write turns the
 * widget values into a config node under a given root, and read does the reverse while also
 * pushing values into Globals and QtafiClient. open, save, upload, download, serialize and
 * deserialize all wrap these two. The inherited status field tracks sync state: 0 means not yet
 * loaded, 2 means edited locally and 3 means matching the server. Edit listeners set status 2 and
 * call notifyChanged so that registered tab listeners can refresh the title from getTitle.
 */
package de.ixnotro.config;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabListener;
import de.ixnotro.TabPanel;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.Launcher;
import de.ixnotro.util.Serializable;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXHyperlink;

/**
 * Panel for questionnaire configuration (author, start, end, authentication, ...)
 *
 */
public class ConfigPanel extends TabPanel implements DocumentListener, Serializable, ActionListener
{
	private JTextField authorf = new JTextField();
	private JXDatePicker startday = new JXDatePicker();
	private JXDatePicker endday = new JXDatePicker();
	/**
	 * Item order matters: write and read map indexes 0 to 4 to these same five strings, so a new
	 * entry has to be added in all three places.
	 */
	private JComboBox authentication = new JComboBox(new Object[] { "pin", "request", "open", "cookie", "poll"});
	/**
	 * Its value travels only through write and read; any stored source other than codebook selects
	 * index 1.
	 */
	private JComboBox source = new JComboBox(new Object[] { "codebook", "html"});
	private JButton creport;
	/**
	 * Written as the selected item's text and read back with setSelectedItem, so a stored value
	 * matching no item leaves the selection unchanged.
	 */
	private JComboBox statistic = new JComboBox(new Object[] { "normal", "verbose"});
	private JComboBox language = new JComboBox(new Object[]{"english", "german"});
	private JTextField workingDirectory = new JTextField();
	/**
	 * Ticked means autoload is disabled; read mirrors the inverse into QtafiClient.dataautoload.
	 */
	private JCheckBox nodataautoload = new JCheckBox();
	
	private List<TabListener> tablistener = new ArrayList<TabListener>();
	/**
	 * Shared by write and read for date conversion. read sets only day, month and year, so the
	 * time of day comes from whatever the calendar held before.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Builds the form with absolute bounds: labels at x 20, inputs at x 220 and help links at x
	 * 450, with one row every 30 pixels from y 60. No values are loaded here; activate triggers
	 * the first download.
	 */
	public ConfigPanel()
	{
		setLayout(null);
		
		JLabel headline = new JLabel("Configuration");
		headline.setFont(new Font("Arial", Font.ITALIC, 22));
		headline.setBounds(20, 10, 300, 40);
		add(headline);
		
		JLabel projectll = new JLabel("Project");
		projectll.setBounds(20, 60, 200, 20);
		add(projectll);
		
		JLabel projectl = new JLabel(Globals.getString("project"));
		projectl.setBounds(220, 60, 200, 20);
		projectl.setFont(new Font("Arial", Font.PLAIN, 12));
		add(projectl);
		
		HelpLink phelp = new HelpLink("?", "Config#Project");
		phelp.setBounds(450, 60, 50, 10);
		add(phelp);
		
		JLabel namel = new JLabel("Name");
		namel.setBounds(20, 90, 200, 20);
		add(namel);
		
		JLabel name = new JLabel(Globals.getString("name"));
		name.setBounds(220, 90, 200, 20);
		name.setFont(new Font("Arial", Font.PLAIN, 12));
		add(name);
		
		JButton changepassword = new JButton("Change password...");
		changepassword.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				new PasswordDialog();
			}
		});
		changepassword.setBounds(450, 90, 150, 20);
		changepassword.setFont(new Font("Arial", Font.PLAIN, 10));
		add(changepassword);
		
		JLabel urll = new JLabel("URL");
		urll.setBounds(20, 120, 200, 20);
		add(urll);
		
		JXHyperlink url = new JXHyperlink();
		url.setBounds(220, 120, 400, 20);
		url.setToolTipText("Open questionnaire url");
		url.setFont(new Font("Arial", Font.PLAIN, 12));
		final String projecturl;
		if(Globals.getString("host").startsWith("http"))
		{
			projecturl = Globals.getString("host") + Globals.getString("projectspath") + Globals.getString("project") + "/";
		}
		else
		{
			projecturl = "http://" + Globals.getString("host") + Globals.getString("projectspath") + Globals.getString("project") + "/";
		}
		url.setText(projecturl);
		url.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Launcher.launchHTTP(projecturl);
			}
		});
		add(url);
		
		JLabel authorl = new JLabel("Author");
		authorl.setBounds(20, 150, 200, 20);
		add(authorl);
		authorf.setBounds(220, 150, 200, 20);
		// Typing in the author or working directory field marks the panel edited through
		// insertUpdate and removeUpdate.
		authorf.getDocument().addDocumentListener(this);
		add(authorf);
		
		HelpLink ahelp = new HelpLink("?", "Config#Author");
		ahelp.setBounds(450, 150, 50, 10);
		add(ahelp);
		
		JLabel startl = new JLabel("Start");
		startl.setBounds(20, 180, 200, 20);
		add(startl);
		startday.setBounds(220, 180, 200, 20);
		startday.addActionListener(this);
		add(startday);

		HelpLink shelp = new HelpLink("?", "Config#Start");
		shelp.setBounds(450, 180, 50, 10);
		add(shelp);
		
		JLabel endl = new JLabel("End");
		endl.setBounds(20, 210, 200, 20);
		add(endl);
		endday.setBounds(220, 210, 200, 20);
		endday.addActionListener(this);
		add(endday);

		HelpLink ehelp = new HelpLink("?", "Config#End");
		ehelp.setBounds(450, 210, 50, 10);
		add(ehelp);
		
		JLabel authenticationL = new JLabel("Authentication");
		authenticationL.setBounds(20, 240, 200, 20);
		add(authenticationL);
		authentication.setBounds(220, 240, 200, 20);
		add(authentication);
		authentication.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				status = 2;
				notifyChanged();
			}
		});

		HelpLink auhelp = new HelpLink("?", "Config#Authentication");
		auhelp.setBounds(450, 240, 50, 10);
		add(auhelp);
		
		JLabel reportl = new JLabel("Custom report");
		reportl.setBounds(20, 270, 200, 20);
		add(reportl);
		creport = new JButton();
		creport.setFont(new Font("Arial", Font.PLAIN, 10));
		creport.setBounds(220, 270, 200, 20);
		creport.setText("Customize report...");
		add(creport);
		creport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The editor is modal and shows itself in its constructor, so this line waits
				// until it is closed. The panel is then marked edited whether the user pressed OK
				// or Cancel.
				new CustomReportEditor();
				status = 2;
				notifyChanged();
			}
		});
		
		HelpLink sshelp = new HelpLink("?", "Config#Source");
		sshelp.setBounds(450, 270, 50, 10);
		add(sshelp);
		
		JLabel statisticL = new JLabel("Log");
		statisticL.setBounds(20, 300, 200, 20);
		add(statisticL);
		statistic.setBounds(220, 300, 200, 20);
		add(statistic);
		statistic.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				status = 2;
				notifyChanged();
			}
			
		});
		HelpLink stathelp = new HelpLink("?", "Config#Log");
		stathelp.setBounds(450, 300, 50, 10);
		add(stathelp);
		
		JLabel languageL = new JLabel("Language");
		languageL.setBounds(20, 330, 200, 20);
		add(languageL);
		language.addActionListener(this);
		language.setBounds(220, 330, 200, 20);
		add(language);
		
		HelpLink languageHelp = new HelpLink("?", "Config#Language");
		languageHelp.setBounds(450, 330, 50, 10);
		add(languageHelp);
		
		JLabel workingDirectoryL = new JLabel("Working directory");
		workingDirectoryL.setBounds(20, 360, 200, 20);
		add(workingDirectoryL);
		workingDirectory.getDocument().addDocumentListener(this);
		workingDirectory.setBounds(220, 360, 200, 20);
		add(workingDirectory);
		
		HelpLink workingDirectoryHelp = new HelpLink("?", "Config#WorkingDirectory");
		workingDirectoryHelp.setBounds(450, 360, 50, 10);
		add(workingDirectoryHelp);
		
		JLabel dataAutoloadL = new JLabel("Data autoload disabled");
		dataAutoloadL.setBounds(20, 390, 200, 20);
		add(dataAutoloadL);
		nodataautoload.setBackground(getBackground());
		nodataautoload.addActionListener(this);
		nodataautoload.setBounds(220, 390, 200, 20);
		add(nodataautoload);
		
		HelpLink dataAutoloadHelp = new HelpLink("?", "Config#DataAutoload");
		dataAutoloadHelp.setBounds(450, 390, 50, 10);
		add(dataAutoloadHelp);
		
		HelpLink help = new HelpLink("Config");
		help.setBounds(720, 15, 50, 20);
		add(help);
	}
	
	/**
	 * Wraps download in a Runnable so that it can be run, for example, on another thread.
	 */
	class Loader implements Runnable
	{
		public void run()
		{
			download();
		}	
	}
	
	/**
	 * Loads from the server only on first activation, so later activations keep local edits. The
	 * download runs on the calling thread.
	 */
	public void activate()
	{
		// not loaded yet
		if(status == 0)
		{
			download();
		}
	}
	
	/**
	 * Leaving the tab does nothing; edits stay in the widgets until uploaded or saved.
	 */
	public void passivate()
	{
		
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		status = 2;
		notifyChanged();
	}
	
	public void removeUpdate(DocumentEvent e)
	{
		status = 2;
		notifyChanged();
	}
	
	
	/**
	 * Attribute changes to the documents do not count as edits.
	 */
	public void changedUpdate(DocumentEvent e)
	{
		
	}
	
	/**
	 * Each listener re-reads getTitle, which gains a trailing asterisk while status is 2.
	 */
	private void notifyChanged()
	{
		Iterator<TabListener> it = tablistener.iterator();
		while(it.hasNext())
		{
			it.next().tabTitleChanged(this);
		}
	}
	
	public String getTitle()
	{
		return "Config" + (status == 2 ? " *" : "");
	}
	
	public void addTabListener(TabListener tl)
	{
		tablistener.add(tl);
	}
	
	public void removeTabListner(TabListener tl)
	{
		tablistener.remove(tl);
	}
	
	/**
	 * Loads a local XML file into the widgets through read. Only a chooser result of 0 proceeds,
	 * and the chosen folder becomes the new defaultlocalpath. Lines are joined without separators
	 * before parsing, and any failure is only printed.
	 */
	public void open()
	{
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
		int res = chooser.showOpenDialog(null);
		if(res == 0)
		{
			try
			{
				File f = chooser.getSelectedFile();
				Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
				BufferedReader in = new BufferedReader(new FileReader(f));
				StringBuffer sb = new StringBuffer();
				String line;
				try
				{
					while((line = in.readLine()) != null)
					{
						sb.append(line);
					}
				}
				finally
				{
					in.close();
				}
				SimpleXML sx = new SimpleXML();
				XMLNode n = sx.parse(sb.toString());
				read(n);
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Writes the current widget values, wrapped in a qtafi root, to a chosen file. Failures are
	 * printed and shown in an error dialog. Saving locally leaves status unchanged.
	 */
	public void save()
	{
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
		int res = chooser.showSaveDialog(null);
		if(res == 0)
		{
			try
			{
				File f = chooser.getSelectedFile();
				Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
				BufferedWriter rew = new BufferedWriter(new FileWriter(f));
				try
				{
					SimpleXML sx = new SimpleXML();
					XMLNode root = new XMLNode("qtafi");
					write(root);
					StringBuffer ss = sx.serialize(root);
					rew.write(ss.toString());
					rew.flush();
				}
				finally
				{
					rew.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Could not save the config: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		
	}
	
	/**
	 * Posts the config as the server file .config. It is skipped when nothing has been loaded or
	 * nothing has changed since the last sync.
	 */
	public void upload()
	{
		// nothing to upload when not loaded or already in sync
		if(status == 0 || status == 3)
		{
			return;
		}
		
		// Serializing and posting happen later on the Swing event thread, so the widgets are read
		// there. status becomes 3 after the post whatever the response says.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				SimpleXML sx = new SimpleXML();
				XMLNode root = new XMLNode("qtafi");
				write(root);
				StringBuffer bu = sx.serialize(root);
				
				// The server address and file come from Globals; the serialized XML is passed
				// along with these request parameters.
				XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
				Map<String, String> v = new HashMap<String, String>(); 
				v.put("requestAction", "postFile");
				v.put("value", ".config");
				v.put("filename", ".config");
				
				v.put("__name", Globals.getString("name"));
				v.put("__id", Globals.getString("id"));
				v.put("__project", Globals.getString("project"));
				
				Response res = s.postRequest(v, bu);
				System.out.print("Post config... " + res.toString() + "\n");
				
				status = 3;
				notifyChanged();
			}
		});
	}
	
	/**
	 * Fetches .config from the server with the same identity parameters that upload sends, and
	 * loads it through read.
	 */
	public void download()
	{
		XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
		Map<String, String> v = new HashMap<String, String>(); 
		v.put("requestAction", "getFile");
		v.put("value", ".config");
		
		v.put("__name", Globals.getString("name"));
		v.put("__id", Globals.getString("id"));
		v.put("__project", Globals.getString("project"));
		
		Response res = s.postRequest(v);
		System.out.print("Load config..." + res.toString() + "\n");
		try
		{
			SimpleXML sx = new SimpleXML();
			// Treats the response content as a StringBuffer. A cast or parse failure is only
			// printed, and the widgets keep their values.
			XMLNode n = sx.parse((StringBuffer)res.getContent());
			read(n);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Setting status 3 after read matters: read changes text fields and combo boxes whose
		// listeners set status 2, and this overrides that so a fresh download shows as unmodified.
		// It is set even when loading failed.
		status = 3;
		notifyChanged();
	}
	
	/**
	 * Appends one config child to doc. Author and working directory appear only when non-empty;
	 * start, end, source, statistic, language and dataautoload are always written.
	 */
	public void write(XMLNode doc)
	{
		XMLNode conf = new XMLNode("config");
		
		
		if(authorf.getText().length() > 0)
		{
			conf.append(new XMLNode("author", authorf.getText()));
		}
		
		long st = startday.getDateInMillis();
		calendar.setTimeInMillis(st);
		// Dates are day.month.year with no padding: day 5 of Calendar month index 2 in year Y
		// gives 5.3.Y.
		conf.append(new XMLNode("start", calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR)));
		long end = endday.getDateInMillis();
		calendar.setTimeInMillis(end);
		conf.append(new XMLNode("end", calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR)));
		
		// Index -1 (no selection) writes no authentication element.
		switch(authentication.getSelectedIndex())
		{
			case 0: conf.append(new XMLNode("authentication", "pin")); break;
			case 1: conf.append(new XMLNode("authentication", "request")); break;
			case 2: conf.append(new XMLNode("authentication", "open")); break;
			case 3: conf.append(new XMLNode("authentication", "cookie")); break;
			case 4: conf.append(new XMLNode("authentication", "poll")); break;
		}
		conf.append(new XMLNode("source", source.getSelectedIndex() == 0 ? "codebook" : "html"));
		conf.append(new XMLNode("statistic", statistic.getSelectedItem().toString()));
		if(workingDirectory.getText().length() > 0)
		{
			conf.append(new XMLNode("workingdirectory", workingDirectory.getText()));
		}
		conf.append(new XMLNode("language", language.getSelectedItem().toString()));
		XMLNode dataautoload = new XMLNode("dataautoload");
		// Kept as an attribute rather than content: disabled is true when the checkbox is ticked.
		dataautoload.setAttribute("disabled", Boolean.toString(nodataautoload.isSelected()));
		conf.append(dataautoload);
		
		doc.append(conf);
	}
	
	/**
	 * Fills the widgets from doc's first config child. A missing config leaves everything
	 * unchanged, and a missing element leaves its widget as it was. Besides the widgets, it sets
	 * the Globals keys END, START, language, defaultlocalpath and online, plus
	 * QtafiClient.dataautoload.
	 */
	public void read(XMLNode doc)
	{
		XMLNode conf = doc.getFirst("config");
		if(conf == null)
		{
			return;
		}
		
		XMLNode authorno = conf.getFirst("author");
		if(authorno != null)
		{
			authorf.setText(authorno.getContent().toString());
		}
		
		XMLNode ende = conf.getFirst("end");
		if(ende != null)
		{
			String es = ende.getContent().toString();
			Globals.set("END", es);
			System.out.println("Globals set end " + es);
			// Strings of five characters or fewer count as no date, and the picker is set to now.
			// Longer ones are split on any punctuation, so 5.3.Y and 5/3/Y both yield day 5 and
			// month index 2; a non-numeric part throws NumberFormatException out of read.
			if(es.length() > 5)
			{
				String[] ess = es.split("\\p{Punct}");
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ess[0]));
				calendar.set(Calendar.MONTH, Integer.parseInt(ess[1]) - 1);
				calendar.set(Calendar.YEAR, Integer.parseInt(ess[2]));
				endday.setDateInMillis(calendar.getTimeInMillis());
			}
			else
			{
				endday.setDateInMillis(System.currentTimeMillis());
			}
		}
		
		XMLNode startn = conf.getFirst("start");
		if(startn != null)
		{
			String ss = startn.getContent().toString();
			Globals.set("START", ss);
			if(ss.length() > 5)
			{
				String[] sss = ss.split("\\p{Punct}");
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sss[0]));
				calendar.set(Calendar.MONTH, Integer.parseInt(sss[1]) - 1);
				calendar.set(Calendar.YEAR, Integer.parseInt(sss[2]));
				startday.setDateInMillis(calendar.getTimeInMillis());
			}
			else
			{
				startday.setDateInMillis(System.currentTimeMillis());
			}
		}
		
		XMLNode authn = conf.getFirst("authentication");
		if(authn != null)
		{
			// A value matching none of these leaves the current selection.
			if(authn.getContent().equals("pin"))
			{
				authentication.setSelectedIndex(0);
			}
			else if(authn.getContent().equals("request"))
			{
				authentication.setSelectedIndex(1);
			}
			else if(authn.getContent().equals("open"))
			{
				authentication.setSelectedIndex(2);
			}
			else if(authn.getContent().equals("cookie"))
			{
				authentication.setSelectedIndex(3);
			}
			else if(authn.getContent().equals("poll"))
			{
				authentication.setSelectedIndex(4);
			}
			
		}
		
		XMLNode sourcen = conf.getFirst("source");
		if(sourcen != null)
		{
			source.setSelectedIndex(sourcen.getContent().equals("codebook") ? 0 : 1);
		}
		
		XMLNode statn = conf.getFirst("statistic");
		if(statn != null)
		{
			statistic.setSelectedItem(statn.getContent());
		}
		
		XMLNode langn = conf.getFirst("language");
		if(langn != null)
		{
			if(langn.getContent().equals("english"))
			{
				language.setSelectedIndex(0);
			}
			else if(langn.getContent().equals("german"))
			{
				language.setSelectedIndex(1);
			}
			// Globals receives the raw stored value even when it matches neither item.
			Globals.set("language", langn.getContent());
		}
		
		XMLNode workingn = conf.getFirst("workingdirectory");
		if(workingn != null)
		{
			workingDirectory.setText(workingn.getContent());
			// A stored working directory also becomes the starting folder for the open and save
			// dialogs.
			Globals.set("defaultlocalpath", workingn.getContent());
		}
		
		XMLNode autoload = conf.getFirst("dataautoload");
		// Autoload stays enabled unless the disabled attribute is true, ignoring case; a missing
		// dataautoload element enables it.
		boolean disabledauto = false;
		if(autoload != null && autoload.hasAttribute("disabled") && autoload.getAttribute("disabled").equalsIgnoreCase("true"))
		{
			disabledauto = true;
		}
		if(disabledauto)
		{
			nodataautoload.setSelected(true);
			QtafiClient.dataautoload = false;
		}
		else
		{
			nodataautoload.setSelected(false);
			QtafiClient.dataautoload = true;
		}
		
		// online is true only when start <= now <= end, using the picker values after the updates
		// above. A missing start or end element therefore compares against whatever that picker
		// already held.
		if(startday.getDateInMillis() > System.currentTimeMillis())
		{
			Globals.set("online", "false");
		}
		else
		{
			if(endday.getDateInMillis() < System.currentTimeMillis())
			{
				Globals.set("online", "false");
			}
			else
			{
				Globals.set("online", "true");
			}
		}
	}
	
	/**
	 * Unlike download, this leaves status 2 after read, so the loaded values count as unsaved
	 * edits.
	 */
	public void deserialize(StringBuffer s)
	{
		try
		{
			SimpleXML sx = new SimpleXML();
			XMLNode n = sx.parse(s);
			read(n);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		status = 2;
		notifyChanged();
	}
	
	/**
	 * Produces the same XML that save and upload write, returned instead of stored.
	 */
	public StringBuffer serialize()
	{
		SimpleXML sx = new SimpleXML();
		XMLNode root = new XMLNode("qtafi");
		write(root);
		StringBuffer bu = sx.serialize(root);
		return bu;
	}
	
	/**
	 * Shared by the date pickers, the language box and the autoload checkbox: any action from them
	 * marks the panel edited.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		status = 2;
		notifyChanged();
	}
}
