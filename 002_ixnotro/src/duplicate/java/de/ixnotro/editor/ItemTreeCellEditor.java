/*
 * Lets a JTree rename a FormItem in place. The editing component is seeded with the item's subject
 * rather than with the node itself, and the edited text is written back when the tree reads the
 * editor value.
 */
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

public class ItemTreeCellEditor extends DefaultTreeCellEditor implements TreeCellEditor, KeyListener
{
    private FormItem item;
    private JTextField field;
    private Component component;
    
    public ItemTreeCellEditor(JTree tree, DefaultTreeCellRenderer ren)
    {
        super(tree, ren);
    }
    
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        // Every edited node must be a FormItem, or this cast throws ClassCastException.
        item=(FormItem)value;
        component = super.getTreeCellEditorComponent(tree, item.getSubject(), isSelected, expanded, leaf, row);

        // see below for keyReleased events on the editor:
        // enter ends the editing process.
        
        return component;
    }
    
    /**
     * Each call writes the current text into the item's subject and passes this editor as the
     * second argument. The tree calls it when editing stops.
     */
    public Object getCellEditorValue()
    {
        Object o = super.getCellEditorValue();
        item.setSubject(o.toString(), this);
        return o;
    }
    
    public boolean isCellEditable(EventObject eo)
    {
        return super.isCellEditable(eo);
    }
    
    public boolean shouldSelectCell(java.util.EventObject eo)
    {
        return super.shouldSelectCell(eo);
    }
    
    public boolean stopCellEditing()
    {
        return super.stopCellEditing();
    }
    
    public void cancelCellEditing()
    {
        super.cancelCellEditing();
    }
    
    public void addCellEditorListener(CellEditorListener l){}
    public void removeCellEditorListener(CellEditorListener l){}
    
    public void keyPressed(KeyEvent ke){}
    public void keyTyped(KeyEvent ke){}
    public void keyReleased(KeyEvent ke)
    {
        System.out.println("released "+ke);
        // Key code 10 is KeyEvent.VK_ENTER.
        if(ke.getKeyCode()==10)
            this.stopCellEditing();
    }
}
