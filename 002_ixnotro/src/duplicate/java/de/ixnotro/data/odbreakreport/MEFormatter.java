/*
 * Builds one OpenDocument table for an ME item, showing the arithmetic mean, median, minimum,
 * maximum and count of each of its variables. The table has one column for each non-missing value
 * of a break variable, plus a Total column. All output happens in before(): it caches the item,
 * the data holder and the break item, appends the styles, takes the table number from the
 * "tablenum" attribute, and then writes the heading, the table and a question footnote. Means,
 * extremes and counts come from a DoubleDistribution filled by StatisticTools.ME_Distribution.
 * Medians come from the two median helpers, which rescan the raw rows and rely on the data field
 * that before() set.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.DoubleDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.util.Vector;

public class MEFormatter implements Formatter<XMLNode>{

	/**
	 * Reassigned on every before() call; the median helpers read it, so they only work after
	 * before() has stored the current data holder.
	 */
	private DataHolder data;
	private ME me;
	private CV breakitem;
	
	@Override
	public void before(FormItem formitem,
					   Appendable<XMLNode> appendable,
					   FormatterAttributes attributes) {
		ODAppendable document = (ODAppendable) appendable;
		me = (ME)formitem;
		data = document.getData();
		
		generateStyles(document);		
		TextDocument node = document;		
		// The attribute must hold an Integer. The number is read before the increment, so a stored
		// 3 gives "Table 3" here and leaves 4 for the next formatter.
		int num = (Integer)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");
		// Must be a CV; the column layout, the header labels and the distribution keys below all
		// come from its values.
		breakitem = (CV) attributes.getAttribute("breakitem");
		
		Heading heading =
			new Heading(2,Translator.translate("Table")+" "+num+": "+formitem.getSubject()+" ("+Translator.translate("mean")+")");
		node.append(heading);		
		node.append(new Paragraph("P_LINE"));
		
		// Overwritten for each variable by the return value of ME_Distribution, and printed only
		// in the Total cell of that variable's count row.
		int valid_cases = 0; // number of valid cases
		Table table = new Table("TableME","TableME");
		// Column layout is one label column, then one column per non-missing break value, then
		// Total. For example, a break item with three values, one of them missing, gives 1 + 2 + 1
		// = 4 columns.
		table.appendColumn(new Column("TableME.A"));
		// one column per non-missing break value
		for(int headi=0;headi<breakitem.getValueCount();headi++){
			Value breakvalue = breakitem.getValue(headi);    			
			if(!breakvalue.isMissing()){
				table.appendColumn(new Column("TableME.B"));
			}
		}
		table.appendColumn(new Column("TableME.B"));
		Row headrow = new Row();
		headrow.append(new Cell("TableME.A1",""));
		// Counts the header cells: 1 for the empty label cell, one per non-missing break value,
		// and one more for Total at the increment below. It must equal the number of appended
		// columns, because the line and label cells span exactly this many.
		int colcounter = 1;
		for(int headi=0;headi<breakitem.getValueCount();headi++){
			Value breakvalue = breakitem.getValue(headi);    			
			if(!breakvalue.isMissing()){
				headrow.append(new Cell("TableME.A2",breakvalue.getLabel()));
				colcounter++;
			}
		}
		colcounter++;
		headrow.append(new Cell("TableME.A2",Translator.translate("Total")));
		table.appendRow(headrow);
		
		// line
		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE",""); 
		// span the line over all columns
		linecell.setColumnsSpanned(colcounter);
		linerow.append(linecell);
		table.appendRow(linerow);
		
		for(int vari=0;vari<me.getVariableCount();vari++){
			Variable variable = me.getVariable(vari);
			String variablename = variable.getName();
			DoubleDistribution distribution = new DoubleDistribution();
			// Recomputed for each variable. The rows below read "sum", "count", "min" and "max"
			// keyed by each break value, and the "__rowsum" key for the Total column.
			valid_cases = StatisticTools.ME_Distribution(data,me,variablename,distribution,breakitem);
			distribution.get("__rowsum","count");   			

			// variable label
			Row varrow = new Row();
			Cell varcell = new Cell("TableME.A3",variable.getLabel()); 
			// span the line over all columns
			varcell.setColumnsSpanned(colcounter);
			varrow.append(varcell);
			table.appendRow(varrow);
			
			// arithmetic mean
			Row arithmeticrow = new Row();
			arithmeticrow.append(new Cell("TableME.A1",Translator.translate("arithmetic mean")));
			for(int ii=0;ii<breakitem.getValueCount();ii++){
				Value breakvalue = breakitem.getValue(ii);    			
				if(!breakvalue.isMissing()){ // skip missing values of break variable
					String cell = "-";
					double sum = distribution.get(breakvalue.getValue(),"sum");
					double count = distribution.get(breakvalue.getValue(),"count");
					// The count > 0 guard prevents division by zero; an empty group shows "-". For
					// example, sum 12.0 and count 5 give 12.0 / 5 = 2.4, printed as "2.4".
					if(count>0){
						cell = StringUtil.format(sum/count, "#0.0");
					}   					
					arithmeticrow.append(new Cell("TableME.A2",cell));
				}
			}
			String cell = "-";
			double sum = distribution.get("__rowsum","sum");
			double count = distribution.get("__rowsum","count");
			if(count>0){
				cell = StringUtil.format(sum/count, "#0.0");
			}			
			arithmeticrow.append(new Cell("TableME.A2",cell)); // TOTAL      			
			table.appendRow(arithmeticrow);
			
			// median		
			Row medianrow = new Row();
			medianrow.append(new Cell("TableME.A1",Translator.translate("median")));
			for(int ii=0;ii<breakitem.getValueCount();ii++){
				Value breakvalue = breakitem.getValue(ii);    			
				if(!breakvalue.isMissing()){ // skip missing values of break variable	
					double colcount = distribution.get(breakvalue.getValue(),"count");
					cell = "-";
					if(colcount>0){
						// Rather than using the distribution, the median rescans the rows. It
						// matches the break item's first variable against this break value, and
						// only does so when the column count is positive.
						double med = median(variablename,((Variable)breakitem.getVariables().getFirst()).getName(),breakvalue.getValue());						
						cell = StringUtil.format(med, "#0.0");
					}   					
					medianrow.append(new Cell("TableME.A2",cell));
				}
			}
			// The Total median is taken over every row with a numeric value, whatever its break
			// value; there is no count guard as there is in the per-column cells.
			double med = median(variablename);
			cell = StringUtil.format(med, "#0.0");   					
			medianrow.append(new Cell("TableME.A2",cell)); // TOTAL
			table.appendRow(medianrow);
			
			// min
			Row minrow = new Row();
			minrow.append(new Cell("TableME.A1",Translator.translate("minimum")));
			for(int ii=0;ii<breakitem.getValueCount();ii++){
				Value breakvalue = breakitem.getValue(ii);    			
				if(!breakvalue.isMissing()){ // skip missing values of break variable
					cell = "-";
					count = distribution.get(breakvalue.getValue(),"count");
					if(count>0){
						double min = distribution.get(breakvalue.getValue(),"min");
						cell = StringUtil.format(min, "#0.0");
					}   					
					minrow.append(new Cell("TableME.A2",cell));
				}
			}
			// Total minimum and maximum come from "__rowsum" without a count check, unlike the
			// per-column cells, which show "-" when empty.
			double min = distribution.get("__rowsum","min");
			cell = StringUtil.format(min, "#0.0");			
			minrow.append(new Cell("TableME.A2",cell)); // TOTAL      			
			table.appendRow(minrow);
			// max
			Row maxrow = new Row();
			maxrow.append(new Cell("TableME.A1",Translator.translate("maximum")));
			for(int ii=0;ii<breakitem.getValueCount();ii++){
				Value breakvalue = breakitem.getValue(ii);    			
				if(!breakvalue.isMissing()){ // skip missing values of break variable
					cell = "-";
					count = distribution.get(breakvalue.getValue(),"count");
					if(count>0){
						double max = distribution.get(breakvalue.getValue(),"max");
						cell = StringUtil.format(max, "#0.0");
					}   					
					maxrow.append(new Cell("TableME.A2",cell));
				}
			}
			double max = distribution.get("__rowsum","max");			
			cell = StringUtil.format(max, "#0.0");			
			maxrow.append(new Cell("TableME.A2",cell)); // TOTAL      			
			table.appendRow(maxrow);
			
			// line
			table.appendRow(linerow);
			
			// footer count (Count n)
			Row footcount = new Row();
			footcount.append(new Cell("TableME.A1",Translator.translate("Count")+" (n)"));
			for(int ii=0;ii<breakitem.getValueCount();ii++){
				Value breakvalue = breakitem.getValue(ii);    			
				if(!breakvalue.isMissing()){ // skip missing values of break variable
					// Counts are cast to int and shown in parentheses; a column with no cases
					// shows "(0)".
					cell = "(0)";
					double colsum = distribution.get(breakvalue.getValue(),"count");
					if(colsum>0){
						cell = "("+(int)colsum+")";
					}   					
					footcount.append(new Cell("TableME.A2",cell));
				}
			}
			// The Total count is the valid-case number returned by ME_Distribution, not the
			// "__rowsum" count.
			footcount.append(new Cell("TableME.A2","("+Integer.toString(valid_cases)+")")); // TOTAL
			table.appendRow(footcount);
			
			// line
			table.appendRow(linerow);
		}
		
		document.append(table);
		
		/* footnote */
		Paragraph question = new Paragraph("P_QUEST",Translator.translate("Question")+" "+me.getNumber()+": "+me.getText());
		document.append(question);
		
		document.append(new Paragraph("Standard"));
		
	}

	@Override
	public void behind(FormItem f, Appendable<XMLNode> appendable) {	
	}

	@Override
	public void between(FormItem f, int num, Appendable<XMLNode> appendable) {	
	}

	/**
	 * Keeps a row only when its value is non-missing, parses as a float, and its break-column
	 * string equals breakvalue exactly. Matching is by string, so the stored value and the break
	 * value's code must have the same spelling. The result comes from StatisticTools.median over
	 * the collected values.
	 */
	private double median(String variable,String breakvar, String breakvalue){
		Vector<Double> values = new Vector<Double>();		
		for(int i=0;i<data.getRowCount();i++){
			String val = data.getValue(variable, i);
			String breakval = data.getValue(breakvar, i);
			if(!Data.isMissing(val) && Data.isFloat(val)){
				double vv = Data.parseFloat(val);
				if(breakval.equals(breakvalue)){
					values.add(vv);
				}				
			}
		}		
		return StatisticTools.median(values);
	}

	/**
	 * Same scan as the break-filtered median, but with no break filter, so every numeric,
	 * non-missing row of the variable counts.
	 */
	private double median(String variable){
		Vector<Double> values = new Vector<Double>();		
		for(int i=0;i<data.getRowCount();i++){
			String val = data.getValue(variable, i);			
			if(!Data.isMissing(val) && Data.isFloat(val)){
				double vv = Data.parseFloat(val);
				values.add(vv);
			}
		}		
		return StatisticTools.median(values);
	}


	/**
	 * Appends the named styles that the heading paragraphs, table, columns and cells refer to, so
	 * each name here must match the strings used in before(). It runs on every before() call, so
	 * every ME table appends its own copy of these styles.
	 */
	private void generateStyles(TextDocument doc){
		// ==== Text P_TETEXT ===========================================================
		Style ptext = new Style(2,"P_TETEXT");
		ptext.setMarginBottom(0.2f);
		ptext.setFontSize(10);
		doc.append(ptext);

		// ==== Question P_QUEST ========================================================
		Style pquest = new Style(2,"P_QUEST");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);

		// ==== Line P_LINE ============================================================
		Style line = new Style(2,"P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, 30);
		doc.append(line);

		// ==== Table ===================================================================
		// Table
		Style table = new Style(3,"TableME");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);		
		doc.append(table);
		// Table Columns
		Style tablecol1 = new Style(4,"TableME.A");
		// The label column is 15 wide and each break or Total column is 2, inside a table of width
		// 17.
		tablecol1.setWidth(15);
		doc.append(tablecol1);
		Style tablecol2 = new Style(4,"TableME.B");
		tablecol2.setWidth(2);		
		doc.append(tablecol2);
		// Table Cells
		Style tablecell1 = new Style(6,"TableME.A1");		
		tablecell1.setTextAlign(20);
		doc.append(tablecell1);
		Style tablecell2 = new Style(6,"TableME.A2");		
		tablecell2.setTextAlign(22);
		doc.append(tablecell2);
		Style tablecell3 = new Style(6,"TableME.A3");		
		tablecell3.setFontSize(12);
		tablecell3.setFontStyle(true);
		tablecell3.setTextAlign(20);
		doc.append(tablecell3);	
				
	}

}
