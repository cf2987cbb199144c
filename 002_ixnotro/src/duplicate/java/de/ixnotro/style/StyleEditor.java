/*
 * Shows a tab in which a fixed layout of sample page parts is drawn and one shared style sheet is
 * edited, loaded and stored. The constructor places each StyleElement on a StylePanel, which
 * paints them in list order and sends mouse moves and clicks to the topmost element under the
 * pointer. Each toolbar or file action that replaces the sheet clears css, parses new text, hands
 * css to every element through setStyle and then marks the tab changed. activate starts a
 * background Loader, and upload queues a Saver that posts css.serialize() to the server. The
 * inherited status goes from 0 (where activate starts a load) to 1 after loading, 2 after any
 * change and 3 after a good post.
 */
package de.ixnotro.style;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabPanel;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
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

public class StyleEditor extends TabPanel implements ChangeListener
{
    /**
     * Static, so every StyleEditor and every element it is handed to work on one object; the load
     * paths refill it in place and then pass it to each element again.
     */
    public static StyleIO css = new StyleIO();
    public static ColorSelector colorchooser = new ColorSelector();

    /**
     * Created once and reused: each click of the file button adds both items to a freshly built
     * popup.
     */
    private JMenuItem openlocal = new JMenuItem("Open...");
    private JMenuItem savelocal = new JMenuItem("Save...");

    /**
     * Order matters: the panel paints first to last, so later elements cover earlier ones, and
     * entered and popup scan last to first, so the latest added element under the pointer wins.
     */
    private Vector<StyleElement> elements = new Vector<StyleElement>();
    /**
     * Element the pointer is currently over, or null; kept so cursorOutside is sent once when the
     * pointer leaves it.
     */
    private StyleElement entered = null;

    private StylePanel stylepanel = new StylePanel();

    /**
     * Lets the anonymous listeners in Toolbar reach this editor; it is assigned after Toolbar is
     * built, which works because those listeners only run on later clicks.
     */
    private StyleEditor editor;

    public StyleEditor()
    {
        setLayout(new BorderLayout());
        // Background is added first, so it is painted beneath everything and is the last candidate
        // in hit tests; its 600x800 size matches the canvas every element is sized to.
        addStyleElement(new Background(0, 0, 600, 800));
        // Question (x 30 to 569, y 30 to 409) frames the sample question; the heads, ID boxes,
        // lines and ORHead added after it lie inside it and so take priority under the pointer.
        addStyleElement(new Question(30, 30, 540, 380));
        addStyleElement(new HeadLineID(40, 40, 50, 50));
        // HeadLineID spans x 40 to 89 and HeadLine starts at 90, so with the half-open isInside
        // test the two touch without overlapping.
        addStyleElement(new HeadLine(90, 40, 470, 50));
        addStyleElement(new QuestionID(40, 100, 50, 50));
        addStyleElement(new QuestionHead(90, 100, 470, 50));
        addStyleElement(new OddLine(40, 160, 240, 20));
        addStyleElement(new EvenLine(40, 180, 240, 20));
        addStyleElement(new ORHead(40, 200, 200, 50));
        addStyleElement(new Question2(300, 160, 260, 200));
        addStyleElement(new QuestionID2(310, 170, 50, 50));
        addStyleElement(new QuestionHead2(360, 170, 190, 50));

        // Borders come last and therefore lie on top; each strip straddles one edge of Question,
        // e.g. BorderRight covers x 560 to 579, so a point at (565,100) hits it rather than
        // Question.
        addStyleElement(new BorderRight(560, 31, 20, 378));
        addStyleElement(new BorderLeft(20, 31, 20, 378));
        addStyleElement(new BorderTop(31, 20, 538, 20));
        addStyleElement(new BorderBottom(31, 400, 538, 20));

        // Built after the elements; its constructor wires the shared menu items and the style
        // buttons.
        add(new Toolbar(), BorderLayout.PAGE_START);
        add(stylepanel, BorderLayout.CENTER);
        editor = this;
    }

