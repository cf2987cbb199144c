package de.ixnotro.util.opendocument.formatter;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.RE;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Frame;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.opendocument.element.Image;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;

import java.util.Vector;

/**
 * The questionnaire (QtafiClient.codebook) as a paper questionnaire: every visible question with
 * its number, text and instructions, followed by what the respondent fills in. Choices get an
 * answer box (Pictures/kasten4mm.png) with their code and label, numbers get digit boxes
 * (Pictures/me*.png), texts get lines to write on. OpenDocumentWriter puts these pictures into
 * every document.
 */
public class QuestionnaireDocument extends TextDocument {

	/** Formatter Factory **/
	protected FormatterFactory formatterFactory = null;

	/** Number of tables written, for their names **/
	private int tables = 0;

	public QuestionnaireDocument() {
		Style standard = new Style(Style.PARAGRAPHSTYLE, "Standard");
		standard.setFontSize(10);
		getDocumentStyle().getOfficeStyles().append(standard);

		// The page header shows the project, as in the reports.
		PageStyle ps = new PageStyle(new Header(QtafiClient.project, "", ""));
		getDocumentStyle().setPageStyle(ps);

		generateStyles();
		formatterFactory = new QuestionnaireFormatterFactory();
	}

	/** Format the document **/
	public void format() {
		// Invisible items are left out, their children are still written.
		QtafiClient.codebook.format(formatterFactory, this);
	}

	/**
	 * The names used by the formatters below.
	 */
	private void generateStyles() {
		Style head = new Style(Style.PARAGRAPHSTYLE, "P_HEAD");
		head.setFontSize(14);
		head.setFontWeight(true);
		head.setMarginTop(0.6f);
		head.setMarginBottom(0.2f);
		append(head);

		Style quest = new Style(Style.PARAGRAPHSTYLE, "P_QUEST");
		quest.setFontSize(10);
		quest.setFontWeight(true);
		quest.setMarginTop(0.5f);
		quest.setMarginBottom(0.1f);
		append(quest);

		Style more = new Style(Style.PARAGRAPHSTYLE, "P_MORE");
		more.setFontSize(9);
		more.setFontStyle(true);
		more.setMarginBottom(0.1f);
		append(more);

		Style answer = new Style(Style.PARAGRAPHSTYLE, "P_ANSWER");
		answer.setFontSize(10);
		answer.setMarginTop(0.15f);
		answer.setMarginBottom(0.15f);
		append(answer);

		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(10);
		line.setMarginTop(0.3f);
		append(line);

		Style table = new Style(Style.TABLESTYLE, "T_ANSWER");
		table.setWidth(17.0f);
		table.setHorizontalAlign(Style.ALIGNLEFT);
		append(table);

		// Choice lists: box, code, label.
		Style colbox = new Style(Style.TABLECOLUMNSTYLE, "T_ANSWER.A");
		colbox.setWidth(1.0f);
		append(colbox);
		Style colcode = new Style(Style.TABLECOLUMNSTYLE, "T_ANSWER.B");
		colcode.setWidth(1.5f);
		append(colcode);
		Style collabel = new Style(Style.TABLECOLUMNSTYLE, "T_ANSWER.C");
		collabel.setWidth(14.5f);
		append(collabel);

		// Grids: the statement column; the value columns share the other 10 cm (see grid).
		Style colstatement = new Style(Style.TABLECOLUMNSTYLE, "T_GRID.L");
		colstatement.setWidth(7.0f);
		append(colstatement);

		Style cell = new Style(Style.TABLECELLSTYLE, "T_CELL");
		cell.setTextAlign(Style.TEXTALIGNLEFT);
		cell.setMarginTop(0.1f);
		cell.setMarginBottom(0.1f);
		append(cell);

		Style center = new Style(Style.TABLECELLSTYLE, "T_CENTER");
		center.setTextAlign(Style.TEXTALIGNCENTER);
		center.setMarginTop(0.1f);
		center.setMarginBottom(0.1f);
		append(center);

		append(new Style(Style.FRAMESTYLE, "FrameKasten"));
	}

	/**
	 * Text without BBCode, "" for null.
	 */
	private static String clean(String s) {
		return StringUtil.removeBBCode(s).trim();
	}

