package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Questionnaire Tree 
 *
 */
public class QuestionnaireTree extends JTree implements MouseListener, ActionListener
{
  /** Item listeners. */
  private ArrayList<ItemListener> listener = new ArrayList<ItemListener>();
  
  /** Tree Model. */
  private DefaultTreeModel treemodel;
  
  /**
   * Create new Questionnaire Tree.
   */
  public QuestionnaireTree()
  {
    super();
    
    // registers itself as this tree's transfer handler
    new TreeItemTransferHandler(this);
    
    // Tree Cell Renderer
    ItemTreeCellRenderer tcr = new ItemTreeCellRenderer();
    setCellRenderer(tcr);
    setCellEditor(new ItemTreeCellEditor(this, tcr));
    setEditable(true);
    

    addMouseListener(this);
  }
  
  /**
   * Set content.
   *
   * @param i root codebook
   */
  public void setRoot(TreeNode i)
  {
    treemodel = new DefaultTreeModel(i);
    setModel(treemodel);
  }
    
  /**
   * Set relevant data changed.
   * 
   * @param n changed data
   */
  public void changed(TreeNode n)
  {
    treemodel.nodeStructureChanged(n);
  }
  
  /**
   * Set selection
   */
  public void setSelection(FormItem f)
  {
    LinkedList<FormItem> pathlist = new LinkedList<FormItem>();
    for (FormItem i = f; i!=null; i = (FormItem) i.getParent())
    {
      pathlist.addFirst(i);
    }
    TreePath path = new TreePath(pathlist.toArray());
    setSelectionPath(path);
  }
  
  /**
   * Shows a popup menu with a properties entry for the selected item
   *
   * @param p location of the popup menu
   */
  public void popup(MouseEvent p)
  {
    JPopupMenu popupmenu = new JPopupMenu();
    JMenuItem props = new JMenuItem("Properties...");
    props.setIcon(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/properties16.gif")));
    props.addActionListener(this);
    popupmenu.add(props);
    popupmenu.show(this, p.getX(), p.getY());
  }
  
  public void actionPerformed(ActionEvent ae)
  {
    // With no selection, getSelectionPath returns null and there is nothing to show.
    TreePath path = getSelectionPath();
    if (path == null) return;
    new PropertyDialog((FormItem) path.getLastPathComponent());
  }  
  
 

  /**
   * The popup trigger is tested on press, release and click because platforms report it on
   * different events.
   */
  public void mouseClicked(MouseEvent e){  if (e.isPopupTrigger()) popup(e); }
  public void mousePressed(MouseEvent e){  if (e.isPopupTrigger()) popup(e); }
  public void mouseReleased(MouseEvent e){  if (e.isPopupTrigger()) popup(e); }
  public void mouseEntered(MouseEvent e){ }
  public void mouseExited(MouseEvent e){  }
}
