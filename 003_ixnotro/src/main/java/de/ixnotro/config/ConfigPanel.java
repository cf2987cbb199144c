/*
 * Shows a project's settings as a fixed-position form and converts them to and from a "qtafi" XML
 * document holding one "config" element. write() builds that element from the controls. read()
 * fills the controls back from it and also pushes language, working directory, autoload flag and
 * custom reports into static QtafiClient fields. The same pair backs local XML files (open/save),
 * the server copy (download/upload through XMLSocket with requestAction getFile/postFile) and
 * serialize/deserialize. Each edit sets the inherited status and calls tabTitleChanged on the
 * registered listeners, so they can re-read getTitle().
 */
package de.ixnotro.config;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabListener;
import de.ixnotro.TabPanel;
import de.ixnotro.util.CommonFileSelector;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXHyperlink;

/**
 * Tab for the project configuration. The inherited status moves between 0 (activate() has not
 * loaded anything yet), 2 (local edits, title gets " *") and 3 (after a download or upload). Every
 * editing control feeds one of the listeners that set status CHANGED.
 */
public class ConfigPanel extends TabPanel implements DocumentListener, Serializable, ActionListener {
	private JTextField			authorf = new JTextField();
	private JXDatePicker 		startday = new JXDatePicker();
	private JXDatePicker		endday = new JXDatePicker();
	/**
	 * The item order must match the indices used in write() and read(): 0 is pin, 1 request, 2
	 * open, 3 poll.
	 */
	private JComboBox			authentication = new JComboBox(new Object[] {"pin", "request", "open", "poll"});
	/**
	 * In write() index 0 becomes "codebook" and any other index becomes "html"; read() maps
	 * "codebook" to 0 and anything else to 1.
	 */
	private JComboBox			source = new JComboBox(new Object[] {"codebook", "html"});
	private JButton				creport;
	private JComboBox			statistic = new JComboBox(new Object[] {"normal", "verbose"});
	private JComboBox 			language = new JComboBox(new Object[] {"english", "german"});
	private JTextField			workingDirectory = new JTextField();
	private JCheckBox			nodataautoload = new JCheckBox();
	/**
	 * Listeners told through notifyChanged() after every status change, so they can refresh the
	 * tab title.
	 */
	private List<TabListener>	tablistener = new ArrayList<TabListener>();
	/**
	 * Shared scratch calendar for converting between picker milliseconds and day.month.year
	 * strings in both write() and read(). read() sets only day, month and year on it, so the
	 * time-of-day fields keep whatever the last use left there.
	 */
	private Calendar			calendar = Calendar.getInstance();