	/**
	 * Appends a paragraph unless the text is blank.
	 */
	private void text(String style, String s) {
		String t = clean(s);
		if (t.length() > 0) {
			append(new Paragraph(style, t));
		}
	}

	/**
	 * Number and text of the question (taken from the imported item where the own is blank),
	 * then its instructions.
	 */
	private void question(FormItem item) {
		String num = clean(item.importedNumber());
		String text = clean(item.importedText());
		append(new Paragraph("P_QUEST", num.length() > 0 ? num + "  " + text : text));
		text("P_MORE", item.getMoretext());
	}

	/**
	 * A picture of the given size, anchored as a character.
	 */
	private static Frame picture(String file, float width, float height) {
		Frame fr = new Frame("FrameKasten");
		fr.setWidth(width);
		fr.setHeight(height);
		fr.append(new Image("Default", file));
		return fr;
	}

	/**
	 * A 4 mm answer box.
	 */
	private static Frame box() {
		return picture("kasten4mm.png", 0.4f, 0.4f);
	}

	private static Cell boxCell() {
		Cell cell = new Cell("T_CENTER");
		Paragraph p = new Paragraph("P_ANSWER");
		p.append(box());
		cell.append(p);
		return cell;
	}

	/**
	 * Box, code and label of the choices that are no missing values.
	 */
	private Table choices(CloseAnswerItem item, boolean codes) {
		Table table = new Table("Table" + (++tables), "T_ANSWER");
		table.appendColumn(new Column("T_ANSWER.A"));
		table.appendColumn(new Column("T_ANSWER.B"));
		table.appendColumn(new Column("T_ANSWER.C"));
		for (int j = 0; j < item.getValueCount(); j++) {
			if (item.isMissing(j)) continue;
			Row row = new Row();
			row.append(boxCell());
			row.append(new Cell("T_CELL", codes ? clean(item.getValue(j).getValue()) : ""));
			row.append(new Cell("T_CELL", clean(item.getValueLabel(j))));
			table.appendRow(row);
		}
		return table;
	}

	/**
	 * One row per variable of the item: its label, then a box under each of the given column
	 * headings (and codes, if given).
	 */
	private Table grid(FormItem item, Vector<String> headings, Vector<String> codes) {
		int n = headings.size();
		// The value columns share 10 cm, one style per column count.
		Style col = new Style(Style.TABLECOLUMNSTYLE, "T_GRID.V" + n);
		col.setWidth(10.0f / Math.max(n, 1));
		append(col);

		Table table = new Table("Table" + (++tables), "T_ANSWER");
		table.appendColumn(new Column("T_GRID.L"));
		for (int j = 0; j < n; j++) {
			table.appendColumn(new Column("T_GRID.V" + n));
		}
		Row head = new Row();
		head.append(new Cell("T_CELL", ""));
		for (String h : headings) {
			head.append(new Cell("T_CENTER", h));
		}
		table.appendRow(head);
		if (codes != null) {
			Row coderow = new Row();
			coderow.append(new Cell("T_CELL", ""));
			for (String c : codes) {
				coderow.append(new Cell("T_CENTER", c));
			}
			table.appendRow(coderow);
		}
		for (int i = 0; i < item.getVariableCount(); i++) {
			Row row = new Row();
			row.append(new Cell("T_CELL", clean(item.getVariableLabel(i))));
			for (int j = 0; j < n; j++) {
				row.append(boxCell());
			}
			table.appendRow(row);
		}
		return table;
	}

