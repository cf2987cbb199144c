/*
 * Lets questionnaire items be dragged and dropped inside an HTMLEditor text pane. The handler
 * installs itself on the pane in place of the pane's previous handler and keeps that handler for
 * clipboard export. A drop is resolved to the paragraph at the drop index, and that paragraph's
 * "itemid" attribute names the target item in the shared codebook. An item-flavor move detaches
 * the item from its old parent and re-adds it right after the target. String data is parsed as XML
 * into a new item, which is placed after the target. Each structure change is announced with a
 * "structure" SpecificPropertyChangeEvent. Drags export the editor's selected item unless it is
 * the Codebook root.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormFactory;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.SpecificPropertyChangeEvent;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Transfer handler for questionnaire items in the HTML editor.
 *
 */
public class TextItemTransferHandler extends TransferHandler
{
  /**
   * The pane's original handler, used only by exportToClipboard so that clipboard copy keeps the
   * pane's normal text behaviour.
   */
  private TransferHandler defaultTransferHandler;
  
  /**
   * Create new transfer handler and install it on the given text pane.
   */
  public TextItemTransferHandler(JTextPane tp)
  {
    tp.setDragEnabled(true);
    // Read before setTransferHandler; afterwards it would return this handler, and
    // exportToClipboard would call itself.
    defaultTransferHandler = tp.getTransferHandler();
    tp.setTransferHandler(this);
    // INSERT mode makes every drop location a text index, which importData maps to a paragraph.
    tp.setDropMode(DropMode.INSERT);
  }

  
  /**
   * Accepts either flavor wherever the drop happens; whether the spot belongs to an item is
   * decided only in importData.
   */
  public boolean canImport(TransferHandler.TransferSupport support)
  {
    if (support.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR))
    {
      return true;
    }
    else if (support.isDataFlavorSupported(DataFlavor.stringFlavor))
    {
      return true;
    }
    else  
      return false;    
  }
  
  public boolean importData(TransferHandler.TransferSupport support)
  {
    if (!canImport(support))
      return false;
    HTMLEditor editor = (HTMLEditor) support.getComponent();
    
    support.setShowDropLocation(true);
    JTextComponent.DropLocation droploc = (JTextComponent.DropLocation) support.getDropLocation();
    Transferable transferable = support.getTransferable(); 
    
    // Only paragraphs that carry an "itemid" attribute are drop targets; a drop anywhere else is
    // refused.
    Element elem = editor.getStyledDocument().getParagraphElement(droploc.getIndex());
    if (!elem.getAttributes().isDefined("itemid")) return false;
    String at = (String) elem.getAttributes().getAttribute("itemid");
    // The map from id string to item is rebuilt from the whole codebook on every drop.
    HashMap<String,FormItem> mm = new HashMap<String,FormItem>();
    QtafiClient.codebook.collectItems(mm);
    FormItem selectedItem = mm.get(at);
    
    // A COPY drop skips the move branch and is handled only if the data also offers stringFlavor.
    boolean copy = support.getDropAction()==COPY;

    if (transferable.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR) && !copy)
    {
      try
      {
        FormItem transferItem = (FormItem) transferable.getTransferData(ItemTransferable.ITEM_FLAVOR);

        // Dropping the codebook root is reported as done but changes nothing.
        if (transferItem instanceof Codebook)
          return true;

        // An item dropped onto its own paragraph, or onto one of its own items, stays where it is.
        for (FormItem i = selectedItem; i != null; i = (FormItem) i.getParent())
          if (i == transferItem)
            return true;

        // The item is removed from its old parent before it is re-added, so it never sits under
        // two parents.
        FormItem oldparent = (FormItem) transferItem.getParent();
        
        if (oldparent!=null)
        {
          oldparent.removeChild(transferItem);
          transferItem.firePropertyChangeEvent(
              new SpecificPropertyChangeEvent(oldparent,
                                              "structure",
                                              null,
                                              null,
                                              this));
        }

        // The target's parent, not the target, receives the item, which lands directly after the
        // target.
        FormItem newparent = (FormItem) selectedItem.getParent();
        
        newparent.addChildAfter(transferItem, selectedItem);
        transferItem.firePropertyChangeEvent(
              new SpecificPropertyChangeEvent(newparent,
                                              "structure",
                                              null,
                                              null,
                                              this));
        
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
    else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
    {
      try
      {
        String transfer = (String) transferable.getTransferData(DataFlavor.stringFlavor);
        // The XML declaration is prepended to the dropped text before SimpleXML parses it.
        String ss = "<?xml version=\"1.0\" ?>"+transfer;
        SimpleXML sx = new SimpleXML();
        XMLNode root = sx.parse(ss);
        // The root tag chooses the item class, and read then fills the new item from the parsed
        // node.
        FormItem newNode = FormFactory.create(root.getTag());
        newNode.read(root);
        FormItem parent = (FormItem) selectedItem.getParent();
        parent.addChildAfter(newNode,selectedItem);
        newNode.firePropertyChangeEvent(
              new SpecificPropertyChangeEvent(parent,
                                              "structure",
                                              null,
                                              null,
                                              this));
        // Unlike a move, this path also fires the event on the parent and rebuilds the parent's
        // element in the editor.
        parent.firePropertyChangeEvent(
              new SpecificPropertyChangeEvent(parent,
                                              "structure",
                                              null,
                                              null,
                                              this));
        editor.reloadElement(parent);
                                            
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
    
    return false;
  }
  

  public void exportToClipboard(JComponent comp, Clipboard clip, int action)
  {
    defaultTransferHandler.exportToClipboard(comp, clip, action);
  }
  
  /**
   * Returning null starts no drag, so neither an empty selection nor the Codebook root can be
   * dragged from the text.
   */
  public Transferable createTransferable(JComponent c)
  {
    if (c instanceof HTMLEditor)
    {
      HTMLEditor tt = (HTMLEditor) c;
      FormItem i = tt.getSelectedItem();
      if (i==null)
        return null;
      else if (i instanceof Codebook)     
        return null;
      else      
        return new ItemTransferable(i);    
    }
    return null;
  }

  public int getSourceActions(JComponent c)
  {
    return COPY_OR_MOVE;
  }
}
