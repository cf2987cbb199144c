/*
 * Shows the file names of the current remote project and lets the user refresh, upload, delete and
 * download them through one toolbar. Every operation posts a map to an XMLSocket built from host
 * and file in Globals. In that map, requestAction names the operation, value carries the path or
 * file name, and __name, __project and __id identify the session. The panel is its own listener
 * for the toolbar buttons and for list selection: actionPerformed routes by action command, and
 * valueChanged keeps Delete and Download enabled only while a row is selected. The last local
 * directory used is kept in Globals as defaultlocalpath and shared by the upload and download
 * dialogs.
 */
package de.ixnotro;

import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that lists the files of the remote project directory and
 * offers a toolbar to refresh, upload, delete and download them.
 */
public class RemoteFileSystem extends JPanel implements ActionListener, ListSelectionListener {

	private JList filelist;
	/**
	 * Holds the file names as plain strings in the order the server's file elements appear; the
	 * selected string is sent back as value for delete and download.
	 */
	private DefaultListModel listmodel;
	private UploaderToolbar toolbar;

	/**
	 * Constructor of Remote File System
	 * it builds the panel with the file list and the toolbar
	 * 
	 */
	public RemoteFileSystem() {
		super(new BorderLayout());
		setSize(200, 300);

		filelist = new JList();
		listmodel = new DefaultListModel();
		filelist.setModel(listmodel);
		filelist.addListSelectionListener(this);

		toolbar = new UploaderToolbar();

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Remote directory"));
		p.add(new JScrollPane(filelist), BorderLayout.CENTER);

		add(toolbar, BorderLayout.PAGE_START);
		add(p, BorderLayout.CENTER);

		// The constructor already performs a network request; on failure it only prints a stack
		// trace and the list stays empty.
		readRemoteFiles();
	}

	/**
	 * Toolbar
	 * with Refresh,Upload,Delete and Download buttons
	 *
	 */
	class UploaderToolbar extends JToolBar {

		/**
		 * Delete and Download start disabled because nothing is selected at creation; valueChanged
		 * enables them.
		 */
		private JButton refresh, load, delete, download;

		/**
		 * creates the toolbar and its buttons
		 */
		UploaderToolbar() {
			setFloatable(false);

			refresh = new JButton("Refresh");
			refresh.setActionCommand("refresh");
			// RemoteFileSystem.this is needed because inside the inner class plain this would be
			// the toolbar.
			refresh.addActionListener(RemoteFileSystem.this);
			add(refresh);
			 
			load = new JButton("Upload");
			load.setActionCommand("upload");
			load.addActionListener(RemoteFileSystem.this);
			add(load);

			delete = new JButton("Delete");
			delete.setActionCommand("delete");
			delete.setEnabled(false);
			delete.addActionListener(RemoteFileSystem.this);
			add(delete);

			download = new JButton("Download");
			download.setActionCommand("download");
			download.setEnabled(false);
			download.addActionListener(RemoteFileSystem.this);
			add(download);
		}
	}

	/**
	 * Enables Delete and Download while a file is selected
	 */
	public void valueChanged(ListSelectionEvent lse) {
		// getSelectedIndex gives -1 when nothing is selected, which disables both buttons.
		int ind = filelist.getSelectedIndex();
		toolbar.delete.setEnabled(ind >= 0);
		toolbar.download.setEnabled(ind >= 0);
	}

	/**
	 * dispatches the toolbar commands
	 */
	public void actionPerformed(ActionEvent ae) {
		// The compared strings match the setActionCommand values of the toolbar buttons; any other
		// command is ignored.
		String ac = ae.getActionCommand();
		if (ac.equals("refresh")) {
			readRemoteFiles();
			return;
		}
		if (ac.equals("upload")) {
			uploadFile();
			return;
		}
		if (ac.equals("delete")) {
			deleteFile();
			return;
		}
		if (ac.equals("download")) {
			downloadFile();
			return;
		}
	}

	/**
	 * used for init the Filelist
	 */
	private void readRemoteFiles() {
		try {
			XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));

			Map v = new HashMap();
			v.put("requestAction", "listFiles");
			v.put("value", "./");
			v.put("__name", Globals.getString("name"));
			v.put("__project", Globals.getString("project"));
			v.put("__id", Globals.getString("id"));

			Response res = s.postRequest(v);

			SimpleXML sx = new SimpleXML();
			XMLNode root = sx.parse((StringBuffer) res.getContent());

			// A null parse result or a missing filelist element returns before clear, so the names
			// shown before stay in the list.
			if (root == null) return;

			XMLNode files = root.getFirst("filelist");
			if (files == null) return;

			List list = files.get("file");

