/*
 * Renders a column container as HTML tables: a header with subject, head text and more-text, then
 * a grid. The grid's first row holds each column's label, and its further rows come from one label
 * column. The row count follows the item that column references: its values if it is a CV,
 * otherwise its variables. Every other cell gets an input chosen by the item its column
 * references. When there are children, before leaves a wrapper cell open for them, and behind must
 * run after them to close it and the outer table.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.COLUMNCONTAINER;
import de.ixnotro.codebook.composite.COLUMNCONTAINER.Column;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class COLUMNCONTAINERFormatter extends StandardFormatter {



	@Override
	public void before(StringBuffer sb, FormItem quest) {
        int cols=1;
        if (quest.getLayout().equals("horizontal")) {
            cols=quest.getChildCount();
        }
            
        // The outer table carries the item identity as its id and stays open until behind appends
        // its closing tag.
        sb.append("<table id=\""+quest.getIdentity()+"\" bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" width=\"100%\" cellspacing=\"4\" cellpadding=\"4\" >\n"); 

        
        sb.append("<tr><td colspan=\"2\">");
        sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
        sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
        sb.append("<td width=\"100%\"><p itemid=\""+quest.getIdentity()+"\" itemtype=\"subject\" ><i>"+quest.getSubject()+"</i></p>");
        sb.append("</td>");
        imported(sb,quest);
        sb.append("</tr></table>");
        sb.append("</td></tr>");       
        
        sb.append("<tr><td colspan=\"2\">");        
        head(sb,quest);
        sb.append("</td></tr>");       
        sb.append("<tr><td colspan=\"2\">");
        sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"moretext\">"+StringUtil.convertHTMLMarker(quest.getMoretext())+"</p>");        
        sb.append("</td></tr>");       

        sb.append("<tr><td colspan=\"2\">");        
        sb.append("<table cellspacing=\"3\" cellpadding=\"0\" width=\"100%\" border=\"0\"> ");
        
        sb.append("<tr>");
        int n=0;
        // In the header row, itemnum is the column's zero-based position in getColumns order, so
        // three columns give 0, 1 and 2.
        LinkedList<Column> columns = ((COLUMNCONTAINER)quest).getColumns();
        Iterator<Column> colit = columns.iterator();
        while (colit.hasNext()) {
        	Column c = colit.next();

        	sb.append("<td><p itemid=\""+quest.getIdentity()+"\" itemtype=\"columnlabel\" itemnum=\""+n+"\">"+c.getLabel()+"</p></td>");
        	n++;        	
        }        
        
        sb.append("</tr>");

        
        // Only the first column of type "label" decides the rows; if there is none, the grid has
        // just the header row.
        Column labelcol=null;
        
        Iterator<Column> colit1 = columns.iterator();
        while (colit1.hasNext()) {
        	Column c = colit1.next();
        	if (c.getType().equals("label")) {
        		labelcol=c;
        		break;
        	}
        }
        
        if (labelcol!=null) {
        	String ref=labelcol.getReference();
            // References are resolved by identity through the map filled by collectIdedItems; a
            // label reference that does not resolve also leaves only the header row.
            HashMap<String,FormItem> ids = new HashMap<String,FormItem>();
            quest.collectIdedItems(ids);
            
            FormItem labelitem = ids.get(ref);
            if (labelitem!=null) {
            
            // print value
            if (labelitem instanceof CV) {
                // A CV label item yields one row per value, with no isMissing filter; for example,
                // a CV with 4 values and 3 columns adds 4 rows of 3 cells.
                for (int i=0;i<((CV)labelitem).getValueCount();i++) {
                	String label = ((CV)labelitem).getValue(i).getLabel();
                	
                	sb.append("<tr>");
                    Iterator<Column> colit2 = columns.iterator();
                    while (colit2.hasNext()) {
                    	Column c = colit2.next();
                    	FormItem columnitem = ids.get(c.getReference());
                    	sb.append("<td>");
                    	// A cell shows the label only when its column both references the label
                    	// item and is of type label. Every other column, including one whose
                    	// reference is unresolved, goes to printColumnInput with the row index.
                    	if (columnitem!=null && columnitem.equals(labelitem) && c.getType().equals("label")  ) {
                    		sb.append("<p itemid=\""+labelitem.getIdentity()+"\" itemtype=\"vallab\" itemnum=\""+i+"\">"+label+"</p>");
                    	} else {
                    		printColumnInput(columnitem,i,sb);                    		
                    	}
                    	sb.append("</td>");                    	
                    }
                	                	
                	sb.append("</tr>");
                }
                
            // print variables
            } else {
                
                // Any other label item yields one row per variable, labelled with the variable
                // label and tagged varlab instead of vallab.
                for (int i=0;i<labelitem.getVariableCount();i++) {
                	String label = labelitem.getVariable(i).getLabel();
                	
                	sb.append("<tr>");
                    Iterator<Column> colit2 = columns.iterator();
                    while (colit2.hasNext()) {
                    	Column c = colit2.next();
                    	FormItem columnitem = ids.get(c.getReference());
                    	sb.append("<td>");
                    	if (columnitem!=null && columnitem.equals(labelitem) && c.getType().equals("label")  ) {
                    		sb.append("<p itemid=\""+labelitem.getIdentity()+"\" itemtype=\"varlab\" itemnum=\""+i+"\">"+label+"</p>");
                    	} else {
                    		printColumnInput(columnitem,i,sb);                    		
                    	}
                    	sb.append("</td>");                    	
                    }
                	                	
                	sb.append("</tr>");
                }
            
            }             
            }
        }
      
        sb.append("</table>");
        sb.append("</td></tr>");       
        

    	// With children present, this leaves a table cell open for their output. behind closes it
    	// under the same childCount test, so the count must not change between the two calls.
    	if (quest.getChildCount()>0) {
            sb.append("<tr><td colspan=\"2\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
    	}

	}

	private void printColumnInput(FormItem col,int n, StringBuffer sb) {
		// A column whose referenced item was not found prints a placeholder paragraph instead of
		// an input.
		if (col==null) {
			sb.append("<p>unknown item</p>");
			return;
		}
		
		if (col instanceof CV) {
			sb.append("<p itemid=\""+col.getIdentity()+"\"><input type=\"radio\" name=\"xxx\" ></p>");			
		} else if (col instanceof MD) {
			sb.append("<p itemid=\""+col.getIdentity()+"\"><input type=\"checkbox\"></p>");			
		} else if (col instanceof OR){
			// An OR gets one radio per value not counted as missing, laid side by side in its own
			// table; a scale with 5 non-missing values gives 5 radios.
			sb.append("<table border=\"0\"><tr>");
			OR or = (OR)col;
			for (int i=0;i<or.getValueCountWithoutMissing();i++) {
				sb.append("<td width=\"40\"><p itemid=\""+col.getIdentity()+"\"><input type=\"radio\" name=\"xxx\" ></p></td>");
			}
			sb.append("</tr></table>");

		} else {
			sb.append("<p itemid=\""+col.getIdentity()+"\"><input type=\"text\" ></p>");			
		}
		
	}

	@Override
	public void behind(StringBuffer sb, FormItem quest) {
    	// Closes, in reverse order, the wrapper cell, row and table opened at the end of before,
    	// then the outer table.
    	if (quest.getChildCount()>0) {
    		sb.append("</td></tr></table></td></tr>");
    	}
		
        sb.append("</table>");
	}
}