	/**
	 * n underscores to write on.
	 */
	private static String blank(int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			sb.append('_');
		}
		return sb.toString();
	}

	/** Formatter Factory for the QuestionnaireDocument class
	 */
	class QuestionnaireFormatterFactory implements FormatterFactory {
		/**
		 * Returns a formatter for the items a respondent reads or answers; pages, folders and
		 * the online-only items get none (their children are still formatted).
		 */
		public Formatter getFormatter(FormItem fi) {
			if (fi instanceof HL) {
				return new HLFormatter();
			}
			if (fi instanceof RE) {
				return new REFormatter();
			}
			if (fi instanceof CV) {
				return new CVFormatter();
			}
			if (fi instanceof MD) {
				return new MDFormatter();
			}
			if (fi instanceof OR) {
				return new ORFormatter();
			}
			if (fi instanceof ME) {
				return new MEFormatter();
			}
			if (fi instanceof TE) {
				return new TEFormatter();
			}
			if (fi instanceof TL) {
				return new TLFormatter();
			}
			return null;
		}
	}

	/**
	 * Base of the formatters below: everything is written in before.
	 */
	abstract class QuestionFormatter implements Formatter {
		public void between(FormItem f, int num, Object appendable) {
		}

		public void behind(FormItem f, Object appendable) {
		}
	}

	/** Headline: number and text as a heading */
	class HLFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			String num = clean(f.importedNumber());
			String text = clean(f.importedText());
			append(new Heading(1, "P_HEAD", num.length() > 0 ? num + "  " + text : text));
			text("P_MORE", f.getMoretext());
		}
	}

	/** Remark: its text, remark and instructions */
	class REFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			text("P_ANSWER", f.importedText());
			text("P_ANSWER", ((RE) f).getRemark());
			text("P_MORE", f.getMoretext());
		}
	}

	/** Single choice: for each variable one box per value */
	class CVFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			CV cv = (CV) f;
			question(cv);
			for (int i = 0; i < cv.getVariableCount(); i++) {
				text("P_ANSWER", cv.getBefore(i));
				append(choices(cv, true));
				text("P_ANSWER", cv.getBehind(i));
			}
		}
	}

	/** Multiple choice: a box per statement, or a yes/no grid */
	class MDFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			MD md = (MD) f;
			question(md);
			Table table;
			if (md.getType() == MD.YES_NO) {
				Vector<String> headings = new Vector<String>();
				headings.add("Yes");
				headings.add("No");
				table = grid(md, headings, null);
			} else {
				table = new Table("Table" + (++tables), "T_ANSWER");
				table.appendColumn(new Column("T_ANSWER.A"));
				table.appendColumn(new Column("T_ANSWER.B"));
				table.appendColumn(new Column("T_ANSWER.C"));
				for (int i = 0; i < md.getVariableCount(); i++) {
					Row row = new Row();
					row.append(boxCell());
					row.append(new Cell("T_CELL", ""));
					row.append(new Cell("T_CELL", clean(md.getVariableLabel(i))));
					table.appendRow(row);
				}
			}
			append(table);
		}
	}

	/** Rating: a grid of the statements against the scale values */
	class ORFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			OR or = (OR) f;
			question(or);
			Vector<String> headings = new Vector<String>();
			Vector<String> codes = new Vector<String>();
			for (int j = 0; j < or.getValueCount(); j++) {
				if (or.isMissing(j)) continue;
				headings.add(clean(or.getValueLabel(j)));
				codes.add(clean(or.getValue(j).getValue()));
			}
			append(grid(or, headings, codes));
		}
	}

	/** Number: for each variable its digit boxes between the before and behind texts */
	class MEFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			ME me = (ME) f;
			question(me);
			for (int i = 0; i < me.getVariableCount(); i++) {
				Paragraph p = new Paragraph("P_ANSWER", clean(me.getBefore(i)) + " ");
				// The pictures hold one, two or three digits; longer numbers take several.
				int rest = me.getLength();
				while (rest > 0) {
					int d = Math.min(rest, 3);
					if (d == 3) {
						p.append(picture("me3_1x2,33.png", 2.33f, 1.0f));
					} else if (d == 2) {
						p.append(picture("me2_1x1,59.png", 1.59f, 1.0f));
					} else {
						p.append(picture("me1_1x0,8.png", 0.8f, 1.0f));
					}
					rest -= d;
				}
				p.appendContent(" " + clean(me.getBehind(i)));
				append(p);
			}
		}
	}

	/** Short text: for each variable a blank of twice its size (at most one line) */
	class TEFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			TE te = (TE) f;
			question(te);
			for (int i = 0; i < te.getVariableCount(); i++) {
				append(new Paragraph("P_ANSWER", clean(te.getBefore(i)) + " "
						+ blank(Math.min(2 * te.getSize(), 80)) + " " + clean(te.getBehind(i))));
			}
		}
	}

	/** Long text: as many lines to write on as the item's height */
	class TLFormatter extends QuestionFormatter {
		public void before(FormItem f, Object appendable) {
			TL tl = (TL) f;
			question(tl);
			for (int i = 0; i < tl.getHeight(); i++) {
				append(new Paragraph("P_LINE", blank(80)));
			}
		}
	}
}
