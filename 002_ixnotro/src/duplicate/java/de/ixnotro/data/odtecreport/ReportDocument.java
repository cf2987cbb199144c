/*
 * Builds the technical report. The constructor sets the base font style, a page header from the
 * "project" setting, and the table counter. format() then walks the data columns and emits one
 * table per codebook item or per unmatched column. Items go through
 * TechnicalReportFormatterFactory to a CV, MD or OR formatter, which receives this document both
 * as the appendable and as the attribute store. getData() gives those formatters the DataHolder
 * they compute statistics from.
 */
package de.ixnotro.data.odtecreport;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.Globals;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ReportDocument extends ODAppendable
{

    /**
     * Attribute key for the running table number; set to 1 in the constructor and incremented by
     * each formatter that writes a table.
     */
    public static final String TABLENUM = "tablenum";

    private DataHolder data;

    protected FormatterFactory<XMLNode> formatterFactory = null;

    public ReportDocument(DataHolder data) {
    	super();
    	
        this.data=data;

        setAttribute(TABLENUM, new Integer(1));

        Style standard = new Style( 2, "Standard" );
		standard.setFontSize( 9 );
		getDocumentStyle().getOfficeStyles().append( standard );
		
		PageStyle ps = new PageStyle(new Header( Globals.getString( "project" ), "", "" ));
		getDocumentStyle().setPageStyle(ps);
		
        formatterFactory = new TechnicalReportFormatterFactory();
    }

    public void format()
    {

        // A codebook must be stored in Globals under "codebook" before format() runs, or the cast
        // and lookup below fail.
        Codebook cb = (Codebook) Globals.get("codebook");

        Vector<String> allvariables= new Vector<String>();
        for (int i=0; i<data.getColumnCount(); i++)
        	allvariables.add(data.getColumnName(i));

        HashMap<String,FormItem> variablemapping=new HashMap<String,FormItem>();
        cb.collectVariables(variablemapping);

        // Columns are taken in data order; each pass removes the head, so the loop ends once every
        // column has been skipped, formatted, or absorbed by an item.
        while (allvariables.size()>0) {
            String variable=allvariables.firstElement();
            allvariables.remove(variable);
            // skip auxiliary variables
	        if (variable.equals("__n") ||
	            variable.equals("__id") ||
	            variable.equals("__pin") ||
	            variable.equals("__lastchange") ||
	            variable.equals("__inited") ||
	            variable.equals("__logins") ||
	            variable.equals("__fill") ||
	            variable.equals("__lastaccessedpage") ||
	            variable.equals("__maxaccessedpage")
	            ) continue;
        	if (variablemapping.containsKey(variable)) {
        		FormItem item=variablemapping.get(variable);
        		Formatter<XMLNode> f=formatterFactory.getFormatter(item);
        		if (f!=null) {
       				// remove all variables that will be formatted
        			Iterator<Variable> vit=item.getVariables().iterator();
        			while (vit.hasNext()) {
        				String v=vit.next().getName();
        				allvariables.remove(v);
        			}
       				f.before(item, this, this);
       				continue;
        			
        		}
        	}
        	// Reached for columns without a codebook item, and for items whose type the factory
        	// does not handle.
        	formatItemlessVariable(variable, this);
        }
        
    }

    @SuppressWarnings("unused")
	public void formatItemlessVariable(String var, Object appendable) {
    	
    	UndefinedVariableFormatter f=new UndefinedVariableFormatter();
    	f.format(var, appendable, this);
 
    }
        
    public DataHolder getData() {
        return data;
    }

    class TechnicalReportFormatterFactory implements FormatterFactory<XMLNode>
    {
        public Formatter<XMLNode> getFormatter(FormItem fi)
        {

            if (fi instanceof CV)
            {
                return new CVFormatter();
            }

            if (fi instanceof MD)
            {
            	return new MDFormatter();
            }

            if (fi instanceof OR)
            {
                return new ORFormatter();
            }
            // Any other FormItem type yields null, which format() treats as itemless.
            return null;
        }

    }

	@Override
	public void putImage(File image) {
		
	}
}
