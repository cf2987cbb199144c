/*
 * Builds an OpenDocument text codebook out of QtafiClient.codebook. format() first appends a fixed
 * set of named paragraph, table, column and cell styles. It then hands the codebook a formatter
 * factory that picks, for each form item, either null or a formatter that writes that item as a
 * table. HL items get a one-row header table, and every other non-skipped item gets a multi-row
 * table describing its question, variables, values, subject, filter, missing values and online
 * properties. Cells name their styles as strings, so the names created in generateStyles must
 * match the names used by the formatters.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FINISH;
import de.ixnotro.codebook.composite.Folder;
import de.ixnotro.codebook.composite.Foot;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.Head;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.NavigationButton;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.PIN;
import de.ixnotro.codebook.composite.Page;
import de.ixnotro.codebook.composite.ProgressBar;
import de.ixnotro.codebook.composite.RAW;
import de.ixnotro.codebook.composite.RE;
import de.ixnotro.codebook.composite.SETUP;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.codebook.composite.XHTML;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.opendocument.element.Cell;
import de.ixnotro.util.opendocument.element.Column;
import de.ixnotro.util.opendocument.element.Paragraph;
import de.ixnotro.util.opendocument.element.Row;
import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * The document is both the output and the Appendable handed to formatters, which cast it back to
 * CodebookDocument to append paragraphs and tables.
 */
public class CodebookDocument extends TextDocument implements Appendable<XMLNode> {

	protected FormatterFactory<XMLNode> formatterFactory = null;
	/**
	 * Shared across items and only overwritten when an item has a filter, so between such items it
	 * keeps the last filter label or name that was seen.
	 */
	protected String filter = "";

	public CodebookDocument() {
		formatterFactory = new CodebookFormatterFactory();
	}

	/**
	 * Styles are appended before the codebook is formatted, so the styles exist before any table
	 * that refers to them. The codebook formatted is QtafiClient.codebook.
	 */
	public void format() {
		generateStyles(this);
        Codebook codebook = QtafiClient.codebook;
        codebook.format(formatterFactory, this, true, this);		
	}

	/**
	 * Checks run top to bottom and the first matching type wins, so a class extending one of the
	 * null-returning types never reaches the HL or generic branches; anything not listed falls
	 * through to GenericFormatter.
	 */
	class CodebookFormatterFactory implements FormatterFactory<XMLNode> {
		public Formatter<XMLNode> getFormatter(FormItem fi) {
			if (fi instanceof Page) {
				return null;
			}
			
			if (fi instanceof Codebook) {
				return null;
			}

			if (fi instanceof Head) {
				return null;
			}

			if (fi instanceof ProgressBar) {
				return null;
			}

			if (fi instanceof NavigationButton) {
				return null;
			}

			if (fi instanceof Folder) {
				return null;
			}

			if (fi instanceof Foot) {
				return null;
			}

			if (fi instanceof RAW) {
				return null;
			}
			
			if (fi instanceof XHTML) {
				return null;
			}
			
			if (fi instanceof PIN) {
				return null;
			}
			
			if (fi instanceof FINISH) {
				return null;
			}
			
			if (fi instanceof SETUP) {
				return null;
			}
			
			if (fi instanceof HL) {
				return new HLFormatter();
			}
			
			return new GenericFormatter();
		}
	}

