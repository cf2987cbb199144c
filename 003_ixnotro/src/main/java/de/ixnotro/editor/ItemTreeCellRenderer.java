/*
 * Draws tree rows. For FormItem nodes it uses the item's own icon, and for every row the label is
 * the node's string with XML entities decoded.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.html.StringEscapeUtils;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * The renderer for items in treelist.
 *
 */
public class ItemTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    if(value instanceof FormItem) {
      FormItem item = (FormItem) value;
      // All three icons are set, so the item's icon shows whether the node is a leaf or an
      // expanded or collapsed branch.
      setLeafIcon(item.getIcon());
      setClosedIcon(item.getIcon());
      setOpenIcon(item.getIcon());
    }
    // The label shows XML entities decoded, e.g. "&amp;" displays as "&".
    value = StringEscapeUtils.unescapeXml(value.toString());
    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
  }
}
