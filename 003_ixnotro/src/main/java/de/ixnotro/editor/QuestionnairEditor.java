/*
 * Hosts the questionnaire editors as two tabs placed at the bottom: a visual Editor and a
 * CodebookEditor, both working on the shared QtafiClient.codebook, with an EditorToolbar above
 * them that is handed this panel. The toolbar commands open, save, undo, redo, upload, clear and
 * reload go to whichever tab is selected. The stream variants of open and save read and write the
 * codebook directly. Switching tabs passivates the previously selected tab before activating the
 * new one. Title changes from either tab update that tab's label and are passed on to this panel's
 * own listeners.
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

public class QuestionnairEditor extends TabPanel implements ChangeListener, TabListener
{
  private JTabbedPane tabbs;
  private Editor editor;
  private CodebookEditor xmleditor;
  /**
   * Stays null until the first tab change event, because the change listener is registered only
   * after both tabs are added; stateChanged checks for this before passivating.
   */
  private TabPanel selectedPanel = null;
  
  public QuestionnairEditor()
  {
    setLayout(new BorderLayout());
    tabbs = new JTabbedPane();
    editor = new Editor();
    editor.addTabListener(this);
    xmleditor = new CodebookEditor();
    xmleditor.addTabListener(this);
    tabbs.setTabPlacement(JTabbedPane.BOTTOM);
    tabbs.addTab(editor.getTitle(), editor);
    tabbs.addTab(xmleditor.getTitle(), xmleditor);
    tabbs.addChangeListener(this);
    add(new EditorToolbar(this), BorderLayout.PAGE_START);
    add(tabbs, BorderLayout.CENTER);
  }
  
  public String getTitle()
  {
    // The asterisk marks unsaved changes in the shared codebook, as either sub-tab counts them
    // (the codebook's own flag is never cleared, not even by an upload).
    return "Questionnaire"+(editor.getStatus()==CHANGED||xmleditor.getStatus()==CHANGED?"*":"");
  }
  
  public void clear()
  {
    // Any selected component other than the visual editor is cast to CodebookEditor, so the panes
    // must remain the two added in the constructor.
    if (tabbs.getSelectedComponent().equals(editor))
      ((Editor) tabbs.getSelectedComponent()).clear();
    else
      ((CodebookEditor) tabbs.getSelectedComponent()).clear();      
  }
  
  public void reload()
  {
    if (tabbs.getSelectedComponent().equals(editor))
      ((Editor) tabbs.getSelectedComponent()).reload();
    else
      ((CodebookEditor) tabbs.getSelectedComponent()).reload();
  }
  
  /**
   * Each line gets its line break back before parsing. Only the visual tab is reloaded, and errors
   * are printed, not rethrown.
   */
  public void open(InputStream is)
  {
    try
    {
      // readLine strips the line terminators, so each line gets '\n' back; UTF-8 matches the
      // encoding that save(OutputStream) writes.
      BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      StringBuffer sb = new StringBuffer();
      String line;
      while ((line = in.readLine())!=null)
      {
        sb.append(line).append('\n');
      }
      QtafiClient.codebook.deserialize(sb);
      editor.reload();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }  
  }
  
  /**
   * Writes the whole codebook under one "codebook" node as UTF-8. The stream is not closed here. A
   * failure reaches the caller.
   */
  public void save(OutputStream os)
  {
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
  
  public void open()
  {
    ((TabPanel) tabbs.getSelectedComponent()).open();
  }
  
  public void save()
  {
    ((TabPanel) tabbs.getSelectedComponent()).save();
  }
  
  public void undo()
  {
    ((TabPanel) tabbs.getSelectedComponent()).undo();
  }
  
  public void redo()
  {
    ((TabPanel) tabbs.getSelectedComponent()).redo();
  }
  
  /**
   * upload, activate and passivate cast to Activatable instead of TabPanel, so both tabs must
   * implement that interface.
   */
  public void upload()
  {
    ((Activatable) tabbs.getSelectedComponent()).upload();
  }    
  
  public void activate()
  {
    ((Activatable) tabbs.getSelectedComponent()).activate();
  }    
  
  public void passivate()
  {
    ((Activatable) tabbs.getSelectedComponent()).passivate();
  }    

  /**
   * The old tab is passivated before the new one is activated, so the two are never active at the
   * same time.
   */
  public void stateChanged(ChangeEvent ce)
  {
    if (selectedPanel!=null)
      selectedPanel.passivate();
    selectedPanel = ((TabPanel) tabbs.getSelectedComponent());
    selectedPanel.activate();
  }

  
  public void addItem(FormItem fi)
  {
    if (tabbs.getSelectedComponent().equals(editor))
    {
      // With nothing selected, the codebook root becomes the target, so the new item is added as
      // its child.
      FormItem n = editor.getSelectedItem();
      if (n == null)
        n = QtafiClient.codebook;
      
      if (n instanceof Page || n instanceof Folder)
      {
        n.addChild(fi);
        editor.reloadElement(n);
        editor.modelChanged(n);
      }
      else
      {
        // A non-container item under a Page gets fi as its next sibling. Only the new HTML is
        // inserted after the item's element, so the page is not reloaded.
        FormItem parent = (FormItem) n.getParent();
        if (parent instanceof Page)
        {
          parent.addChildAfter(fi, n);
          StringBuffer sb = new StringBuffer();
          sb.append("<br>");
          fi.format(sb);
          try
          {
            // The item's element in the HTML document is looked up by its identity written as a
            // decimal string; a lookup or insert failure is printed, and then modelChanged is not
            // called.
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
          // A non-container item whose parent is not a Page takes fi as its own child.
          n.addChild(fi);
          editor.reloadElement(n);
          editor.modelChanged(n);
        }
      }
    }
    else
    {
      // In the XML tab the item is inserted as text under a tag equal to its simple class name;
      // the drop handlers rebuild items from such text with FormFactory.create(tag).
      XMLNode n = new XMLNode(fi.getClass().getSimpleName());
      fi.write(n);
      StringBuffer ss = new StringBuffer();
      n.serialize(ss);
      xmleditor.insert(ss.toString());
    }
  }

  public void tabTitleChanged(TabPanel p)
  {
    // p must be one of the two tabs; otherwise the index is -1 and setTitleAt throws.
    int i = tabbs.indexOfComponent(p);
    tabbs.setTitleAt(i, p.getTitle());
    tabbs.repaint();    
    // The main window's tab title follows the sub-tabs.
    notifyTabListener();
  }
}
