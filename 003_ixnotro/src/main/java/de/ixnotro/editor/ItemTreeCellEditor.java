package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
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
  /** Set by Escape, which cancels the edit. */
  private boolean escaped;
  public ItemTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
    super(tree,renderer);
    ((DefaultCellEditor)realEditor).getComponent().addKeyListener(this);
  }
  @Override
  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
      item = (FormItem) value;
      escaped = false;
      // The text field is given the item's subject rather than the item, so it starts with the
      // subject text.
      component = super.getTreeCellEditorComponent(tree, item.getSubject(), isSelected, expanded, leaf, row);
    return component;
  }
  @Override
  public Object getCellEditorValue() {
    // Reading the value also writes it into the item as its subject, unless Escape cancelled the
    // edit or an empty field would give an item without a subject an empty one. The tree reads it
    // whenever editing ends (Enter, Escape, another item selected).
    Object o = super.getCellEditorValue();
    if(!escaped && (o.toString().length() > 0 || item.importedSubject() != null)) item.setSubject(o.toString(),this);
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
  public void keyPressed(KeyEvent ke) { if(ke.getKeyCode() == KeyEvent.VK_ESCAPE) escaped = true; }
  public void keyTyped(KeyEvent ke) {}
  public void keyReleased(KeyEvent ke) {
    // Enter ends editing as selecting another item does. The tree does not hear stopCellEditing
    // (registration is ignored) and its own stop would hand the value to a model that cannot
    // take it, so the field is removed through the tree's cancel, which reads the value.
    if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
      tree.cancelEditing();
    }
  }
}
