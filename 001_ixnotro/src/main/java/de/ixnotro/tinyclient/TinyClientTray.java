/*
 * Runs the client after login as a system tray icon tied to a local directory the user picks. Four
 * project files in that directory are handed to a FileMonitor, whose fileChanged callbacks upload
 * the changed file. A DataMonitor polls the server's response count and drives the tooltip, a
 * new-response balloon and the shutdown path. The popup menu downloads the project files or the
 * collected data into the same directory, and every request sends the name, id and project held in
 * Globals. Server failures clear connectionOK and lead to lostConnection, which warns and exits
 * after ten seconds.
 */
package de.ixnotro.tinyclient;

import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TinyClientTray implements FileListener {

    private Image image = Toolkit.getDefaultToolkit().getImage(
            TinyClientTray.class.getClassLoader().getResource(
                    "de/images/icon.png"));

    private TrayIcon trayIcon = new TrayIcon(image, "TinyClientTray");

    private PopupMenu menu;

    /**
     * Starts false, and only an upload answered with "ok" sets it true; lostConnection warns
     * whenever this flag or the DataMonitor's flag is false.
     */
    private boolean connectionOK = false;

    /**
     * Set once from the directory chooser; every download and every watched file path resolves
     * against it.
     */
    private File rootdirectory = null;

    private FileMonitor filemonitor;

    private DataMonitor datamonitor;

    /**
     * create a new tiny client
     */
    public TinyClientTray() {
        // Without system tray support the constructor does nothing: no directory is chosen and no
        // monitor is started.
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();
            this.filemonitor = new FileMonitor(2000);
            this.filemonitor.addListener(this);
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int res = fc.showOpenDialog(null);
            // Cancelling the chooser exits the program, since every later path needs
            // rootdirectory.
            if (res == JFileChooser.APPROVE_OPTION) {
                rootdirectory = fc.getSelectedFile();
                filemonitor.addFile(new File(rootdirectory.getAbsolutePath()
                        + "/.questionnaire"));
                filemonitor.addFile(new File(rootdirectory.getAbsolutePath()
                        + "/.user"));
                filemonitor.addFile(new File(rootdirectory.getAbsolutePath()
                        + "/.config"));
                filemonitor.addFile(new File(rootdirectory.getAbsolutePath()
                        + "/style.css"));
                filemonitor.addListener(this);
            } else {
                System.exit(0);
            }
            // The DataMonitor schedules its first poll immediately on a daemon timer thread, so
            // the listener below is called from that thread, not from the Swing event thread.
            datamonitor = new DataMonitor();
            datamonitor.addListener(new ChangeListener() {
                
                public void stateChanged(ChangeEvent e) {
                   System.out.println("DataMonitor: "+e);
                    // DataMonitor passes its event name as the ChangeEvent source, so the source
                    // is compared against the three constants.
                    if (e.getSource().equals(DataMonitor.GOT_COUNT)){
                        System.out.println("DataMonitor count: "+datamonitor.getResponseCount());
                        trayIcon.setToolTip("QTAFI Response: "+datamonitor.getResponseCount());
                    } else if (e.getSource().equals(DataMonitor.LOST_CONNECTION)) {
                        // DataMonitor sends LOST_CONNECTION right after it clears its flag, so
                        // this check normally passes and shutdown begins.
                        if (!datamonitor.isConnectionOK()){
                            lostConnection();
                        }
                    } else if (e.getSource().equals(DataMonitor.NEW_RESPONSE)){
                        trayIcon.displayMessage("New reponse", "You've got new reponse!", TrayIcon.MessageType.INFO);
                        trayIcon.setToolTip("QTAFI Response: "+datamonitor.getResponseCount());
                    }
                    
                }
            });
            // The count starts at -1 in DataMonitor, so this first tooltip can read -1 until the
            // first poll finishes.
            trayIcon.setToolTip("QTAFI Response: "+datamonitor.getResponseCount());
            menu = new PopupMenu();
            MenuItem downlProjectFiles = new MenuItem(
                    "Download project files");
            downlProjectFiles.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Each call queues its own request on the event thread, so the four downloads
                    // run one after another in this order.
                    downloadFile(".questionnaire");
                    downloadFile(".user");
                    downloadFile(".config");
                    downloadFile("style.css");
                }

            });
            menu.add(downlProjectFiles);
            MenuItem downlData = new MenuItem(
            "Download data");
    downlData.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            XMLSocket s = new XMLSocket(Globals.getString("host"), Globals
                    .getString("file"));
            Map<String, String> v = new HashMap<String, String>();
            v.put("requestAction", "getTxtData");
            v.put("value", "all");
            v.put("__name", Globals.getString("name"));
            v.put("__id", Globals.getString("id"));
            v.put("__project", Globals.getString("project"));
            // The data overwrites data.txt in the chosen directory. A failed reply or an exception
            // only shows an error balloon and clears connectionOK, without starting the shutdown
            // that the file downloads trigger.
            try (FileOutputStream fos = new FileOutputStream(rootdirectory.getAbsolutePath() + "/data.txt")) {
                Response res = s.postRequest(v, fos);
                if (!res.getMessage().equals("ok")){
                    connectionOK=false; 
                    trayIcon.displayMessage("Download failed", "The data could not be downloaded!", TrayIcon.MessageType.ERROR);
                }
            } catch (Exception ex){
                ex.printStackTrace();
                connectionOK = false;
                trayIcon.displayMessage("Download failed", "The data could not be downloaded!", TrayIcon.MessageType.ERROR);
            }
        }
    });
            menu.add(downlData);
            MenuItem exitMenu = new MenuItem("Exit");
            exitMenu.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    System.exit(0);
                }
            });

            menu.add(exitMenu);
            trayIcon.setPopupMenu(menu);
            trayIcon.setImageAutoSize(true);
            // Activating the icon itself does nothing; all actions go through the popup menu.
            trayIcon.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                }
            });
            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                // If adding fails, both monitors keep running without a visible icon.
                System.err.println("TrayIcon could not be added.");
            }

        }
    }

    /**
     * handle the situation that the connection to the server is invalid
     */
    public void lostConnection() {
        // Warns whenever either flag is false. For example, after a successful upload sets
        // connectionOK to true, this method still shuts down if the monitor has lost the
        // connection; it does nothing only when both flags are true.
        if (!connectionOK||!datamonitor.isConnectionOK()) {
            trayIcon.displayMessage("Lost connection", "The connection to the server is invalid! Going to shutdown...", TrayIcon.MessageType.INFO);
            trayIcon.setToolTip("QTAFI: invalid connection");
            // The Swing timer fires after 10000 ms and exits on its first tick, so the message can
            // be shown before the program ends.
            Timer timer = new Timer(10000, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    System.out.println("EXIT TINY CLIENT");
                    System.exit(0);
                }
            });
            timer.start(); 
        }
    }
    
    /**
     * download the input file to the selected root directory
     * 
     * @param file
     *            the filename
     */
    public void downloadFile(final String file) {
        // The request runs later on the Swing event thread, so the caller returns at once while
        // the UI waits until the transfer finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                XMLSocket s = new XMLSocket(Globals.getString("host"), Globals
                        .getString("file"));
                Map<String, String> v = new HashMap<String, String>();
                v.put("requestAction", "getFile");
                v.put("value", file);
                v.put("__name", Globals.getString("name"));
                v.put("__id", Globals.getString("id"));
                v.put("__project", Globals.getString("project"));
                // Opening the stream truncates the local file before the request is sent, so a
                // failed download leaves the file empty or partial.
                try (FileOutputStream fos = new FileOutputStream(
                            rootdirectory.getAbsolutePath() + "/" + file)) {
                    Response res = s.postRequest(v, fos);
                    if (!res.getMessage().equalsIgnoreCase("ok")) {
                        connectionOK = false;
                        lostConnection();
                    }
                    // Runs after a non-ok reply as well as on success, once the server's bytes
                    // have been written to the watched file.
                    filemonitor.restoreTime(filemonitor.getFile(file));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    
    /**
     * Called by the FileMonitor for a changed watched file; the upload is queued on the Swing
     * event thread and posts the file's contents under its plain name.
     */
    public void fileChanged(File file) {
        System.out.println("file changed upload the file " + file);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    XMLSocket s = new XMLSocket(Globals.getString("host"),
                            Globals.getString("file"));
                    Map<String, String> v = new HashMap<String, String>();
                    v.put("requestAction", "postFile");
                    v.put("value", file.getName());
                    v.put("__name", Globals.getString("name"));
                    v.put("__id", Globals.getString("id"));
                    v.put("__project", Globals.getString("project"));
                    // A deleted file is only logged, not uploaded.
                    if (file.exists()) {
                        try (FileInputStream fis = new FileInputStream(file)) {
                        Response res = s.postRequest(v, fis);
                        System.out.println("upload " + res.toString());
                        // An "ok" reply is the only place connectionOK becomes true; any other
                        // reply starts the shutdown path.
                        if (res.getMessage().equals("ok")) {
                            connectionOK = true;
                        } else {
                            connectionOK = false;
                            lostConnection();
                        }
                        }
                    } else {
                        System.out.println("file not exists!");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
