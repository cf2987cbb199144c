/*
 * Builds a text report of the differences between a codebook and the first codebook returned by
 * FormItem.getImportedCodebooks. compare registers the report styles, flattens the given codebook
 * into items, rebuilds the imported codebook from its XML and indexes its items by id. It then
 * finds a counterpart for each content item, either through the item's own imported link or by
 * matching id. Each pair goes through the compare methods in a fixed order, and each method
 * appends a P_COMP paragraph only when it finds a difference. When nothing has been imported, the
 * report holds a single paragraph.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.Folder;
import de.ixnotro.codebook.composite.Foot;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Head;
import de.ixnotro.codebook.composite.NavigationButton;
import de.ixnotro.codebook.composite.PIN;
import de.ixnotro.codebook.composite.Page;
import de.ixnotro.codebook.composite.ProgressBar;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.xml.XMLNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * TextDocument which compares old and new codebooks version.
 */
public class ComperatorDocument extends TextDocument{

    /**
     * Items of the imported codebook keyed by id, filled in compare; used to find a counterpart
     * for items that were not themselves imported.
     */
    private Map<String,FormItem> extern_ids = null;
    /**
     * Codebook rebuilt from the first imported XML node; it supplies both the id map and the
     * remote item list.
     */
    private Codebook extern_cb = null;
    private boolean checked_extern = false;

    /**
     * compares two codebooks
     * @param cb new codebook
     */
    @SuppressWarnings("unchecked")
	public void  compare(Codebook cb){

	// Styles are appended first so that P_COMP is in the document before any paragraph names it.
	generateStyles(this);

	Vector<FormItem> own_items = new Vector<FormItem>();
	Vector<FormItem> remote_items = new Vector<FormItem>();
	
	cb.collectItems(own_items);
	
	// Only the first value the map's iterator yields is read, so with several imported codebooks
	// the one compared depends on the HashMap's iteration order.
	HashMap<String, XMLNode> masters = FormItem.getImportedCodebooks();
	if(!masters.isEmpty()){
	    Iterator<XMLNode> itt = masters.values().iterator();
	    XMLNode master = itt.next();
	    extern_cb = new Codebook();
	    extern_cb.read(master);
	    extern_ids = new HashMap();
	    extern_cb.collectIdedItems(extern_ids);
	    extern_cb.collectItems(remote_items);
	    
	    FormItem item = null;
	    FormItem remote = null;
	    
	    int index = -1;
	    int lastindex = 1;
	    int indexincrement = 1;

	    int remoteindex = -1;
	    int lastremoteindex = -1;
	    int remoteindexincrement = 1;

	    
	    for(Iterator<FormItem> it = own_items.iterator(); it.hasNext(); ){
		item = it.next();
		// Structural items such as pages, heads, feet, folders, PINs, navigation buttons and
		// progress bars get no section in the report.
		if(item instanceof Page || item instanceof Codebook 
		   || item instanceof Head || item instanceof ProgressBar
		   || item instanceof NavigationButton
		   || item instanceof Folder || item instanceof Foot
		   || item instanceof PIN)
		    continue;
		
		remote = null;
		
		// An item with an imported counterpart is compared against that counterpart and headed
		// with the counterpart's id; otherwise the counterpart is looked up by the item's own id.
		if(item.getImportedItem() != null){
		    remote = item.getImportedItem();
		    super.append(new Heading(Heading.HEADING_2, item.getImportedItem().getId()));
		    super.append(new Paragraph( "P_COMP", "imported from "+item.getExterndefinition()));
		}
		else{
		    remote = extern_ids.get(item.getId());
		    // An id missing from the imported codebook means there is no counterpart, so the item
		    // gets only a heading and the compare methods are skipped.
		    if(remote == null){
			super.append(new Heading(Heading.HEADING_2, item.getId()));
			super.append(new Paragraph( "P_COMP", "completly new; nothing to compare"));
			continue;
		    }
		    super.append(new Heading(Heading.HEADING_2, item.getId()));
		    super.append(new Paragraph( "P_COMP", "new defined"));
		}
		
		// Each increment is the identity difference to the previously compared item; items skipped
		// by continue leave lastindex and lastremoteindex unchanged.
		index = item.getIdentity();
		remoteindex = remote.getIdentity();

		indexincrement = index-lastindex;
		remoteindexincrement = remoteindex - lastremoteindex;
		
		// The order of these calls sets the order of the change paragraphs under the heading.
		compareType(item,remote);
		compareSubject(item, remote);
		compareNumber(item, remote);
		compareText(item, remote);
		compareVariables(item,remote);
		compareValues(item,remote);

		lastindex = index;
		lastremoteindex = remoteindex;

	    }
	}
	else{
	    super.append(new Paragraph( "P_COMP", "nothing to compare"));
	}
    }

