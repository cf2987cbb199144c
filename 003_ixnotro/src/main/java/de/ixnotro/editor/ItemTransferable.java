/*
 * Carries one FormItem through drag and drop or the clipboard. Under ITEM_FLAVOR it hands over the
 * object itself, and under the string flavor it hands over the item's XML text.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * The Transferable to transfer items in treestructure.
 *
 */
public class ItemTransferable implements Transferable {
  
  /**
   * A receiver that accepts this flavor gets the FormItem object itself rather than its text.
   */
  public static final DataFlavor ITEM_FLAVOR = new DataFlavor(FormItem.class, "Form element");
  
  private DataFlavor flavors[] = {
    ITEM_FLAVOR,
    DataFlavor.stringFlavor,
  };

  private FormItem item;

  public ItemTransferable(FormItem n) {
    item = n;
  }
  
  public FormItem getItem() { return item; }

  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  public boolean isDataFlavorSupported(DataFlavor df) {
    if(df.equals(ITEM_FLAVOR)) return true;
    if(df.equals(DataFlavor.stringFlavor)) return true;
    return false;
  }

  public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
    if(df.equals(ITEM_FLAVOR)) {
      return item;
    }
    // String form: a root node named after the item's simple class name, with the namespace
    // attribute, receives the item's own fields through write and is serialized into the returned
    // text.
    if(df.equals(DataFlavor.stringFlavor)) {
      StringBuffer sb = new StringBuffer();
      XMLNode node = new XMLNode(item.getClass().getSimpleName());
      node.setAttribute("xmlns:qtafi", "http://localhost/qtafi3/");
      item.write(node);
      node.serialize(sb);
      return new String(sb.toString());
    }
    throw new UnsupportedFlavorException(df);
  }

}
