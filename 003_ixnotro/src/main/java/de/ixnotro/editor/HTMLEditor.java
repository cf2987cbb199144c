/*
 * Rich-text pane that shows a codebook as HTML. In it, a paragraph with an "itemid" attribute
 * stands for a FormItem, looked up by that id in QtafiClient.codebook. Caret moves, clicks and
 * drags resolve the paragraph under the caret to currentItem and pass it to the registered
 * ItemListeners. Document edits send the paragraph's text back to its item through itemUpdate.
 * reloadElement re-renders an item's HTML in place; during reloadElement(FormItem), and between
 * blockListener and unblockListener, the shared blocklistener flag stops the rewrite from being
 * read back as an edit or a selection. A popup menu opens a PropertyDialog for the current item,
 * and render loads a whole HTML text behind a progress dialog.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.DialogUtil;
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

public class HTMLEditor extends JTextPane implements DocumentListener, MouseListener, MouseMotionListener, KeyListener, CaretListener, ActionListener {
  /**
   * Both fields are static, and each new editor replaces them. They hold the kit and document of
   * the most recently built editor, which is the document the instance methods below read and
   * rewrite.
   */
  public static AdvancedEditorKit editorkit;
  public static AdvancedHTMLDocument document;
  
  private FormItem currentItem;
  private ArrayList<ItemListener> listener = new ArrayList<ItemListener>();
  /**
   * When true, document events and caret updates skip all item lookups.
   */
  private boolean blocklistener = false;
  /**
   * Registered on the document in the constructor, so it records the edits made to the document
   * shown here.
   */
  private UndoManager undomanager = new UndoManager();
  /**
   * Returns quietly when there is nothing to undo or redo, instead of letting the manager throw.
   */
  public synchronized void undo() {
    if(undomanager.canUndo()) { undomanager.undo(); }
  }
  public synchronized void redo() {
    if(undomanager.canRedo()) { undomanager.redo(); }
  }
  
  public void blockListener() { blocklistener = true; }
  public void unblockListener() { blocklistener = false; }

  /**
   * Listeners are notified in the order they were added; adding one twice makes it hear each event
   * twice.
   */
  public void addItemListener(ItemListener l) { listener.add(l); }
  public void removeItemListener(ItemListener l) { listener.remove(l); }
  
  public HTMLEditor() {
    setContentType("text/html; charset=UTF-8");
    
    editorkit = new AdvancedEditorKit();
    document = (AdvancedHTMLDocument)editorkit.createDefaultDocument();
    document.addDocumentListener(this);
    addCaretListener(this);
    // setEditorKit installs a fresh default document from the kit, so setDocument has to follow
    // it. Otherwise the pane would show a document that has neither this listener nor the undo
    // manager.
    setEditorKit(editorkit);
    setDocument(document);
    new TextItemTransferHandler(this);
    
    // Registered after setDocument so that edits to the displayed document reach the undo manager.
    getDocument().addUndoableEditListener(undomanager);
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
  }
  
  /**
   * Each listener receives currentItem as it stands, which can be null or left over from an
   * earlier paragraph.
   */
  private void notifyListenerSelectionChanged() {
    Iterator it = listener.iterator();
    while(it.hasNext()) { ((ItemListener)it.next()).selectionChanged(currentItem); }
  }
  private void notifyListenerItemChanged() {
    Iterator it = listener.iterator();
    while(it.hasNext()) { ((ItemListener)it.next()).itemChanged(currentItem); }
  }
  
  /**
   * The item last resolved by a click, caret move, drag or scrollToReference; null until one of
   * these finds an item.
   */
  public FormItem getSelectedItem() { return currentItem; }
  
  
  @Override
  public void insertUpdate(DocumentEvent e) {
    if(blocklistener) return;
    itemUpdate();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    if(blocklistener) return;
    
    if(currentItem != null) {
      Element paragraph = document.getParagraphElement(getCaretPosition());
      DocumentEvent.ElementChange change = e.getChange(paragraph.getParentElement());
      if(change != null) {
        Element[] rem = change.getChildrenRemoved();
        for(int i=0;i<rem.length;i++) {
          Element elem = rem[i];
          if(elem.getAttributes().isDefined("itemid")) {
            String itemid = (String) elem.getAttributes().getAttribute("itemid");
          }
        }
      }
    }
    
    if(blocklistener) return;
    // Like insertions and attribute changes, a removal re-reads the caret's paragraph into its
    // item.
    itemUpdate();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    if(blocklistener) return;
    itemUpdate();
  }
  
  /**
   * On every event it builds a fresh map of all codebook items keyed by id string and hands the
   * caret paragraph's element and trimmed text to the matching item. Example: a paragraph spanning
   * offsets 120 to 134 yields 14 characters, including its closing newline, which trim drops. Ids
   * missing from the map are ignored, and exceptions are only printed.
   */
  private void itemUpdate() { //check if any item was changed
    try {
      Element paragraph = document.getParagraphElement(getCaretPosition());
      if(paragraph.getAttributes().isDefined("itemid")) {
        String id = (String) paragraph.getAttributes().getAttribute("itemid");
        String value = getText(paragraph.getStartOffset(),paragraph.getEndOffset() - paragraph.getStartOffset());
        HashMap<String, FormItem> items = new HashMap<String, FormItem>();
        QtafiClient.codebook.collectItems(items);
        if(items.get(id) != null) {
          items.get(id).recognizeChange(paragraph, value.trim());
        }
      }
    } catch (Exception ex) { ex.printStackTrace(); }
  }
  
  /**
   * Re-renders the item under the caret: the item formats its HTML into a buffer, which replaces
   * the element found by the same id, and the caret is put back at its old offset. Listeners stay
   * active here. An id missing from the codebook throws before anything is replaced, and that
   * exception is dropped.
   */
  public void reloadElement() {
    // Deferred to the event queue, so the rewrite runs after the current event, including any
    // document notification still in progress. A Swing document cannot be changed from inside its
    // own listener.
    SwingUtilities.invokeLater(new Runnable() { public void run() {
    try {
      int p = getCaretPosition();
      Element paragraph = document.getParagraphElement(p);
      if(paragraph.getAttributes().isDefined("itemid")) {
        String id = (String) paragraph.getAttributes().getAttribute("itemid");
        Element table = document.getElement(id);
        StringBuffer buffer = new StringBuffer();
        HashMap<String, FormItem> items = new HashMap<String, FormItem>();
        QtafiClient.codebook.collectItems(items);
        items.get(id).format(buffer);
        document.setOuterHTML(table, buffer.toString());
        setCaretPosition(p);
      }
    } catch(Exception e) {}
  } });
  }
  
  /**
   * Finds the element whose id is the item's identity as a decimal string, e.g. identity 17 gives
   * "17", and replaces it with freshly formatted HTML; nothing happens if no such element exists.
   * blocklistener stays true during the rewrite so the resulting document and caret events are
   * ignored, and finally clears it even when formatting fails.
   */
  public void reloadElement(final FormItem item) {
    if(item == null) return;
    SwingUtilities.invokeLater(new Runnable() { public void run() {
    try {
      blocklistener = true;
      Element table = document.getElement(Integer.toString(item.getIdentity()));
      if(table != null) {
        StringBuffer buffer = new StringBuffer();
        item.format(buffer);
        document.setOuterHTML(table, buffer.toString());
      }
    } catch (Exception ex) { ex.printStackTrace(); }
    finally { blocklistener = false; }
  } });
  }


  /**
   * Resolves the item at the caret first. A MOVE drag through the pane's transfer handler starts
   * only when the modifiers equal exactly the right-button mask, so a right drag with Shift or
   * Ctrl held does not start one.
   */
  @Override
  public void mouseDragged(MouseEvent me) {
    int pos = getCaretPosition();
    Element elem = ((StyledDocument) getDocument()).getParagraphElement(pos);
    if(elem.getAttributes().isDefined("itemid")) {
      String id = (String) elem.getAttributes().getAttribute("itemid");
      HashMap<String, FormItem> items = new HashMap<String, FormItem>();
      QtafiClient.codebook.collectItems(items);
      currentItem = items.get(id);
      if(me.getModifiers() == InputEvent.BUTTON3_MASK) {
        JComponent c = (JComponent) me.getSource();
            TransferHandler th = c.getTransferHandler();
            th.exportAsDrag(c, me, TransferHandler.MOVE);
      }
    }
  }
  @Override
  public void mouseMoved(MouseEvent me) {}
  /**
   * Listeners are told of a selection on every click. When the paragraph has no item they get the
   * previous currentItem.
   */
  @Override
  public void mouseClicked(MouseEvent e) {
    int pos = getCaretPosition();
    Element elem = ((StyledDocument) getDocument()).getParagraphElement(pos);
    if(elem.getAttributes().isDefined("itemid")) {
      String id = (String) elem.getAttributes().getAttribute("itemid");
      HashMap<String, FormItem> items = new HashMap<String, FormItem>();
      QtafiClient.codebook.collectItems(items);
      currentItem = items.get(id);
    }
    notifyListenerSelectionChanged();
    if(e.isPopupTrigger()) {
      popup(e);
      return;
    }
    if(e.getClickCount() == 2) {
      doubleClick(e);
      return;
    }
  }

  /**
   * Which mouse event is the popup trigger depends on the platform (press on some, release on
   * others), so pressed, released and clicked all check it.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    if(e.isPopupTrigger()) { popup(e); return; }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if(e.isPopupTrigger()) { popup(e); return; }
    if(e.getClickCount() == 2) { doubleClick(e); return; }
  }

  @Override
  public void mouseEntered(MouseEvent e) {}
  @Override
  public void mouseExited(MouseEvent e) {}

  @Override
  public void keyPressed(KeyEvent ke) {}
  @Override
  public void keyTyped(KeyEvent ke) {}
  @Override
  public void keyReleased(KeyEvent ke) {}
  
  /**
   * Shown only once an item has been resolved; its single entry reaches actionPerformed, which
   * opens the properties for currentItem.
   */
  public void popup(MouseEvent p) {
    if(currentItem == null) return;
    JPopupMenu popupmenu = new JPopupMenu();

    JMenuItem props = new JMenuItem("Properties...");
    props.setIcon(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/properties16.gif")));
    props.addActionListener(this);
    popupmenu.add(props);

    popupmenu.show(this,p.getX(),p.getY());
  }
  
  @Override
  public void actionPerformed(ActionEvent p) {
    // The dialog is modal and shows itself in its constructor, so this call returns only after it
    // is closed.
    new PropertyDialog(currentItem);
  }
  
  public void doubleClick(MouseEvent e) {
  }
  
  @Override
  public void caretUpdate(CaretEvent ce) {
    // Same lookup as a click. currentItem is kept when the caret moves into a paragraph without an
    // item. A caret moved by a rewrite from code (listeners blocked) selects nothing.
    if(blocklistener) return;
    Element elem = ((StyledDocument) getDocument()).getParagraphElement(getCaretPosition());
    if(elem.getAttributes().isDefined("itemid")) {
      String id = (String) elem.getAttributes().getAttribute("itemid");
      HashMap<String, FormItem> items = new HashMap<String, FormItem>();
      QtafiClient.codebook.collectItems(items);
      currentItem = items.get(id);
    }
    notifyListenerSelectionChanged();
  }
  
  /**
   * Advances the monitor by one step roughly every 5 ms until finalize clears running, then closes
   * it; counting from 0 to the maximum of 1000 takes about 5 seconds.
   */
  class ProgressThread extends Thread {
    private ProgressMonitor monitor;
    private int progress = 0;
    private boolean running = true;
    private JComponent parent;
    public ProgressThread(JComponent m) {
      parent = m;
      monitor = new ProgressMonitor(m, "rendering...", "", 5, 1000);
      monitor.setProgress(2);
      monitor.setMillisToDecideToPopup(0);
      monitor.setMillisToPopup(0);
    }
    public void finalize() { running = false; }
    public void run() {
      while(running) {
        monitor.setProgress(progress++);
        try {
          synchronized(this) {
            this.wait(5);
          }
        } catch(InterruptedException e) { e.printStackTrace(); }
      }
      monitor.close();
    }
  }
  
  /**
   * Shows an indeterminate progress dialog, then replaces the whole content on the event thread
   * and hides and disposes the dialog afterwards.
   */
  public void render(final String s) {
    final ProgressDialog th = new ProgressDialog();
    th.start();
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        setText(s);
        th.finalize();
        th.dispose();
        // Resets the caret after the new content is in place so the view starts at the top;
        // caretUpdate then resolves the first paragraph.
        setCaretPosition(0);
      }
    });
  }
  /**
   * A small non-modal window whose only content is an indeterminate bar; start shows it and
   * finalize hides it.
   */
  class ProgressDialog extends JDialog implements Runnable {
    boolean running = true;
    public ProgressDialog() {
      // With a null layout the bar keeps its absolute bounds, from x 10 to 190, inside the
      // 210-pixel-wide window.
      setLayout(null);
      setSize(210, 80);
      setAlwaysOnTop(true);
      DialogUtil.centerDialog(this);
      setTitle("Rendering...");
      JProgressBar pb = new JProgressBar();
      pb.setIndeterminate(true);
      pb.setBounds(10, 10, 180, 20);
      add(pb);
    }
    public void start() {
      running = true;
      setVisible(true);
    }
    public void finalize() {
      running = false;
      setVisible(false);
    }
    public void run() {
      while(running) { try { Thread.sleep(10); } catch(InterruptedException e) { e.printStackTrace(); } }
    }
  }


  public void scrollToReference(FormItem it) {
    // The JDK's scrollToReference also moves the caret to the anchor, which caretUpdate reports
    // as a selection: the item scrolled to is made the current one first.
    currentItem = it;
    // Anchors are named "ref_" plus the identity, e.g. identity 42 scrolls to "ref_42".
    final String id = Integer.toString(it.getIdentity());
    scrollToReference("ref_"+id);
  }
  
}
