/*
 * Handles drag and drop for an HTMLEditor text pane. The constructor installs it on the pane,
 * keeping the pane's previous handler for clipboard export. A drag exports the editor's selected
 * item, unless it is the codebook. A drop is accepted only on a paragraph carrying an itemid
 * attribute, and that item is looked up in the global codebook. A dropped item is then moved, or
 * dropped text is parsed as XML into a new item, and either is placed right after the target item.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormFactory;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.SpecificPropertyChangeEvent;
import de.ixnotro.util.Globals;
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

public class TextItemTransferHandler extends TransferHandler {
   private TransferHandler defaultTransferHandler;

   public TextItemTransferHandler(JTextPane tp) {
      tp.setDragEnabled(true);
      // The previous handler is kept before being replaced, so exportToClipboard can still
      // delegate to it.
      defaultTransferHandler = tp.getTransferHandler();
      tp.setTransferHandler(this);
      // In INSERT mode the drop location is a text index, which importData maps to a paragraph.
      tp.setDropMode(DropMode.INSERT);
   }

   /**
    * Only form item transfers and string transfers are allowed
    *
    * @param support TransferHandler.TransferSupport
    * @return boolean
    */

   public boolean canImport(TransferHandler.TransferSupport support) {
      // Only the item flavor and the string flavor are accepted; every other drop is refused.
      if (support.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR)) {
         return true;
      }
      if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
         return true;
      }
      return false;
   }

   /**
    * Moves a dropped form item, or creates one from dropped XML text,
    * behind the item at the drop location
    *
    * @param support TransferHandler.TransferSupport
    * @return boolean
    */

   public boolean importData(TransferHandler.TransferSupport support) {
      if (!canImport(support)) {
         return false;
      }
      // importData assumes the target component is an HTMLEditor.
      HTMLEditor editor = (HTMLEditor)support.getComponent( );
      
      support.setShowDropLocation( true );
      JTextComponent.DropLocation droploc = (JTextComponent.DropLocation)support.getDropLocation( );
      
      Transferable t = support.getTransferable();
      
      Element elem = editor.getStyledDocument().getParagraphElement(droploc.getIndex( ));
      // Paragraphs without an itemid attribute fall through to the final return false.
      if (elem.getAttributes( ).isDefined( "itemid" )) {
         String at = (String)elem.getAttributes( ).getAttribute( "itemid" );
         // Every item of the codebook is collected by id on each drop; an unknown id leaves
         // selectedItem null.
         HashMap<String,FormItem> mm = new HashMap<String,FormItem>();
         ((Codebook)Globals.get( "codebook" )).collectItems( mm );
         FormItem selectedItem = mm.get( at );
         
         // A COPY drop skips the move branch, so a copied item is imported only through the string
         // branch, if the transferable also offers text.
         boolean copy = (support.getDropAction( ) == TransferHandler.COPY);
         if (t.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR) && !copy) {
            try {
               FormItem transferItem = (FormItem) t.getTransferData(ItemTransferable.ITEM_FLAVOR);
               // A dragged codebook is reported as handled but left untouched.
               if (transferItem instanceof Codebook) {
                  return true;
               }
               // An item dropped onto its own paragraph, or onto one of its own items, stays where
               // it is.
               for (FormItem i = selectedItem; i != null; i = (FormItem)i.getParent( )) {
                  if (i == transferItem) {
                     return true;
                  }
               }
               // The item is detached first, and the event names the old parent so it can be
               // redrawn.
               FormItem oldparent = (FormItem)transferItem.getParent( );
               if (oldparent != null) {
                  oldparent.removeChild( transferItem );
                  transferItem.firePropertyChangeEvent( new SpecificPropertyChangeEvent(oldparent, "structure", null, null, this) );
               }
               // The item goes under the target's parent, directly after it: dropping X on B among
               // [A, B, C] gives [A, B, X, C].
               FormItem newparent = (FormItem)selectedItem.getParent( );
               newparent.addChildAfter( transferItem, selectedItem );
               transferItem.firePropertyChangeEvent( new SpecificPropertyChangeEvent(newparent, "structure", null, null, this) );
   
               return true;
      
            }
            catch (IOException e) {
               e.printStackTrace(); //NOPMD
            }
            catch (UnsupportedFlavorException e) {
               e.printStackTrace(); //NOPMD
            }
            catch (Exception e) {
               e.printStackTrace(); //NOPMD
            }
            // Any exception is printed and the drop reported as failed.
            return false;
         }
         else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
               String transfer = (String)t.getTransferData(DataFlavor.stringFlavor);
               // An XML declaration is prepended, so the dropped text is expected to be one
               // element without a declaration of its own.
               String ss = "<?xml version=\"1.0\" ?>" + transfer;
               SimpleXML sx = new SimpleXML();
               XMLNode root = sx.parse(ss);
               // The root element's tag chooses the item class, and read then fills the new item
               // from the parsed tree.
               FormItem newNode = FormFactory.create(root.getTag());
               newNode.read(root);
   
               FormItem parent = (FormItem)selectedItem.getParent( );
               parent.addChildAfter(newNode, selectedItem);
               newNode.firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null, this));
               parent.firePropertyChangeEvent(new SpecificPropertyChangeEvent(parent, "structure", null, null, this));
               // The editor reloads the parent's element so the new child shows up in the text.
               editor.reloadElement( parent );
               return true;
            }
            catch (IOException ex) {
               ex.printStackTrace(); //NOPMD
            }
            catch (UnsupportedFlavorException ex) {
               ex.printStackTrace(); //NOPMD
            }
            catch (Exception ex) {
               ex.printStackTrace(); //NOPMD
            }
            return false;
         }
      }
      return false;
   }

   public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
      // Clipboard export goes to the pane's original handler rather than through
      // createTransferable.
      defaultTransferHandler.exportToClipboard(comp, clip, action);
   }

   public Transferable createTransferable(JComponent c) {
      // Dragging starts only from an HTMLEditor with a selected item that is not the codebook;
      // returning null cancels the drag.
      if (c instanceof HTMLEditor) {
         HTMLEditor tt = (HTMLEditor) c;
         FormItem i = tt.getSelectedItem();
         if (i == null) {
            return null;
         }
         if (i instanceof Codebook) {
            return null;
         }
         else {
            return new ItemTransferable(i);
         }
      }
      return null;
   }

   public int getSourceActions(JComponent c) {
      // Both actions are offered; importData decides from the action whether the item is moved.
      return COPY_OR_MOVE;
   }
   
   

}
