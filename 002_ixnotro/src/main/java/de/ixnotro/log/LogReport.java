/*
 * Builds an OpenDocument text report from log rows held in a DataHolder. The constructor sets the
 * base paragraph style and the page header. format then adds the table styles, runs calculate to
 * fill three page-indexed vectors, and appends three tables: mean duration per page, the spread of
 * the "get" column, and the spread of the "status" column with readable labels. The vectors are
 * fields that calculate only adds to, so calling format a second time on the same object would
 * count every row again and append the whole report twice.
 */
package de.ixnotro.log;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.report.Translator;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;

import java.util.Vector;

public class LogReport extends TextDocument {
	private DataHolder data;
	/**
	 * Indexed by page number: for each page, the count of rows whose duration exceeded 3 and whose
	 * request page is that index.
	 */
	private Vector<Integer> access = new Vector<Integer>();
	/**
	 * Indexed by write page: the summed durations of the rows counted in access; calculate keeps
	 * this vector the same length as access and writecount.
	 */
	private Vector<Integer> sumduration = new Vector<Integer>();
	/**
	 * Indexed by write page: how many durations were added into sumduration, so that sumduration
	 * divided by writecount gives the mean per page.
	 */
	private Vector<Integer> writecount = new Vector<Integer>();

	public LogReport(DataHolder d) {
		this.data = d;

		// Standard-Style setzen
		Style standard = new Style(Style.PARAGRAPHSTYLE, "Standard");
		standard.setFontSize(9);
		this.getDocumentStyle().getOfficeStyles().append(standard);

		// Kopfzeile
		PageStyle page = new PageStyle(new Header(QtafiClient.project,
				"", ""));
		// The header built above carries the project name from QtafiClient.
		this.getDocumentStyle().setPageStyle(page);
	}