	public ConfigPanel() {
		super();

		setLayout(null);
		JLabel headline = new JLabel("Configuration");
		headline.setFont(new Font("Arial", Font.ITALIC, 22));
		headline.setBounds(20, 10, 300, 40);
		this.add(headline);

		JLabel projectll = new JLabel("Project");
		projectll.setBounds(20, 60, 200, 20);
		this.add(projectll);

		JLabel projectl = new JLabel(QtafiClient.project);
		projectl.setBounds(220, 60, 200, 20);
		projectl.setFont(new Font("Arial", Font.PLAIN, 12));
		this.add(projectl);

		JXHyperlink phelp = new HelpLink("?", "Config#Project");
		phelp.setBounds(450, 60, 50, 10);
		this.add(phelp);

		JLabel namel = new JLabel("Name");
		namel.setBounds(20, 90, 200, 20);
		this.add(namel);

		JLabel name = new JLabel(QtafiClient.name);
		name.setBounds(220, 90, 200, 20);
		name.setFont(new Font("Arial", Font.PLAIN, 12));
		this.add(name);

		JButton changepassword = new JButton("Change password...");
		changepassword.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				new PasswordDialog();
			}
		});
		changepassword.setBounds(450, 90, 150, 20);
		changepassword.setFont(new Font("Arial", Font.PLAIN, 10));
		this.add(changepassword);

		JLabel urll = new JLabel("URL");
		urll.setBounds(20, 120, 200, 20);
		this.add(urll);

		JXHyperlink url = new JXHyperlink();
		url.setBounds(220, 120, 400, 20);
		url.setToolTipText("Open questionnaire url");
		url.setFont(new Font("Arial", Font.PLAIN, 12));
		String projecturl;
		if(QtafiClient.host.startsWith("http"))
			projecturl = QtafiClient.host+QtafiClient.projectspath+QtafiClient.project+"/";
		else
			projecturl = "http://"+QtafiClient.host+QtafiClient.projectspath+QtafiClient.project+"/";
		url.setText(projecturl);
		url.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Launcher.launchHTTP(projecturl);				
			}
		});
		this.add(url);

		JLabel authorl = new JLabel("Author");
		authorl.setBounds(20, 150, 200, 20);
		this.add(authorl);

		authorf.setBounds(220, 150, 200, 20);
		// Typing or deleting text reaches insertUpdate/removeUpdate, which mark the tab CHANGED;
		// the working directory field is wired the same way.
		authorf.getDocument().addDocumentListener(this);
		this.add(authorf);

		JXHyperlink ahelp = new HelpLink("?", "Config#Author");
		ahelp.setBounds(450, 150, 50, 10);
		this.add(ahelp);

		JLabel startl = new JLabel("Start");
		startl.setBounds(20, 180, 200, 20);
		this.add(startl);

		startday.setBounds(220, 180, 200, 20);
		// Both date pickers, the language combo and the checkbox share this class's own
		// actionPerformed at the end of the file.
		startday.addActionListener(this);
		this.add(startday);
		
		JXHyperlink shelp = new HelpLink("?", "Config#Start");
		shelp.setBounds(450, 180, 50, 10);
		this.add(shelp);

		JLabel endl = new JLabel("End");
		endl.setBounds(20, 210, 200, 20);
		this.add(endl);

		endday.setBounds(220, 210, 200, 20);
		endday.addActionListener(this);
		this.add(endday);
		
		JXHyperlink ehelp = new HelpLink("?", "Config#End");
		ehelp.setBounds(450, 210, 50, 10);
		this.add(ehelp);

		JLabel authenticationL = new JLabel("Authentication");
		authenticationL.setBounds(20, 240, 200, 20);
		this.add(authenticationL);

		authentication.setBounds(220, 240, 200, 20);
		this.add(authentication);
		// Selection changes, including those made by read(), mark the tab CHANGED through this
		// listener.
		authentication.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 status = CHANGED;
				 notifyChanged();
				
			}
		});
		JXHyperlink auhelp = new HelpLink("?", "Config#Authentication");
		auhelp.setBounds(450, 240, 50, 10);
		this.add(auhelp);
		
		JLabel reportl = new JLabel("Custom report");
		reportl.setBounds(20, 270, 200, 20);
		this.add(reportl);
		creport = new JButton();
		creport.setFont(new Font("Arial", Font.PLAIN, 10));
		creport.setBounds(220, 270, 200, 20);
		creport.setText("Customize report...");
		this.add(creport);
		creport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The editor is modal and shows itself in its constructor, so this line runs only
				// after the dialog closes, and the tab is marked CHANGED whether OK or Cancel was
				// pressed.
				new CustomReportEditor();
				status = CHANGED;
				notifyChanged();				
			}
		});
		JXHyperlink sshelp = new HelpLink("?", "Config#Source");
		sshelp.setBounds(450, 270, 50, 10);
		this.add(sshelp);
		
		JLabel statisticL = new JLabel("Log");
		statisticL.setBounds(20, 300, 200, 20);
		this.add(statisticL);

		statistic.setBounds(220, 300, 200, 20);
		this.add(statistic);
		statistic.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 status = CHANGED;
				 notifyChanged();				
			}
		});
		JXHyperlink stathelp = new HelpLink("?", "Config#Log");
		stathelp.setBounds(450, 300, 50, 10);
		this.add(stathelp);

		JLabel languageL = new JLabel("Language");
		languageL.setBounds(20, 330, 200, 20);
		this.add(languageL);
		language.addActionListener(this);
		language.setBounds(220, 330, 200, 20);
		this.add(language);
		
		JXHyperlink languageHelp = new HelpLink("?", "Config#Language");
		languageHelp.setBounds(450, 330, 50, 10);
		this.add(languageHelp);
		

		JLabel workingDirectoryL = new JLabel("Working directory");
		workingDirectoryL.setBounds(20, 360, 200, 20);
		this.add(workingDirectoryL);
		workingDirectory.getDocument().addDocumentListener(this);
		workingDirectory.setBounds(220, 360, 200, 20);
		this.add(workingDirectory);
		
		JXHyperlink workingDirectoryHelp = new HelpLink("?", "Config#WorkingDirectory");
		workingDirectoryHelp.setBounds(450, 360, 50, 10);
		this.add(workingDirectoryHelp);

		JLabel dataAutoloadL = new JLabel("Data autoload disabled");
		dataAutoloadL.setBounds(20, 390, 200, 20);
		this.add(dataAutoloadL);
		nodataautoload.setBackground(getBackground());
		nodataautoload.addActionListener(this);
		nodataautoload.setBounds(220, 390, 200, 20);
		this.add(nodataautoload);
		
		JXHyperlink dataAutoloadHelp = new HelpLink("?", "Config#DataAutoload");
		dataAutoloadHelp.setBounds(450, 390, 50, 10);
		this.add(dataAutoloadHelp);
		
		
		JXHyperlink help = new HelpLink("Config");
		help.setBounds(720, 15, 50, 20);
		this.add(help);
	}

	/**
	 * Runs download() through SwingUtilities.invokeLater, so the field updates in read() happen on
	 * the Swing event thread.
	 */
	class Loader implements Runnable {
		@Override
		public void run() {
			 download();
		}
	}

	@Override
	public void activate() {
		// Only the first activation loads from the server. download() ends in status SAVED, so later
		// activations don't load again.
		if(status == INITED)
			SwingUtilities.invokeLater(new Loader());
	}

	@Override
	public void passivate() {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		status = CHANGED;
		notifyChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		status = CHANGED;
		notifyChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	private void notifyChanged() {
		Iterator<TabListener> it = tablistener.iterator();
		while(it.hasNext())
			it.next().tabTitleChanged(this);

	}

	/**
	 * The " *" appears only while the status is CHANGED; after a download or upload the title
	 * reads just "Config".
	 */
	public String getTitle() {
		return "Config"+(status == CHANGED ? " *" : "");
	}

	public void addTabListener(TabListener tl) {
		tablistener.add(tl);
	}

	/**
	 * Removes only the first registration of an equal listener.
	 */
	public void removeTabListner(TabListener tl) {
		tablistener.remove(tl);
	}

	@Override
	public void open() {
		// The file's lines are concatenated without line breaks before parsing, then read() fills
		// the controls. open() does not set the status itself; it keeps whatever the control
		// listeners set while read() runs.
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showOpenDialog(null);

		if(res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();
				// Remembers the chosen file's folder so the next open or save dialog starts there.
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				StringBuffer sb = new StringBuffer();
				try(BufferedReader in = new BufferedReader(new FileReader(f))) {
					String line;
					while((line = in.readLine()) != null)
						sb.append(line);
				}

				SimpleXML sx = new SimpleXML();
				XMLNode n = sx.parse(sb.toString());
				read(n);
			} catch(Exception ex) {
				// Any read or parse failure is only printed, with no message to the user, and
				// leaves the fields as far as read() had filled them.
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void save() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);

		if(res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				// FileWriter replaces an existing file with the same name.
				try(BufferedWriter rew = new BufferedWriter(new FileWriter(f))) {
					SimpleXML sx = new SimpleXML();
					XMLNode root = new XMLNode("qtafi");
					write(root);

					rew.write(sx.serialize(root).toString());
					rew.flush();
				}

			} catch(Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Could not save the config: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public void upload() {
		// Nothing is sent before the first load (INITED) or when there are no edits since the last sync
		// (SAVED).
		if(status == SAVED || status == INITED)
			return;
		// The document is built when the queued task runs, so it reflects the fields at that
		// moment, not at the call. The status becomes SAVED after the post no matter what the
		// response says.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SimpleXML sx = new SimpleXML();
				XMLNode root = new XMLNode("qtafi");
				write(root);
				StringBuffer bu = sx.serialize(root);
				XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
				Map<String, String> v = new HashMap<String, String>();
				v.put("requestAction", "postFile");
				// The file is posted as ".config", the same name download() requests.
				v.put("value", ".config");
				v.put("filename", ".config");
				v.put("__name", QtafiClient.name);
				v.put("__id", QtafiClient.id);
 				v.put("__project", QtafiClient.project);
 				Response res = s.postRequest(v, bu);
				QtafiClient.out.write("Post config... "+res.toString()+"\n");
				status = SAVED;
				notifyChanged();
			}
		});
	}

	@Override
	public void download() {
        // Runs synchronously on the calling thread and waits for the server's answer; activate()
        // reaches it through Loader.
        XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
		Map<String, String> v = new HashMap<String, String>();
		v.put("requestAction", "getFile");
		v.put("value", ".config");
		v.put("__name", QtafiClient.name);
		v.put("__id", QtafiClient.id);
		v.put("__project", QtafiClient.project);
		Response res = s.postRequest(v);
		QtafiClient.out.write("Load config..."+res.toString()+"\n");
		try {
			SimpleXML sx = new SimpleXML();
			// The response content is cast to StringBuffer. A failed cast or a failed parse is
			// caught below, and the fields keep their current values.
			XMLNode n = sx.parse((StringBuffer)res.getContent());
			read(n);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// This must come after read(). The listeners fired while read() fills the fields have
		// already set status CHANGED, and this resets it. The status is also SAVED when parsing fails.
		status = SAVED;
		notifyChanged();
	}

	/**
	 * Appends one "config" element to doc; the author and working directory are written only when
	 * non-empty.
	 */
	public void write(XMLNode doc) {
		XMLNode conf = new XMLNode("config");

		if(authorf.getText().length() > 0) {
			conf.append(new XMLNode("author", authorf.getText()));
		}
		long st = startday.getDateInMillis();
		calendar.setTimeInMillis(st);
		// Calendar months start at 0, hence the +1. Day 5 in month index 2 is written as "5.3."
		// followed by the year, without zero padding, which is the format read() splits again.
		conf.append(new XMLNode("start", calendar.get(Calendar.DAY_OF_MONTH)+"."+(calendar.get(Calendar.MONTH)+1)+"."+calendar.get(Calendar.YEAR)));
		long end = endday.getDateInMillis();
		calendar.setTimeInMillis(end);
		conf.append(new XMLNode("end", calendar.get(Calendar.DAY_OF_MONTH)+"."+(calendar.get(Calendar.MONTH)+1)+"."+calendar.get(Calendar.YEAR)));

		// With nothing selected (index -1) no case matches and no authentication element is
		// written.
		switch(authentication.getSelectedIndex()) {
			case 0 :
				conf.append(new XMLNode("authentication", "pin"));
				break;
			case 1 :
				conf.append(new XMLNode("authentication", "request"));
				break;
			case 2 :
				conf.append(new XMLNode("authentication", "open"));
				break;
			case 3 :
				conf.append(new XMLNode("authentication", "poll"));
				break;
		}

		conf.append(new XMLNode("source", source.getSelectedIndex() == 0 ? "codebook" : "html"));
		conf.append(new XMLNode("statistic", statistic.getSelectedItem().toString()));
		if(workingDirectory.getText().length() > 0)
			conf.append(new XMLNode("workingdirectory", workingDirectory.getText()));
		conf.append(new XMLNode("language", language.getSelectedItem().toString()));
		
		XMLNode dataautoload = new XMLNode("dataautoload");
		// The attribute holds "true" when the checkbox is ticked, meaning autoload is disabled.
		dataautoload.setAttribute("disabled", Boolean.toString(nodataautoload.isSelected()));
		conf.append(dataautoload);

		// Appends the shared QtafiClient node itself, not a copy, when custom reports exist.
		if(QtafiClient.customreports != null)
			conf.append(QtafiClient.customreports);

		doc.append(conf);
	}

	/**
	 * A document without a "config" element changes nothing. A missing child element leaves its
	 * control untouched, except dataautoload, which falls back to enabled, and customreports,
	 * which is set to null.
	 */
	public void read(XMLNode doc) {
		XMLNode conf = doc.getFirst("config");

		if(conf == null)
			return;

		XMLNode authorno = conf.getFirst("author");
		if(authorno != null)
			authorf.setText(authorno.getContent().toString());

		XMLNode ende = conf.getFirst("end");
		if(ende != null) {
			String es = ende.getContent().toString();
			// Strings of five characters or fewer set the picker to the current time. Longer ones
			// are split on any punctuation character, so dots, slashes or dashes all separate the
			// parts, in the order day, 1-based month, year. Fewer than three parts or a non-number
			// throws, which ends read() early and leaves the later fields unchanged.
			if(es.length() > 5) {
				String ess[] = es.split("\\p{Punct}");
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ess[0]));
				calendar.set(Calendar.MONTH, Integer.parseInt(ess[1])-1);
				calendar.set(Calendar.YEAR, Integer.parseInt(ess[2]));
				endday.setDateInMillis(calendar.getTimeInMillis());
			} else
				endday.setDateInMillis(System.currentTimeMillis());
		}
		XMLNode startn = conf.getFirst("start");
		if(startn != null) {
			String ss = startn.getContent().toString();
			if(ss.length() > 5) {
				String sss[] = ss.split("\\p{Punct}");
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sss[0]));
				calendar.set(Calendar.MONTH, Integer.parseInt(sss[1])-1);
				calendar.set(Calendar.YEAR, Integer.parseInt(sss[2]));
				startday.setDateInMillis(calendar.getTimeInMillis());
			} else
				startday.setDateInMillis(System.currentTimeMillis());
		}
		XMLNode authn = conf.getFirst("authentication");
		// An unknown value keeps the current selection.
		if(authn != null) {
			if(authn.getContent().equals("pin"))
				authentication.setSelectedIndex(0);
			else if(authn.getContent().equals("request"))
				authentication.setSelectedIndex(1);
			else if(authn.getContent().equals("open"))
				authentication.setSelectedIndex(2);
			else if(authn.getContent().equals("poll"))
				authentication.setSelectedIndex(3);
		}
		XMLNode sourcen = conf.getFirst("source");
		if(sourcen != null)
			source.setSelectedIndex(sourcen.getContent().equals("codebook") ? 0 : 1);

		XMLNode statn = conf.getFirst("statistic");
		if(statn != null)
			statistic.setSelectedItem(statn.getContent());
		
		XMLNode langn = conf.getFirst("language");
		if(langn != null) {
			if(langn.getContent().equals("english")) 
				language.setSelectedIndex(0);
			else if(langn.getContent().equals("german")) 
				language.setSelectedIndex(1);
			// The raw value is stored even when it is neither "english" nor "german".
			QtafiClient.language = langn.getContent();
		} 
		
		XMLNode workingn = conf.getFirst("workingdirectory");
		if(workingn != null) {
			workingDirectory.setText(workingn.getContent());
			// The working directory also becomes the starting folder for the file dialogs in
			// open() and save().
			QtafiClient.defaultlocalpath = workingn.getContent();
		}
		XMLNode autoload = conf.getFirst("dataautoload");
		// Autoload counts as disabled only when the disabled attribute equals "true", ignoring
		// case; a missing element or attribute means autoload is enabled.
		boolean disabledauto = false;
		if(autoload != null) {
			if(autoload.hasAttribute("disabled")) {
				if(autoload.getAttribute("disabled").equalsIgnoreCase("true")) {
					disabledauto = true;
				} 
			}
		}
		if(disabledauto) {
			nodataautoload.setSelected(true);
			QtafiClient.dataautoload = false;
		} else {
			nodataautoload.setSelected(false);
			QtafiClient.dataautoload = true;
		}
		
		// Replaced even when absent, so loading a config without custom reports clears earlier
		// ones.
		QtafiClient.customreports = conf.getFirst("customreports");
	}

	@Override
	public void deserialize(StringBuffer s) {
		try {
			SimpleXML sx = new SimpleXML();
			XMLNode n = sx.parse(s);
			read(n);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		status = CHANGED;
		notifyChanged();
	}

	@Override
	public StringBuffer serialize() {
		SimpleXML sx = new SimpleXML();
		XMLNode root = new XMLNode("qtafi");
		write(root);
		return sx.serialize(root);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		status = CHANGED;
		notifyChanged();
	}
}
