/*
 * Drives the technical report: it holds the data set and walks the data columns in order. Each
 * column is matched to its codebook form item, and a per-type formatter renders that item, or a
 * generic frequency table is written when no formatter applies. The constructor must run first,
 * since it sets the table counter to "1", registers a 9-point Standard paragraph style, sets a
 * page header from the project name and installs the formatter factory. Formatters get this
 * document back through getData and TABLENUM.
 */
package de.ixnotro.data.odtecreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
  * Extended TextDocument which contains some stylistic aspects
  * for the odt output of an technical statistic report.
 * Also it contains code to automatically read the
 * codebook and call the corresponding formatters
  */
public class ReportDocument extends TextDocument {
	
	/**
	 * The key of the running table number, kept as a string property starting at "1" and raised by
	 * each formatter that writes a table.
	 */
	public static final String TABLENUM = "tablenum";
	
	private DataHolder data;
	
	protected FormatterFactory formatterFactory;
	
	public ReportDocument(DataHolder d)
	{
		formatterFactory = null;
		
		data = d;
		setProperty(TABLENUM, Integer.toString(1));
		
		Style standard = new Style(Style.PARAGRAPHSTYLE, "Standard");
		standard.setFontSize(9);
		getDocumentStyle().getOfficeStyles().append(standard);
		
		PageStyle ps = new PageStyle(new Header(QtafiClient.project, "", ""));
		getDocumentStyle().setPageStyle(ps);
		
		formatterFactory = new TechnicalReportFormatterFactory();
	}
	
	public void format()
	{
		Codebook cb = QtafiClient.codebook;
		Vector<String> allvariables = new Vector<String>();
		
		for(int i=0; i<data.getColumnCount(); i++)
		{
			allvariables.add(data.getColumnName(i));
		}
				
		HashMap<String,FormItem> variablemapping = new HashMap<String, FormItem>();
		cb.collectVariables(variablemapping);
		
		// The column list works as a queue. Example: for columns q1, q2, x where q1 and q2 belong
		// to one OR item, q1 produces one OR table and removes q2; x has no item and gets its own
		// frequency table.
		while(allvariables.size() > 0)
		{
			String variable = allvariables.firstElement();
			
			allvariables.remove(variable);
			
			// Only these exact internal column names are skipped; any other name, including other
			// "__" names, is still rendered.
			if(variable.equals("__n") ||variable.equals("__id") || variable.equals("__pin") || 
			   variable.equals("__lastchange") || variable.equals("__inited") || variable.equals("__logins") ||
			   variable.equals("__fill") || variable.equals("__lastaccessedpage") || variable.equals("__maxaccessedpage")) continue;
			
			if(variablemapping.containsKey(variable))
			{
				FormItem item = variablemapping.get(variable);
				Formatter f = formatterFactory.getFormatter(item);
				// When the formatter is null (an item that is not CV, MD or OR), control falls
				// through and only this one column gets an itemless table.
				if(f != null)
				{
					Iterator<Variable> vit = item.getVariables().iterator();
					while(vit.hasNext())
					{
						String v = vit.next().getName();
						// All of the item's variables leave the queue so that the item's later
						// columns don't produce duplicate tables.
						allvariables.remove(v);
					}
	
					f.before(item, this);
					continue;
				}
			}
			
			
			formatItemlessVariable(variable, this);
		}
	}
	
	public void formatItemlessVariable(String var, Object appendable)
	{
		UndefinedVariableFormatter f = new UndefinedVariableFormatter();
		f.format(var, appendable);
	}
	
	
	public DataHolder getData()
	{
		return data;
	}
	
	class TechnicalReportFormatterFactory implements FormatterFactory
	{
		/**
		 * The types are tested in the order CV, MD, OR, and the first match returns a new
		 * formatter instance for that item.
		 */
		public Formatter getFormatter(FormItem fi)
		{
			if(fi instanceof CV)
			{
				return new CVFormatter();
			}

			if(fi instanceof MD)
			{
				return new MDFormatter();
			}

			if(fi instanceof OR)
			{
				return new ORFormatter();
			}

			return null;
		}
	}
}
