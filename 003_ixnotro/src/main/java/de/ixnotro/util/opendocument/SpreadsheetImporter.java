package de.ixnotro.util.opendocument;

import de.ixnotro.data.generic.DataModel;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Imports a opendocument format spreadsheet
 */
public class SpreadsheetImporter {

    private DataModel data;
    private XMLNode content;

    private XMLNode tableroot; //table:table
    private XMLNode spreadsheet; //office:spreadsheet

    private int colnum = 0;

    /**
     * Constructor
     * @param content opendocument format content node
     * @param tb parse into this @see DataModel
     */
    public SpreadsheetImporter(XMLNode content, DataModel tb) {
        data = tb;
        this.content = content;

        // Imports at once; the data model is filled when the constructor returns.
        importSpreadsheet();
    }

    /**
     * read the data
     */
    private void importSpreadsheet() {
        if (content == null) return;

        final XMLNode body = content.getFirst("office:body");
        if (body == null) return;

        spreadsheet = body.getFirst("office:spreadsheet");
        if (spreadsheet == null) return;

        // Only the first table is imported. Any missing level returns before data.clear, leaving
        // the model untouched.
        tableroot = spreadsheet.getFirst("table:table");
        if (tableroot == null) return;

        // clear data
        // read variables
        // read values

        data.clear();
        readColumns();
        readBody();
    }


    /**
     * read the cell values from the table
     */
    private void readBody() {
        Vector<String> rowvector = new Vector<String>();

        final Iterator<XMLNode> rowit = tableroot.get("table:table-row").iterator();
        // The table needs at least one row, or next throws NoSuchElementException.
        rowit.next(); // ignore first row, first row is the variable name row
        boolean end = false;
        while (rowit.hasNext()) {
            final XMLNode rown = rowit.next();
            rowvector = new Vector<String>();
            int col = 0;
            final List<XMLNode> cells = rown.get("table:table-cell");
            final Iterator<XMLNode> cellit = cells.iterator();
            while (cellit.hasNext()) {
                XMLNode celln = cellit.next();

                // A null cell ends the whole import: this row and all later rows are dropped.
                if (celln == null) {
                    celln = new XMLNode("XXX");
                    end = true;
                    break;
                }

                int repeat = 1;
                if (celln.hasAttribute("table:number-columns-repeated")) {
                    repeat = Integer.parseInt(celln.getAttribute("table:number-columns-repeated"));
                    // Repeated cells are capped at the columns still missing, but add at least
                    // one. Example: 5 variables, 3 values so far and 1000 repeats give 2.
                    repeat = Math.min(repeat, Math.max(colnum - rowvector.size(), 1));
                }
                String c = cellContent(celln);
                for (int r = 0; r < repeat; r++) {
                    rowvector.add(c);
                }
            }
            if (end) return;
            // A row stored once for several equal rows is added that many times; a row without
            // any value is added once.
            int rowrepeat = 1;
            if (rown.hasAttribute("table:number-rows-repeated")) {
                for (String v : rowvector) {
                    if (v.length() > 0) {
                        rowrepeat = Integer.parseInt(rown.getAttribute("table:number-rows-repeated"));
                        break;
                    }
                }
            }
            // A row the model rejects is printed and skipped; later rows are still read.
            for (int r = 0; r < rowrepeat; r++) {
                try {
                    data.addRow(new Vector<String>(rowvector));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * read content of one cell and return it as string
     * @param cell cell node
     * @return string of the cell
     */
    private String cellContent(XMLNode cell) {
        String cont = "";

        if (cell.hasAttribute("office:value-type") && cell.hasAttribute("office:value"))
        {
            // float/string/date/time/percentage/currency/boolean
            String ty = cell.getAttribute("office:value-type");
            String val = cell.getAttribute("office:value");
            // Float cells use the raw office:value, not the formatted text. Other types take the
            // first text:p with all double quotes removed.
            if (ty.equalsIgnoreCase("float")) {
                cont = val;
            }
            else {
                final XMLNode pn = cell.getFirst("text:p");
                if (pn == null) cont = "";
                else cont = pn.getContent().replaceAll("\"", "");
            }
        } else {
            final XMLNode pn = cell.getFirst("text:p");
            if (pn == null) cont = "";
            else cont = pn.getContent().replaceAll("\"", "");

        }
        return cont;
    }


    /**
     * extract the variables from the first row in the table
     */
    private void readColumns() {
        try {
            colnum = 0;
            // Variable names come from the first row. Reading stops at the first cell without
            // text:p, and colnum counts the names read.
            XMLNode firstrow = tableroot.getFirst("table:table-row");
            final Iterator<XMLNode> cellit = firstrow.get("table:table-cell").iterator();
            while (cellit.hasNext()) {
                final XMLNode celln = cellit.next();
                final XMLNode pn = celln.getFirst("text:p");
                if (pn == null) return;
                data.addVariable(pn.getContent());
                colnum++;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
