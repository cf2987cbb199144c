package de.ixnotro.tinyclient;

import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * monitor the data changes and notify the listener if the number of
 * response certain time period
 * 
 */
public class DataMonitor {

    private final long pollingInterval = 60000;

    public static final String LOST_CONNECTION = "lost_connection";

    public static final String NEW_RESPONSE = "new_response";

    public static final String GOT_COUNT = "got_count";

    private int responseCount = -1;

    private boolean connectionOK = false;

    private Timer timer;

    private Collection<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    /**
     * create a new data monitor and start the polling procedure
     * to get the current number of data that belongs to a certain
     * IXNOTRO questionnaire
     */
    public DataMonitor() {
        this.timer = new Timer(true);
        this.timer.schedule(new DataMonitorNotifier(), 0, pollingInterval);
    }

    /**
     * stop the data polling
     */
    public void stop() {
        this.timer.cancel();
    }

    /**
     * register a new listener to listen to the data changes
     * 
     * @param datalistener
     *            a listener
     */
    public void addListener(ChangeListener datalistener) {
        for (ChangeListener listener : listeners) {
            if (listener.equals(datalistener)) {
                return;
            }
        }
        listeners.add(datalistener);
    }

    /**
     * remove a listener
     * 
     * @param datalistener
     *            the listener
     */
    public void removeListener(ChangeListener datalistener) {
        this.listeners.remove(datalistener);
    }

    /**
     * get the current number of data
     * 
     * @return the current number of data
     */
    public int getResponseCount() {
        return responseCount;
    }

    /**
     * return whether the connection is currently valid or not
     * 
     * @return the connection status
     */
    public boolean isConnectionOK() {
        return connectionOK;
    }

    /**
     * notify all the listener about event
     * 
     * @param event
     */
    public void notifyListener(String event) {
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(event));
        }
    }

    private class DataMonitorNotifier extends TimerTask {

        @Override
        public void run() {
            XMLSocket s = new XMLSocket(Globals.getString("host"), Globals
                    .getString("file"));
            Map<String, String> v = new HashMap<String, String>();
            v.put("requestAction", "getCount");
            v.put("value", "response");
            v.put("__name", Globals.getString("name"));
            v.put("__id", Globals.getString("id"));
            v.put("__project", Globals.getString("project"));
            Response res = s.postRequest(v);
            if (res.getMessage().equals("ok")) {
                connectionOK = true;
                try {

                    SimpleXML sx = new SimpleXML();
                    XMLNode root = sx.parse((StringBuffer) res.getContent());
                    XMLNode c = root.getFirst("response");
                    if (c != null) {
                        int newCount = Integer.parseInt(c.getContent().trim());
                        if (responseCount != -1 && newCount > responseCount) {
                            responseCount = newCount;
                            notifyListener(NEW_RESPONSE);
                        } else {
                            responseCount = newCount;
                            notifyListener(GOT_COUNT);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                /* lost the connection */
                connectionOK = false;
                notifyListener(LOST_CONNECTION);
            }
        }

    };
}
