package de.ixnotro.tinyclient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * monitor a set of files and notify the listeners when the modification time
 * of one of them changes
 * 
 */
public class FileMonitor {

    private Timer timer;

    /** last modification time of every watched file (0 while it does not exist) */
    private Map<File, Long> files = new HashMap<File, Long>();

    private Collection<FileListener> listeners = new ArrayList<FileListener>();

    /**
     * create a new file monitor and start polling the files
     * 
     * @param pollingInterval
     *            time between two checks in milliseconds
     */
    public FileMonitor(long pollingInterval) {
        this.timer = new Timer(true);
        this.timer.schedule(new FileMonitorNotifier(), 0, pollingInterval);
    }

    /**
     * register a new listener; a listener already registered is not added
     * twice
     * 
     * @param filelistener
     *            a listener
     */
    public void addListener(FileListener filelistener) {
        synchronized (listeners) {
            for (FileListener listener : listeners) {
                if (listener.equals(filelistener)) {
                    return;
                }
            }
            listeners.add(filelistener);
        }
    }

    /**
     * watch a file, starting from its current modification time
     * 
     * @param file
     *            the file
     */
    public void addFile(File file) {
        synchronized (files) {
            files.put(file, file.lastModified());
        }
    }

    /**
     * get the watched file with the given name
     * 
     * @param name
     *            the file name without directory, e.g. ".questionnaire"
     * @return the file or null if no such file is watched
     */
    public File getFile(String name) {
        synchronized (files) {
            for (File file : files.keySet()) {
                if (file.getName().equals(name)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * take the current modification time of a watched file as known, so a
     * change made by the client itself (e.g. a download) is not reported
     * 
     * @param file
     *            the watched file
     */
    public void restoreTime(File file) {
        synchronized (files) {
            if (files.containsKey(file)) {
                files.put(file, file.lastModified());
            }
        }
    }

    /**
     * notify all the listener about a changed file
     * 
     * @param file
     *            the changed file
     */
    private void notifyListener(File file) {
        Collection<FileListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<FileListener>(listeners);
        }
        for (FileListener listener : copy) {
            listener.fileChanged(file);
        }
    }

    private class FileMonitorNotifier extends TimerTask {

        @Override
        public void run() {
            Collection<File> changed = new ArrayList<File>();
            synchronized (files) {
                for (Map.Entry<File, Long> entry : files.entrySet()) {
                    long time = entry.getKey().lastModified();
                    if (time != entry.getValue().longValue()) {
                        entry.setValue(time);
                        changed.add(entry.getKey());
                    }
                }
            }
            for (File file : changed) {
                notifyListener(file);
            }
        }

    };
}
