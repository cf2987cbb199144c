/*
 * Side panel that shows one item's property editor at a time. setItem removes the previous item's
 * PropertyGUI, adds the new item's, and lays the panel out again. Moving the mouse over the panel
 * gives focus to the shown editor.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.editor.property.PropertyGUI;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class ItemPropertyPanel extends JPanel {
  private FormItem item = null;
  private PropertyGUI currentgui = null;
  public ItemPropertyPanel() {
    setLayout(new BorderLayout());
    addMouseListener(new MouseAdapter() { public void mouseEntered(MouseEvent me) { if(currentgui != null) { currentgui.requestFocus(); } } });
  }
  /**
   * On the first call nothing is removed because item is still null. A null argument throws when
   * its property editor is requested.
   */
  public void setItem(FormItem i) {
    if(item != null) {
      if(currentgui != null) {
        remove(currentgui);
      }
    }
    item = i;
    currentgui = (PropertyGUI) item.getPropertyDialog();
    add(currentgui);
    revalidate();
    repaint();
  }
}
