/*
 * Shows the codebook's form items as HTML and keeps track of which item sits under the caret.
 * Document edits, caret moves, clicks and drags read the "itemid" attribute of the paragraph
 * element at the caret and look that id up in a map collected from the global codebook. Edits pass
 * the paragraph's text to the item through recognizeChange, and caret or mouse events set
 * currentItem and tell the registered ItemListeners. The reloadElement methods replace an item's
 * HTML with its freshly formatted output later on the event thread. The editor kit and document
 * are static, so each new HTMLEditor replaces the pair that every instance and other classes such
 * as EditorPanel reach through the class.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.DialogUtil;
import de.ixnotro.util.Globals;
import de.ixnotro.util.html.AdvancedEditorKit;
import de.ixnotro.util.html.AdvancedHTMLDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;

/**
  * The actual HTMLEditor.
  */
public class HTMLEditor extends JTextPane
  implements DocumentListener, MouseListener, MouseMotionListener, KeyListener,
             CaretListener, ActionListener
{
    /**
     * Static and reassigned by every constructor call, so the last editor built owns the kit and
     * document everyone else reads.
     */
    public static AdvancedEditorKit editorkit;
    public static AdvancedHTMLDocument document;
    
    /**
     * Set only when the paragraph at the caret carries "itemid". Moving onto a plain paragraph
     * keeps the previous item, and an id missing from the codebook map sets it to null.
     */
    private FormItem currentItem;
    
    private ArrayList<ItemListener> listener=new ArrayList<ItemListener>();
    /**
     * While true, the three document callbacks skip itemUpdate. Caret and mouse handling are not
     * affected.
     */
    private boolean blocklistener=false;
    
    /**
     * Collects every undoable edit of the document installed in the constructor.
     */
    private UndoManager undomanager=new UndoManager();
    
    public HTMLEditor()
    {
        super();
        // setContentType installs Swing's default HTML kit, which the AdvancedEditorKit and its
        // document replace just below. The listeners added here therefore belong to the
        // replacement document.
        setContentType("text/html; charset=UTF-8");
        editorkit=new AdvancedEditorKit();
        document=(AdvancedHTMLDocument)editorkit.createDefaultDocument();
        document.addDocumentListener(this);
        addCaretListener(this);
        setEditorKit(editorkit);
        setDocument(document);
        
        new TextItemTransferHandler(this);
        
        // By now getDocument() returns the AdvancedHTMLDocument set above, so the undo history
        // covers that document.
        getDocument().addUndoableEditListener(undomanager);
        
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addKeyListener(this);
    }
    
    public synchronized void undo()
    {
        // The canUndo check matters because UndoManager.undo throws CannotUndoException when
        // nothing is left to undo.
        if(undomanager.canUndo())
            undomanager.undo();
    }
    
    public synchronized void redo()
    {
        // Same guard for redo, which would otherwise throw CannotRedoException.
        if(undomanager.canRedo())
            undomanager.redo();
    }
    
    public void blockListener()
    {
        blocklistener=true;
    }
    
    public void unblockListener()
    {
        blocklistener=false;
    }
    
    public void addItemListener(ItemListener l)
    {
        listener.add(l);
    }
    
    public void removeItemListener(ItemListener l)
    {
        listener.remove(l);
    }
    
    
    /**
     * Runs on every caret move and click, even when the item is unchanged, and passes null when no
     * item has been found.
     */
    private void notifyListenerSelectionChanged()
    {
        Iterator<ItemListener> it = listener.iterator();
        while(it.hasNext())
        {
            it.next().selectionChanged(currentItem);
        }
    }
    
    private void notifyListenerItemChanged()
    {
        Iterator it = listener.iterator();
        while(it.hasNext())
        {
            ((ItemListener)it.next()).itemChanged(currentItem);
        }
    }
    
    
    public FormItem getSelectedItem()
    {
        return currentItem;
    }
    
    
    /**
     * Each inserted character triggers itemUpdate, which rebuilds the whole codebook map.
     */
    public void insertUpdate(DocumentEvent e)
    {
        if(!blocklistener)
            itemUpdate();
    }
    
    public void removeUpdate(DocumentEvent e)
    {
        if(blocklistener)return;
        
        if(currentItem != null)
        {
            // find elements that have been removed.
            // we got an element paragraph.
            Element table = document.getParagraphElement(getCaretPosition());
            // getChange returns null when this removal did not change the children of the table's
            // parent, for example when characters are deleted inside one paragraph.
            DocumentEvent.ElementChange change = e.getChange(table.getParentElement());
            if(change != null)
            {
                Element rem[] = change.getChildrenRemoved();
                for(int i=0; i<rem.length; i++)
                {
                    Element elem = rem[i];
                    if(elem.getAttributes().isDefined("itemid"))
                    {
                        String attribute = (String)elem.getAttributes().getAttribute("itemid");
                    }
                }
            }
        }
        
        if(!blocklistener)
            itemUpdate();
    }
    
    public void changedUpdate(DocumentEvent e)
    {
        if(!blocklistener)
            itemUpdate();
    }
    
    /**
     * For a paragraph with itemid "12" holding "\nHow old?\n", the item mapped to "12" receives
     * the element and "How old?". A BadLocationException or a missing codebook is printed and
     * swallowed, so typing goes on.
     */
    private void itemUpdate()
    {
        try
        {
            Element el = document.getParagraphElement(getCaretPosition());
            if(el.getAttributes().isDefined("itemid"))
            {
                String iii = (String)el.getAttributes().getAttribute("itemid");
                String str = getText(el.getStartOffset(), el.getEndOffset()-el.getStartOffset());
                // The map is rebuilt on every call, so items added since the last lookup are
                // found. The cost grows with the size of the codebook.
                HashMap<String, FormItem> mm = new HashMap<String, FormItem>();
                ((Codebook)Globals.get("codebook")).collectItems(mm);
                if(mm.get(iii) != null)
                    mm.get(iii).recognizeChange(el, str.trim()); // strip surrounding newlines
            }
        }
        catch(Exception ex){ex.printStackTrace();}
    }
    
    public void reloadElement()
    {
        // Deferred to the event queue so that it runs after the current event. Swing forbids
        // changing a document while its listeners are being notified.
        SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        try
                                        {
                                            int p = getCaretPosition();
                                            Element el = document.getParagraphElement(p);
                                            if(el.getAttributes().isDefined("itemid"))
                                            {
                                                String iii = (String)el.getAttributes().getAttribute("itemid");
                                                // The element is looked up by the same id string
                                                // that the paragraph carries as its itemid.
                                                Element table = document.getElement(iii);
                                                StringBuffer b = new StringBuffer();
                                                
                                                HashMap<String, FormItem> mm = new HashMap<String, FormItem>();
                                                ((Codebook)Globals.get("codebook")).collectItems(mm);
                                                // An id that is missing from the map throws here.
                                                // The empty catch drops the error and leaves the
                                                // HTML as it was.
                                                mm.get(iii).format(b);
                                                
                                                document.setOuterHTML(table, b.toString());
                                                // Replacing the outer HTML moves the caret, so the
                                                // old offset is put back. If the new HTML is
                                                // shorter, the offset can be out of range, and that
                                                // exception is swallowed too.
                                                setCaretPosition(p);
                                            }
                                        }
                                        catch(Exception e){}
                                    }
                                });
    }
    
    /**
     * Reformats one given item and looks up its element by numeric identity, so identity 42
     * becomes "42". A null item returns at once.
     */
    public void reloadElement(final FormItem i)
    {
        if(i==null)return;
        
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    // get the current item
                    // and reformat only it!
                    blocklistener=true;
                    Element table = document.getElement(Integer.toString(i.getIdentity()));
                    // An item with no element in the document leaves the document unchanged.
                    if(table != null)
                    {
                        StringBuffer b = new StringBuffer();
                        i.format(b);
                        document.setOuterHTML(table, b.toString());
                    }
                    blocklistener=false;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    blocklistener=false;
                }
            }
        });
    }
    
    public void scrollToReference(FormItem it)
    {
        // Identity 7 gives "ref_7", which JEditorPane.scrollToReference looks for as a named
        // anchor in the HTML.
        String r = "ref_"+Integer.toString(it.getIdentity());
        scrollToReference(r);
    }
    
    /**
     * Updates currentItem without notifying listeners. Only caret updates and clicks send the
     * notification.
     */
    public void mouseDragged(MouseEvent me)
    {
        int pos = getCaretPosition();
        Element elem = ((StyledDocument)this.getDocument()).getParagraphElement(pos);
        if(elem.getAttributes().isDefined("itemid"))
        {
            String at = (String)elem.getAttributes().getAttribute("itemid");
            HashMap<String, FormItem> mm = new HashMap<String, FormItem>();
            ((Codebook)Globals.get("codebook")).collectItems(mm);
            currentItem = mm.get(at);
            
            // The exact comparison means only a right-button drag with no modifier keys starts a
            // MOVE export through the component's transfer handler.
            if(me.getModifiers()==InputEvent.BUTTON3_MASK)
            {
                JComponent c = (JComponent)me.getSource();
                TransferHandler th = c.getTransferHandler();
                th.exportAsDrag(c, me, TransferHandler.MOVE);
            }
        }
    }
    
    public void mouseMoved(MouseEvent me){}
	
    public void mouseClicked(MouseEvent e){
        int pos = getCaretPosition();
        // check if we got a form-item-element here
        Element elem = ((StyledDocument)this.getDocument()).getParagraphElement(pos);
        if(elem.getAttributes().isDefined("itemid"))
        {
            String at = (String)elem.getAttributes().getAttribute("itemid");
            HashMap<String, FormItem> mm = new HashMap<String, FormItem>();
            ((Codebook)Globals.get("codebook")).collectItems(mm);
            currentItem = mm.get(at);
        }
        
        notifyListenerSelectionChanged();
        
        // The popup trigger is checked on click, press and release because platforms report it at
        // different points of a mouse gesture.
        if(e.isPopupTrigger())
            popup(e);
        else if(e.getClickCount()==2)
            doubleClick(e);
    }
    
    public void mousePressed(MouseEvent e){
        if(e.isPopupTrigger())
            popup(e);
    }
    
    public void mouseReleased(MouseEvent e){
        if(e.isPopupTrigger())
            popup(e);
        else if(e.getClickCount()==2)
            doubleClick(e);
    }
    
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    
    public void keyPressed(KeyEvent ke){}
    public void keyTyped(KeyEvent ke){}
    public void keyReleased(KeyEvent ke){}
    
    
    public void popup(MouseEvent p)
    {
        // With no item selected, no menu appears.
        if(currentItem == null)return;
        
        JPopupMenu popupmenu = new JPopupMenu();
        JMenuItem props = new JMenuItem("Properties...");
        props.setIcon( new ImageIcon( QtafiClient.class.getClassLoader().getResource("de/images/properties16.gif")));
        props.addActionListener(this);

        popupmenu.add(props);
        popupmenu.show(this, p.getX(), p.getY());
    }
    
    
    /**
     * The only action source registered is the Properties menu item, so every action opens a
     * PropertyDialog for the current item.
     */
    public void actionPerformed(ActionEvent ae)
    {
        PropertyDialog f = new PropertyDialog(currentItem);
    }
    
    
    public void doubleClick(MouseEvent e){}
    
    
    
    // moving the carret, mark the current FormItem
    public void caretUpdate(CaretEvent ce)
    {
        Element elem = ((StyledDocument)this.getDocument()).getParagraphElement(getCaretPosition());
        if(elem.getAttributes().isDefined("itemid"))
        {
            String at = (String)elem.getAttributes().getAttribute("itemid");
            HashMap<String, FormItem> mm = new HashMap<String, FormItem>();
            ((Codebook)Globals.get("codebook")).collectItems(mm);
            currentItem = mm.get(at);
        }
        
        notifyListenerSelectionChanged();
    }
    
    
    /**
     * run advances the monitor by one about every 5 ms until finalize clears running.
     * ProgressMonitor closes itself once progress reaches its maximum of 1000, about five seconds
     * in.
     */
    class ProgressThread extends Thread
    {
        private ProgressMonitor monitor;
        private int progress=0;
        private boolean running=true;
        private JComponent parent=null;
        
        public ProgressThread(JComponent m)
        {
            parent = m;
            monitor = new ProgressMonitor(m, "rendering...", "", 5, 1000);
            monitor.setProgress(2);
            // A zero delay makes the monitor decide and pop up at once rather than after the
            // default wait.
            monitor.setMillisToDecideToPopup(0);
            monitor.setMillisToPopup(0);
        }
        
        public void finalize()
        {
            running=false;
        }
        
        public void run()
        {
            while(running)
            {
                monitor.setProgress(progress++);
                try
                {
                    synchronized(this)
                    {
                        wait(5);
                    }
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            
            monitor.close();
        }
    }
    
    /**
     * The dialog is shown first and setText is queued behind it, so the dialog can appear before
     * parsing the HTML blocks the event thread. Afterwards the dialog is hidden and disposed, and
     * the caret returns to the top.
     */
    public void render(final String s)
    {
        final ProgressDialog th = new ProgressDialog();
        th.start();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setText(s);
                th.finalize();
                th.dispose();
                setCaretPosition(0);
            }
        });
    }
    
    /**
     * A small always-on-top window with an indeterminate bar, laid out with absolute bounds. Here
     * start shows it and finalize hides it.
     */
    class ProgressDialog extends JDialog implements Runnable
    {
        boolean running=true;
        
        public ProgressDialog()
        {
            super();
            
            setLayout(null);
            setSize(210,80);
            setAlwaysOnTop(true);
            DialogUtil.centerDialog(this);
            this.setTitle("Rendering...");
            
            JProgressBar pb = new JProgressBar();
            pb.setIndeterminate(true);
            pb.setBounds(10, 10, 180, 20);
            add(pb);
        }
        
        public void start()
        {
            running=true;
            this.setVisible(true);
        }
        
        public void finalize()
        {
            running=false;
            this.setVisible(false);
        }
        
        public void run()
        {
            // Sleeps in 10 ms steps until finalize clears running.
            while(running)
            {
                try{Thread.sleep(10);}
                catch(InterruptedException e){e.printStackTrace();}
            }
        }
    }
}
