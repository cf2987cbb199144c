/*
 * Handles drag and drop inside the QuestionnaireTree, and is installed by the tree's own
 * constructor. Drops are accepted only on a tree path. An item-flavor move re-parents the dragged
 * FormItem under the node at the drop path, at the drop's child index. String data is parsed as
 * XML into a new item and inserted there. Dropping the Codebook itself replaces
 * QtafiClient.codebook and re-roots the tree. Each change fires a "structure"
 * SpecificPropertyChangeEvent, the new parent's subtree in the DefaultTreeModel is reloaded, and
 * the new node is scrolled into view. Drags export the lead selected node, which may be the root.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormFactory;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.SpecificPropertyChangeEvent;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Transfer handler for questionnaire items in the questionnaire tree.
 *
 */
public class TreeItemTransferHandler extends TransferHandler
{
  public TreeItemTransferHandler(QuestionnaireTree comp)
  {
    comp.setTransferHandler(this);
    comp.setDragEnabled(true);
    // ON_OR_INSERT allows a drop on a node, which gives child index -1, or a drop between nodes,
    // which gives a real index.
    comp.setDropMode(DropMode.ON_OR_INSERT);    
  }
  
  /**
   * A null path means the drop is outside every node, so both flavors are refused there.
   */
  public boolean canImport(TransferHandler.TransferSupport support)
  {
    if (support.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR))
    {
      JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
      if (dropLocation.getPath()!=null)
        return true;
      else
        return false;
    }
    else if (support.isDataFlavorSupported(DataFlavor.stringFlavor))
    {
      JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
      if (dropLocation.getPath()!=null)
        return true;
      else
        return false;      
    }
    else  
      return false;    
  }
  public boolean importData(JComponent comp, Transferable t)
  {
    return true;
  }
  
  public boolean importData(TransferHandler.TransferSupport support)
  {
    if (!canImport(support))
      return false;
      
    JComponent comp = (JComponent) support.getComponent();
    if (comp instanceof QuestionnaireTree)
    {
      QuestionnaireTree tree = (QuestionnaireTree) comp;
      JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
      TreePath path = dropLocation.getPath();
      Transferable transferable = support.getTransferable(); 
      
      // A COPY drop of item data skips the move branch and is handled only if string data is also
      // offered.
      boolean copy = support.getDropAction()==COPY;

      if (transferable.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR) && !copy)
      {
        try
        {
          Object transferData = transferable.getTransferData(ItemTransferable.ITEM_FLAVOR);
          if (transferData instanceof Codebook)
          {
            // The dropped root replaces the shared codebook and becomes the tree's root; the drop
            // location plays no part here.
            QtafiClient.codebook = (Codebook) transferData; 
            tree.setRoot(QtafiClient.codebook);
            
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            model.reload();
            return true;
          }
          else
          {
            int childIndex = dropLocation.getChildIndex();
            // A drop onto a node appends: for a target with 3 children the index becomes 3.
            if (childIndex == -1)
            {
              childIndex = tree.getModel().getChildCount(path.getLastPathComponent());
            }
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            FormItem newNode = (FormItem) transferData;
            // A node is never dropped onto itself or into its own subtree.
            for (Object o : path.getPath())
              if (o == newNode)
                return false;
            // Example: under children [A,B,C], dragging A to index 3 gives index 2; after A is
            // removed, [B,C] plus A at index 2 gives [B,C,A].
            FormItem oldparent = (FormItem) newNode.getParent();
            // Its removal shifts a later drop index under the same parent up by one.
            if (oldparent == path.getLastPathComponent()
                && model.getIndexOfChild(oldparent, newNode) < childIndex)
              childIndex--;
            if (oldparent!=null)
            {
              oldparent.removeChild(newNode);
              // The old parent is redrawn without it, as on a drop in the View.
              newNode.firePropertyChangeEvent(
                      new SpecificPropertyChangeEvent(oldparent, "structure", null, null, this));
            }
            FormItem parentNode = (FormItem) path.getLastPathComponent();
            
            // Inserted at the possibly adjusted index, after the removal, so the index refers to
            // the list without the node.
            parentNode.addChildAt(newNode, childIndex);

            FormItem newParent = (FormItem) newNode.getParent();
            newNode.firePropertyChangeEvent(
                    new SpecificPropertyChangeEvent(newParent,
                                              "structure",
                                              null,
                                              null,
                                              this));
            
            // Only the new parent's subtree is reloaded in the model.
            model.reload(newParent);
              
            TreePath newPath = path.pathByAddingChild(newNode);   
            if (newPath!=null)
            {
              // makeVisible expands the ancestors so that the path has bounds to scroll to.
              tree.makeVisible(newPath);
              tree.scrollRectToVisible(tree.getPathBounds(newPath));
            }
            
            return true;            
          }
        }
        catch(IOException e)
        {
          e.printStackTrace();
          return false;
        }
        catch(UnsupportedFlavorException e1)
        {
          e1.printStackTrace();
          return false;        
        }
        catch(Exception e)
        {
          e.printStackTrace();
          return false;            
        }
      }
      else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
      {
        try
        {
          Object transferData = transferable.getTransferData(DataFlavor.stringFlavor);
          // The XML declaration is prepended to the dropped text before SimpleXML parses it.
          String ss = "<?xml version=\"1.0\" ?>"+(String) transferData;
          SimpleXML sx = new SimpleXML();
          XMLNode root = sx.parse(ss);
          // The root tag chooses the item class, and read fills the new item from the parsed node.
          FormItem newNode = FormFactory.create(root.getTag());
          newNode.read(root);

              
          // This node is new and has no old position, so the drop index needs no adjustment; -1
          // still means append.
          int childIndex = dropLocation.getChildIndex();
          if (childIndex == -1)
          {
            childIndex = tree.getModel().getChildCount(path.getLastPathComponent());
          }
          FormItem parentNode = (FormItem) path.getLastPathComponent();
          parentNode.addChildAt(newNode, childIndex);
          FormItem newParent = (FormItem) newNode.getParent();
          // The drop target becomes the selected item: the editor listens to the selection, so it
          // hears the event below and redraws the target in the View.
          tree.setSelectionPath(path);
          newParent.firePropertyChangeEvent(
                new SpecificPropertyChangeEvent(newParent,
                                                "structure",
                                                null,
                                                null,
                                                this));
            

          DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
          model.reload(newParent);
              
          TreePath newPath = path.pathByAddingChild(newNode);      
          tree.makeVisible(newPath);
          tree.scrollRectToVisible(tree.getPathBounds(newPath));
          return true;
        }
        catch(IOException e)
        {
          e.printStackTrace();
          return false;
        }
        catch(UnsupportedFlavorException e1)
        {
          e1.printStackTrace();
          return false;        
        }
        catch(Exception e)
        {
          e.printStackTrace();
          return false;            
        }
      }
    }    
    return false;
  }
    

  public Transferable createTransferable(JComponent c)
  {
    if (!(c instanceof QuestionnaireTree))
      return null;
      
    QuestionnaireTree tree = (QuestionnaireTree) c;
    // The lead selection is exported even when it is the codebook root, which leads to the
    // Codebook branch on drop.
    TreePath path = tree.getLeadSelectionPath();
    if (path ==null)
      return null;
    
    FormItem item = (FormItem) path.getLastPathComponent();
    return new ItemTransferable(item);
  }

  public int getSourceActions(JComponent c)
  {
    return COPY_OR_MOVE;
  }
  
  
}
