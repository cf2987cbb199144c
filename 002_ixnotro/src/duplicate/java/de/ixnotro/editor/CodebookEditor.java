/*
 * Shows the shared codebook as editable XML text in a Swing tab, with coloured bands drawn under
 * nested elements and a red label for the latest XML error. Two background threads, both at
 * minimum priority, take turns on the textComponent.areas lock. MinimalParser re-scans the text
 * with a tag regex about every 400 ms and rebuilds the bands that TextComponent paints under the
 * text. Parser re-parses the whole text with SAX about every 500 ms, and Handler records any fatal
 * error so that painting can show it. Key releases set status 2; passivate and refresh write the
 * text back into the codebook only when it parses, and activate, reload and refresh replace the
 * text with the codebook's serialization and clear the undo history.
 */
package de.ixnotro.editor;

import de.ixnotro.TabPanel;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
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

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The inherited status field takes three values in this class: 2 after any edit, 0 after the text
 * was written into the codebook, and 1 after a reload from the server.
 */
public class CodebookEditor extends TabPanel {

    /**
     * The text area also owns the highlight list, and that list's monitor is the lock shared by
     * painting and both background threads.
     */
    private TextComponent textComponent;    

    /**
     * Caret offset saved by refresh and passivate and restored after the text is replaced; if the
     * new text is shorter, setCaretPosition throws and the callers ignore it.
     */
    private int pos;      

    /**
     * Matches from '<' to the first '>' that is not inside a quoted run. For example, <a x=">"> is
     * matched whole, and <?xml ...?> is matched too but its name matches no known tag.
     */
    private final Pattern tagpattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

    private Thread validater;

    private Parser parser;    
    private JLabel errorMessage;

    /**
     * Receives every document edit, including those caused by setText, so each programmatic
     * replacement is followed by discardAllEdits to keep undo from restoring the old text.
     */
    private final CustomUndoManager undomanager = new CustomUndoManager();

    /**
     * Exposes the number of held edits and logs undo activity; undo swallows CannotUndoException,
     * so undoing with nothing left prints a trace instead of throwing.
     */
    class CustomUndoManager extends UndoManager{

        public synchronized int getEditCount()
        {
            // Counts every edit in the inherited list, including edits already undone that are
            // still redoable, not only the ones that can be undone.
            return edits.size();
        }

        @Override
        protected UndoableEdit editToBeUndone()
        {
            // Returns null when nothing is left to undo; the value is logged and then handed back
            // unchanged.
            UndoableEdit ue = (UndoableEdit) super.editToBeUndone();
            System.out.println("to be undone "+ue);
            return ue;
        }

