package de.ixnotro;

import de.ixnotro.util.Launcher;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * StartTab shows the start page loaded from the server
 * 
 * 
 */
public class StartTab extends TabPanel implements HyperlinkListener {
  private JTextPane content;

  public StartTab() {
    // init layout
    setLayout(new BorderLayout());
    content = new JTextPane();
    content.setEditable(false);
    // An HTML content type is needed for the pane to render links and fire hyperlink events.
    content.setContentType("text/html; charset=UTF-8");
    content.addHyperlinkListener(this);
    content.setBackground(new Color(200, 221, 242));
    StringBuffer source = new StringBuffer();

    // get page from server
    try {
      XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
      Map<String, String> v = new HashMap<String, String>();
      v.put("requestAction", "startPage");
      v.put("value", "none");
      v.put("__name", QtafiClient.name);
      v.put("__project", QtafiClient.project);
      v.put("__id", QtafiClient.id);
      Response res = s.postRequest(v);
      QtafiClient.out.write("Load startpage..."+res.getMessage()+"\n");
      // If the request throws, the pane stays empty but is still added below.
      content.setText(res.getContent().toString());

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    add(content, BorderLayout.CENTER);

  }

  public String getTitle() {
    return "Startpage";
  }

  public void upload() {

  }

  public void activate() {

  }

  public void passivate() {

  }

  public void hyperlinkUpdate(HyperlinkEvent e) {
    String action = e.getDescription();
    HyperlinkEvent.EventType event = e.getEventType();

    // Only clicks (ACTIVATED) are handled; hover enter and exit events are ignored.
    if (event == HyperlinkEvent.EventType.ACTIVATED) {
      // start a java Action
      if (action.startsWith("http")) {
        Launcher.launchHTTP(action);
      } else if (action.startsWith("java://")) {
        String command = action.replaceAll("java://", "");
        QtafiClient.actionhandler.performAction(command);
      }

    }
  }

}
