/*
 * Writes two OpenDocument tables for an OR item: the arithmetic mean of each variable, and the
 * percentage of answers falling in categories 1 and 2. Both tables break the figures down by the
 * non-missing values of a break variable and add a Total column. before() caches the item, the
 * data holder and the break item, appends the styles once, and then calls beforeMean followed by
 * beforeCategories1_2. Each of these consumes one "tablenum" value and fills its own
 * IntegerDistribution through StatisticTools. Cells look up counts by variable name, break value
 * and statistic name, with "__rowsum" holding the Total figures and "__colsum" the per-column case
 * counts. behind() and between() add nothing.
 */
package de.ixnotro.data.odbreakreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.datamodel.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.IntegerDistribution;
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

public class ORFormatter implements Formatter<XMLNode> {

	/**
	 * Set in before() and read by both table builders, which take the subject, variables, number
	 * and text from it.
	 */
	private OR or;
	private DataHolder data;
	private CV breakitem;
	
	@Override
	public void before(FormItem formitem,
					   Appendable<XMLNode> appendable,
					   FormatterAttributes attributes) {
		ODAppendable document = (ODAppendable) appendable;
		or = (OR)formitem;
		data = document.getData();		
		// Must be a CV; both tables derive their columns and distribution keys from its values.
		breakitem = (CV) attributes.getAttribute("breakitem");
		
		generateStyles(document); // styles		
		
		// The call order fixes the numbering: the mean table takes the current "tablenum" and the
		// percent table the next one, so a stored 5 gives tables 5 and 6.
		beforeMean(document,attributes);
		beforeCategories1_2(document,attributes);
		
		
	}

	private void beforeMean(ODAppendable document,
			FormatterAttributes attributes) {
		int num = (Integer)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");
		Heading heading =
			new Heading(2,Translator.translate("Table")+" "+num+": "+or.getSubject()+" ("+Translator.translate("arithmetic mean")+")");
		document.append(heading);
		document.append(new Paragraph("P_LINE"));
		
		IntegerDistribution distribution = new IntegerDistribution();
		// Fills the distribution with integer "sum" and "count" per variable and break value; the
		// return value is used only as the Total entry of the footer.
		int valid_cases =
			StatisticTools.OR_Mean_Distribution(data,or,distribution,breakitem, new int[0]);
		
		Table table = new Table("TableOR","TableOR");
		table.appendColumn(new Column("TableOR.A"));
		// one column per non-missing break value
		for(int headi=0;headi<breakitem.getValueCount();headi++){
			Value breakvalue = breakitem.getValue(headi);    			
			if(!breakvalue.isMissing()){
				table.appendColumn(new Column("TableOR.B"));
			}
		}
		table.appendColumn(new Column("TableOR.B"));
		Row headrow = new Row();
		headrow.append(new Cell("TableOR.A1",""));
		// Starts at 1 for the label cell, then adds one per non-missing break value and one for
		// Total, so it matches the columns appended above; the separator cell spans this many
		// columns.
		int colcounter = 1;
		for(int headi=0;headi<breakitem.getValueCount();headi++){
			Value breakvalue = breakitem.getValue(headi);    			
			if(!breakvalue.isMissing()){
				headrow.append(new Cell("TableOR.A2",breakvalue.getLabel()));
				colcounter++;
			}
		}
		colcounter++;
		headrow.append(new Cell("TableOR.A2",Translator.translate("Total")));
		table.appendRow(headrow);
		
		// line
		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE",""); 
		// span the line over all columns
		linecell.setColumnsSpanned(colcounter);
		linerow.append(linecell);
		table.appendRow(linerow);
		
		for(int vari=0;vari<or.getVariableCount();vari++){
			Variable variable = or.getVariable(vari);
			String variablename = variable.getName();
			
			Row row = new Row();			
			row.append(new Cell("TableOR.A1",variable.getLabel()));
			// arithmetic mean for each column
			for(int ii=0;ii<breakitem.getValueCount();ii++){
				Value breakvalue = breakitem.getValue(ii);    			
				if(!breakvalue.isMissing()){ // skip missing values of break variable
					String cell = "-";
					int sum = distribution.get(variablename,breakvalue.getValue(),"sum");
					int count = distribution.get(variablename,breakvalue.getValue(),"count");
					if(count>0){
						// The cast to double avoids integer division: a sum of 7 over a count of 2
						// gives 3.5 rather than 3. An empty group keeps "-".
						cell = StringUtil.format((double)sum/count, "#0.0");
					}   					
					row.append(new Cell("TableOR.A2",cell));
				}
			}
			// total
			String cell = "-";
			int sum = distribution.get(variablename,"__rowsum","sum");
			int count = distribution.get(variablename,"__rowsum","count");
			if(count>0){
				cell = StringUtil.format((double)sum/count, "#0.0");
			}
			row.append(new Cell("TableOR.A2",cell));      			
			table.appendRow(row);
		}
		// line
		table.appendRow(linerow);

		// footer count
		Row footcount = new Row();
		footcount.append(new Cell("TableOR.A1",Translator.translate("Count")+" (n)"));
		for(int ii=0;ii<breakitem.getValueCount();ii++){
			Value breakvalue = breakitem.getValue(ii);    			
			if(!breakvalue.isMissing()){ // skip missing values of break variable
				String cell = "(0)";
				// The footer uses the per-column "__colsum" count shared by all variables, not a
				// single variable's count; a column with no cases shows "(0)".
				int colsum = distribution.get("__colsum",breakvalue.getValue(),"count");
				if(colsum>0){
					cell = "("+colsum+")";
				}   					
				footcount.append(new Cell("TableOR.A2",cell));
			}
		}
		// The Total footer cell shows the valid-case count returned by the distribution call, not
		// a "__colsum" entry.
		footcount.append(new Cell("TableOR.A2","("+Integer.toString(valid_cases)+")")); // TOTAL
		table.appendRow(footcount);
		
		document.append(table);
		
		/* line */
		document.append(new Paragraph("P_LINE"));
		
		/* footnote */
		Paragraph question = new Paragraph("P_QUEST",Translator.translate("Question")+" "+or.getNumber()+": "+or.getText());
		document.append(question);
		
		document.append(new Paragraph("Standard"));
		
	}

