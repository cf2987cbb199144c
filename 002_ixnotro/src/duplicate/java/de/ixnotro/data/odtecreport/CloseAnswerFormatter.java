/*
 * Builds a frequency table for a form item in an OpenDocument text. It numbers the table from the
 * shared "tablenum" attribute, counts each variable's answers over the document data, and lists
 * every value the item defines with its count and two percentages. The percentages are taken over
 * all cases and over non-missing cases only. generateStyles runs first, so that the TableCV,
 * P_LINE and P_QUEST names used by cells, columns and paragraphs exist before content refers to
 * them. Only before produces output; behind and between are empty.
 */
package de.ixnotro.data.odtecreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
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

public class CloseAnswerFormatter implements Formatter<XMLNode> {

	@Override
	public void before(FormItem formitem,
			de.ixnotro.data.report.Appendable<XMLNode> appendable,
			FormatterAttributes attributes) {
				
		// A ClassCastException arises here if the appendable is not an ODAppendable. The cast
		// object provides getData for counting and receives all styles and elements.
		ODAppendable document = (ODAppendable)appendable;
		
		// This runs on each call, so every item formatted appends its own copy of the same style
		// names ahead of its content.
		this.generateStyles(document);
		
		// Typ-Umwandlung für das direkte arbeiten mit gewissen Methoden
		CV cv = (CV) formitem;
		
		// Tabellennummer bekommen und hochzählen
		int num = ((Integer)attributes.getAttribute("tablenum"));
		// getAttribute must return an Integer, because a missing attribute fails on unboxing. The
		// table is titled with the old value, and the incremented one is left for later items.
		attributes.incrementAttribute("tablenum");
		
		Heading heading = new Heading(2, Translator.translate("Table") + " " + num + ": " + formitem.getSubject());
		document.append(heading);
		
		// Tabelle anlegen und Spalten anlegen
		Table table = new Table("TableCV", "TableCV");
		// The widths add up to the table's 17.0: 5.5 for each of the two text columns and 2.0 for
		// each of the three number columns.
		table.appendColumn(new Column("TableCV.A"));
		table.appendColumn(new Column("TableCV.A"));
		table.appendColumn(new Column("TableCV.B"));
		table.appendColumn(new Column("TableCV.B"));
		table.appendColumn(new Column("TableCV.B"));
		
		// Trennlinie
		Row linerow = new Row();
		// The separator row is one empty P_LINE cell spanning all five columns, and the same
		// instance is reused for every separator appended later.
		Cell linecell = new Cell("P_LINE", "");
		linecell.setColumnsSpanned(5);
		linerow.append(linecell);
		table.appendRow(linerow);
		
		// Kopfzeile
		Row headrow = new Row();
		// Unlike the other headers, the second column is titled only "Value", and the cells below
		// it hold the value code.
		headrow.append(new Cell("TableCV.A1", "Label"));
		headrow.append(new Cell("TableCV.A1", "Value"));
		headrow.append(new Cell("TableCV.A2", "N"));
		headrow.append(new Cell("TableCV.A2", "%"));
		headrow.append(new Cell("TableCV.A2", "% adj."));
		table.appendRow(headrow);
		table.appendRow(linerow);
		
		// Schleife für Variablen
		for (int vari = 0; vari < formitem.getVariableCount(); vari++) {
			// Variable holen
			Variable variable = formitem.getVariable(vari);
			
			// Name holen
			String variablename = variable.getName();
			
			// Variable mit möglichen Ausprägungen und Anzahl der Ausprägungen darstellen
			IntegerDistribution s = new IntegerDistribution();
			// s receives each value's count, and the returned total becomes the base of the %
			// column and the N in the total row.
			int cases = StatisticTools.univariateDistribution(document.getData(), variablename, s);
			// Only non-missing values defined on the item with a positive count add to
			// valid_cases. Example: counts 4 and 2 for valid codes and 2 for a missing code give
			// valid_cases = 6.
			int valid_cases = 0;
    	    for (int i = 0; i < cv.getValueCount(); i++) {
    	    	Value value = cv.getValue(i);
    	    	if (!value.isMissing()) {
    	    		int n = s.get(value.getValue());
    	    		if (n > 0) {
    	    			valid_cases += n;
    	    		}
    	    	}
    	    }
    	    
    	    // Zeile für Label (und Name)
			Row labelrow = new Row();
		  	// The label and name of the variable go in the first two columns, and one cell
		  	// spanning three columns keeps the row five columns wide.
		  	labelrow.append(new Cell("TableCV.A3", variable.getLabel()));
		    labelrow.append(new Cell("TableCV.A3", variablename));
		    Cell emptycell = new Cell("TableCV.A3", " ");
		    emptycell.setColumnsSpanned(3);
		    labelrow.append(emptycell);
		    table.appendRow(labelrow);
		    table.appendRow(linerow);
		    
		    // Schleife über mögliche Values
		    for (int i = 0; i < cv.getValueCount(); i++) {
		    	// Value
		    	Value value = cv.getValue(i);
		    	
		    	// Neue Zeile
		    	Row row = new Row();
		    	
		    	// Zahl der Antworten
		    	int n = s.get(value.getValue());
		    	// A negative count is turned into 0 before it is shown or divided.
		    	if (n < 0) {
		    		n = 0;
		    	}
		    	
		    	// Missing-Value?
		    	if (value.isMissing()) {
		    		// Missing values are flagged in the label text. They take part in % but not in
		    		// % adj., which shows a dash.
		    		row.append(new Cell("TableCV.A1", value.getLabel() + " (Missing)"));
			    	row.append(new Cell("TableCV.A1", value.getValue()));
			    	row.append(new Cell("TableCV.A2", Integer.toString(n)));
			    	if (cases > 0) {
			    		// Example: n = 2 and cases = 8 give 25.0 before "##" formatting. A zero
			    		// cases value gives a dash and avoids dividing by zero.
			    		row.append(new Cell("TableCV.A2", StringUtil.format(n / (double)cases * 100.0, "##")));
			    	} else {
			    		row.append(new Cell("TableCV.A2", "-"));
			    	}
			    	row.append(new Cell("TableCV.A2", "-"));
		    	} else {
			    	row.append(new Cell("TableCV.A1", value.getLabel()));
			    	row.append(new Cell("TableCV.A1", value.getValue()));
			    	row.append(new Cell("TableCV.A2", Integer.toString(n)));
			    	if (cases > 0) {
			    		row.append(new Cell("TableCV.A2", StringUtil.format(n / (double)cases * 100.0, "##")));
			    	} else {
			    		row.append(new Cell("TableCV.A2", "-"));
			    	}
			    	if (valid_cases > 0) {
			    		// Example: n = 4 and valid_cases = 6 give about 66.7 before formatting.
			    		row.append(new Cell("TableCV.A2", StringUtil.format(n / (double)valid_cases * 100.0, "##")));
			    	} else {
			    		row.append(new Cell("TableCV.A2", "-"));
			    	}
		    	}
		    	
		    	// Zeile anhängen
			    table.appendRow(row);
		    }
		    
		    // Summenzeile anhängen
		    table.appendRow(linerow);
		  	Row sumr = new Row();
		  	// The total row shows cases as N and a fixed "100" for each percentage whose base is
		  	// positive; the value is not added up from the rows.
		  	sumr.append(new Cell("TableCV.A1", Translator.translate("Total")));
		    sumr.append(new Cell("TableCV.A1", ""));
		    sumr.append(new Cell("TableCV.A2", Integer.toString(cases)));
		    if (cases > 0) {
		        sumr.append(new Cell("TableCV.A2", "100"));
		    } else {
		        sumr.append(new Cell("TableCV.A2", "-"));
		    }
		    if (valid_cases > 0) {
		        sumr.append(new Cell("TableCV.A2", "100"));
		    } else {
		        sumr.append(new Cell("TableCV.A2", "-"));
		    }
		    table.appendRow(sumr);
		    table.appendRow(linerow);
		}
		
		// Tabelle anhängen
		document.append(table);
		
		// Fragetext als Absatz anhängen
		Paragraph question = new Paragraph("P_QUEST", Translator.translate("Question") + " " + formitem.getNumber() + ": " + formitem.getText());
		// The question number and text come after the table, in the P_QUEST paragraph style.
		document.append(question);

	}