	/**
	 * The three column widths add up to the table width: 1.0 + 5.0 + 11.0 = 17.0. Cell styles come
	 * in two families, A (plain) and B (coloured background, used for header rows), and within
	 * each family suffix 1 and 3 are left aligned, suffix 2 is right aligned, and suffix 3 has
	 * font size 12.
	 */
	private void generateStyles(TextDocument doc) {
		Style pquest = new Style(Style.PARAGRAPHSTYLE, "P_CB");
		pquest.setFontSize(8);
		pquest.setFontStyle(true);
		doc.append(pquest);
		
		Style line = new Style(Style.PARAGRAPHSTYLE, "P_LINE");
		line.setFontSize(2);
		line.setBorder(0.02f, Style.BORDERTOP);
		doc.append(line);
		
		Style table = new Style(Style.TABLESTYLE, "TableCOL");
		table.setWidth(17.0f);
		table.setMarginTop(0.1f);
		table.setMarginBottom(0.1f);
		doc.append(table);
		
		Style tablecol1 = new Style(Style.TABLECOLUMNSTYLE, "TableCOL.A");
		tablecol1.setWidth(1.0f);
		doc.append(tablecol1);

		Style tablecol2 = new Style(Style.TABLECOLUMNSTYLE, "TableCOL.B");
		tablecol2.setWidth(5.0f);
		doc.append(tablecol2);

		Style tablecol3 = new Style(Style.TABLECOLUMNSTYLE, "TableCOL.C");
		tablecol3.setWidth(11.0f);
		doc.append(tablecol3);
		
		
		Style tablecell1 = new Style(Style.TABLECELLSTYLE, "TableCOL.A1");
		tablecell1.setTextAlign(Style.TEXTALIGNLEFT);
		tablecell1.setBorder(0.01f, Style.BORDERAROUND);
		tablecell1.setMarginLeft(0.1f);
		tablecell1.setMarginTop(0.1f);
		tablecell1.setMarginBottom(0.1f);
		tablecell1.setMarginRight(0.1f);
		doc.append(tablecell1);
		
		Style tablecell2 = new Style(Style.TABLECELLSTYLE, "TableCOL.A2");
		tablecell2.setTextAlign(Style.TEXTALIGNRIGHT);
		tablecell2.setBorder(0.01f, Style.BORDERAROUND);
		tablecell2.setMarginLeft(0.1f);
		tablecell2.setMarginTop(0.1f);
		tablecell2.setMarginBottom(0.1f);
		tablecell2.setMarginRight(0.1f);
		doc.append(tablecell2);
		
		Style tablecell3 = new Style(Style.TABLECELLSTYLE, "TableCOL.A3");
		tablecell3.setTextAlign(Style.TEXTALIGNLEFT);
		tablecell3.setBorder(0.01f, Style.BORDERAROUND);
		tablecell3.setFontSize(12);
		tablecell3.setMarginLeft(0.1f);
		tablecell3.setMarginTop(0.1f);
		tablecell3.setMarginBottom(0.1f);
		tablecell3.setMarginRight(0.1f);
		doc.append(tablecell3);
	
		Style tablecellb1 = new Style(Style.TABLECELLSTYLE, "TableCOL.B1");
		tablecellb1.setTextAlign(Style.TEXTALIGNLEFT);
		tablecellb1.setBorder(0.01f, Style.BORDERAROUND);
		tablecellb1.setBackgroundColor("f1dc4f");
		tablecellb1.setMarginLeft(0.1f);
		tablecellb1.setMarginTop(0.1f);
		tablecellb1.setMarginBottom(0.1f);
		tablecellb1.setMarginRight(0.1f);
		doc.append(tablecellb1);

		Style tablecellb2 = new Style(Style.TABLECELLSTYLE, "TableCOL.B2");
		tablecellb2.setTextAlign(Style.TEXTALIGNRIGHT);
		tablecellb2.setBorder(0.01f, Style.BORDERAROUND);
		tablecellb2.setBackgroundColor("f1dc4f");
		tablecellb2.setMarginLeft(0.1f);
		tablecellb2.setMarginTop(0.1f);
		tablecellb2.setMarginBottom(0.1f);
		tablecellb2.setMarginRight(0.1f);
		doc.append(tablecellb2);
		
		Style tablecellb3 = new Style(Style.TABLECELLSTYLE, "TableCOL.B3");
		tablecellb3.setTextAlign(Style.TEXTALIGNLEFT);
		tablecellb3.setBorder(0.01f, Style.BORDERAROUND);
		tablecellb3.setBackgroundColor("f1dc4f");
		tablecellb3.setFontSize(12);
		tablecellb3.setMarginLeft(0.1f);
		tablecellb3.setMarginTop(0.1f);
		tablecellb3.setMarginBottom(0.1f);
		tablecellb3.setMarginRight(0.1f);
		doc.append(tablecellb3);
		
	}

