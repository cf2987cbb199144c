package de.ixnotro.util.opendocument;

import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Imports the first table of an OpenDocument spreadsheet into the data model. The first row gives
 * the variable names and every later row becomes one data row.
 */
public class SpreadsheetImporter {
	private CachedDataModel data = null;
	private XMLNode content = null;
	private XMLNode tableroot = null;
	private XMLNode spreadsheet = null;
	private int colnum = 0;
	
	public SpreadsheetImporter(XMLNode content, CachedDataModel dataModel) {
		data = dataModel;
		this.content = content;
		importSpreadsheet();
	}
	
	private void importSpreadsheet() {
		if (content == null) return;
		XMLNode body = content.getFirst("office:body");
		if (body == null) return;
		
		spreadsheet = body.getFirst("office:spreadsheet");
		if (spreadsheet == null) return;

		tableroot = spreadsheet.getFirst("table:table");
		if (tableroot == null) return;
		
		// The model is cleared only after body, spreadsheet and table were all found. If any is
		// missing, the existing data stays untouched.
		data.clear();
		
		readColumns();
		readBody();
	}
	
	private void readBody() {
		Vector<String> rowvector = new Vector<String>();

		Iterator<XMLNode> rowit = tableroot.get("table:table-row").iterator();
		
		// skip first line
		rowit.next();
		
		boolean end = false;
		// while there are rows in the excelsheet ...
		while(rowit.hasNext()) {
			// get the actual row
			XMLNode rown = rowit.next();
			
			// how many times is the row repeated?
			int rowrepeat = 1;
			if (rown.hasAttribute("table:number-rows-repeated")) {
				rowrepeat = Integer.parseInt(rown.getAttribute("table:number-rows-repeated"));
			}
			
			// create the row-vector for the Datamodel
			rowvector = new Vector<String>();
			int col = 0;
			
			// Iterate the cells of the row
			List<XMLNode> cells = rown.get("table:table-cell");
			Iterator<XMLNode> cellit = cells.iterator();
			while(cellit.hasNext()) {
				XMLNode celln = cellit.next();
				
				// if we get no Cell -> wrong file
				if(celln == null) {
					celln = new XMLNode("XXX");
					end = true;
					break;
				} 

				// how many times is the cell repeated?
				int repeat = 1;
				if (celln.hasAttribute("table:number-columns-repeated")) {
					repeat = Integer.parseInt(celln.getAttribute("table:number-columns-repeated"));
					// repeated cells only fill up the columns defined in the first row
					if (repeat > 1) {
						// Repeated cells only pad up to the header width, but always add at least
						// one value. For example, with colnum 5, 3 values already read and a
						// repeat of 1000, the result is min(1000, max(2, 1)) = 2.
						repeat = Math.min(repeat, Math.max(colnum - rowvector.size(), 1));
					}
				}
				
				// get the content of the cell
				String c = cellContent(celln);
				
				// add this value (repeated times) to the vector
				for(int r=0 ; r<repeat ; r++) {
					rowvector.add(c);
				}
			} 
			
			// A null cell abandons the import. The current row and all later rows are not added.
			if(end) return;
			
			// rows without any value are added only once, even if repeated
			boolean filled = false;
			for (String v : rowvector) {
				if (v.length() > 0) filled = true;
			}
			if (!filled) rowrepeat = 1;
			
			// add the vector as a row to the datamodel (repeated times)
			try {
				for (int r = 0; r < rowrepeat; r++) {
					data.addRow(new Vector<String>(rowvector));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private String cellContent(XMLNode cell) {
		String cont = "";
		
		if(cell.hasAttribute("office:value-type") && cell.hasAttribute("office:value")) {
			String ty = cell.getAttribute("office:value-type");
			String val = cell.getAttribute("office:value");
			// Float cells take the raw office:value instead of the displayed text, so number
			// formatting does not reach the model.
			if(ty.equalsIgnoreCase("float")) {
				cont = val;
			} else {
				XMLNode pn = cell.getFirst("text:p");
				if(pn == null) {
					cont = "";
				} else {
					cont = pn.getContent().replaceAll("\"","");
				}
			}
		} else {
			XMLNode pn = cell.getFirst("text:p");
			if(pn == null) {
				cont = "";
			} else {
				cont = pn.getContent().replaceAll("\"","");
			}
		}
		
		return cont;
	}
	
	private void readColumns() {
		
		try {	
		colnum = 0;
		
		// get the first row -> containing the column names
		XMLNode firstrow = tableroot.getFirst("table:table-row");
			
		// for any cell	in the first row
		Iterator<XMLNode> cellit = firstrow.get("table:table-cell").iterator();
		while(cellit.hasNext()) {
			XMLNode celln = cellit.next();
			
			// get the cell-content
			XMLNode pn = celln.getFirst("text:p");
			
			// Header reading stops at the first cell without a text:p, so colnum counts only the
			// names before it. Exceptions are printed, and readBody still runs afterwards.
			if(pn == null) 
				return;
			
			// set the variablename in the datamodel
			data.addVariable(pn.getContent());
			colnum++;
		}
		
		} catch (Exception e){
			e.printStackTrace();
		}

	}
}
