/*
 * Drag-and-drop handler for the questionnaire tree that moves FormItem nodes inside the tree or
 * inserts new ones built from dropped XML text. The constructor installs it on the tree, and
 * createTransferable wraps the lead selected item. importData does one of three things: it
 * relocates that item, it replaces the whole root when a Codebook is dropped, or it builds an item
 * from a string. After a child insert it fires a "structure" event and reloads the model from the
 * new parent.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.FormFactory;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.SpecificPropertyChangeEvent;
import de.ixnotro.util.Globals;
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

public class TreeItemTransferHandler extends TransferHandler {

	/**
	 * ON_OR_INSERT lets a drop land either on a node, which reports child index -1, or between two
	 * children, which reports the insertion index; importData handles both.
	 */
	public TreeItemTransferHandler(QuestionnaireTree comp)
	{
		comp.setTransferHandler(this);
		comp.setDragEnabled(true);
		comp.setDropMode(DropMode.ON_OR_INSERT);
	}
	
    /**
     * Accepts the item flavor or plain strings, but only when the drop points at an existing tree
     * path, because importData uses that path's last node as the new parent.
     */
    public boolean canImport(TransferHandler.TransferSupport support) {

	    if (support.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR)) {
	    	JTree.DropLocation dropLocation =
	    		(JTree.DropLocation)support.getDropLocation();
	    	if (dropLocation.getPath() != null)
	    		return true;
	    	else	    			
	    		return false;
	    	
	    }else if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
	    	JTree.DropLocation dropLocation =
	    		(JTree.DropLocation)support.getDropLocation();
	    	if (dropLocation.getPath() != null)
	    		return true;
	    	else	    			
	    		return false;
	    } else {
	    	return false;
	    }
    	
        
    }
   
    public boolean importData(JComponent comp, Transferable t) {
    	
    	return true;
    }
    
	public boolean importData(TransferHandler.TransferSupport support) {
	
        if (!canImport(support)) {
            return false;
        }

        // extract transfer data
        JComponent comp = (JComponent) support.getComponent();
	    
	    if (!(comp instanceof QuestionnaireTree))
	    	return false;
	    
	    QuestionnaireTree tree=(QuestionnaireTree)comp;
    	JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
    	TreePath path = dropLocation.getPath();
        
    	Transferable transferable = support.getTransferable();
    	// A COPY action skips the item branch. A copy drag therefore falls through to the string
    	// branch, and if no string flavor is offered it is rejected.
    	boolean copy = (support.getDropAction() == COPY);
        if (transferable.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR) && !copy) {
            try {

            	Object transferData =
                    transferable.getTransferData(ItemTransferable.ITEM_FLAVOR);
            	// A dropped Codebook is not inserted as a child: it becomes the global codebook
            	// and the tree's new root, and the whole model reloads.
            	if (transferData instanceof Codebook)
            	{
            		Globals.set("codebook",((Codebook)transferData));
            		tree.setRoot((Codebook)Globals.get("codebook"));
            		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
            		model.reload();
            		return true;
            	}
            	int childIndex = dropLocation.getChildIndex();
            	// Index -1 means the drop was on the node itself, so the item goes after its last
            	// child; a parent with 3 children gives index 3.
            	if (childIndex == -1) {   
            		childIndex = tree.getModel().getChildCount(path.getLastPathComponent());  
            	} 
            	DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
            	FormItem newNode = (FormItem)transferData;
            	// Rejects dropping a node onto itself or onto any of its own descendants, since
            	// the target path would then contain the node.
            	for (Object o : path.getPath())
            		if (o == newNode)
            			return false;
            	FormItem oldparent = (FormItem)newNode.getParent();
            	// Removing the node first shifts its later siblings down by one, so a move to a
            	// later slot under the same parent needs one less. Moving index 1 to drop index 4
            	// inserts at 3.
            	if (oldparent == path.getLastPathComponent()
            			&& model.getIndexOfChild(oldparent, newNode) < childIndex)
            		childIndex--;
            	if (oldparent != null)
            		oldparent.removeChild(newNode);
            	
            	FormItem parentNode = (FormItem)path.getLastPathComponent();
            	parentNode.addChildAt(newNode, childIndex);
            	FormItem newParent = (FormItem)newNode.getParent();
            	// Fires the structure event naming the new parent, then reloads only that subtree
            	// of the model.
            	newNode.firePropertyChangeEvent(new SpecificPropertyChangeEvent(newParent,"structure",null,null,this));
            	model.reload(newParent);
            	// Make sure the user can see the lovely new node.
            	
            	TreePath newPath = path.pathByAddingChild(newNode);
            	if (newPath != null)
            	{
            		tree.makeVisible(newPath);
            		tree.scrollRectToVisible(tree.getPathBounds(newPath)); 
            	}
            	return true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (Exception ex)
            {
            	ex.printStackTrace();
            }
         } else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
            	
            	Object transferData =
                    transferable.getTransferData(DataFlavor.stringFlavor);
            	// The dropped text is taken as a bare XML element, and an XML declaration is
            	// prepended before parsing. The root tag selects which FormItem type FormFactory
            	// builds, and the new item then reads its content from that node.
            	String ss = new StringBuilder("<?xml version=\"1.0\" ?>").append((String)transferData).toString();
                SimpleXML sx = new SimpleXML();
	            XMLNode root=sx.parse(ss);
	            FormItem newNode=FormFactory.create(root.getTag());
	            newNode.read(root);

            	int childIndex = dropLocation.getChildIndex();
            	if (childIndex == -1) {   
            		// just add it to the end.  
            		childIndex = tree.getModel().getChildCount(path.getLastPathComponent());  
            	}
            	FormItem parentNode = (FormItem)path.getLastPathComponent();
            	parentNode.addChildAt(newNode, childIndex);
            	FormItem newParent = (FormItem)newNode.getParent();
            	SpecificPropertyChangeEvent e2 =new SpecificPropertyChangeEvent(newParent,"structure",null,null,this);
            	newParent.firePropertyChangeEvent(e2);
            	DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
            	model.reload(newParent);
            	// Make sure the user can see the lovely new node.
            	TreePath newPath = path.pathByAddingChild(newNode);
            	tree.makeVisible(newPath);
            	tree.scrollRectToVisible(tree.getPathBounds(newPath)); 
                return true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (Exception ex)
            {
            	ex.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Only the lead selected item is dragged, even if several are selected; returning null when
     * nothing is selected cancels the drag.
     */
    public Transferable createTransferable(JComponent c) { 
        if (c instanceof QuestionnaireTree) { 
			QuestionnaireTree tree = (QuestionnaireTree) c; 
			TreePath path = tree.getLeadSelectionPath(); 
			if (path == null) return null; 
			FormItem item = (FormItem) path.getLastPathComponent();
			return new ItemTransferable(item); 
        } 
		return null; 
    }

	public int getSourceActions(JComponent c) { 
        return COPY_OR_MOVE;
	}

}
