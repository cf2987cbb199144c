/*
 * Shows form items as an editable tree whose right-click menu opens a PropertyDialog for the
 * selected item. setRoot must run before changed, because it creates the model that changed
 * notifies. setSelection builds its path from FormItem parents, so it relies on the tree's nodes
 * being those same FormItem objects.
 */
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

public class QuestionnaireTree extends JTree implements MouseListener, ActionListener {
   private ArrayList<ItemListener> listener = new ArrayList<ItemListener>();
   private DefaultTreeModel treemodel;

   public QuestionnaireTree() {
      // The handler is created only for its effect on this tree; no reference to it is kept.
      new TreeItemTransferHandler(this);
      ItemTreeCellRenderer tcr = new ItemTreeCellRenderer();
      this.setCellRenderer(tcr);
      // The editor is given the same renderer instance that draws the cells.
      this.setCellEditor(new ItemTreeCellEditor(this, tcr));
      this.setEditable(true);
      this.addMouseListener(this);
   }

   public void setRoot(TreeNode i) {
      // Each call replaces the whole model; until the first call treemodel is null and changed
      // would throw.
      treemodel = new DefaultTreeModel(i);
      setModel(treemodel);
   }

   public void changed(TreeNode n) {
      // nodeStructureChanged makes the tree re-read all children below n, not just n itself.
      treemodel.nodeStructureChanged(n);
   }

   public void setSelection(FormItem f) {
      LinkedList<FormItem> pathlist = new LinkedList<FormItem>();
      FormItem i = f;
      // Walks up to the root, adding each item at the front: for f under P under root R, the list
      // becomes [R, P, f], the root-first order TreePath needs. A null f leaves the array empty,
      // which TreePath rejects.
      while (i != null) {
         pathlist.addFirst(i);
         i = (FormItem)i.getParent();
      }
      TreePath path = new TreePath(pathlist.toArray());
      setSelectionPath(path);
   }

   public void popup(MouseEvent p) {
      // A fresh menu with a single entry is built on every trigger; its action is handled by
      // actionPerformed below.
      JPopupMenu popupmenu = new JPopupMenu();
      JMenuItem props = new JMenuItem("Properties...");
      props.setIcon(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/properties16.gif")));
      props.addActionListener(this);
      popupmenu.add(props);
      popupmenu.show(this, p.getX(), p.getY());
   }

   public void actionPerformed(ActionEvent ae) {
      TreePath selected = getSelectionPath();
      // the popup may be opened while nothing is selected
      if (selected == null) {
         return;
      }
      // PropertyDialog is modal and makes itself visible in its constructor, so this call returns
      // only after the dialog is closed.
      new PropertyDialog((FormItem)selected.getLastPathComponent());
   }


   public void mouseClicked(MouseEvent p) {
      // Platforms report the popup trigger on press or on release, so all three click handlers
      // check for it.
      if (p.isPopupTrigger()) {
         popup(p);
      }
   }

   public void mousePressed(MouseEvent p) {
      if (p.isPopupTrigger()) {
         popup(p);
      }
   }

   public void mouseReleased(MouseEvent p) {
      if (p.isPopupTrigger()) {
         popup(p);
      }
   }

   public void mouseEntered(MouseEvent p) {
   }
   public void mouseExited(MouseEvent p) {
   }

}
