/*
 * Wraps one FormItem for drag and clipboard transfer. The item is offered either as the object
 * itself or as XML text produced by the item's own write method.
 */
package de.ixnotro.editor;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.xml.XMLNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ItemTransferable implements Transferable
{
    /**
     * A serialized-object flavor whose representation class is FormItem.
     */
    public static final DataFlavor ITEM_FLAVOR = new DataFlavor(FormItem.class, "Form element");
    /**
     * The item flavor is listed first, so receivers that take the first supported flavor get the
     * object rather than the text.
     */
    private DataFlavor flavors[] = { ITEM_FLAVOR, DataFlavor.stringFlavor };
    
    private FormItem item;
    
    public ItemTransferable(FormItem n)
    {
        item = n;
    }
    
    public FormItem getItem()
    {
        return item;
    }
    
    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }
    
    public boolean isDataFlavorSupported(DataFlavor df)
    {
        if(df.equals(ITEM_FLAVOR))return true;
        if(df.equals(DataFlavor.stringFlavor))return true;
        return false;
    }
    
    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
    {
        if(df.equals(ITEM_FLAVOR))return item;
        if(df.equals(DataFlavor.stringFlavor))
        {
            StringBuffer sb = new StringBuffer();
            // The root element is named after the runtime class, so a Page item becomes a "Page"
            // element with a qtafi namespace attribute. Any other flavor falls through to the
            // exception.
            XMLNode n = new XMLNode(item.getClass().getSimpleName());
            n.setAttribute("xmlns:qtafi", "http://localhost/qtafi3/");
            item.write(n);
            n.serialize(sb);
            return new String(sb.toString());
        }
        throw new UnsupportedFlavorException(df);
    }
}