	/**
	 * Turns null into an empty string and otherwise strips BB code, so callers can call trim() on
	 * the result without a null check.
	 */
	private String preventNull(String s) {
		if (s==null) return "";
		return StringUtil.removeBBCode(s);
	}

	/**
	 * Writes one header row for the item, with the fixed tag "H1", its number and its text, all in
	 * the coloured B styles; behind and between add nothing.
	 */
	class HLFormatter implements Formatter<XMLNode> {
		public void before(FormItem f, Appendable<XMLNode> appendable, FormatterAttributes attributes) {
			// The cast requires the appendable to be a CodebookDocument; any other Appendable
			// causes a ClassCastException.
			CodebookDocument document = (CodebookDocument)appendable;
			// An empty paragraph is appended ahead of every table this class writes.
			document.append(new Paragraph());
			Table table = new Table("TableCOL","TableCOL");
			table.appendColumn(new Column("TableCOL.A"));
			table.appendColumn(new Column("TableCOL.B"));
			table.appendColumn(new Column("TableCOL.C"));
			Row hrow = new Row();
			hrow.append(new Cell("TableCOL.B1","H1"));
			hrow.append(new Cell("TableCOL.B2",preventNull(f.getNumber())));
			hrow.append(new Cell("TableCOL.B3",preventNull(f.getText())));
			table.appendRow(hrow);			
			document.append(table);
		}
		
		public void behind(FormItem f, Appendable<XMLNode> appednable) {
		}
		public void between(FormItem f, int num, Appendable<XMLNode> appendable) {
		}		
	}