	public void format() {
		// Adds the P_LOGLINE and TableLOG styles that the cells and columns below refer to by
		// name.
		generateStyles();
		calculate();

		// Heading
		Heading heading = new Heading(1, "Log-Report");
		this.append(heading);

		// Table - Duration
		Heading durationhl = new Heading(2, Translator.translate("Duration per page"));
		this.append(durationhl);

		Table table = new Table("TableLOG", "TableLOG");
		table.appendColumn(new Column("TableLOG.A"));
		table.appendColumn(new Column("TableLOG.B"));
		// The third column reuses the TableLOG.B width, so the columns are 7 + 5 + 5 = 17, which
		// matches the 17 width set on the TableLOG table style.
		table.appendColumn(new Column("TableLOG.B"));

		Row head = new Row();
		head.append(new Cell("TableLOG.AB1", Translator.translate("Page")));
		head.append(new Cell("TableLOG.AB2", Translator.translate("Access")));
		head.append(new Cell("TableLOG.AB2", Translator.translate("Duration")+" [min]"));
		table.append(head);

		Row linerow1 = new Row();

		Cell linecell1 = new Cell("P_LOGLINE", "");
		// The rule cell spans all three columns; the same linerow1 object is appended again after
		// the page rows to close the body.
		linecell1.setColumnsSpanned(3);
		linerow1.append(linecell1);
		table.appendRow(linerow1);

		int totalaccess = 0;
		float totalmin = 0;
		// Starts at index 1, so page 0 never gets a row.
		for (int r = 1; r < access.size(); r++) {
			int pageaccess = 0;

			if (r < access.size()) {
				pageaccess = (access.get(r)).intValue();
			}
			// The accesses are summed before the skip below, so the Total row also counts pages
			// that get no row of their own.
			totalaccess = totalaccess + pageaccess;

			float mean = 0;

			if (r < sumduration.size()) {
				int writ = (writecount.get(r)).intValue();

				if (writ != 0) {
					// For example, a summed 600 over 4 writes gives a mean of 150, which is shown
					// as 150 / 60 = 2.5 in the minutes column.
					mean = (float) (sumduration.get(r)).intValue() / writ;
				}

			}
			// Pages with no writes keep a mean of 0 and are left out here.
			if (mean < 0.01) {
				continue;
			}

			Row page = new Row();
			page.append(new Cell("TableLOG.A1", Integer.toString(r)));
			page.append(new Cell("TableLOG.A2",
					Integer.toString(pageaccess)));
			page.append(new Cell("TableLOG.A2", StringUtil.format(mean / 60, "0.0")));
			// The total is the sum of the per-page means, not the sum of all durations.
			totalmin = totalmin + (mean / 60);
			table.append(page);
		}

		table.appendRow(linerow1);

		Row total = new Row();
		total.append(new Cell("TableLOG.A1", Translator.translate("Total")));
		total.append(new Cell("TableLOG.A2",
				Integer.toString(totalaccess)));
		total.append(new Cell("TableLOG.A2", StringUtil.format(totalmin, "0.0")));
		table.append(total);

		this.append(table);

		// Table 2nd
		Heading targethl = new Heading(2, Translator.translate("Target"));
		this.append(targethl);

		IntegerDistribution dist = new IntegerDistribution();
		// Counts how often each value of the "get" column occurs in the data, filling dist with
		// keys and a total case count.
		StatisticTools.univariateDistribution(data, "get", dist);

		Table t = new Table("TableLOG", "TableLOG");
		t.appendColumn(new Column("TableLOG.A"));
		t.appendColumn(new Column("TableLOG.B"));

		Row th = new Row();
		th.append(new Cell("TableLOG.AB1", "GET-Request"));
		th.append(new Cell("TableLOG.AB2", Translator.translate("Distribution")));
		t.append(th);

		Row linerow = new Row();

		Cell linecell = new Cell("P_LOGLINE", "");
		linecell.setColumnsSpanned(2);
		linerow.append(linecell);
		t.appendRow(linerow);

		Vector<String> ke = dist.getKeys();

		Row row = null;

		for (String l : ke) {

			// Keys starting with "__" are skipped and get no row.
			if (l.startsWith("__")) {
				continue;
			}
			String res;
			int value = dist.get(l);

			if (value > 0) {
				// Share in percent of all cases, for example 3 of 12 cases gives 25, formatted
				// with the "##" pattern.
				res = StringUtil.format(((double) value / (double) dist.getCases() *
						100), "##");
			} else {
				res = "0";
			}

			row = new Row();
			row.append(new Cell("TableLOG.A1", l));
			row.append(new Cell("TableLOG.A2", res + " %"));
			t.append(row);
		}

		t.appendRow(linerow);

		Row sumr = new Row();
		sumr.append(new Cell("TableLOG.A1", Translator.translate("Total")));
		// A fixed "100 %", not the sum of the rounded shares above.
		sumr.append(new Cell("TableLOG.A2", "100 %"));
		t.appendRow(sumr);

		Row sumr2 = new Row();
		sumr2.append(new Cell("TableLOG.A1", Translator.translate("Count") + " (n)"));
		sumr2.append(new Cell("TableLOG.A2",
				"(" + Integer.toString(dist.getCases()) + ")"));
		t.appendRow(sumr2);

		this.append(t);

		// Error
		Heading errorhl = new Heading(2, Translator.translate("Error"));
		this.append(errorhl);

		IntegerDistribution edist = new IntegerDistribution();
		StatisticTools.univariateDistribution(data, "status", edist);

		Table err = new Table("TableLOG", "TableLOG");
		err.appendColumn(new Column("TableLOG.A"));
		err.appendColumn(new Column("TableLOG.B"));

		Row errh = new Row();
		errh.append(new Cell("TableLOG.AB1", Translator.translate("Error")));
		errh.append(new Cell("TableLOG.AB2", Translator.translate("Distribution")));
		err.append(errh);

		// Reuses the two-column rule row from the previous table.
		err.appendRow(linerow);

		Vector<String> kerror = edist.getKeys();

		Row errorow = null;

		for (String error : kerror) {
			if (error.startsWith("__")) {
				continue;
			}
			String errmsg = getErrorMessage(error);
			String errres;
			int value = edist.get(error);

			if (value > 0) {
				errres = StringUtil.format(((double) value / (double) edist.getCases() *
						100), "##");
			} else {
				errres = "0";
			}

			errorow = new Row();
			// Each row shows the label from getErrorMessage followed by the raw status value in
			// brackets.
			errorow.append(new Cell("TableLOG.A1", errmsg + " (" + error + ")"));
			errorow.append(new Cell("TableLOG.A2", errres + " %"));
			err.append(errorow);
		}

		err.appendRow(linerow);

		sumr = new Row();
		sumr.append(new Cell("TableLOG.A1", Translator.translate("Total")));
		sumr.append(new Cell("TableLOG.A2", "100 %"));
		err.appendRow(sumr);

		sumr2 = new Row();
		sumr2.append(new Cell("TableLOG.A1", Translator.translate("Count") + " (n)"));
		sumr2.append(new Cell("TableLOG.A2",
				"(" + Integer.toString(edist.getCases()) + ")"));
		err.appendRow(sumr2);

		this.append(err);
	}

