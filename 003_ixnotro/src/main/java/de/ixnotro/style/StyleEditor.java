/*
 * Shows a fixed mock-up of a question page built from style elements, lets the user change how it
 * looks, and keeps one shared StyleIO sheet in step with a server copy and with local files. The
 * constructor stacks the elements on a StylePanel, which paints them in order and sends hover and
 * popup events to the topmost element under the cursor. Each way of replacing the sheet (preset
 * buttons, open, server load) deserializes new text and then pushes it into each element with
 * setStyle. The inherited status drives the flow: activate loads only while INITED, Loader sets
 * LOADED, edits set CHANGED, and upload posts through Saver unless the tab is SAVED or INITED.
 */
package de.ixnotro.style;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabPanel;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StyleEditor extends TabPanel implements ChangeListener {

	
	/**
	 * Static, so every StyleEditor shares this one sheet; the buttons, open, save, Loader and
	 * Saver all read or replace it.
	 */
	public static StyleIO css = new StyleIO();
	public static ColorSelector colorchooser = new ColorSelector();
	private JMenuItem openlocal = new JMenuItem("Open...");
	private JMenuItem savelocal = new JMenuItem("Save...");
	
	
	/**
	 * Order matters: elements are painted first to last, so later ones draw on top, and hit tests
	 * walk from last to first so the topmost match wins.
	 */
	private Vector<StyleElement> elements = new Vector<StyleElement>();
	/**
	 * Element under the cursor at the last mouse move, or null; kept so that cursorOutside is sent
	 * once, when the cursor leaves it.
	 */
	private StyleElement entered = null;
	private StylePanel stylepanel = new StylePanel();
	private StyleEditor editor;

	
	public StyleEditor() {
		super();
		
		this.setLayout(new BorderLayout());		
		// Background spans the whole 600x800 canvas, so any hit test inside that area finds at
		// least this element.
		this.addStyleElement(new Background(0,0, 600, 800));		
		this.addStyleElement(new Question(30, 30, 540, 380));
		this.addStyleElement(new HeadLineID(40,40,50,50));			
		this.addStyleElement(new HeadLine(90,40,470,50));
		this.addStyleElement(new QuestionID(40,100,50,50));
		this.addStyleElement(new QuestionHead(90,100,470,50));
		this.addStyleElement(new OddLine(40,160,240,20));
		this.addStyleElement(new EvenLine(40,180,240,20));
		this.addStyleElement(new ORHead(40,200,200,50));
		this.addStyleElement(new Question2(300,160,260,200));
		this.addStyleElement(new QuestionID2(310,170,50,50));
		this.addStyleElement(new QuestionHead2(360,170,190,50));
		this.addStyleElement(new BorderRight(560,31,20,378));
		this.addStyleElement(new BorderLeft(20,31,20,378));
		this.addStyleElement(new BorderTop(31,20,538,20));
		this.addStyleElement(new BorderBottom(31,400,538,20));
		
		this.add(new Toolbar(), BorderLayout.PAGE_START);
		this.add(stylepanel, BorderLayout.CENTER);
		
		// Assigned last; the toolbar listeners read editor only when clicked, which is after
		// construction has finished.
		this.editor = this;
		
	}
	
	class Toolbar extends JToolBar {
		
		Toolbar() {
			super();
			
			setFloatable(false);
						
			
			savelocal.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editor.save();
				}
			});
			
			openlocal.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editor.open();
				}
			});
			
			// Small flyout button that opens a popup with the open and save items at its own
			// corner.
			final JButton filemenu = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/flyout.gif")));
			filemenu.setPreferredSize(new Dimension(12,20));
			filemenu.setBorderPainted(false);
			filemenu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JPopupMenu popup = new JPopupMenu();
					popup.add(openlocal);
					popup.add(savelocal);
					popup.show(filemenu, 0, 0);		
				}
			});
			add(filemenu);
			
			
			
			JButton reset = new JButton("Style 1");
			reset.setToolTipText("Resets to style 1");
			// Labeled Style 1, this button loads the built-in defaultStyle text rather than a
			// resource file.
			reset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {					
					css.clear();
					css.deserialize(defaultStyle());
					Iterator stit = elements.iterator();
					while(stit.hasNext()) {
						StyleElement se = (StyleElement) stit.next();
						se.setStyle(css);
					}
					// Marks the tab changed, so the title gets its star and the next upload posts
					// the new sheet.
					status = CHANGED;
					notifyTabListener();
					editor.repaint();
				}
			});		
			add(reset);
			
			JButton style1 = new JButton("Style 2");
			style1.setToolTipText("Apply style 2");
			style1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {					
					css.clear();
					try {
						// The Style 2 button reads style1.css from the classpath and joins its
						// lines without newlines. The sheet was already cleared before the try, so
						// if reading fails the sheet stays empty, the elements keep their old
						// style and the exception is only printed.
						URL res = QtafiClient.class.getClassLoader().getResource("de/resources/style1.css");
						BufferedReader buf = new BufferedReader(new InputStreamReader(res.openStream()));
						String styles = "";
						String s = null;
						while((s = buf.readLine()) != null) {
							styles += s;
						}
						buf.close();
						css.deserialize(styles);
						Iterator stit = elements.iterator();
						while(stit.hasNext()) {
							StyleElement se = (StyleElement) stit.next();
							se.setStyle(css);
						}
						status = CHANGED;
						notifyTabListener();
						editor.repaint();
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}						
				}
			});		
			add(style1);
			
			JButton style2 = new JButton("Style 3");
			style2.setToolTipText("Apply style 3");
			style2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {					
					css.clear();
					try {
						// Same steps as the Style 2 handler, but the Style 3 button reads
						// style2.css.
						BufferedReader buf = new BufferedReader(new InputStreamReader(QtafiClient.class.getClassLoader().getResource("de/resources/style2.css").openStream()));
						String styles = "";
						String s = null;
						while((s = buf.readLine()) != null) {
							styles += s;
						}
						buf.close();
						css.deserialize(styles);
						Iterator stit = elements.iterator();
						while(stit.hasNext()) {
							StyleElement se = (StyleElement) stit.next();
							se.setStyle(css);
						}
						status = CHANGED;
						notifyTabListener();
						editor.repaint();
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}						
				}
			});		
			add(style2);
			
			// Glue pushes the help link to the right end of the toolbar.
			add(Box.createHorizontalGlue());
				
			add(new HelpLink("Style"));				
			
		}
	}
	
	
	
	class StylePanel extends JComponent implements MouseListener, MouseMotionListener {
		public StylePanel() {
			super();
			// No layout manager, so the element components keep the sizes they set themselves.
			setLayout(null);
			
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
			// An empty tooltip registers the panel with Swing's tooltip manager, so entered can
			// later swap in element names.
			setToolTipText("");
		}
		
		
		/**
		 * Paints the elements in list order, so later ones cover earlier ones, then calls
		 * super.paint.
		 */
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			
			
			Iterator stit = elements.iterator();
			while(stit.hasNext()) {
				StyleElement se = (StyleElement) stit.next();
				se.paint(g2);
			}
		
			super.paint(g);						
		}
	
		public void mouseClicked(MouseEvent me) {
			if(me.isPopupTrigger()) {
				popup(me);
				
			}
		}
	
		public void mouseEntered(MouseEvent me) {
		}
	
		public void mouseExited(MouseEvent me) {}
	
		/**
		 * X11 raises the popup trigger on press, other platforms on release or click.
		 */
		public void mousePressed(MouseEvent me) {
			if(me.isPopupTrigger()) {
				popup(me);
			}
		}
	
		/**
		 * Every release marks the tab changed, even a plain click; a double click also opens the
		 * element popup.
		 */
		public void mouseReleased(MouseEvent me) {
			changed();
			if(me.isPopupTrigger()) {
				popup(me);
				
			}
			if (me.getClickCount()==2) {
				popup(me);
			}			
		}
	
		public void mouseDragged(MouseEvent me) {}
	
		public void mouseMoved(MouseEvent me) {
			entered(me);			
		}
	
	}
	
	
	
	public String getTitle() {
		// Appends " *" while there are changes not yet posted, e.g. "Style *".
		return "Style"+((status==CHANGED)?" *":"");
	}

	/**
	 * Wires an element in: it repaints through this editor, reports edits to stateChanged and
	 * becomes a child of the panel. The call order sets its paint and hit-test order.
	 */
	public void addStyleElement(StyleElement se) {
		elements.add(se);
		se.setRepainter(this);
		se.addChangeListener(this);		
		stylepanel.add(se);
	}

	public void upload() {			
		// Nothing is posted before the server copy was loaded (INITED) or right after a post (SAVED). This
		// way a tab that was never loaded does not post over the stored file.
		if ((this.status==SAVED)||(this.status==INITED)) {
			return;
		}	
		// The post runs on the event thread through invokeLater, after pending UI events.
		SwingUtilities.invokeLater(new Saver());
	}
	
	


	public void save() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("css", "CSS-File");
		// Starts in the last used folder; choosing a file updates that folder for later dialogs.
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			
			try {
				File f = chooser.getSelectedFile();																
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				BufferedWriter writer = new BufferedWriter(new FileWriter(f));
				// Writes the serialized sheet; status is left as it is, so a local save does not
				// count as posted.
				writer.write(css.serialize());
									
				writer.flush();
				writer.close();		
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}					
		}		
	}

	public void open() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("css", "CSS-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showOpenDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			
			try {
				File f = chooser.getSelectedFile();		
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();			
				BufferedReader in = new BufferedReader(new FileReader(f));
				StringBuffer sb = new StringBuffer();
				String line;
				while((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				// The sheet is cleared only after the whole file has been read, so a read error
				// leaves the current style in place.
				css.clear();
				css.deserialize(sb.toString());
				Iterator stit = elements.iterator();
				while(stit.hasNext()) {
					StyleElement se = (StyleElement) stit.next();
					se.setStyle(css);
				}				
				// CHANGED, so the next upload posts the opened sheet to the server.
				status = CHANGED;
				notifyTabListener();
				editor.repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}					
		}		
	}
	
	
	public void activate() {
		// Loads only while nothing has been fetched yet. The request runs on its own thread, so a
		// slow server does not freeze the window.
		if(status!=INITED) return;
		new Thread(new Loader()).start();		
	}	

	public void passivate() {}

	private void entered(MouseEvent me) {
		// Walks from last to first so the topmost element wins. At (45,45), Background, Question
		// and HeadLineID all contain the point; the loop reaches HeadLineID at index 2 first,
		// since no later element covers it.
		for(int i=elements.size()-1; i>=0; i--) {
			StyleElement se = elements.get(i);
			if(se.isInside(me.getX(), me.getY())) {
				// Only a switch to another element triggers the exit and enter pair and the
				// tooltip update; moving within the same element does nothing.
				if(entered!=se) {
					exited(me);
					entered=se;
					se.cursorInside(me.getX(), me.getY());
					stylepanel.setToolTipText(se.getStyleName());
				}
				return;
			}
		}
		// No element contains the point, e.g. a point outside the 600x800 canvas.
		exited(me);
	}

	private void exited(MouseEvent me) {
		if(entered!=null) {
			entered.cursorOutside(me.getX(), me.getY());
			entered=null;
		}
	}
	
	private void popup(MouseEvent me) {
		// Same last-to-first search as entered; only the topmost element gets the popup.
		for(int i=elements.size()-1; i>=0; i--) {
			StyleElement se = elements.get(i);
			if(se.isInside(me.getX(), me.getY())) {				
				se.popup(me.getX(), me.getY());
				return;
			}
		}	
	}
	
	/**
	 * Called for element changes and mouse releases. Status CHANGED allows upload and adds the title
	 * mark.
	 */
	public void changed() {
		status = CHANGED;
		notifyTabListener();
		repaint();
	}
	
	/**
	 * Posts the serialized sheet as style.css and marks the tab as posted when the server answers
	 * ok.
	 */
	class Saver implements Runnable {
		public void run() {
			XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
			Map<String, String> v = new HashMap<String, String>();
			v.put("requestAction", "postFile");
			v.put("value", "style.css");
			v.put("filename", "style.css");
			v.put("__name", QtafiClient.name);
			v.put("__id", QtafiClient.id);
			v.put("__project", QtafiClient.project);
			// The serialized sheet is sent as the request body; the map carries the action, the
			// target file name and the client's name, id and project.
			Response res = s.postRequest(v, new StringBuffer(css.serialize()));
			QtafiClient.out.write("Post style..."+res.toString()+"\n");
			// A failed post leaves the tab changed, so the next upload sends it again.
			if (!res.getMessage().equals("ok"))
				return;
			status = SAVED;
			notifyTabListener();
		}		
	}
	
	/**
	 * Built-in sheet applied by the Style 1 button; rules and declarations are split by braces and
	 * semicolons, not newlines.
	 */
	public static String defaultStyle() {
		return "body{\tbackground-color: #ffffff;\tfont-size:10pt;\tfont-weight: plain;\tfont-family: Verdana;}.hlid{"+
		"   font-size:14pt;   width: 30px;\tbackground-color:#9999ff;\tfont-weight: bold;}.hl{   font-size:14pt;\tbackground-color: #ccccff;\tfont-weight: bold;}td.item1 { "+
		"\tpadding-top: 5px;\tpadding-bottom: 5px;\tpadding-left: 5px;\tpadding-right: 5px;}td.odditem1 {\tbackground-color: #ccccff;"+
		"\tpadding-top: 5px;\tpadding-bottom: 5px;\tpadding-left: 5px;\tpadding-right: 5px;}td.evenitem1 {\tbackground-color: #eaeafb;"+
		"\tpadding-top: 5px;\tpadding-bottom: 5px;\tpadding-left: 5px;\tpadding-right: 5px;}table.item1 {\tbackground-color: #f0f0f0;"+
		"\tborder-bottom: solid #c0c0c0 1.0px;\tborder-left: solid #c0c0c0 1.0px;\tborder-right: solid #c0c0c0 1.0px;\tborder-top: solid #c0c0c0 1.0px;"+
		"\tpadding: 8px;\tfont-size:10pt;\tfont-weight: plain;}.question {\tpadding-right: 10px;\tpadding-bottom: 10px;\twidth: 600px;\tbackground-color: #ccccff;"+
		"\tfont-size: 12pt;\tfont-weight: bold;\tcolor: #000000;\tpadding-top: 10px;\tpadding-left: 10px;}.questid{\tfont-size:12pt;\tfont-weight: plain;"+
		"\tcolor:#000000;\twidth: 30px;\tbackground-color:#9999ff;}.orhead{\tfont-size:10pt;\tfont-weight: plain;}";
			
	}
	

	
	class Loader implements Runnable {
		public void run() {
			XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
			Map<String, String> v = new HashMap<String, String>();
			v.put("requestAction", "getFile");
			v.put("value", "style.css");
			v.put("__name", QtafiClient.name);
			v.put("__id", QtafiClient.id);
			v.put("__project", QtafiClient.project);
			// Blocks this background thread until the server answers.
			final Response res = s.postRequest(v);	
			// The sheet and the elements are changed on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					QtafiClient.out.write("Load style..."+res.toString()+"\n");
					// Unlike the buttons and open, this path does not clear the sheet first, so
					// the loaded rules are added on top of what it already holds.
					css.deserialize(res.getContent().toString());
					Iterator stit = elements.iterator();
					while(stit.hasNext()) {
						StyleElement se = (StyleElement) stit.next();
						se.setStyle(css);
					}
					// Status LOADED lets later edits be posted and keeps activate from loading again.
					status = LOADED;
					notifyTabListener();
					repaint();
				}
			});
		}		
	}




	public void stateChanged(ChangeEvent ce) {
		// Any change an element reports marks the tab changed.
		changed();
	}
}