	class GenericFormatter implements Formatter<XMLNode> {
		public void before(FormItem f, Appendable<XMLNode> appendable, FormatterAttributes attributes) {
			// Online properties are collected in order throughout this method and emitted at the
			// end as one semicolon-joined cell.
			Vector<String> onlineprops = new Vector<String>();
		    // Items that are not CloseAnswerItem report "-9" as their missing value; close-answer
		    // items replace it with the codes of their own missing values.
		    String missing = "-9";
			CodebookDocument document = (CodebookDocument)appendable;
			document.append(new Paragraph());
			Table table = new Table("TableCOL","TableCOL");
			table.appendColumn(new Column("TableCOL.A"));
			table.appendColumn(new Column("TableCOL.B"));
			table.appendColumn(new Column("TableCOL.C"));
			
			Row qurow = new Row();
			qurow.append(new Cell("TableCOL.B1","QU"));
			String num = preventNull(f.getNumber());
			// A blank number is taken from the parent unless the parent is a Page; the cast
			// assumes any non-Page parent is a FormItem.
			if (num.trim().length()==0 && !(f.getParent() instanceof Page)) {
				num = preventNull(((FormItem)f.getParent()).getNumber());
			}
			qurow.append(new Cell("TableCOL.B2",num));
			
			String que_ext = preventNull(f.getText());
			// For OR items a scale sentence is appended, skipping missing values and values with
			// blank labels; e.g. values 1 "never", 2 "", 5 "always" give ` Antwortskala von
			// 1="never" bis 5="always".`
			if (f instanceof OR) {
			    que_ext += " Antwortskala von ";
				Vector<String> orext = new Vector<String>();
				Iterator<Value> it = ((OR)f).getValues().iterator();
				while (it.hasNext()) {
					Value val = it.next();
					if (val.isMissing()) continue;
					if (preventNull(val.getLabel()).trim().length()==0) continue;
					orext.add(preventNull(val.getValue())+"=\""+preventNull(val.getLabel())+"\"");
				}
				que_ext += join(orext," bis ");
				que_ext += ".";
			}
			
			// Runs after the OR extension, so the parent's text only replaces a blank text on
			// non-OR items, since OR items always gain the scale sentence.
			if (que_ext.trim().length()==0 && !(f.getParent() instanceof Page)) {
				que_ext = preventNull(((FormItem)f.getParent()).getText());
			}
			
			qurow.append(new Cell("TableCOL.B3",que_ext));
			table.appendRow(qurow);

			Row idrow = new Row();
			idrow.append(new Cell("TableCOL.A1","ID"));
			idrow.append(new Cell("TableCOL.A2",preventNull(f.getId())));
			idrow.append(new Cell("TableCOL.A3",preventNull(f.getMoretext())));
			table.appendRow(idrow);

			
			// RE items get no variable rows; for the others, each variable row shows the item's
			// class name followed by the variable's name and label.
			if (!(f instanceof RE)) {
				Row vnrow = new Row();
				vnrow.append(new Cell("TableCOL.A1","VN"));
				vnrow.append(new Cell("TableCOL.A2","Variable name"));
				vnrow.append(new Cell("TableCOL.A3","Variable label"));
				table.appendRow(vnrow);
				Iterator<Variable> it = f.getVariables().iterator();
				while (it.hasNext()) {
					Variable vv = it.next();
					Row varrow = new Row();				
					varrow.append(new Cell("TableCOL.A1",f.getClass().getSimpleName()));
					varrow.append(new Cell("TableCOL.A2",preventNull(vv.getName())));
					varrow.append(new Cell("TableCOL.A3",preventNull(vv.getLabel())));
					table.appendRow(varrow);
				}
			}			
			
			// Every value, missing or not, gets its own CC row; missing codes are also collected,
			// each prefixed by a space, e.g. missing 97 and 98 give " 97 98".
			if (f instanceof CloseAnswerItem) {
				CloseAnswerItem cl = (CloseAnswerItem)f;
				
				missing = "";
				
				Row vvrow = new Row();
				vvrow.append(new Cell("TableCOL.A1","VV"));
				vvrow.append(new Cell("TableCOL.A2","Value/codes"));
				vvrow.append(new Cell("TableCOL.A3","Value label"));
				table.appendRow(vvrow);
				Iterator<Value> it = cl.getValues().iterator();
				while (it.hasNext()) {
					Value val = it.next();
					if (val.isMissing()) {
						missing += " "+val.getValue();
					}
					Row valrow = new Row();					
					valrow.append(new Cell("TableCOL.A1","CC"));
					valrow.append(new Cell("TableCOL.A2",preventNull(val.getValue())));
					valrow.append(new Cell("TableCOL.A3",preventNull(val.getLabel())));				
					table.appendRow(valrow);
				}
			}

			Row subrow = new Row();
			subrow.append(new Cell("TableCOL.A1","SU"));
			subrow.append(new Cell("TableCOL.A2","Subject"));
			String sub = preventNull(f.getSubject());
			// Same parent fallback as for number and text: a blank subject is inherited unless the
			// parent is a Page.
			if (sub.trim().length()==0 && !(f.getParent() instanceof Page)) {
				sub = preventNull(((FormItem)f.getParent()).getSubject());
			}
			subrow.append(new Cell("TableCOL.A3",sub));
			table.appendRow(subrow);
			
			
			// The filter's label attribute is preferred over its name; with neither present the FT
			// row shows an empty cell.
			if (f.getFilter()!=null) {
				filter = "";
				if (f.getFilter().hasAttribute("label")) {
					filter = f.getFilter().getAttribute("label");
				} else if (f.getFilter().hasAttribute("name")) {
					filter = f.getFilter().getAttribute("name");
				}
				Row ftrow = new Row();
				ftrow.append(new Cell("TableCOL.A1","FT"));
				ftrow.append(new Cell("TableCOL.A2","Filtertext"));
				ftrow.append(new Cell("TableCOL.A3",preventNull(filter)));
				table.appendRow(ftrow);
			}
			
			Row misrow = new Row();
			misrow.append(new Cell("TableCOL.A1","MV"));
			misrow.append(new Cell("TableCOL.A2","Missing value"));
			misrow.append(new Cell("TableCOL.A3",missing));
			table.appendRow(misrow);
			
			// Walks up to the root and prepends each ancestor so the path reads from the root
			// down; pages show their page number, the Codebook itself is left out, other items
			// show their id, e.g. "Page(3)/Folder(f1)".
			LinkedList<String> path = new LinkedList<String>();
			FormItem parent = (FormItem)f.getParent();
			while (parent!=null) {
				if (parent instanceof Page) {
					path.addFirst(parent.getClass().getSimpleName()+"("+((Page)parent).getPageNum()+")");
				} else if (!(parent instanceof Codebook)) {
					path.addFirst(parent.getClass().getSimpleName()+"("+parent.getId()+")");
				}
				parent = (FormItem)parent.getParent();
			}
			onlineprops.add("path="+join(path,"/"));
			if (f instanceof ME) {
				onlineprops.add("length="+((ME)f).getLength());
			}
			// TE's size is reported under the same "length" key that ME uses.
			if (f instanceof TE) {
				onlineprops.add("length="+((TE)f).getSize());
			}
			if (f instanceof TL) {
				onlineprops.add("width="+((TL)f).getWidth());
				onlineprops.add("height="+((TL)f).getHeight());
			}

			// Direct children are listed by id, comma-separated, and the entry is added only when
			// there is at least one child.
			Vector<String> chis = new Vector<String>();
			Enumeration<FormItem> it = f.children();
			while (it.hasMoreElements()) {
				chis.add(it.nextElement().getId());
			}
			if (chis.size()>0) {
				onlineprops.add("includes="+join(chis,","));
			}
			
			if (f.getExterndefinition()!=null){
				onlineprops.add("imports="+f.getExterndefinition());
			}
			if (f.getExternfile()!=null){
				onlineprops.add("importsfile="+f.getExternfile());    			
			}		        

			// Invisible items are marked with the bare flag "integrated" rather than a key=value
			// pair.
			if (f.getInvisible()) {
				onlineprops.add("integrated");    			
			}
			
			if (f.getFilter()!=null) {

				// This local XMLNode hides the filter field for the rest of the block.
				XMLNode filter = f.getFilter();
				// Each ignore_if child becomes "filter:skip if(variable op value)": operator
				// IS_NOT gives "!=", any other operator gives "??", and no operator gives "==";
				// e.g. variable q1 with value 2 and no operator yields "filter:skip if(q1==2)".
				// Missing attributes contribute empty strings.
				List<XMLNode> fl = filter.get("ignore_if");
				Iterator<XMLNode> fit = fl.iterator();
				while (fit.hasNext()) {
					XMLNode fi = fit.next();
					String filterstring = "filter:skip if(";
					filterstring += fi.hasAttribute("variable")?fi.getAttribute("variable"):"";
					if (fi.hasAttribute("operator")) {
						filterstring += fi.getAttribute("operator").equals("IS_NOT")?"!=":"??";
					} else {
						filterstring += "==";
					}
					filterstring += fi.hasAttribute("value")?fi.getAttribute("value"):"";
					filterstring += ")";
					onlineprops.add(filterstring);    			
				}
			}

			Row onrow = new Row();
			onrow.append(new Cell("TableCOL.A1","OL"));
			onrow.append(new Cell("TableCOL.A2","Online questionnaire"));
			onrow.append(new Cell("TableCOL.A3",join(onlineprops,";")));				
			table.appendRow(onrow);
			
			document.append(table);
		}
		
		public void behind(FormItem f, Appendable<XMLNode> appednable) {
		}

		public void between(FormItem f, int num, Appendable<XMLNode> appendable) {
		}		
	}

	public static void main(String[] s) {
	}

	/**
	 * Puts the delimiter only between elements, so ["a","b","c"] with "/" gives "a/b/c", a single
	 * element gives just that element, and an empty collection gives "".
	 */
	public static String join (Collection<String> s, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		Iterator<String> iter = s.iterator();
		while (iter.hasNext()) {
			buffer.append(iter.next());
			if (iter.hasNext()) {
				buffer.append(delimiter);
			}
		}
		return buffer.toString();
	}

	/**
	 * Always returns null; this document supplies no DataHolder.
	 */
	public DataHolder getData() {
		return null;
	}
}
