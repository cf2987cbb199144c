package de.ixnotro;

import de.ixnotro.util.Globals;
import de.ixnotro.util.Launcher;
import de.ixnotro.util.StringTagParser;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Start page tab, showing the HTML start page loaded from the server
 *
 */
public class StartTab extends TabPanel implements HyperlinkListener {

	private JTextPane content;
	
	/**
	 * Constructor which initial the StartTab
	 * it load the Page which is needed for the StartTab Window
	 */
	public StartTab(){
		setLayout(new BorderLayout());
		
		content = new JTextPane();
		content.setEditable(false);
		// Hyperlink events only fire because the pane is not editable.
		content.setContentType("text/html; charset=UTF-8");
		content.addHyperlinkListener(this);
		content.setBackground(new Color(251, 243, 192));
		StringBuffer src = new StringBuffer();
		// Runs before the page is parsed, so tags on the start page can read RESPONSE_COUNT.
		loadResponseCount();		
		try {
			XMLSocket s = new XMLSocket(Globals.getString("host"),Globals.getString("file"));
			Map v = new HashMap();
			v.put("requestAction", "startPage");
			v.put("value", "none");
			v.put("__name", Globals.getString("name"));
			v.put("__project", Globals.getString("project"));
			v.put("__id", Globals.getString("id"));
			Response res = s.postRequest(v);
			System.out.print("Load startpage..." + res.getMessage()+"\n");
			// Each tag is replaced by the result of evalTag, and scripts pass through unchanged.
			StringTagParser pp = new StringTagParser(new StringTagParser.TagHandler( ) {
				public String handle(String tag) { return evalTag(tag); }
				public String handleScript(String script) { return script; }				
			});
			content.setText(pp.parse(res.getContent().toString()));
		}
		catch(Exception ex) { ex.printStackTrace(); }
		add(content, BorderLayout.CENTER);
	}
	
	/**
	 * Loads the response count from the server
	 * and stores it as RESPONSE_COUNT
	 */	
	private void loadResponseCount(){
		XMLSocket s = new XMLSocket(Globals.getString("host"),Globals.getString("file"));
		Map v = new HashMap();
		v.put("requestAction", "getCount");
		v.put("value", "response");
		v.put("__name", Globals.getString("name"));
		v.put("__project", Globals.getString("project"));
		v.put("__id", Globals.getString("id"));
		Response res = s.postRequest(v);
		SimpleXML sx = new SimpleXML();
		try {
			XMLNode r = sx.parse((StringBuffer)res.getContent());
			if(r != null) {
				XMLNode c = r.getFirst("count");
				if(c != null) {
					int response = Integer.parseInt(c.getAttribute("response"));
					// Stored as a string because tags read values with getString. For example
					// response="42" stores "42", and a non-number is printed and leaves the old
					// value.
					Globals.set("RESPONSE_COUNT", Integer.toString(response));
				}
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * returns the registered global value for t
	 * or "" if t is not registered
	 * @param t is a String
	 * 
	 * @return String of Globalsgetstring or ""
	 */
	public String getVal(String t) {
		if(Globals.isRegistered(t)){
			return Globals.getString(t);
		}
		else return "";
	}
	
	/**
	 * String t is evaluate and return if he can 
	 * other cases return ""
	 * @param t String for evaluate
	 * @return String or ""
	 */
	public String evalTag(String t) {
		// "%key??text" yields text when key is "1" or "true", else "". "%key??yes??no" yields yes
		// or no, and other "%" forms yield "". A plain key yields its value, or "" when
		// unregistered. For example, with flag "1", "%flag??on??off" gives "on".
		if(t.startsWith("%")) {
			t = t.substring(1, t.length());
			String[] xx = t.split("\\?\\?");
			try {
				if( xx.length == 2 ) {
					if( getVal(xx[0]).equals("1") ) return xx[1];
					else if( getVal(xx[0]).equals("true") ) return xx[1];
					else return "";
				}
				else if( xx.length == 3 ) {
					if( getVal(xx[0]).equals("1") ) return xx[1];
					else if( getVal(xx[0]).equals("true") ) return xx[1];
					else return xx[2];
				}
				else return "";
			}
			catch(Exception ex) {
				ex.printStackTrace();
				return "";
			} 
		}
		else if( Globals.isRegistered(t) ) return Globals.getString(t);
		else return "";
	}
	
	/**
	 * title of this tab
	 */
	public String getTitle(){
		return "Startpage";
	}
	
	public void upload() {}
	public void activate() {}
	public void passivate() {}
	/**
	 * handles activated hyperlinks: http links are opened in the browser,
	 * java:// links are performed as actions
	 * 
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		String action = e.getDescription();
		HyperlinkEvent.EventType event = e.getEventType();
		if(event == HyperlinkEvent.EventType.ACTIVATED) {
			// Prefix test only, so https links open in the browser too.
			if( action.startsWith("http") ) { Launcher.launchHTTP( action ); }
			else if(action.startsWith("java://")) {
				String command = action.replaceAll("java://", "");
				QtafiClient.actionhandler.performAction(command);  
			}
		}
	}
}