        @Override
        public synchronized void undo()
        {
            try {
                super.undo();
            } catch (CannotUndoException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * textComponent must exist before Parser is built, because Parser's constructor stores the
     * error area on it. Both threads loop without an exit condition.
     */
    public CodebookEditor() {
        this.setLayout(new BorderLayout());
        textComponent = new TextComponent();
        // Forward document edits to the undo manager
        Document doc = textComponent.getDocument();
        // Runs for user typing and for setText alike, so programmatic replacements also reach the
        // undo manager until it is cleared.
        doc.addUndoableEditListener(new UndoableEditListener(){

            public void undoableEditHappened(UndoableEditEvent evt) {
                UndoableEdit xx = evt.getEdit();
                System.out.println("add edit "+xx);
                undomanager.addEdit(xx);
            }
        });

        // Not opaque, so the text UI does not fill the background and cover the bands that
        // paintComponent draws before calling super.
        textComponent.setOpaque(false);

        JScrollPane scrollPane = new JScrollPane(textComponent);        

        this.add(scrollPane, BorderLayout.CENTER);
        errorMessage = new JLabel();
        errorMessage.setFont(new Font("verdana", Font.PLAIN, 12));
        errorMessage.setForeground(Color.RED);
        this.add(errorMessage, BorderLayout.NORTH);



        // Start background highlighter
        Thread highlighter = new Thread(new MinimalParser());
        
        // Minimum priority keeps the rescans from competing with the event thread.
        highlighter.setPriority(Thread.MIN_PRIORITY);
        highlighter.start();

        // Start validating parser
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
     * One coloured band from startLine to endLine, both 0-based text lines. An endLine of 100000
     * marks an element that has not been closed, and level is the nesting depth when the element
     * was opened.
     */
    class HighlightArea implements Comparable<Object> {

        public Color color = Color.LIGHT_GRAY;

        public int startLine = -1;
        public int endLine = -1;
        public String name = "";
        /**
         * Amount taken off each colour channel for every nesting level.
         */
        int dec = 10;
        public int level = 0;

        public HighlightArea(int startLine, int endLine, String name, Color color) {
            this.startLine = startLine;
            this.endLine = endLine;
            this.color = color;
            this.name = name;
        }

        public HighlightArea(int startLine, int endLine, String name) {
            this.startLine = startLine;
            this.endLine = endLine;
            this.name = name;
        }

        /**
         * Ordered by start line, then by nesting level and end line, so areas that start on the
         * same line are all kept by the TreeSet used for painting, the outer one drawn first.
         */
        public int compareTo(Object o) {
            if (startLine < ((HighlightArea) o).startLine) {
                return -1;
            } else if (startLine > ((HighlightArea) o).startLine) {
                return 1;
            } else if (level != ((HighlightArea) o).level) {
                return level < ((HighlightArea) o).level ? -1 : 1;
            } else if (endLine != ((HighlightArea) o).endLine) {
                return endLine < ((HighlightArea) o).endLine ? -1 : 1;
            } else {
                // Equal start, level and end compare as equal, so the TreeSet keeps only one; for
                // example, two <CV/> on one line at the same depth draw a single band.
                return 0;
            }
        }

        public Color color()
        {
            // Darkens the base colour by dec per level and clamps at 0. For example, (255,255,200)
            // at level 2 becomes (235,235,180).
            Color c = color;
            for(int i=0;i<level;i++)
            {
                int r = (c.getRed()-dec > 0) ? c.getRed()-dec:0;
                int g = (c.getGreen()-dec > 0) ? c.getGreen()-dec:0;
                int b = (c.getBlue()-dec > 0) ? c.getBlue()-dec:0;
                c = new Color(r,g,b);
            }
            return c;
        }

        /**
         * Number of lines spanned; it is 0 for an element that opens and closes on the same line.
         */
        public int delta()
        {
            return endLine-startLine;
        }
    }

    /**
     * A text area that paints the highlight bands underneath its text and marks the editor changed
     * on every key release.
     */
    class TextComponent extends JTextArea implements KeyListener {

        /**
         * Cleared and refilled by MinimalParser; painting copies it under the same lock.
         */
        private Vector<HighlightArea> areas = new Vector<HighlightArea>();
        /**
         * Created by Parser's constructor and changed by Handler.fatalError; painting reads only
         * its name, for the error label.
         */
        private HighlightArea fatalerror = null;

        TextComponent() {
            setFont(new Font("Courier", Font.PLAIN, 12));
            setTabSize(4);
            addKeyListener(this);
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            Rectangle drawHere = g.getClipBounds();

            // Paint the whole background
            

            int startOffset = this.getInsets().top;

            // The background must be filled here because the component is not opaque.
            g.setColor(getBackground());
            g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

            int level = 0;

            // Uses one fixed line height for every line. Bands line up with the text only because
            // all lines share the font's height.
            int lineHeight = g.getFontMetrics().getHeight();

            // Draw each HighlightArea only once
            synchronized (areas) {
                int count = 0;

                // The sorted copy paints outer areas before inner ones that start on the same
                // line. Children never start before their parent, so they are drawn over it,
                // indented 15 px per level.
                TreeSet<HighlightArea> ts = new TreeSet<HighlightArea>(areas);
                Iterator<HighlightArea> it = ts.iterator();
                while (it.hasNext()) {
                    HighlightArea highlight = it.next();
                    level = highlight.level;
                    count++;
                    if (highlight.startLine >= 0) {

                        g.setColor(highlight.color());
                        
                        // Unclosed element: the band starts at its line and is as tall as the
                        // whole clip, so it runs to the bottom of the visible area.
                        if(highlight.endLine>=100000)
                        {
                             g2d.fillRect(drawHere.x+level*15,
                                     highlight.startLine * lineHeight + startOffset,
                                    drawHere.width,
                                    drawHere.height);
                            
                            g2d.setColor(Color.GRAY);
                            // Moves the origin to the band's top-left and turns it a quarter turn
                            // counter-clockwise. The name then reads upward along the left edge,
                            // ending 5 px below the band's top. The calls that follow undo the
                            // rotation and the translation in reverse order.
                            g2d.translate(drawHere.x+level*15,
                                    highlight.startLine * lineHeight + startOffset);
                            g2d.rotate(-1.57);
                            int w = g2d.getFontMetrics().stringWidth(highlight.name);
                            g2d.drawString(highlight.name,-(w+5),11);
                            g2d.rotate(1.57);
                            g2d.translate(-(drawHere.x+level*15),
                            -(highlight.startLine * lineHeight + startOffset));
                            
                        }
                        else
                        {

                        g.fillRect(drawHere.x+level*15,
                                    highlight.startLine * lineHeight + startOffset,
                                    drawHere.width,
                                    highlight.delta() * lineHeight + startOffset);

                            g2d.setColor(Color.GRAY);
                            g2d.translate(drawHere.x+level*15,
                                    highlight.startLine * lineHeight + startOffset);
                            g2d.rotate(-1.57);
                            int w = g2d.getFontMetrics().stringWidth(highlight.name);
                            g2d.drawString(highlight.name,-(w+5),11);
                            g2d.rotate(1.57);
                            g2d.translate(-(drawHere.x+level*15),
                            -(highlight.startLine * lineHeight + startOffset));
                        }

                    }
                }

                // The flag is written by the parser thread and only read here, so the label can
                // lag behind the parse by one repaint.
                if (parser.onerror) {
                    errorMessage.setText(this.fatalerror.name);
                } else {
                    errorMessage.setText("");
                }
            }
            // The text is drawn last, on top of the bands.
            super.paintComponent(g);
        }

        public void keyPressed(KeyEvent ke) {
        }

        public void keyTyped(KeyEvent ke) {
            
        }

        /**
         * Any released key, arrows included, marks the panel edited.
         */
        public void keyReleased(KeyEvent ke) {
            changed();
        }
    }

    @Override
    public void undo()
    {
        System.out.println("Size "+undomanager.getEditCount());
        undomanager.undo();
        // Gives keyboard focus back to the text area after the undo.
        textComponent.requestFocus();
        
    }

    /**
     * Checks canRedo first, so nothing is thrown when there is nothing to redo.
     */
    public synchronized void redo() {
       synchronized(undomanager) {
           if (undomanager.canRedo()) {
            undomanager.redo();
           }
        }
    }

    /**
     * Highlighting only: it finds tags by regex instead of parsing XML, so it still gives bands
     * for text that does not parse.
     */
    class MinimalParser implements Runnable {

        /**
         * Areas still open; the stack's size when an area opens becomes that area's level.
         */
        Stack<HighlightArea> stack = new Stack<HighlightArea>();
        HighlightArea node = null;

        public void run() {
            while (true) {
                // The list is rebuilt entirely under the lock, so painting never sees a half-built
                // list and the SAX pass never runs at the same time.
                synchronized (textComponent.areas) {
                stack.clear();
                textComponent.areas.clear();
                Matcher matcher = tagpattern.matcher(textComponent.getText());

                try
                {
                    while(matcher.find()) {
                    int pos = matcher.start();

                    int line = 0;
                    try {
                         line = textComponent.getLineOfOffset(pos);
                    } catch (Exception e) {
                    }

                    String tag = matcher.group();

                    // "</Page>" gives end("Page"). "<CV a=\"1\"/>" gives both start and end with
                    // "CV a=\"1\"" on one line, which is a zero-height band. Any other tag only
                    // opens.
                    if (tag.charAt(1) == '/') {
                        end(tag.substring(2, tag.length() - 1).trim(),line);
                    } else {
                        if (tag.charAt(tag.length() - 2) == '/') {
                            start(tag.substring(1, tag.length() - 2).trim(),line);
                            end(tag.substring(1, tag.length() - 2).trim(),line);
                        } else {
                            start(tag.substring(1, tag.length() - 1).trim(),line);
                        }
                    }
                }
                // Requests a repaint after every pass, even when the text did not change.
                textComponent.repaint();
                }
                catch(Exception e)
                {
                    
                }
                

                }

                try {
                    synchronized (this) {
                        // Nothing in this file notifies this monitor, so the wait works as a 400
                        // ms pause.
                        wait(400);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only the first space-separated word is checked, so a name followed by a newline or tab,
         * such as "Page\nid=..", matches nothing. Unknown names are not pushed and do not change
         * nesting levels. Page is grey, Head, Foot and Folder are green, children is blue and the
         * rest are yellow.
         */
        public void start(String tagline, int lineNumber)
        {
            String tag = tagline.split(" ")[0];
            if(tag.equals("Page"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(240,240,240));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("Head") || tag.equals("Foot"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(220,255,220));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("Folder"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(220,255,220));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("children"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(220,235,255));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("HL"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("RAW"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("XHTML"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("NavigationButton"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("CV"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("PIN"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("RE"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("MD"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("TE"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("TL"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("OR"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("ME"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("CONTAINER"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("ProgressBar"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("COLUMNCONTAINER"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("FINISH"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
            else if(tag.equals("SETUP"))
            {
                node = new HighlightArea(lineNumber,100000,tag,new Color(255,255,200));
                node.level = stack.size();
                stack.push(node);
                textComponent.areas.add(node);
            }
        }

        /**
         * Pops the top area for any known name, even when it does not match. Only a matching name
         * sets endLine. For example, <Page><CV></Page> pops CV, which keeps its sentinel end and
         * paints to the bottom, while Page stays open. Unknown names, and any close with an empty
         * stack, are ignored.
         */
        public void end(String tagline, int lineNumber)
        {
            String tag = tagline.split(" ")[0];
            
            if(tag.equals("Page"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("Folder"))
            {
                 if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("children"))
            {
                 if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("RAW"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("XHTML"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("NavigationButton"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("CV"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("PIN"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("RE"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("MD"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("TE"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("TL"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("OR"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("ME"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("ProgressBar") || tag.equals("COLUMNCONTAINER") || tag.equals("FINISH"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("SETUP"))
            {
                if(stack.size()>0)
                {
                    node = stack.pop();
                    if(node.name.equals(tag))
                        node.endLine = lineNumber;
                }
            }
            else if(tag.equals("HL") || tag.equals("Head") || tag.equals("Foot"))
            {
                if(stack.size()>0)
                    {
                        node = stack.pop();
                        if(node.name.equals(tag))
                            node.endLine = lineNumber;
                    }
            }
            else if(tag.equals("CONTAINER"))
            {
                if(stack.size()>0)
                    {
                        node = stack.pop();
                        if(node.name.equals(tag))
                            node.endLine = lineNumber;
                    }
            }
        }
    }

    /**
     * Checks well-formedness only: the handler keeps no content and records errors alone. Texts of
     * 10 characters or fewer are skipped, and onerror keeps its last value for them.
     */
    class Parser implements Runnable
    {
        boolean onerror = false;
        Handler handler;

        Parser()
        {
            handler = new Handler(this);
            textComponent.fatalerror = new HighlightArea(0,1,"Parser ERROR",Color.RED);
        }

        public void run() {
            while (true) {
                synchronized(textComponent.areas)
                {
                    if(textComponent.getText().length()>10)
                    {
                        // Cleared before each parse, so an error that has been fixed disappears;
                        // fatalError sets it again if the error is still there.
                        onerror = false;
                        try
                        {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            factory.setValidating(false);
                            // Do not resolve external entities
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            SAXParser saxParser = factory.newSAXParser();
                            saxParser.parse(new InputSource(
                                    new java.io.StringReader(
                                    textComponent.getText())),handler);
                        }
                        catch(SAXException e)
                        {
                        }
                        catch(Exception e)
                        {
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
     * Only error callbacks are overridden. Recoverable errors are just logged, while fatal errors
     * update the shared error area.
     */
    class Handler extends DefaultHandler
    {
        Parser parser;
        Handler(Parser p)
        {
            this.parser = p;
        }

        public void error(SAXParseException e)
        throws SAXException {
          System.out.println("Error "+e.getLineNumber());
        }

        public void fatalError(SAXParseException e)
        throws SAXException {
            parser.onerror = true;
            int lineNumber = e.getLineNumber()-1;
            
            textComponent.fatalerror.startLine = lineNumber;
            textComponent.fatalerror.endLine   = lineNumber+1;
            textComponent.fatalerror.name = e.getMessage();
        }
      }

    /**
     * Calls changed(), which sets status 2, updates the tab title and repaints.
     */
    public void insert(String text)
    {        
        textComponent.getCaretPosition();

        changed();
    }    

    public void clear()
    {
        changed();        
        repaint();
    }

    /**
     * The request runs on the event dispatch thread, so the interface waits until the server
     * answers.
     */
    public void reload()
    {
        SwingUtilities.invokeLater(new Runnable(){

            public void run() {
                XMLSocket s = new XMLSocket(
                    Globals.getString("host"),
                    Globals.getString("file"));

                Map<String,String> v = new HashMap<String,String>();
                v.put("requestAction", "getFile");
                v.put("value", EditorPanel.QUESTIONNAIRE);
                v.put("__name", Globals.getString("name"));
                     v.put("__id", Globals.getString("id"));
                     v.put("__project", Globals.getString("project"));
                Response res = s.postRequest(v);
                System.out.print("Load "+EditorPanel.QUESTIONNAIRE+"..."+res.toString()+"\n");
                try {
                    SimpleXML sx = new SimpleXML();
                    // Only the "codebook" child of the response is read into the shared codebook;
                    // if parsing fails, the codebook keeps its earlier content.
                    XMLNode root = sx.parse((StringBuffer)res.getContent());

                    XMLNode cb = root.getFirst("codebook");
                    if(cb!=null)
                        ((Codebook)Globals.get("codebook")).read(cb);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                StringBuffer ht = new StringBuffer();
                ((Codebook)Globals.get("codebook")).format(ht);

                String ss = ((Codebook)Globals.get("codebook")).serialize().toString();
                // Shows the codebook's serialization whether or not the load succeeded.
                textComponent.setText(ss);
                undomanager.discardAllEdits();
                try{
                    textComponent.setCaretPosition(pos);
                }catch(IllegalArgumentException e){}
                // Status 1 marks text that came from the server and has not been edited.
                status = 1;
            }
        });
    }

    /**
     * Edited text is written into the codebook only if SimpleXML parses it. On failure it returns
     * early, leaving the text, the caret and status 2 as they were. Otherwise the text is replaced
     * with the codebook's own serialization, which normalizes it.
     */
    public void refresh()
    {
        pos = textComponent.getCaretPosition();
        

        if(status==2)
        {
            try {
                SimpleXML sx = new SimpleXML();
                XMLNode n = sx.parse(textComponent.getText());
                if(n==null) return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            ((Codebook)Globals.get("codebook")).deserialize(textComponent.getText());
            status = 0;
            this.notifyTabListener();

        }

        textComponent.setText(((Codebook)Globals.get("codebook")).serialize().toString());
        undomanager.discardAllEdits();
        try{
            textComponent.setCaretPosition(pos);
        }catch(IllegalArgumentException e){}

        repaint();
    }

    public String getTitle()
    {
        // The asterisk appears only while status is 2.
        return "XML"+((status==2)?"*":"");
    }
    
    /**
     * Sets status 2 first, so tab listeners read the changed title when they are notified.
     */
    private void changed() {
        status = 2;
        this.notifyTabListener();
        this.repaint();
    }


    public void open()
    {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("xml", "XML-File");
        chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));

        // Show the dialog
        int res = chooser.showOpenDialog(null);

        // 0 is treated as the approval result of the dialog.
        if(res==0)
        {
            try {
                File f = chooser.getSelectedFile();
                Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
                
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));

                String line = null;
                StringBuffer sb = new StringBuffer();
                try {
                    while ((line = in.readLine()) != null)
                    {
                        // A newline is added after every line, so CRLF input becomes LF and the
                        // text always ends with a newline.
                        sb.append(line).append('\n');
                    }
                } finally {
                    in.close();
                }

                textComponent.setText(sb.toString());
                this.repaint();

                // The loaded file only replaces the text; it reaches the codebook only when
                // passivate or refresh commits it.
                changed();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void save()
    {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("xml", "XML-File");
        chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));

        // Show the dialog
        int res = chooser.showSaveDialog(null);

        // Writes the text exactly as shown, in UTF-8, and leaves both status and the codebook
        // untouched.
        if(res==0)
        {
            try {
                File f = chooser.getSelectedFile();
                Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());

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

    public void upload()
    {
        SwingUtilities.invokeLater(new Runnable(){

            public void run() {
                XMLSocket s = new XMLSocket(
                    Globals.getString("host"),
                    Globals.getString("file"));

                Map<String,String> v = new HashMap<String,String>();
                v.put("requestAction", "postFile");
                v.put("value", EditorPanel.QUESTIONNAIRE);
                v.put("filename", EditorPanel.QUESTIONNAIRE);
                v.put("__name", Globals.getString("name"));
                     v.put("__id", Globals.getString("id"));
                     v.put("__project", Globals.getString("project"));
                // Sends the raw text as the request body, even if it does not parse or has not
                // been committed to the codebook.
                Response res = s.postRequest(v,new StringBuffer(textComponent.getText()));
                System.out.print("Post "+EditorPanel.QUESTIONNAIRE+"..."+res.toString()+"\n");


                notifyTabListener();
            }
        });
        

    }

    /**
     * Replaces whatever the area holds, including text that passivate refused to commit; status is
     * not reset here.
     */
    public void activate()
    {
        String ss = ((Codebook)Globals.get("codebook")).serialize().toString();
        textComponent.setText(ss);
        undomanager.discardAllEdits();
        
        try{
            textComponent.setCaretPosition(pos);
        }catch(IllegalArgumentException e){}
    }

    public void passivate()
    {
        pos = textComponent.getCaretPosition();
        // The same commit as in refresh but without re-rendering. Text that fails to parse stays
        // in the area with status 2.
        if(status==2)
        {
            try {
                SimpleXML sx = new SimpleXML();
                XMLNode n = sx.parse(textComponent.getText());
                if(n==null) return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            ((Codebook)Globals.get("codebook")).deserialize(textComponent.getText());
            status = 0;
            this.notifyTabListener();

        }
    }
}