	/**
	 * Maps the status codes "0" to "3" to fixed labels and returns UNKNOWN ERROR for any other
	 * string; a null argument throws a NullPointerException.
	 */
	public String getErrorMessage(String s) {
		if (s.equals("0")) {
			return "OK";
		} else if (s.equals("1")) {
			return "INVALID PIN";
		} else if (s.equals("2")) {
			return "CONFIGURATION ERROR";
		} else if (s.equals("3")) {
			return "DOUBLE PIN";
		} else {
			return "UNKNOWN ERROR";
		}
	}

	/**
	 * Accumulates per-page access counts, summed durations and write counts
	 * from the log rows.
	 */
	private void calculate() {
		int i = 0;

		for (i = 0; i < data.getRowCount(); i++) {
			// Each value is converted through toString; a non-numeric value throws
			// NumberFormatException and stops the whole report.
			int actualrequesttime = Integer.parseInt(data.getValue("requesttime", i).toString());
			int actualwritetime = Integer.parseInt(data.getValue("writetime", i).toString());
			// Duration of one row is its write time minus its request time.
			int actualduration = actualwritetime - actualrequesttime;

			int actualrequestpage = Integer.parseInt(data.getValue("requestpage", i).toString());
			int actualwritepage = Integer.parseInt(data.getValue("writepage", i).toString());

			// All three vectors are grown together with zeros so that both page indices are valid,
			// for example a size of 2 and page 4 adds the indices 2, 3 and 4.
			if (access.size() <= actualrequestpage) {
				for (int r = access.size(); r <= actualrequestpage; r++) {
					access.add(0);
					writecount.add(0);
					sumduration.add(0);
				}
			}

			if (access.size() <= actualwritepage) {
				for (int r = access.size(); r <= actualwritepage; r++) {
					access.add(0);
					writecount.add(0);
					sumduration.add(0);
				}
			}

			// Only durations over 3 are counted; the access goes to the request page while the
			// duration and the write count go to the write page.
			if (actualduration > 3) {
				access.set(actualrequestpage,
						(access.get(actualrequestpage)).intValue() + 1);
				sumduration.set(actualwritepage,
						(sumduration.get(actualwritepage)).intValue() +
						actualduration);
				writecount.set(actualwritepage,
						(writecount.get(actualwritepage)).intValue() + 1);

			}
		}
	}

	/**
	 * Registers the rule paragraph style, the table style, the two column widths and the four cell
	 * alignments, bold for the header cells, that format uses.
	 */
	private void generateStyles() {
		// P-LINE
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LOGLINE");
		line.setFontSize(2);
		line.setBorder(0.02f, Style.BORDERTOP);
		this.append(line);

		// Table styles
		Style table = new Style(Style.TABLESTYLE, "TableLOG");
		table.setWidth(17f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		this.append(table);

		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableLOG.A");
		tablecol1.setWidth(7f);
		this.append(tablecol1);

		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableLOG.B");
		tablecol2.setWidth(5f);
		this.append(tablecol2);

		Style tablecelh1 = new Style(Style.TABLECELLSTYLE, "TableLOG.AB1");
		tablecelh1.setTextAlign(Style.TEXTALIGNLEFT);
		tablecelh1.setFontWeight(true);
		this.append(tablecelh1);

		Style tablecelh2 = new Style(Style.TABLECELLSTYLE, "TableLOG.AB2");
		tablecelh2.setTextAlign(Style.TEXTALIGNRIGHT);
		tablecelh2.setFontWeight(true);
		this.append(tablecelh2);

		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableLOG.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		this.append(tablecell1);

		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableLOG.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		this.append(tablecell2);
	}
}
