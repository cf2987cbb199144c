/*
 * Holds the WYSIWYG editor and the XML codebook editor as bottom tabs, plus a text editor that
 * replaces the whole tab pane in text mode. Each command, such as clear, reload, open, save, undo,
 * redo, upload, activate, passivate or addItem, goes to the text editor when TEXTMODE is set and
 * otherwise to the selected tab. Changing tabs passivates the panel being left and activates the
 * new one. The codebook model lives in QtafiClient.codebook, which the stream-based open and save
 * convert from and to XML. addItem decides where a new FormItem goes, both in the model and in the
 * visible HTML.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabListener;
import de.ixnotro.TabPanel;
import de.ixnotro.codebook.composite.Folder;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Page;
import de.ixnotro.util.Activatable;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Element;

/**
 * Display the codebook in an WYSIWYG and XML tabbed pane.
 */
public class EditorPanel extends TabPanel implements ChangeListener, TabListener {
  private JTabbedPane tabbs;
  private WYSIWYGEditor editor;
  private final CodebookEditor xmleditor;
  private TextEditor texteditor;
  
  /**
   * Stays null until the first selection change after construction, so the first stateChanged
   * passivates nothing.
   */
  private TabPanel selectedPanel = null;
  private boolean TEXTMODE = false;
  
  public static String QUESTIONNAIRE=".questionnaire";
  
  public EditorPanel(){
    setLayout(new BorderLayout());
    
    tabbs = new JTabbedPane();
    editor=new WYSIWYGEditor();
    editor.addTabListener(this);
    xmleditor=new CodebookEditor();
    xmleditor.addTabListener(this);
    texteditor = new TextEditor();
    texteditor.addTabListener(this);
    
    tabbs.setTabPlacement(javax.swing.SwingConstants.BOTTOM);
    tabbs.addTab(editor.getTitle(), editor);
    tabbs.addTab(xmleditor.getTitle(), xmleditor);
    // The listener is added after both tabs, so the first tab's initial selection does not reach
    // stateChanged.
    tabbs.addChangeListener(this);

    
    add(new EditorToolbar(this), BorderLayout.PAGE_START);
    add(tabbs, BorderLayout.CENTER);
  }
  
  public void switchToTextMode()
  {
    // The flag is set first so that later calls such as passivate() route to the text editor.
    TEXTMODE=true;
    remove(tabbs);
    add(texteditor, BorderLayout.CENTER);
    texteditor.activate();
    // The tab left behind is passivated directly, since passivate() now goes to texteditor.
    ((Activatable)tabbs.getSelectedComponent()).passivate();
    
    // Swapping the center component needs revalidate and repaint before the layout shows the
    // change.
    revalidate();
    repaint();
  }
  
  public void switchToXMLMode()
  {
    // Cleared before activate() so the call reaches the selected tab instead of the text editor.
    TEXTMODE=false;
    remove(texteditor);
    add(tabbs, BorderLayout.CENTER);
    activate();
    
    revalidate();
    repaint();
  }
  
  
  public String getTitle()
  {
    // The codebook is QtafiClient.codebook. Unsaved changes add a marker, e.g.
    // "Questionnaire*".
    return "Questionnaire"+((QtafiClient.codebook.isChanged())?"*":"");
  }
  
  public void clear(){
    if(TEXTMODE)
    {
      texteditor.clear();
      return;
    }
    
    // Tabs are told apart by identity: anything other than the WYSIWYG editor is treated as the
    // CodebookEditor.
    if(tabbs.getSelectedComponent().equals(editor))
      ((WYSIWYGEditor)tabbs.getSelectedComponent()).clear();
    else
      ((CodebookEditor)tabbs.getSelectedComponent()).clear();
  }
  
  public void reload(){
    if(TEXTMODE)
    {
      texteditor.reload();
      return;
    }
    
    if(tabbs.getSelectedComponent().equals(editor))
      ((WYSIWYGEditor)tabbs.getSelectedComponent()).reload();
    else
      ((CodebookEditor)tabbs.getSelectedComponent()).reload();
  }
  
  public void refresh()
  {
    // Text mode has nothing to refresh.
    if(TEXTMODE)
      return;
    
    if(tabbs.getSelectedComponent().equals(editor))
      ((WYSIWYGEditor)tabbs.getSelectedComponent()).refresh();
    else
      ((CodebookEditor)tabbs.getSelectedComponent()).refresh();
  }
  