    /**
     * Registers two paragraph styles on doc: P_COMP at font size 8, which every report line here
     * uses, and P_LINE at size 2 with a 0.02 top border.
     */
    private void generateStyles(TextDocument doc){
	de.ixnotro.util.opendocument.style.Style pquest = new de.ixnotro.util.opendocument.style.Style(de.ixnotro.util.opendocument.style.Style.PARAGRAPHSTYLE, "P_COMP");
	pquest.setFontSize(8);
	doc.append(pquest);

	de.ixnotro.util.opendocument.style.Style line = new de.ixnotro.util.opendocument.style.Style(de.ixnotro.util.opendocument.style.Style.PARAGRAPHSTYLE, "P_LINE");
	line.setFontSize(2);
	line.setBorder(0.02F, de.ixnotro.util.opendocument.style.Style.BORDERTOP);
        doc.append(line);

    }

    /**
     * compare if the subject of own item and its counterpart are equal
     * @param item own item
     * @param sameid counterpart
     */
    public void compareSubject(FormItem item, FormItem sameid){
	// A change is reported only when the own subject is non-empty and differs; an empty own
	// subject is never reported, even if the counterpart has one.
	if(item.getSubject().length() > 0 && !item.getSubject().equals(sameid.getSubject())){
	    super.append(new Paragraph("P_COMP", "changed subject:"+item.getSubject()));
	}
    }

    /**
     * compare if the number of own item and its counterpart are equal
     * @param item own item
     * @param sameid counterpart
     */
    public void compareNumber(FormItem item, FormItem sameid){
	// Reports when both numbers are set and differ, or when only the own item has one; a number
	// present only on the counterpart produces no line.
	if(item.getNumber() != null && sameid.getNumber() != null){
	    if(!item.getNumber().equals(sameid.getNumber())){
		super.append(new Paragraph("P_COMP", "changed number:"+item.getNumber()));
	    }
	}
	else if(item.getNumber() != null && sameid.getNumber() == null){
	    super.append(new Paragraph("P_COMP", "changed number:"+item.getNumber()));
	}
    }
    /**
     * compare if the question of own item and its counterpart are equal
     * @param item own item
     * @param sameid counterpart
     */
    public void compareText(FormItem item, FormItem sameid){
	// Same rule as compareNumber: a text that exists only on the counterpart produces no line.
	if(item.getText() != null && sameid.getText() != null){
	    if(!item.getText().equals(sameid.getText())){
		super.append(new Paragraph("P_COMP", "changed question text:"+item.getText()));
	    }
	}
	else if(item.getText() != null && sameid.getText() == null){
	    super.append(new Paragraph("P_COMP", "changed question text:"+item.getText()));
	}
    }
    /**
     * compare if the type of own item and its counterpart are equal
     * @param item own item
     * @param sameid counterpart
     */
    public void compareType(FormItem item, FormItem sameid){
	// Runtime classes are compared exactly, and the line names the counterpart's class first and
	// the own class after the arrow.
	if(!item.getClass().equals(sameid.getClass())){
	    super.append(new Paragraph("P_COMP", "changed type:"+sameid.getClass().getSimpleName()+" -> "+item.getClass().getSimpleName()));
	}
    }
    /**
     * compare if the variables of own item and its counterpart are equal
     * @param item own item
     * @param sameid counterpart
     */
    public void compareVariables(FormItem item, FormItem sameid){

	// For an imported item every own variable is listed as new and no matching against the
	// counterpart is done.
	if(item.getImportedItem() != null){
	    for(Iterator<Variable> vit = item.getVariables().iterator(); vit.hasNext();){
		Variable var = vit.next();
		super.append(new Paragraph("P_COMP", "new variable:"+var.getName()+" - "+var.getLabel()));
	    }
	    return;
	}

	LinkedList<Variable> remote_vars = sameid.getVariables();
	// Working copy of the counterpart's variables; each matched one is removed, so whatever
	// remains at the end is reported as deleted while the counterpart's own list stays as it was.
	LinkedList<Variable> skiped_vars = new LinkedList(remote_vars);
	    
	for(Iterator<Variable> vit = item.getVariables().iterator(); vit.hasNext();){
	    Variable var = vit.next();
	    Variable remvar = null;
	    for(Iterator<Variable> remit = skiped_vars.iterator(); remit.hasNext();){
		Variable remv = remit.next();
		// Variables are matched by name only, taking the first unmatched remote one with that
		// name, and labels are then compared. Example: own [a, b] against remote [a, c] gives a
		// label check for a, new b and deleted c.
		if(remv.getName().equals(var.getName())){
		    remvar = remv;
		    break;
		}
	    }
	    if(remvar != null){
		skiped_vars.remove(remvar);
		if(!remvar.getLabel().equals(var.getLabel())){
		    super.append(new Paragraph("P_COMP", "changed variable:"+var.getName()+" - "+var.getLabel()));
		}
	    }
	    else{
		super.append(new Paragraph("P_COMP", "new variable:"+var.getName()+" - "+var.getLabel()));
	    }
	}
	if(skiped_vars.size() > 0){
	    for(Iterator<Variable> it = skiped_vars.iterator(); it.hasNext();){
		Variable vv     = it.next();
		super.append(new Paragraph("P_COMP", "deleted variable:"+vv.getName()+" - "+vv.getLabel()));
	    }
	}
	
    }

