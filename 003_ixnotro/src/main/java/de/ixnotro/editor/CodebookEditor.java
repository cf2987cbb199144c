/*
 * Provides an XML text editor tab for the codebook, with two never-ending low-priority background
 * threads. Every 400 ms MinimalParser scans the text with a regex and rebuilds nested highlight
 * bands that paintComponent draws behind the text. Every 500 ms Parser runs a SAX parse of the
 * whole text, and its Handler records the last fatal error, which paintComponent shows in a red
 * label. Both threads and painting lock the same areas vector. Edits set the inherited status to
 * CHANGED; passivate and reload commit well-formed text into QtafiClient.codebook, and activate
 * and reload replace the text with the codebook's serialization.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabPanel;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class CodebookEditor extends TabPanel {
	private TextComponent textComponent;
	/**
	 * Caret offset saved by passivate and reload and restored by activate and reload, so the
	 * cursor survives a text replacement.
	 */
	private int pos;

	/**
	 * Matches from '<' to the first '>' outside single or double quotes, so <a b="x>y"> is one
	 * match; comments and processing instructions also match.
	 */
	private final Pattern tagpattern = Pattern
			.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

	private Thread validater;
	private Parser parser;
	private JLabel errorMessage;

	/**
	 * Records every document edit; it is cleared whenever the text is replaced from the codebook,
	 * so undo cannot step back into text from before the sync.
	 */
	private UndoManager undomanager = new UndoManager();

	public CodebookEditor() {
		setLayout(new BorderLayout());
		textComponent = new TextComponent();
		textComponent.getDocument().addUndoableEditListener(undomanager);
		textComponent.setOpaque(false);

		JScrollPane scrollPane = new JScrollPane(textComponent);
		add(scrollPane, BorderLayout.CENTER);

		errorMessage = new JLabel();
		errorMessage.setFont(new Font("verdana", Font.PLAIN, 12));
		errorMessage.setForeground(Color.RED);
		add(errorMessage, BorderLayout.NORTH);

		// Both loops have no exit, and an interrupt is only printed, so these threads live as long
		// as the program.
		Thread highlighter = new Thread(new MinimalParser());
		highlighter.setPriority(Thread.MIN_PRIORITY);
		highlighter.start();

		// Parser's constructor writes textComponent.fatalerror, so textComponent must be created
		// before this line.
		parser = new Parser();
		validater = new Thread(parser);
		validater.setPriority(Thread.MIN_PRIORITY);
		validater.start();
	}

	public void setText(String s) {
		textComponent.setText(s);
	}

	public String getText() {
		return textComponent.getText();
	}

	/**
	 * One shaded band from startLine to endLine; endLine 100000 marks a band whose closing tag has
	 * not been seen yet.
	 */
	class HighlightArea implements Comparable {
		public Color color = Color.LIGHT_GRAY;
		public int startLine = -1;
		public int endLine = -1;
		public String name = "";
		/**
		 * Amount taken off each colour channel per nesting level in color().
		 */
		int dec = 10;
		public int level = 0;

		public HighlightArea(int s, int e, String n, Color c) {
			this.startLine = s;
			this.endLine = e;
			this.color = c;
			this.name = n;
		}

		public HighlightArea(int s, int e, String n) {
			this.startLine = s;
			this.endLine = e;
			this.name = n;
		}

		/**
		 * Orders by start line, then level, then end line; areas equal in all three compare as 0,
		 * so the TreeSet in paintComponent keeps only one of them.
		 */
		public int compareTo(Object o) {
			if (this.startLine < ((HighlightArea) o).startLine)
				return -1;
			if (this.startLine > ((HighlightArea) o).startLine)
				return 1;
			if (this.level != ((HighlightArea) o).level)
				return this.level < ((HighlightArea) o).level ? -1 : 1;
			if (this.endLine != ((HighlightArea) o).endLine)
				return this.endLine < ((HighlightArea) o).endLine ? -1 : 1;
			else
				return 0;
		}

		/**
		 * Darkens the base colour once per level, clamping at 0; for example (220,255,220) at
		 * level 2 becomes (200,235,200).
		 */
		public Color color() {
			Color c = color;
			for (int i = 0; i < level; i++) {
				int r = c.getRed() - dec > 0 ? c.getRed() - dec : 0;
				int g = c.getGreen() - dec > 0 ? c.getGreen() - dec : 0;
				int b = c.getBlue() - dec > 0 ? c.getBlue() - dec : 0;
				c = new Color(r, g, b);
			}
			return c;
		}

		public int delta() {
			return endLine - startLine;
		}
	}

	class TextComponent extends JTextArea implements KeyListener {
		/**
		 * Written by MinimalParser and read by paintComponent, both holding this vector's lock;
		 * Parser also holds it while parsing, so scan, parse and paint never overlap.
		 */
		private Vector<HighlightArea> areas = new Vector<HighlightArea>();
		/**
		 * Created by Parser's constructor; Handler.fatalError overwrites its lines and message
		 * with the latest SAX error.
		 */
		private HighlightArea fatalerror = null;

		TextComponent() {
			this.setFont(new Font("Courier", Font.PLAIN, 12));
			this.setTabSize(4);
			this.addKeyListener(this);
		}

		/**
		 * Fills the clip with the background, draws the bands, then lets super paint the text on
		 * top; setOpaque(false) keeps Swing from painting the background over the bands.
		 */
		public void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			Rectangle drawHere = g.getClipBounds();
			// The top inset is added to every y position so bands line up with text rows.
			int startOffset = getInsets().top;

			g.setColor(getBackground());
			g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

			int level = 0;
			// get the height of a line of text in this
			// component
			int lineHeight = g.getFontMetrics().getHeight();

			synchronized (areas) {
				int n = 0;
				// Areas are sorted by startLine, then by nesting level and end line, so areas
				// that begin on the same line are kept and the outer one is drawn first.
				TreeSet<HighlightArea> ts = new TreeSet<HighlightArea>(areas);
				Iterator i = ts.iterator();
				while (i.hasNext()) {
					HighlightArea hl = (HighlightArea) i.next();
					level = hl.level;
					n++;
					if (hl.startLine >= 0) {
						g.setColor(hl.color());
						// Open-ended bands run to the clip height. A closed band with start 3, end
						// 7, lineHeight 15 and inset 2 gets y = 47 and height 4*15+2 = 62. Each
						// level shifts the band 15 px right.
						if (hl.endLine >= 100000) {
							// Draw the shadow over the area of the elements
							// height
							g2d.fillRect(drawHere.x + level * 15, hl.startLine
									* lineHeight + startOffset, drawHere.width,
									drawHere.height);
							// Write the tags name vertically into the
							// corresponding slot
							g2d.setColor(Color.GRAY);
							// Moves the origin to the band's corner and turns it a quarter turn
							// counterclockwise, so the name reads upward 5 px above the band top.
							// The rotate and translate are then undone in reverse order to restore
							// the transform for later areas.
							g2d.translate(drawHere.x + level * 15, hl.startLine
									* lineHeight + startOffset);
							g2d.rotate(-1.57);
							int w = g2d.getFontMetrics()
									.stringWidth(hl.name);
							g2d.drawString(hl.name, -(w + 5), 11);
							g2d.rotate(1.57);
							g2d.translate(-(drawHere.x + level * 15),
									-(hl.startLine * lineHeight + startOffset));
						} else {
							// Draw the shadow over the area of the elements
							// height
							g.fillRect(drawHere.x + level * 15, hl.startLine
									* lineHeight + startOffset, drawHere.width,
									hl.delta() * lineHeight + startOffset);
							// Write the tags name vertically into the
							// corresponding slot
							g2d.setColor(Color.GRAY);
							g2d.translate(drawHere.x + level * 15, hl.startLine
									* lineHeight + startOffset);
							g2d.rotate(-1.57);
							int w = g2d.getFontMetrics()
									.stringWidth(hl.name);
							g2d.drawString(hl.name, -(w + 5), 11);
							g2d.rotate(1.57);
							g2d.translate(-(drawHere.x + level * 15),
									-(hl.startLine * lineHeight + startOffset));
						}
					}
				}
				// The label is refreshed on every paint from the validator's flag, showing the
				// last fatal SAX message or nothing.
				if (parser.onerror)
					errorMessage.setText(fatalerror.name);
				else
					errorMessage.setText("");
			}

			// Draws the text over the bands; this must come last or the bands would cover it.
			super.paintComponent(g);
		}

		public void keyPressed(KeyEvent ke) {

		}

		public void keyTyped(KeyEvent ke) {

		}

		/**
		 * Any key release, including arrows, marks the text as changed.
		 */
		public void keyReleased(KeyEvent ke) {
			changed();
		}
	}

	public synchronized void undo() {
		synchronized (undomanager) {
			System.out.println(undomanager);
			if (undomanager.canUndo())
				undomanager.undo();
		}
	}

	public synchronized void redo() {
		synchronized (undomanager) {
			if (undomanager.canRedo())
				undomanager.redo();
		}
	}

	/**
	 * Rebuilds the bands from scratch with only the regex, so it still works on text that is not
	 * well-formed; the stack holds currently open recognised tags.
	 */
	class MinimalParser implements Runnable {
		Stack<HighlightArea> stack = new Stack<HighlightArea>();
		HighlightArea node = null;

		public void run() {
			while (true) {
				synchronized (textComponent.areas) {
				stack.clear();
				textComponent.areas.clear();
				
				Matcher matcher = tagpattern.matcher(textComponent.getText());
				try {
					while (matcher.find()) {
						int pos = matcher.start();
						int line = 0;
						try {
							line = textComponent.getLineOfOffset(pos);
						} catch (Exception e) {
						}
						String tag = matcher.group();
						// "</x>" closes, "<x/>" opens and closes on one line, and anything else
						// opens. For "<?xml ...?>" the name "?xml" is not recognised and is
						// ignored.
						if (tag.charAt(1) == '/')
							end(tag.substring(2, tag.length() - 1).trim(), line);
						else if (tag.charAt(tag.length() - 2) == '/') {
							start(tag.substring(1, tag.length() - 2).trim(),
									line);
							end(tag.substring(1, tag.length() - 2).trim(), line);
						} else
							start(tag.substring(1, tag.length() - 1).trim(),
									line);
					}
					// An exception anywhere ends the pass without a repaint; the next pass
					// rebuilds everything.
					textComponent.repaint();
				} catch (Exception e) {
				}
				}
				try {
					synchronized (this) {
						// Nothing notifies this monitor, so the wait works as a 400 ms pause
						// outside the lock.
						wait(400);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Only the first word counts ("Page id=\"1\"" gives "Page"). Recognised names get a colour
		 * by group and are pushed with an open end; unknown tags leave the nesting untouched.
		 */
		public void start(String tagline, int l) {
			String tag = tagline.split(" ")[0];
			if (tag.equals("Page")) {
				node = new HighlightArea(l, 100000, tag, new Color(240, 240,
						240));
				// Level is the depth at opening, so a Page inside a Folder is level 1: shifted 15
				// px and 10 darker per channel.
				node.level = stack.size();
				stack.push(node);
				textComponent.areas.add(node);
			} else if (tag.equals("Head") || tag.equals("Foot")) {
				node = new HighlightArea(l, 100000, tag, new Color(220, 255,
						220));
				node.level = stack.size();
				stack.push(node);
				textComponent.areas.add(node);
			} else if (tag.equals("Folder")) {
				node = new HighlightArea(l, 100000, tag, new Color(220, 255,
						220));
				node.level = stack.size();
				stack.push(node);
				textComponent.areas.add(node);
			} else if (tag.equals("children")) {
				node = new HighlightArea(l, 100000, tag, new Color(220, 235, 255));
				node.level = stack.size();
				stack.push(node);
				textComponent.areas.add(node);
			} else if (tag.equals("RAW") || tag.equals("XHTML")
					|| tag.equals("NavigationButton") || tag.equals("CV")
					|| tag.equals("PIN") || tag.equals("RE")
					|| tag.equals("MD") || tag.equals("TE") || tag.equals("TL")
					|| tag.equals("OR") || tag.equals("ME")) {
				node = new HighlightArea(l, 100000, tag, new Color(255, 255,
						200));
				node.level = stack.size();
				stack.push(node);
				textComponent.areas.add(node);
			} else if (tag.equals("ProgressBar")
					|| tag.equals("COLUMNCONTAINER") || tag.equals("FINISH") || tag.equals("SETUP")) {
				node = new HighlightArea(l, 100000, tag, new Color(255, 255,
						200));
				node.level = stack.size();
				stack.push(node);
				textComponent.areas.add(node);
			}

		}

		/**
		 * A recognised close always pops the top, but sets its end only if the names match. In
		 * <Page><RAW></Page>, RAW is popped yet stays open-ended and Page remains on the stack. On
		 * an empty stack the close is ignored.
		 */
		public void end(String tagline, int l) {
			String tag = tagline.split(" ")[0];
			if (tag.equals("Page") || tag.equals("Folder")
					|| tag.equals("children")) {
				if (stack.size() > 0) {
					node = stack.pop();
					if (node.name.equals(tag))
						node.endLine = l;
				}
			} else if (tag.equals("RAW") || tag.equals("XHTML")
					|| tag.equals("NavigationButton") || tag.equals("CV")
					|| tag.equals("PIN") || tag.equals("RE")
					|| tag.equals("MD") || tag.equals("TE") || tag.equals("TL")
					|| tag.equals("OR") || tag.equals("ME")) {
				if (stack.size() > 0) {
					node = stack.pop();
					if (node.name.equals(tag))
						node.endLine = l;
				}

			} else if (tag.equals("ProgressBar")
					|| tag.equals("COLUMNCONTAINER") || tag.equals("FINISH") || tag.equals("SETUP")) {
				if (stack.size() > 0) {
					node = stack.pop();
					if (node.name.equals(tag))
						node.endLine = l;
				}

			} else if (tag.equals("Head") || tag.equals("Foot")) {
				if (stack.size() > 0) {
					node = stack.pop();
					if (node.name.equals(tag))
						node.endLine = l;
				}
			}
		}
	}

	/**
	 * Texts of 10 characters or fewer are skipped, and onerror then keeps its previous value.
	 */
	class Parser implements Runnable {
		boolean onerror = false;
		Handler handler;

		Parser() {
			handler = new Handler(this);
			textComponent.fatalerror = new HighlightArea(0, 1, "Parser ERROR",
					Color.RED);
		}

		public void run() {
			while (true) {
				synchronized (textComponent.areas) {
					if (textComponent.getText().length() > 10) {
						// Cleared before each parse and set again only by Handler.fatalError, so
						// the label empties once the text is well-formed.
						onerror = false;
						try {
							SAXParserFactory factory = SAXParserFactory
									.newInstance();
							// With validation off, only well-formedness errors reach the handler.
							factory.setValidating(false);
							// never resolve external entities or DTDs
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

							SAXParser saxParser = factory.newSAXParser();
							saxParser
									.parse(new InputSource(new StringReader(
											textComponent.getText())), handler);
						} catch (SAXException se) {
						} catch (Exception e) {
						}
					}
				}
				try {
					synchronized (this) {
						wait(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Receives SAX callbacks; only errors are handled.
	 */
	class Handler extends DefaultHandler {
		Parser parser;

		Handler(Parser p) {
			parser = p;
		}

		public void error(SAXParseException e) throws SAXException {
			System.out.println("Error " + e.getLineNumber());
		}

		public void fatalError(SAXParseException e) throws SAXException {
			parser.onerror = true;
			int l = e.getLineNumber() - 1;
			textComponent.fatalerror.startLine = l;
			textComponent.fatalerror.endLine = l + 1;
			textComponent.fatalerror.name = e.getMessage();
		}
	}

	/**
	 * Inserts at the caret and marks the text changed, so it is committed on the next passivate or
	 * reload.
	 */
	public void insert(String s) {
		textComponent.insert(s, textComponent.getCaretPosition());
		changed();
	}

	public void clear() {
		// Replaces the text with an empty qtafi/codebook skeleton, which only reaches the codebook
		// when it is committed.
		textComponent.setText("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n<qtafi>\n<codebook>\n</codebook>\n</qtafi>");
		changed();
		repaint();
	}

	public void reload() {
		pos = textComponent.getCaretPosition();
		// Status CHANGED means the text was edited since the last sync. If SimpleXML rejects the text,
		// the method returns with the text and status untouched.
		if (status == CHANGED) {
			try {
				SimpleXML sx = new SimpleXML();
				XMLNode n = sx.parse(new StringBuffer(textComponent.getText()));
				if (n == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			QtafiClient.codebook.deserialize(textComponent.getText());
			status = INITED;
			this.notifyTabListener();
		}
		// Reached when nothing was edited or the edit was just committed. Showing the
		// serialization normalises the text, and the undo history is dropped because it refers to
		// the old text.
		textComponent.setText(QtafiClient.codebook.serialize().toString());
		undomanager.discardAllEdits();
		// Clamps the saved caret to the new length; pos 900 with 850 characters gives 850.
		textComponent.setCaretPosition(Math.min(pos, textComponent.getDocument().getLength()));
		repaint();
	}

	/**
	 * 002's EditorPanel calls this. The 002 copy's refresh() committed valid edited text to the
	 * codebook and showed its serialization again, which is what reload() does here.
	 */
	public void refresh() {
		reload();
	}

	public String getTitle() {
		// An asterisk marks edits not yet committed to the codebook.
		return "XML" + (status == CHANGED ? "*" : "");
	}

	private void changed() {
		status = CHANGED;
		// Tells the tab listener, which can re-read getTitle for the asterisk.
		notifyTabListener();
		repaint();
	}

	/**
	 * Reads UTF-8 line by line and rejoins with "\n", so CRLF becomes LF and a final newline is
	 * added. The chosen directory becomes the default path, and the loaded text counts as an
	 * uncommitted change.
	 */
	public void open() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showOpenDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new FileInputStream(f), "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String line;
				try {
					while ((line = in.readLine()) != null)
						sb.append(line).append("\n");
				} finally {
					in.close();
				}
				textComponent.setText(sb.toString());
				repaint();
				changed();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes the editor text exactly as shown, in UTF-8, without checking it and without changing
	 * status.
	 */
	public void save() {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				FileOutputStream fos = new FileOutputStream(f);
				OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
				try {
					writer.write(textComponent.getText());
					writer.flush();
				} finally {
					writer.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs later on the event dispatch thread and posts the editor text, not the codebook
	 * serialization, tagged with the client's name, id and project; status is left as it is.
	 */
	public void upload() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
				Response res;
				Map<String, String> v = new HashMap<String, String>();
				v.put("requestAction", "postFile");
				v.put("value", ".questionnaire");
				v.put("filename", ".questionnaire");
				v.put("__name", QtafiClient.name);
				v.put("__id", QtafiClient.id);
				v.put("__project", QtafiClient.project);

				res = s.postRequest(v, new StringBuffer(textComponent
						.getText()));
				QtafiClient.out.write("Post questionnaire..." + res.toString()+ "\n");
				notifyTabListener();
			}
		});
	}

	public void activate() {
		// Always shows the codebook's current serialization, dropping any text left in the editor.
		textComponent.setText(QtafiClient.codebook.serialize().toString());
		undomanager.discardAllEdits();
		try {
			// A saved caret beyond the new text is ignored, leaving the caret where setText put
			// it.
			textComponent.setCaretPosition(pos);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Commits like reload but leaves the text as it is; if SimpleXML rejects it, status stays
	 * CHANGED and the codebook keeps its old content.
	 */
	public void passivate() {
		pos = textComponent.getCaretPosition();
		if (status == CHANGED) {
			try {
				SimpleXML sx = new SimpleXML();
				XMLNode n = sx.parse(new StringBuffer(textComponent.getText()));
				if (n == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			QtafiClient.codebook.deserialize(textComponent.getText());
			status = INITED;
			this.notifyTabListener();
		}
	}
}