	/**
	 * Nothing is appended after an item.
	 */
	@Override
	public void behind(FormItem f,
			de.ixnotro.data.report.Appendable<XMLNode> appendable) {
	}

	/**
	 * Nothing is appended between items.
	 */
	@Override
	public void between(FormItem f, int num,
			de.ixnotro.data.report.Appendable<XMLNode> appendable) {	
	}
	
	/**
	 * Appends the style definitions that before refers to by name. Changing a name here requires
	 * the same change in before.
	 */
	private void generateStyles(TextDocument doc) {

		// Absatz für Fragetext
		Style pquest = new Style(2, "P_QUEST");
	    pquest.setFontSize(8);
	    pquest.setFontStyle(true);
	    doc.append(pquest);
	    
	    // Absatz für Linie (innerhalb Tabelle)
	    Style line = new Style(2, "P_LINE");
	    line.setFontSize(2);
	    // The separator paragraph's small font keeps its row thin, while this border gives it its
	    // visible weight.
	    line.setBorder(0.02f, 30);
	    doc.append(line);
	    
	    // Tabelle (Einstellungen für die gesamte Tabelle)
	    Style table = new Style(3, "TableCV");
	    table.setWidth(17.0f);
	    table.setMarginTop(0.1f);
	    table.setMarginBottom(0.1f);
	    doc.append(table);
	    
	    // Spaltendefinition
	    Style tablecol1 = new Style(4, "TableCV.A");
	    tablecol1.setWidth(5.5f);
	    doc.append(tablecol1);
	    Style tablecol2 = new Style(4, "TableCV.B");
	    tablecol2.setWidth(2.0f);
	    doc.append(tablecol2);
	    
	    // Zelldesigns
	    Style tablecell1 = new Style(6, "TableCV.A1");
	    tablecell1.setTextAlign(20);
	    doc.append(tablecell1);
	    Style tablecell2 = new Style(6, "TableCV.A2");
	    tablecell2.setTextAlign(22);
	    doc.append(tablecell2);
	    Style tablecell3 = new Style(6, "TableCV.A3");
	    tablecell3.setFontSize(12);
	    tablecell3.setMarginTop(0.5f);
	    tablecell3.setFontStyle(true);
	    tablecell3.setTextAlign(20);
	    doc.append(tablecell3);
	}

}