    /**
     * compare if the values of own item and its counterpart are equal
     * @param item own item
     * @param sameid counterpart
     */
    public void compareValues(FormItem item, FormItem sameid){
	// Values are compared only when both sides are CloseAnswerItem; any other pairing yields no
	// value lines.
	if(!(item instanceof CloseAnswerItem))
	    return;
	if(!(sameid instanceof CloseAnswerItem))
	    return;

	CloseAnswerItem caitem = (CloseAnswerItem) item;
	CloseAnswerItem casameid = (CloseAnswerItem) sameid;
	
	// For an imported item every own value is listed as new without matching.
	if(caitem.getImportedItem() != null){
	    for(Iterator<Value> vit = caitem.getValues().iterator(); vit.hasNext();){
		Value val = vit.next();
		super.append(new Paragraph("P_COMP", "new value:"+val.getValue()+" - "+val.getLabel()));
	    }
	    return;
	}

	
	LinkedList<Value> remote_vals = casameid.getValues();
	// Same matching scheme as compareVariables, keyed on getValue instead of the name: own [1, 2]
	// against remote [1, 3] gives a label check for 1, new 2 and deleted 3.
	LinkedList<Value> skiped_vals = new LinkedList(remote_vals);
	    
	for(Iterator<Value> vit = caitem.getValues().iterator(); vit.hasNext();){
	    Value val = vit.next();
	    Value remval = null;
	    for(Iterator<Value> remit = skiped_vals.iterator(); remit.hasNext();){
		Value remv = remit.next();
		if(remv.getValue().equals(val.getValue())){
		    remval = remv;
		    break;
		}
	    }
	    if(remval != null){
		skiped_vals.remove(remval);
		if(!remval.getLabel().equals(val.getLabel())){
		    super.append(new Paragraph("P_COMP", "changed value:"+val.getValue()+" - "+val.getLabel()));
		}
	    }
	    else{
		super.append(new Paragraph("P_COMP", "new value:"+val.getValue()+" - "+val.getLabel()));
	    }
	}
	if(skiped_vals.size() > 0){
	    for(Iterator<Value> it = skiped_vals.iterator(); it.hasNext();){
		Value vv     = it.next();
		super.append(new Paragraph("P_COMP", "deleted value:"+vv.getValue()+" - "+vv.getLabel()));
	    }
	}
	
    }

}