	private void beforeCategories1_2(ODAppendable document,
			FormatterAttributes attributes) {
		
		// Runs after beforeMean has incremented "tablenum", so this heading gets the next number.
		int num = (Integer)attributes.getAttribute("tablenum");
		attributes.incrementAttribute("tablenum");
		Heading heading =
			new Heading(2,Translator.translate("Table")+" "+num+": "+or.getSubject()+" ("+Translator.translate("percent")+", "+Translator.translate("categories 1 and 2")+")");
		document.append(heading);
		
		document.append(new Paragraph("P_LINE"));

		IntegerDistribution distribution = new IntegerDistribution();
		// A separate distribution, filled with "1and2" and "count" per variable and break value,
		// so the numbers in this table are independent of the mean table's figures.
		int valid_cases =
			StatisticTools.OR_Percent_Distribution(data,or,distribution,breakitem);

		Table table = new Table("TableOR","TableOR");
		table.appendColumn(new Column("TableOR.A"));
		// one column per non-missing break value
		for(int headi=0;headi<breakitem.getValueCount();headi++){
			Value breakvalue = breakitem.getValue(headi);    			
			if(!breakvalue.isMissing()){
				table.appendColumn(new Column("TableOR.B"));
			}
		}
		table.appendColumn(new Column("TableOR.B"));
		Row headrow = new Row();
		headrow.append(new Cell("TableOR.A1",""));
		int colcounter = 1;
		for(int headi=0;headi<breakitem.getValueCount();headi++){
			Value breakvalue = breakitem.getValue(headi);    			
			if(!breakvalue.isMissing()){
				headrow.append(new Cell("TableOR.A2",breakvalue.getLabel()));
				colcounter++;
			}
		}
		colcounter++;
		headrow.append(new Cell("TableOR.A2",Translator.translate("Total")));
		table.appendRow(headrow);
		
		// line
		Row linerow = new Row();
		Cell linecell = new Cell("P_LINE",""); 
		// span the line over all columns
		linecell.setColumnsSpanned(colcounter);
		linerow.append(linecell);
		table.appendRow(linerow);
		
		for(int vari=0;vari<or.getVariableCount();vari++){
			Variable variable = or.getVariable(vari);
			String variablename = variable.getName();
			Row row = new Row();			
			row.append(new Cell("TableOR.A1",variable.getLabel()));
			// percent for each column
			for(int ii=0;ii<breakitem.getValueCount();ii++){
				Value breakvalue = breakitem.getValue(ii);    			
				if(!breakvalue.isMissing()){ // skip missing values of break variable
					String cell = "-";
					int perc12 = distribution.get(variablename,breakvalue.getValue(),"1and2");
					int count = distribution.get(variablename,breakvalue.getValue(),"count");
					// A cell is printed only when there are cases and at least one answer in
					// categories 1 or 2, so a share of zero shows "-" rather than 0. For example,
					// 3 of 8 gives (3 / 8) × 100 = 37.5, which is passed to the "##" pattern.
					if((count>0)&&(perc12>0)){
						cell = StringUtil.format(((double)perc12/(double)count)*100.0, "##");
					}   					
					row.append(new Cell("TableOR.A2",cell)); // PERCENT
				}
			}			
			// total
			String cell = "-";
			// The Total percent uses the "__rowsum" figures of the same variable, with the same
			// both-positive rule as the columns.
			int perc12 = distribution.get(variablename,"__rowsum","1and2");
			int count = distribution.get(variablename,"__rowsum","count");
			if((count>0)&&(perc12>0)){
				cell = StringUtil.format(((double)perc12/(double)count)*100.0, "##");
			}
			row.append(new Cell("TableOR.A2",cell)); // percent of categories 1 and 2 over all columns
			table.appendRow(row);
		}
		// line
		table.appendRow(linerow);
		
		// footer count
		Row footcount = new Row();
		footcount.append(new Cell("TableOR.A1",Translator.translate("Count")+" (n)"));
		for(int ii=0;ii<breakitem.getValueCount();ii++){
			Value breakvalue = breakitem.getValue(ii);    			
			if(!breakvalue.isMissing()){ // skip missing values of break variable
				String cell = "(0)";
				// Same footer rule as the mean table: each column's case count comes from
				// "__colsum", and the Total is the returned valid-case count.
				int colsum = distribution.get("__colsum",breakvalue.getValue(),"count");
				if(colsum>0){
					cell = "("+colsum+")";
				}   					
				footcount.append(new Cell("TableOR.A2",cell));
			}
		}
		footcount.append(new Cell("TableOR.A2","("+Integer.toString(valid_cases)+")")); // TOTAL
		table.appendRow(footcount);
		
		document.append(table);
		
		/* line */
		document.append(new Paragraph("P_LINE"));
		
		/* footnote */
		Paragraph question = new Paragraph("P_QUEST",Translator.translate("Question")+" "+or.getNumber()+": "+or.getText());
		document.append(question);
		
		document.append(new Paragraph("Standard"));
		
		
	}

	@Override
	public void behind(FormItem formitem, Appendable<XMLNode> appendable) {		
	}		

	@Override
	public void between(FormItem formitem, int num, Appendable<XMLNode> appendable) {	
	}

	/**
	 * Appends the paragraph and table styles once per before() call. Both tables use the same
	 * TableOR names, so each name here must match the strings used in the Table, Column and Cell
	 * constructors.
	 */
	private void generateStyles(TextDocument doc){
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
		Style table = new Style(3,"TableOR");
		table.setWidth(17);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);		
		doc.append(table);
		// Table Columns
		Style tablecol1 = new Style(4,"TableOR.A");
		// The label column is 15 wide and each break or Total column is 2, inside a table style 17
		// wide.
		tablecol1.setWidth(15);
		doc.append(tablecol1);
		Style tablecol2 = new Style(4,"TableOR.B");
		tablecol2.setWidth(2);		
		doc.append(tablecol2);
		// Table Cells
		Style tablecell = new Style(6,"TableOR.A1");		
		tablecell.setTextAlign(20);
		doc.append(tablecell);
		Style tablecel2 = new Style(6,"TableOR.A2");		
		tablecel2.setTextAlign(22);
		doc.append(tablecel2);		
		
	}

}