    class Toolbar extends JToolBar
    {
        Toolbar()
        {
            setFloatable(false);

            savelocal.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    editor.save();
                }
            });

            openlocal.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    editor.open();
                }
            });

            // The small icon button opens the file menu; the image is fetched through
            // QtafiClient's class loader, so it must be on that loader's classpath.
            final JButton filemenu = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/flyout.gif")));
            filemenu.setPreferredSize(new Dimension(12, 20));
            filemenu.setBorderPainted(false);
            filemenu.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    JPopupMenu popup = new JPopupMenu();
                    popup.add(openlocal);
                    popup.add(savelocal);
                    // Shown at the button's own top-left corner, so the popup opens over the
                    // button.
                    popup.show(filemenu, 0, 0);
                }
            });

            add(filemenu);

            JButton defaultstyle = new JButton("Default Style");
            defaultstyle.setToolTipText("Resets to default style");
            defaultstyle.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The same sequence every replacement uses: empty the sheet, parse the new
                    // text, re-apply css to each element so it rereads its values, then set status
                    // 2 so the title shows " *" and upload will send it.
                    css.clear();
                    css.deserialize(defaultStyle());
                    Iterator<StyleElement> stit = elements.iterator();
                    while (stit.hasNext())
                    {
                        StyleElement se = stit.next();
                        se.setStyle(css);
                    }
                    status = 2;
                    notifyTabListener();
                    editor.repaint();
                }
            });

            add(defaultstyle);

            JButton style1 = new JButton("Style 1");
            style1.setToolTipText("Apply style 1");
            style1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {

                        // Built by plain concatenation, so the host and projectspath globals must
                        // carry any slashes themselves.
                        URL style = new URL(Globals.getString("host")+Globals.getString("projectspath")+"../style/style1.css");
                        BufferedReader buf = new BufferedReader(new InputStreamReader(style.openStream()));
                        String styles = "";
                        String s = null;
                        try
                        {
                            // Lines are joined with no separator, so the file's line breaks are
                            // dropped before parsing.
                            while ((s = buf.readLine()) != null)
                            {
                                styles += s;
                            }
                        }
                        finally
                        {
                            // Closed in finally so the stream is released even when a read fails;
                            // the exception then reaches the outer catch before css is touched.
                            buf.close();
                        }

                        // Cleared only after the fetch was read, so a failed fetch leaves the
                        // shared sheet and the elements on the previous style.
                        css.clear();
                        css.deserialize(styles);
                        Iterator<StyleElement> stit = elements.iterator();
                        while (stit.hasNext())
                        {
                            StyleElement se = stit.next();
                            se.setStyle(css);
                        }
                        status = 2;
                        notifyTabListener();
                        editor.repaint();
                    }
                    catch (Exception ex)
                    {
                        // A failed URL, connection or read is only printed; status, elements and
                        // display stay as they were.
                        ex.printStackTrace();
                    }
                }
            });

            add(style1);

            JButton style2 = new JButton("Style 2");
            style2.setToolTipText("Apply style 2");
            style2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Same fetch, replace and mark-changed steps as Style 1; the Style 3 to
                        // Style 5 listeners below differ only in the file name.
                        URL style = new URL(Globals.getString("host")+Globals.getString("projectspath")+"../style/style2.css");
                        BufferedReader buf = new BufferedReader(new InputStreamReader(style.openStream()));
                        String styles = "";
                        String s = null;
                        try
                        {
                            while ((s = buf.readLine()) != null)
                            {
                                styles += s;
                            }
                        }
                        finally
                        {
                            buf.close();
                        }

                        css.clear();
                        css.deserialize(styles);
                        Iterator<StyleElement> stit = elements.iterator();
                        while (stit.hasNext())
                        {
                            StyleElement se = stit.next();
                            se.setStyle(css);
                        }
                        status = 2;
                        notifyTabListener();
                        editor.repaint();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            add(style2);

            JButton style3 = new JButton("Style 3");
            style3.setToolTipText("Apply style 3");
            style3.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        URL style = new URL(Globals.getString("host")+Globals.getString("projectspath")+"../style/style3.css");
                        BufferedReader buf = new BufferedReader(new InputStreamReader(style.openStream()));
                        String styles = "";
                        String s = null;
                        try
                        {
                            while ((s = buf.readLine()) != null)
                            {
                                styles += s;
                            }
                        }
                        finally
                        {
                            buf.close();
                        }

                        css.clear();
                        css.deserialize(styles);
                        Iterator<StyleElement> stit = elements.iterator();
                        while (stit.hasNext())
                        {
                            StyleElement se = stit.next();
                            se.setStyle(css);
                        }
                        status = 2;
                        notifyTabListener();
                        editor.repaint();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            add(style3);

            JButton style4 = new JButton("Style 4");
            style4.setToolTipText("Apply style 4");
            style4.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        URL style = new URL(Globals.getString("host")+Globals.getString("projectspath")+"../style/style4.css");
                        BufferedReader buf = new BufferedReader(new InputStreamReader(style.openStream()));
                        String styles = "";
                        String s = null;
                        try
                        {
                            while ((s = buf.readLine()) != null)
                            {
                                styles += s;
                            }
                        }
                        finally
                        {
                            buf.close();
                        }

                        css.clear();
                        css.deserialize(styles);
                        Iterator<StyleElement> stit = elements.iterator();
                        while (stit.hasNext())
                        {
                            StyleElement se = stit.next();
                            se.setStyle(css);
                        }
                        status = 2;
                        notifyTabListener();
                        editor.repaint();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            add(style4);

            JButton style5 = new JButton("Style 5");
            style5.setToolTipText("Apply style 5");
            style5.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        URL style = new URL(Globals.getString("host")+Globals.getString("projectspath")+"../style/style5.css");
                        BufferedReader buf = new BufferedReader(new InputStreamReader(style.openStream()));
                        String styles = "";
                        String s = null;
                        try
                        {
                            while ((s = buf.readLine()) != null)
                            {
                                styles += s;
                            }
                        }
                        finally
                        {
                            buf.close();
                        }

                        css.clear();
                        css.deserialize(styles);
                        Iterator<StyleElement> stit = elements.iterator();
                        while (stit.hasNext())
                        {
                            StyleElement se = stit.next();
                            se.setStyle(css);
                        }
                        status = 2;
                        notifyTabListener();
                        editor.repaint();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            add(style5);

            // Glue takes the free width, pushing the help link to the right end of the toolbar.
            add(Box.createHorizontalGlue());
            add(new HelpLink("Style"));
        }
    }

    class StylePanel extends JComponent implements MouseListener, MouseMotionListener
    {
        public StylePanel()
        {
            super();
            // No layout manager, so each element keeps the bounds it set itself: 600x800 at the
            // origin, covering the whole canvas.
            setLayout(null);
            addMouseListener(this);
            addMouseMotionListener(this);
            // A non-null tooltip registers the panel with Swing's tooltip manager, so the names
            // set later by entered are shown.
            setToolTipText("");
        }

        /**
         * Draws each element through its paint(Graphics2D) in list order, then lets JComponent
         * paint the children that addStyleElement added.
         */
        public void paint(Graphics g)
        {
            Graphics2D g2 = (Graphics2D) g;
            Iterator<StyleElement> stit = elements.iterator();
            while (stit.hasNext())
            {
                StyleElement se = stit.next();
                se.paint(g2);
            }
            super.paint(g);
        }

        public void mouseClicked(MouseEvent me)
        {
            if (me.isPopupTrigger()) popup(me);
        }

        public void mouseEntered(MouseEvent me)
        {
        }

        public void mouseExited(MouseEvent me)
        {
        }

        public void mousePressed(MouseEvent me)
        {
        }

        public void mouseReleased(MouseEvent me)
        {
            // Every release marks the tab changed and repaints, whether or not an element changed,
            // so a plain click is enough to reach status 2.
            changed();
            if (me.isPopupTrigger()) popup(me);
            // A double click of any button opens the same element popup as the platform trigger.
            if (me.getClickCount() == 2) popup(me);
        }

        public void mouseDragged(MouseEvent me)
        {
        }

        public void mouseMoved(MouseEvent me)
        {
            // Hover tracking runs only on moves; mouseDragged does nothing, so the hovered element
            // stays the same while a button is held.
            entered(me);
        }
    }

    public String getTitle()
    {
        // The " *" appears only while status is 2, that is after a change and before a good post.
        return "Style" + (status == 2 ? " *" : "");
    }

    /**
     * Registers an element everywhere it must appear: the paint and hit-test list, as repaint
     * target, as source of change events that end in changed, and as a panel child. The order of
     * calls sets the stacking order. stylepanel already exists here because field initializers run
     * before the constructor body.
     */
    public void addStyleElement(StyleElement se)
    {
        elements.add(se);
        se.setRepainter(this);
        se.addChangeListener(this);
        stylepanel.add(se);
    }

    public void upload()
    {
        // Nothing is posted before the first load (0) or after a good post with no change since
        // (3); statuses 1 and 2 are sent.
        if (status == 3 || status == 0)
                return;

        // Saver is queued on the Swing event thread and runs after pending events, so it
        // serializes css as it is at that moment.
        SwingUtilities.invokeLater(new Saver());
    }

    /**
     * Writes the whole shared sheet to a local .css file; status is left alone, so a local save
     * does not count as a post.
     */
    public void save()
    {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("css", "CSS-File");
        chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
        int res = chooser.showSaveDialog(null);
        if (res == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                File f = chooser.getSelectedFile();
                // The chosen folder is stored globally so the next open or save dialog starts
                // there.
                Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
                BufferedWriter rew = new BufferedWriter(new FileWriter(f));

                String sb = css.serialize();

                rew.write(sb);
                rew.flush();
                rew.close();

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads a local CSS file and replaces the shared sheet with it; lines are joined without
     * separators, as with the server style files.
     */
    public void open()
    {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("css", "CSS-File");
        chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
        int res = chooser.showOpenDialog(null);
        if (res == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                File f = chooser.getSelectedFile();
                Globals.set("defaultlocalpath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line;
                StringBuffer sb = new StringBuffer();
                try
                {
                    while ((line = in.readLine()) != null)
                    {
                        sb.append(line);
                    }
                }
                finally
                {
                    in.close();
                }
                // Cleared only after the whole file was read, so a read error leaves the current
                // style in place.
                css.clear();
                css.deserialize(sb.toString());
                Iterator<StyleElement> stit = elements.iterator();
                while (stit.hasNext())
                {
                    StyleElement se = stit.next();
                    se.setStyle(css);
                }
                // Marked changed, so a later upload sends the opened style to the server.
                status = 2;
                notifyTabListener();
                editor.repaint();

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    public void activate()
    {
        // Loads from the server only while status is 0; once Loader has set 1, later activations
        // keep the sheet in memory.
        if (status != 0) return;

        // The request runs on its own thread so the UI keeps responding; Loader hands the result
        // back to the event thread.
        new Thread(new Loader()).start();
    }

    public void passivate()
    {
    }

    // Elements are checked from topmost (last added) to bottommost.
    private void entered(MouseEvent me)
    {
        // Example: at (100,60) the scan passes the borders, Question2, ORHead, the lines and
        // QuestionHead and stops at HeadLine (90,40,470,50), so neither Question nor Background
        // beneath it is entered.
        for (int i = elements.size() - 1; i >= 0; --i)
        {
            StyleElement se = (StyleElement) elements.get(i);
            if (se.isInside(me.getX(), me.getY()))
            {
                // Staying on the same element does nothing; on a switch the old element gets
                // cursorOutside before the new one gets cursorInside and its name becomes the
                // panel tooltip.
                if (entered != se)
                {
                    exited(me);
                    entered = se;
                    se.cursorInside(me.getX(), me.getY());
                    stylepanel.setToolTipText(se.getStyleName());
                }
                return;
            }
        }
        // Pointer over no element: the previous one is left, and the tooltip keeps the last name
        // set.
        exited(me);
    }

    private void exited(MouseEvent me)
    {
        if (entered != null)
        {
            entered.cursorOutside(me.getX(), me.getY());
            entered = null;
        }
    }

    private void popup(MouseEvent me)
    {
        // Same topmost-first scan as entered; only the first element containing the point gets the
        // popup, and a point outside all of them does nothing.
        for (int i = elements.size() - 1; i >= 0; --i)
        {
            StyleElement se = elements.get(i);
            if (se.isInside(me.getX(), me.getY()))
            {
                se.popup(me.getX(), me.getY());
                return;
            }
        }
    }

    public void changed()
    {
        // Common change path for mouse releases and element change events: status 2, a notice to
        // the tab listener so the title can update, and a repaint.
        status = 2;
        notifyTabListener();
        repaint();
    }

    static public String defaultStyle()
    {
        // Built-in sheet for the Default Style button; it is one string with tabs and spaces but
        // no line breaks, which the CSS parser treats as whitespace.
        return "body{" +
                "\tbackground-color: #ffffff;" +
                "\tfont-size:10pt;" +
                "\tfont-weight: plain;" +
                "\tfont-family: Verdana;" +
                "}" +
                ".hl_nr1{" +
                "   font-size:14pt;" +
                "   width: 30px;" +
                "\tbackground-color:#9999ff;" +
                "\tfont-weight: bold;" +
                "}" +
                ".hl_text1{" +
                "   font-size:14pt;" +
                "\tbackground-color: #ccccff;" +
                "\tfont-weight: bold;" +
                "}" +
                "td.item1 { " +
                "\tpadding: 5px;" +
                "}" +
                "td.odditem1 {" +
                "\tbackground-color: #ccccff;" +
                "\tpadding: 5px;" +
                "}" +
                "td.evenitem1 {" +
                "\tbackground-color: #eaeafb;" +
                "\tpadding: 5px;" +
                "}" +
                "table.item1 {" +
                "\tbackground-color: #f0f0f0;" +
                "\tborder: solid #c0c0c0 1.0px;" +
                "\tpadding: 8px;" +
                "\tfont-size:10pt;" +
                "\tfont-weight: plain;" +
                "}" +
                ".question_text1 {" +
                "\tpadding: 10px;" +
                "\twidth: 600px;" +
                "\tbackground-color: #ccccff;" +
                "\tfont-size: 12pt;" +
                "\tfont-weight: bold;" +
                "\tcolor: #000000;" +
                "}" +
                ".question_nr1{" +
                "\tfont-size:12pt;" +
                "\tfont-weight: plain;" +
                "\tcolor:#000000;" +
                "\twidth: 30px;" +
                "\tbackground-color:#9999ff;" +
                "}" +
                ".orhead1 {" +
                "\tfont-size:10pt;" +
                "\tfont-weight: plain;" +
                "\ttext-align:center;" +
                "}";
    }

    class Saver implements Runnable
    {
        public void run()
        {
            XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));

            // Request fields name the action and target file and identify user and project from
            // Globals; the serialized sheet goes as the request body.
            Map<String, String> v = new HashMap<String, String>();
            v.put("requestAction", "postFile");
            v.put("value", "style.css");
            v.put("filename", "style.css");
            v.put("__name", Globals.getString("name"));
            v.put("__id", Globals.getString("id"));
            v.put("__project", Globals.getString("project"));

            // Runs on the Swing event thread, since upload queued this Runnable with invokeLater.
            Response res = s.postRequest(v, new StringBuffer(css.serialize()));
            System.out.print("Post style..." + res.toString() + "\n");

            // A failed post leaves the tab changed, so the next upload sends it again. After a
            // good one, upload() skips until the next change.
            if (!res.getMessage().equals("ok"))
                return;
            status = 3;
            notifyTabListener();
        }
    }

    class Loader implements Runnable
    {
        public void run()
        {
            XMLSocket s = new XMLSocket(Globals.getString("host"), Globals.getString("file"));
            Map<String, String> v = new HashMap<String, String>();
            // Same identity fields as Saver, but asking for style.css with getFile and sending no
            // body.
            v.put("requestAction", "getFile");
            v.put("value", "style.css");
            v.put("__name", Globals.getString("name"));
            v.put("__id", Globals.getString("id"));
            v.put("__project", Globals.getString("project"));

            // Runs on the thread started in activate; res is final so the event-thread runnable
            // below can read it.
            final Response res = s.postRequest(v);
            System.out.print("Load style..." + res.toString() + "\n");

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Sheet, elements and repaint are updated on the event thread; status 1 stops
                    // activate from loading again while upload still sends the sheet.
                    css.deserialize(res.getContent().toString());
                    Iterator<StyleElement> stit = elements.iterator();
                    while (stit.hasNext())
                    {
                        StyleElement se = stit.next();
                        se.setStyle(css);
                    }
                    status = 1;
                    notifyTabListener();
                    repaint();
                }
            });
        }
    }

    public void stateChanged(ChangeEvent ce)
    {
        // Reached from any element's notifyChangeListener, since addStyleElement registered this
        // editor on each one.
        changed();
    }
}
