/*
 * Renders a CV item as HTML, choosing one of three layouts from its type. A "pulldown" gets a
 * dropdown per variable, a "horizontal" gets a label row over a radio row per variable, and any
 * other type gets one radio row per value. Every layout leaves values flagged by isMissing out of
 * its answer rows and options. Each branch ends by opening a wrapper cell for children when there
 * are any, and behind closes it after the children are written, together with the outer table.
 */
package de.ixnotro.editor.format;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

public class CVFormatter extends StandardFormatter {



	@Override
	public void before(StringBuffer sb, FormItem quest) {
        int cols=1;
        if (quest.getLayout().equals("horizontal")) {
            cols=quest.getChildCount();
        }
            
        // All layouts share the header up to the more-text; the outer table opened here stays open
        // until behind.
        sb.append("<table id=\""+quest.getIdentity()+"\" bgcolor=\""+Layout.QUESTIONBGCOLOR+"\" width=\"100%\" cellspacing=\"4\" cellpadding=\"4\" >\n"); 

        
        sb.append("<tr><td colspan=\"2\">");
        sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr>");
        sb.append("<td width=\"0%\"><a name=\"ref_"+quest.getIdentity()+"\"/></td>");
        subject(sb,quest);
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

        // Pulldown layout gives one table row per variable: the before text, a select named after
        // the variable, and the behind text tagged with the variable index.
        if (((CV)quest).getType().equals("pulldown")) {
            for (int i=0;i<quest.getVariableCount();i++) {
            	String variable = quest.getVariable(i).getName();
                sb.append("<tr>\n");
                sb.append("<td valign=\"center\" width=\"20%\">\n");
                sb.append(quest.getBefore(i)+" ");
                sb.append("<select name=\""+variable+"\" >");
                
                // The first option always carries value -9. Its text is the label the CV gives
                // value "-9", or "Select...." when getValueLabel returns null.
                String misslab = ((CV)quest).getValueLabel("-9");
                if (misslab==null) {
                	sb.append("<option value=\"-9\" >Select....</option>\n");
                } else {
                	sb.append("<option value=\"-9\" >"+misslab+"</option>\n");
                }
                
                for (int j=0;j<((CV)quest).getValueCount();j++) {
                	// Missing values are skipped; each remaining value adds an option, marked
                	// selected when its value string is empty.
                	if (!((CV)quest).isMissing(j)) {
	                	String answer = ((CV)quest).getValue(j).getValue();
	                	String selected = "";
	                	if (answer.equals("")) selected="selected";
	                    sb.append("<option value=\".\" "+selected+">"+((CV)quest).getValueLabel(j)+" </option>\n" );
                	}
                }
                sb.append("</select>\n");
                sb.append("</td>\n");
                sb.append("<td width=\"60%\"><p itemid=\""+quest.getIdentity()+"\" itemtype=\"behind\" itemnum=\""+i+"\" >"+quest.getBehind(i)+"</p></td>\n");
                sb.append("</tr>\n");
            }            


        	// Each branch repeats this child wrapper before returning early, so behind finds the
        	// same open cell whatever the layout.
        	if (quest.getChildCount()>0) {
        		sb.append("<tr><td colspan=\"2\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
        	}

        	return;

        } else if (((CV)quest).getType().equals("horizontal")) {
            // Horizontal layout writes, per variable, a row of value labels and then a row of
            // radios. Both loops skip the same missing values, so with 4 values of which 1 is
            // missing, each row has 3 cells and the labels sit above their radios.
            sb.append( "<tr>");
    		sb.append("<td colspan=\"2\">");
    		sb.append( "<table>");
            for (int i=0;i<quest.getVariableCount();i++) {
            	Variable var = quest.getVariable(i);
            	String variable = var.getName();
            	sb.append("<tr>");
                for (int j=0;j<((CV)quest).getValueCount();j++) {
                	if (!((CV)quest).isMissing(j)) {                		
                		Value answer = ((CV)quest).getValue(j);
                		String ans=answer.getLabel();
                		sb.append( "<td>");

                		// itemnum is the index j among all values, missing ones included, so after
                		// a skipped value the numbers jump past the cell position.
                		sb.append( "<p color=\""+Layout.QUESTIONCOLOR+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"anslab\" itemnum=\""+j+"\">"
                				+ans+"</p>" );  
                		
                		sb.append( "</td>");
                	}
                }
                sb.append( "</tr>");
            	sb.append("<tr>");
                for (int j=0;j<((CV)quest).getValueCount();j++) {
                	if (!((CV)quest).isMissing(j)) {                		
                		sb.append( "<td>");
                		sb.append( "<input itemid=\""+quest.getIdentity()+"\" type=\"radio\" ></input>");
                		sb.append( "</td>");
                	}
                }
                sb.append( "</tr>");                
            }            

            sb.append( "</table>");
            sb.append("</td></tr>");   
            
        	if (quest.getChildCount()>0) {
        		sb.append("<tr><td colspan=\"2\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
        	}
            
        	return;
        }
        
        // The default layout needs the identity map to resolve other-references on values.
        HashMap<String,FormItem> m = new HashMap<String,FormItem>();
        quest.collectIdedItems(m);
        
        
        // The rows do not depend on the variable, so the full set of value rows is written once
        // per variable; two variables with 3 non-missing values give 6 rows.
        Iterator<Variable> varit = quest.getVariables().iterator();
        while(varit.hasNext()){
        	Variable variable = varit.next();
            for (int j=0;j<((CV)quest).getValueCount();j++) {
            	
                	Value value = ((CV)quest).getValue(j);
                    
                    if (!((CV)quest).isMissing(j)) {
                        String ans = value.getLabel();

                        
                        sb.append( "<tr>");
                        sb.append( "<td width=\"10%\"><p itemtype=\"cvans\" itemnum=\""+j+"\" itemid=\""+quest.getIdentity()+"\">");
                		sb.append( "<input itemid=\""+quest.getIdentity()+"\" type=\"radio\" ></input>");
                		sb.append( "</p></td>");
                		
                		sb.append( "<td width=\"90%\">");
          
                		FormItem oi=null;
                		
                		// A value with an other-reference gets its label plus a bracket
                		// placeholder tagged with the referenced item's identity. If the reference
                		// is not in the map, a red marker follows the label instead.
                		if (value.getOtherReference()!=null) {

                        
                            oi = m.get(value.getOtherReference());
                            if (oi!=null) {
                            	sb.append( "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");              
                            	sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"vallab\" itemnum=\""+j+"\">"+ans+"</p>" );  
                            	sb.append( "</td><td>");              
                            	sb.append("<p itemid=\""+oi.getIdentity()+"\">  [....]</p>" );  
                            	sb.append( "</td></tr></table>"); 
                            } else {
                            	sb.append( "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td>");              
                            	sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"vallab\" itemnum=\""+j+"\">"+ans+"</p>" );      
                            	sb.append( "</td><td>");                                        		
                            	sb.append("<p color=\"red\">"+" ->undfined reference" +"</p>" );              
                            	sb.append( "</td></tr></table>"); 
                            }
                        } else {
                        	sb.append("<p color=\""+Layout.QUESTIONCOLOR+"\" itemid=\""+quest.getIdentity()+"\" itemtype=\"vallab\" itemnum=\""+j+"\">"+ans+"</p>" );              
                    	}
                		
                		sb.append( "</td>");

                        sb.append( "</tr>");
    		
                    }
            }
        }
        
        
        
    	if (quest.getChildCount()>0) {
    		sb.append("<tr><td colspan=\"2\"><table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
    	}

        
	}

	@Override
	public void behind(StringBuffer sb, FormItem quest) {
    	// This childCount test must match the one in before, or the wrapper tags become
    	// unbalanced.
    	if (quest.getChildCount()>0) {
    		sb.append("</td></tr></table></td></tr>");
    	}
		
        sb.append("</table>");
	}
}
