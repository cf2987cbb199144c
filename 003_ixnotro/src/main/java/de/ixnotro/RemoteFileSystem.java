/*
 * A Swing panel that shows the file names in a server-side directory and sends list, upload,
 * delete and download requests for them. Each request is a fresh XMLSocket to the host and file
 * held in static fields of QtafiClient. Each posts a parameter map with requestAction, value and
 * the session keys __name, __project and __id. Toolbar buttons reach actionPerformed by action
 * command, and valueChanged keeps Delete and Download enabled only while a row is selected. The
 * list model is filled in the constructor and on each Refresh, and not after upload or delete.
 */
package de.ixnotro;

import de.ixnotro.util.CommonFileSelector;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class lists the files of the remote directory and lets the user
 * upload, delete and download them
 * 
 */
public class RemoteFileSystem extends JPanel implements ActionListener,ListSelectionListener {

  private JList filelist;
  /**
   * Holds plain file-name strings in the order the server lists them; filelist displays this
   * model.
   */
  private DefaultListModel listmodel;
  private UploaderToolbar toolbar;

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
    // The listing is fetched during construction, so a network call runs here; if it fails the
    // list simply stays empty.
    readRemoteFiles();

  }

  /**
   * Every button registers the outer panel as its listener, so the action command strings set here
   * must match the ones tested in actionPerformed.
   */
  class UploaderToolbar extends JToolBar {
    private JButton refresh; // refresh from server
    private JButton upload; // upload
    private JButton delete; // delete
    private JButton download;// download

    UploaderToolbar() {
      setFloatable(false);
      refresh = new JButton("Refresh");
      refresh.setActionCommand("refresh");
      refresh.addActionListener(RemoteFileSystem.this);
      add(refresh);
      upload = new JButton("Upload");
      upload.setActionCommand("upload");
      upload.addActionListener(RemoteFileSystem.this);
      add(upload);
      delete = new JButton("Delete");
      delete.setActionCommand("delete");
      // Delete and Download start disabled because nothing is selected yet; valueChanged turns
      // them on.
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

  public void valueChanged(ListSelectionEvent lse) {
    // getSelectedIndex gives -1 when no row is selected, for example after a refresh clears the
    // model, which disables both buttons again.
    int ind = filelist.getSelectedIndex();
    toolbar.delete.setEnabled(ind >= 0);
    toolbar.download.setEnabled(ind >= 0);
  }

  @SuppressWarnings("static-access")
  public void actionPerformed(ActionEvent ae) {
    String ac = ae.getActionCommand();
    // Commands other than the four tested below fall through and do nothing.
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
   * This method get a list of available files at the server.
   */
  @SuppressWarnings("static-access")
  private void readRemoteFiles() {
    try {
      XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
      Map<String, String> v = new HashMap<String, String>();
      v.put("requestAction", "listFiles");
      // The value "./" asks for the listing of the current remote directory.
      v.put("value", "./");
      v.put("__name", QtafiClient.name);
      v.put("__project", QtafiClient.project);
      v.put("__id", QtafiClient.id);
      Response res = s.postRequest(v);
      SimpleXML sx = new SimpleXML();
      // The reply content is cast to StringBuffer before parsing; a null root returns early and
      // leaves the previous entries in place.
      XMLNode root = sx.parse((StringBuffer) res.getContent());
      if (root == null)
        return;
      XMLNode files = root.getFirst("filelist");
      if (files == null)
        return;
      List<XMLNode> list = files.get("file");
      // The model is cleared only once a filelist element was found, so a malformed reply keeps
      // the old list. Each file child then adds its name attribute as one entry.
      listmodel.clear();
      Iterator<XMLNode> fit = list.iterator();
      while (fit.hasNext()) {
        XMLNode filenode = fit.next();
        String filename = filenode.getAttribute("name");
        listmodel.addElement(filename);
      }
    } catch (Exception ex) {
      // Any failure, network or parsing, is only printed, and the list keeps what it had.
      ex.printStackTrace();
    }
  }

  /**
   * This method uploads a local XML file to the server
   */
  @SuppressWarnings("static-access")
  private void uploadFile() {
    try {

      CommonFileSelector fs = new CommonFileSelector();
      // Starts in the last-used local directory, which downloadFile also reads and updates.
      fs.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
      fs.addExtension("xml", "XML-File");
      int res = fs.showOpenDialog(this);
      if (res == JFileChooser.APPROVE_OPTION) {

        final File file = fs.getSelectedFile();

        // Remembers the chosen file's folder so the next open or save dialog starts there.
        QtafiClient.defaultlocalpath = fs.getSelectedFile().getParentFile()
            .getAbsolutePath();

        // first send request
        XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
        Map<String, String> v = new HashMap<String, String>();
        v.put("requestAction", "postFile");
        // Only the bare file name goes to the server, not the local path.
        v.put("value", file.getName());
        v.put("__name", QtafiClient.name);
        v.put("__project", QtafiClient.project);
        v.put("__id", QtafiClient.id);
        FileInputStream fis = new FileInputStream(file);

        // The file bytes are streamed as the request body; any reply message other than "ok" is
        // reported on QtafiClient.out.
        if (!s.postRequest(v, fis).getMessage().equals("ok"))
          QtafiClient.out.write("Upload failed: " + file.getName() + "\n");

      }
    } catch (Exception ex) {

      // The exception text is written without a trailing newline.
      QtafiClient.out.write(ex.toString());
    }
  }

  /**
   * This method delete a file at the server
   */
  @SuppressWarnings("static-access")
  public void deleteFile() {
    try {
      // The method is public, so it checks for a selection itself rather than relying on the
      // disabled button.
      if (filelist.getSelectedIndex() < 0)
        return;
      System.out.println("delete " + filelist.getSelectedValue().toString());
      XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
      Map<String, String> v = new HashMap<String, String>();
      v.put("requestAction", "deleteFile");
      // The selected list string is the remote file name to remove.
      v.put("value", filelist.getSelectedValue().toString());
      v.put("__name", QtafiClient.name);
      v.put("__project", QtafiClient.project);
      v.put("__id", QtafiClient.id);

      // The reply is only printed to standard output; the list is not reloaded, so Refresh is
      // needed to see the change.
      Response response = s.postRequest(v);
      System.out.println(response.toString());

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * This method downloads a file from the server
   */
  @SuppressWarnings("static-access")
  public void downloadFile() {
    try {
      if (filelist.getSelectedIndex() < 0)
        return;
      System.out.println("download " + filelist.getSelectedValue().toString());
      XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
      Map<String, String> v = new HashMap<String, String>();
      // The request map is built before the save dialog, but nothing is sent if the user cancels.
      v.put("requestAction", "getFile");
      v.put("value", filelist.getSelectedValue().toString());
      v.put("__name", QtafiClient.name);
      v.put("__project", QtafiClient.project);
      v.put("__id", QtafiClient.id);

      CommonFileSelector fs = new CommonFileSelector();
      fs.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
      // Pre-fills the save dialog with the remote file name.
      fs.setSelectedFile(new File(filelist.getSelectedValue().toString()));
      int res = fs.showSaveDialog(this);
      if (res == JFileChooser.APPROVE_OPTION) {
        QtafiClient.defaultlocalpath = fs.getSelectedFile().getParentFile()
            .getAbsolutePath();
        // The reply body is written into a stream on the chosen local file.
        Response response = s.postRequest(v, new FileOutputStream(fs
            .getSelectedFile()));
        System.out.println(response.toString());
      }

    } catch (Exception ex) {

      QtafiClient.out.write(ex.toString());
      ex.printStackTrace();
    }
  }

  public JMenuBar getMenu() {
    // Returns a new, empty menu bar on each call.
    return new JMenuBar();
  }

  /**
   * Standalone test frame; pack resizes the frame to the panel's preferred size, replacing the
   * earlier setSize.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame("Uploader Test");
    frame.setSize(250, 300);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new RemoteFileSystem());
    frame.pack();

    frame.setVisible(true);
  }

}