			// The list is cleared only once a filelist element exists, so a filelist without file
			// elements empties it.
			listmodel.clear();
			Iterator fit = list.iterator();
			while (fit.hasNext()) {
				XMLNode filenode = (XMLNode) fit.next();
				// Each file element contributes its name attribute; no sorting or de-duplication
				// is done.
				String nn = filenode.getAttribute("name");
				listmodel.addElement(nn);
			}
		} 
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * used for UploadButton to upload the Files 
	 */
	private void uploadFile(){
		try {

			CommonFileSelector fs = new CommonFileSelector();
			fs.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
			fs.addExtension("xml", "XML-File");
			int res = fs.showOpenDialog(this);

			if (res == JFileChooser.APPROVE_OPTION) {
				File ff = fs.getSelectedFile();
				// Remembers the parent folder so the next upload or download dialog opens there.
				Globals.set("defaultlocalpath",fs.getSelectedFile().getParentFile().getAbsolutePath());
				XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));

				Map v = new HashMap();
				v.put("requestAction", "postFile");
				// Only the bare file name is sent as value, not the local path; the file content
				// goes with the request as a stream.
				v.put("value", ff.getName());
				v.put("__name", Globals.getString("name"));
				v.put("__project", Globals.getString("project"));
				v.put("__id", Globals.getString("id"));
				FileInputStream fis = new FileInputStream(ff);
				// Any reply message other than "ok" counts as failure. The list is not re-read
				// after an upload, so the new name appears only after Refresh.
				if (!s.postRequest(v, fis).getMessage().equals("ok"))
					JOptionPane.showMessageDialog(this, "Upload failed", "Upload", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception ex) {
			// Failures are printed and shown to the user in a message.
			System.out.print(ex.toString());
			JOptionPane.showMessageDialog(this, "Upload failed: " + ex.toString(), "Upload", JOptionPane.ERROR_MESSAGE);
			
		}
	}

	/**
	 * deletes the selected file on the server
	 */
	public void deleteFile(){
		try {
			// Guards against calls without a selection, since the method is public and can be
			// called outside the toolbar.
			if (filelist.getSelectedIndex() < 0) return;
			System.out.println("delete " + filelist.getSelectedValue().toString());
			XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));

			Map v = new HashMap();
			v.put("requestAction", "deleteFile");
			v.put("value", filelist.getSelectedValue().toString());
			v.put("__name", Globals.getString("name"));
			v.put("__project", Globals.getString("project"));
			v.put("__id", Globals.getString("id"));

			// The reply is only printed and the list is not re-read, so the deleted name stays
			// visible until Refresh.
			Response response = s.postRequest(v);
			System.out.println(response.toString());
			
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * used for DownloadButton, saves the selected file locally
	 */
	public void downloadFile(){
		try {
			if (filelist.getSelectedIndex() < 0) return;
			System.out.println("download "+ filelist.getSelectedValue().toString());

			XMLSocket s = new XMLSocket(Globals.getString("host"),Globals.getString("file"));
			Map v = new HashMap();
			v.put("requestAction", "getFile");
			v.put("value", filelist.getSelectedValue().toString());
			v.put("__name", Globals.getString("name"));
			v.put("__project", Globals.getString("project"));
			v.put("__id", Globals.getString("id"));

			CommonFileSelector fs = new CommonFileSelector();
			fs.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
			// Proposes the remote file name as the local name in the save dialog.
			fs.setSelectedFile(new File(filelist.getSelectedValue().toString()));
			int res = fs.showSaveDialog(this);

			if (res == JFileChooser.APPROVE_OPTION) {
				Globals.set("defaultlocalpath",fs.getSelectedFile().getParentFile().getAbsolutePath());
				// The request map is built before the dialog but sent only on approval;
				// FileOutputStream creates or truncates the chosen file before the request is
				// made.
				Response response = s.postRequest(v,new FileOutputStream(fs.getSelectedFile()));
				
				System.out.println(response.toString());	
			}
		} catch(Exception ex) {
			System.out.print(ex.toString());
			ex.printStackTrace();
		}
	}
	/**
	 * normaly used to show the JMenuBar
	 * 
	 * @return JMenuBar
	 */
	public JMenuBar getMenu() { return new JMenuBar(); }


	/**
	 * just for test
	 * @param args
	 */
	public static void main(String[] args) {


		JFrame frame = new JFrame("Uploader Test");
		frame.setSize(250, 300);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// Constructing the panel already requests the file list, so without a reachable server at
		// the default host the list stays empty.
		frame.getContentPane().add(new RemoteFileSystem());
		frame.pack();
		frame.setVisible(true);
	}
}