  public void open(InputStream is)
  {
    if(TEXTMODE)
    {
      texteditor.open();
      return;
    }
    
    try
    {
      // readLine drops line terminators and the lines are joined with no separator, so "<a>\n<b/>"
      // becomes "<a><b/>". The stream is read as UTF-8 and is not closed here.
      BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      StringBuffer sb = new StringBuffer();
      String line;
      while((line = in.readLine())!=null)
        sb.append(line);
      
      QtafiClient.codebook.deserialize(sb);
      // Only the WYSIWYG view is reloaded, even when the XML tab is selected. Errors are printed
      // and not rethrown.
      editor.reload();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Writes the whole codebook under a "codebook" root element as UTF-8. The stream is neither
   * flushed nor closed here, and in text mode it is ignored. A failure reaches the caller.
   */
  public void save(OutputStream os)
  {
    if(TEXTMODE)
    {
      texteditor.save();
      return;
    }
    
    try
    {
      StringBuffer sb = new StringBuffer();
      XMLNode cb = new XMLNode("codebook");
      QtafiClient.codebook.write(cb);
      cb.serialize(sb);
      os.write(sb.toString().getBytes("UTF-8"));
    }
    catch(Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  public void open(){
    if(TEXTMODE)
    {
      texteditor.open();
      return;
    }
    
    ((TabPanel)tabbs.getSelectedComponent()).open();
  }
  
  public void save(){
    if(TEXTMODE)
    {
      texteditor.save();
      return;
    }
    
    ((TabPanel)tabbs.getSelectedComponent()).save();
  }
  
  public void undo(){
    if(TEXTMODE)
    {
      texteditor.undo();
      return;
    }
    
    ((TabPanel)tabbs.getSelectedComponent()).undo();
  }
  public void redo(){
    if(TEXTMODE)
    {
      texteditor.redo();
      return;
    }
    
    ((TabPanel)tabbs.getSelectedComponent()).redo();
  }
  
  public void upload(){
    if(TEXTMODE)
    {
      texteditor.upload();
      return;
    }
    
    ((Activatable)tabbs.getSelectedComponent()).upload();
  }
  
  public void activate(){
    if(TEXTMODE)
    {
      texteditor.activate();
      return;
    }
    ((Activatable)tabbs.getSelectedComponent()).activate();
  }
  
  public void passivate(){
    if(TEXTMODE)
    {
      texteditor.passivate();
      return;
    }
    ((Activatable)tabbs.getSelectedComponent()).passivate();
  }
  
  public void stateChanged(ChangeEvent ce)
  {
    // Passivating the old panel before activating the new one keeps only one tab active at a time.
    if(selectedPanel!=null)selectedPanel.passivate();
    selectedPanel = (TabPanel)tabbs.getSelectedComponent();
    selectedPanel.activate();
  }
  
  public void addItem(FormItem fi)
  {
    if(TEXTMODE)
    {
      texteditor.addItem(fi);
      return;
    }
    
    // where to add the new node?
    // if toplevel selected, add as child
    // else, add as sibling!
    if(tabbs.getSelectedComponent().equals(editor))
    {
      FormItem n = editor.getSelectedItem();
      // With nothing selected, the codebook root becomes the target.
      if(n==null)n = QtafiClient.codebook;
      if(n instanceof Page || n instanceof Folder)
      {
        n.addChild(fi);
        // The container's HTML is reformatted and the editor is told which item changed.
        editor.reloadElement(n);
        editor.modelChanged(n);
      }
      else
      {
        // insert as sibling.
        FormItem parent = (FormItem)n.getParent();
        if(parent instanceof Page)
        {
          // add the item right after the selected one in its page
          // and insert its HTML after the selected element
          parent.addChildAfter(fi, n);
          
          // The new item's HTML is preceded by a line break and placed right after the selected
          // item's element.
          StringBuffer sb = new StringBuffer();
          sb.append("<br>");
          fi.format(sb);
          try
          {
            // This uses the static document shared through HTMLEditor. The model change from
            // addChildAfter stays even if the lookup or insertion throws.
            Element table = HTMLEditor.document.getElement(Integer.toString(n.getIdentity()));
            HTMLEditor.document.insertAfterEnd(table, sb.toString());
            editor.modelChanged(parent);
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
        }
        else
        {
          // When the parent is not a Page, for example a Folder, the new item becomes a child of
          // the selected item itself.
          n.addChild(fi);
          editor.reloadElement(n);
          editor.modelChanged(n);
        }
      }
    }
    else
    {
      // In the XML tab the item is serialized as an element named after its class and inserted as
      // text. The model is not changed here.
      XMLNode n = new XMLNode(fi.getClass().getSimpleName());
      fi.write(n);
      StringBuffer ss = new StringBuffer();
      n.serialize(ss);
      xmleditor.insert(ss.toString());
    }
  }

  public void tabTitleChanged(TabPanel p)
  {
    // Finds the tab that shows p and copies p's current title onto it.
    int i = tabbs.indexOfComponent(p);
    tabbs.setTitleAt(i, p.getTitle());
    tabbs.repaint();
  }
}
