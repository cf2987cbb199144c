package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits an item's subject in place in the tree.
 */
public class ItemTreeCellEditor extends DefaultTreeCellEditor implements TreeCellEditor, KeyListener {
  private FormItem item;
  private JTextField field;
  private Component component;
  public ItemTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
    super(tree,renderer);
  }
  @Override
  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
      item = (FormItem) value;
      // The text field is given the item's subject rather than the item, so it starts with the
      // subject text.
      component = super.getTreeCellEditorComponent(tree, item.getSubject(), isSelected, expanded, leaf, row);
    return component;
  }
  @Override
  public Object getCellEditorValue() {
    // Reading the value also writes it into the item as its subject. Every call of this method
    // therefore changes the item.
    Object o = super.getCellEditorValue();
    item.setSubject(o.toString(),this);
    return o;
  }
  @Override
  public boolean isCellEditable(EventObject eo) {
    return super.isCellEditable(eo);
  }
  @Override
  public boolean shouldSelectCell(EventObject eo) {
    return super.shouldSelectCell(eo);
  }
  @Override
  public boolean stopCellEditing() {
    return super.stopCellEditing();
  }
  @Override
  public void cancelCellEditing() {
    super.cancelCellEditing();
  }
  /**
   * Listener registration is ignored, so no listener hears that editing stopped or was cancelled.
   */
  @Override
  public void addCellEditorListener(CellEditorListener l) {}
  @Override
  public void removeCellEditorListener(CellEditorListener l) {}
  public void keyPressed(KeyEvent ke) {}
  public void keyTyped(KeyEvent ke) {}
  public void keyReleased(KeyEvent ke) {
    System.out.println("released "+ke);
    // Enter ends editing through stopCellEditing.
    if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
      stopCellEditing();
    }
  }
}
