/*
 * Builds an OpenDocument report for one break item. The constructor sets the standard paragraph
 * style and a page header, then stores the break item as an attribute. format() hands the codebook
 * a factory that chooses a formatter by item type. Image files that formatters register through
 * putImage are written out later by putImages.
 */
package de.ixnotro.data.odimagebreakreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ReportDocument extends ODAppendable {
	
	public static final String BREAKITEM = "breakitem";
	public static final String COLOR = "color_provider";
	private DataHolder data;
	private FormatterFactory<XMLNode> formatterFactory=null;
	private Vector<File> images;
	private CV breakitem;
	
	
	/**
	 * Series colours indexed by break-value position; getColor returns white for any index from 7
	 * upward.
	 */
	public static final Color[] colors = { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.GRAY, Color.ORANGE, Color.PINK };
	
	public ReportDocument(DataHolder d,CV breakitem) {
		images = new Vector<File>();
		data=d;
		this.breakitem = breakitem;
		
		Style standard = new Style(Style.PARAGRAPHSTYLE, "Standard");
		standard.setFontSize(9);
		getDocumentStyle().getOfficeStyles().append(standard);
		
		PageStyle ps = new PageStyle( new Header(QtafiClient.project,"","")); 
		getDocumentStyle().setPageStyle(ps);
		

		formatterFactory = new ReportFormatterFactory();
		// ORFormatter reads this key from its formatter attributes and casts the result to CV.
		this.setAttribute(BREAKITEM, breakitem);

	}

	public void putImage(File f) {
		images.add(f);
	}
	
	/**
	 * A failed write is logged and the loop moves on to the next file.
	 */
	public void putImages(OpenDocumentWriter odw) {
		for ( File f : images ) {
			try {
				odw.putPicture(f, f.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void format() {
		QtafiClient.codebook.format(formatterFactory, this);
	}
	

	
	public int getBreakCount() {
		return breakitem.getValueCountWithoutMissing();
	}
	
	public CV getBreakItem() {
		return breakitem;
	}
	
	@Override
	public Object getAttribute(String name) {
		// Returns the static getColor(int) as a reflective Method, which ORFormatter's Diagram
		// invokes with a null target; if the lookup fails, the superclass attribute is returned
		// instead.
		if ( name.equals(COLOR) ) {
			try {
			return getClass().getMethod("getColor", int.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return super.getAttribute(name);
	}
	
	public static Color getColor(int i) {
		if ( i >= colors.length ) return Color.WHITE;
		return colors[i];
	}


	@Override
	public DataHolder getData() {
		return data;
	}
	
	class ReportFormatterFactory implements FormatterFactory<XMLNode> {

		public Formatter<XMLNode> getFormatter(FormItem fi) {

			if (fi instanceof CV) {
				return new CVFormatter();
			}
			if (fi instanceof MD) {
				return new MDFormatter();
			}
			if ( fi instanceof OR ) {
				return new ORFormatter();
			}

			if ( fi instanceof HL ) {
				return new HLFormatter();
			}
			// Item types other than CV, MD, OR and HL get no formatter from this factory.
			return null;
		}

	}	
	
}
