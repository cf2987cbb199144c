/*
 * Builds one ODF style:style element whose family attribute and property children are fixed by the
 * style type passed to the constructor, then lets callers fill in formatting attributes. The
 * constructor creates only the property nodes that the chosen family uses, keeps them in fields
 * and appends them as children. Every setter then writes into one of those kept nodes, and returns
 * without effect when that node was not created for this type. Numbers get a unit suffix by string
 * concatenation, so a float 1.5f becomes "1.5cm" and 2f becomes "2.0cm".
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.xml.XMLNode;

public class Style extends XMLNode {
	/**
	 * Style type codes for the constructor; GRAGPHICSTYLE and FRAMESTYLE share the value 7, so
	 * either one takes the graphic branch.
	 */
	public static final int TEXTSTYLE = 1;
	public static final int PARAGRAPHSTYLE = 2;
	public static final int TABLESTYLE = 3;
	public static final int TABLECOLUMNSTYLE = 4;
	public static final int TABLEROWSTYLE = 5;
	public static final int TABLECELLSTYLE = 6;
	public static final int GRAGPHICSTYLE = 7;
	public static final int FRAMESTYLE = 7;
        /**
         * Alignment codes read by both setHorizontalAlign and setVerticalAlign; in the vertical
         * case ALIGNLEFT means top and ALIGNRIGHT means bottom.
         */
        public static final int ALIGNCENTER = 10;
        public static final int ALIGNLEFT = 11;
        public static final int ALIGNRIGHT = 12;
        /**
         * Codes read only by setTextAlign.
         */
        public static final int TEXTALIGNLEFT = 20;
        public static final int TEXTALIGNCENTER = 21;
        public static final int TEXTALIGNRIGHT = 22;
        public static final int TEXTALIGNJUSTIFY = 23;
        public static final int TEXTALIGNSOFTJUSTIFY = 24;
	
	/**
	 * Property children created by the constructor for some types and left null for the rest; the
	 * null checks in the setters rely on this. tableproperties holds the table, column, row or
	 * cell properties node, whichever the type calls for.
	 */
	private XMLNode textproperties = null;
	private XMLNode paragraphproperties = null;
	private XMLNode graphicproperties = null;
	private XMLNode tableproperties = null;
	
	/**
	 * Kept so setWidth can choose the attribute name for the type.
	 */
	private int styletype;
	private String name;
	
	public Style(int styletype, String name) {
		super("style:style");
		this.name = name;
		setAttribute("style:name", name);
		this.styletype = styletype;
		
		// TEXTSTYLE gets only the family attribute and no property child, so every setter is a
		// no-op for it; an unknown type code gets neither a family nor any children.
		if(styletype == TEXTSTYLE) {
			setAttribute("style:family", "text");
		} else if(styletype == PARAGRAPHSTYLE) {
			setAttribute("style:family", "paragraph");
			textproperties = new XMLNode("style:text-properties");
			paragraphproperties = new XMLNode("style:paragraph-properties");
		} else if(styletype == TABLESTYLE) {
			setAttribute("style:family", "table");
			tableproperties = new XMLNode("style:table-properties");
			// Table styles start with style:may-break-between-rows set to false, and no setter
			// changes it.
			tableproperties.setAttribute("style:may-break-between-rows", "false");
			
		} else if(styletype == TABLECOLUMNSTYLE) {
			setAttribute("style:family", "table-column");
			tableproperties = new XMLNode("style:table-column-properties");
			
		} else if(styletype == TABLEROWSTYLE) {
			setAttribute("style:family", "table-row");
			tableproperties = new XMLNode("style:table-row-properties");
			
		} else if(styletype == TABLECELLSTYLE) {
			setAttribute("style:family", "table-cell");
			tableproperties = new XMLNode("style:table-cell-properties");
			// Cell styles start with no padding, no border, a transparent background and middle
			// vertical alignment, which setBackgroundColor and setVerticalAlign can overwrite.
			// They also get a paragraph-properties node, so the margin, border and text alignment
			// setters apply to cells too.
			tableproperties.setAttribute("fo:padding", "0cm");
			tableproperties.setAttribute("fo:border", "none");
			tableproperties.setAttribute("fo:background-color", "transparent");
			tableproperties.setAttribute("style:vertical-align", "middle");
			paragraphproperties = new XMLNode("style:paragraph-properties");
		} else if(styletype == FRAMESTYLE) {
			setAttribute("style:family", "graphic");
			// Frame styles inherit from a style named Frame and start centred on the paragraph,
			// aligned to the line vertically, with zero padding, margins and clip.
			setAttribute("style:parent-style-name", "Frame");
			graphicproperties = new XMLNode("style:graphic-properties");
			graphicproperties.setAttribute("style:vertical-pos", "middle");
			graphicproperties.setAttribute("style:vertical-rel", "line");
			graphicproperties.setAttribute("style:horizontal-pos", "center");
			graphicproperties.setAttribute("style:horizontal-rel", "paragraph");
			graphicproperties.setAttribute("fo:padding", "0cm");
			graphicproperties.setAttribute("fo:border", "none");
			graphicproperties.setAttribute("fo:background-color", "transparent");
			graphicproperties.setAttribute("fo:clip", "rect(0cm 0cm 0cm 0cm)");
			
			graphicproperties.setAttribute("fo:margin-left", "0cm");
			graphicproperties.setAttribute("fo:margin-right", "0cm");
			graphicproperties.setAttribute("fo:margin-bottom", "0cm");
			graphicproperties.setAttribute("fo:margin-top", "0cm");
		}
		
		// Children are appended in a fixed order: text, paragraph, table, graphic. The setters
		// later write into these same node objects through the fields.
		if(textproperties != null) {
			this.append(textproperties);
		}
		if(paragraphproperties != null) {
			this.append(paragraphproperties);
		}
		if(tableproperties != null) {
			this.append(tableproperties);
		}
		if(graphicproperties != null) {
			this.append(graphicproperties);
		}
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Sets style:parent-style-name on the style element itself; for frame styles this replaces the
	 * initial Frame parent.
	 */
	public void setParentStyle(String n) {
		setAttribute("style:parent-style-name", n);
	}
	
	/**
	 * Margin setters take centimetres and act only on paragraph and table-cell styles, the two
	 * types that have paragraph properties.
	 */
	public void setMarginTop(float m) {
		if(paragraphproperties == null) return;
		paragraphproperties.setAttribute("fo:margin-top", m + "cm");
	}
	
	public void setMarginBottom(float m) {
		if(paragraphproperties == null) return;
		paragraphproperties.setAttribute("fo:margin-bottom", m + "cm");
	}
	
	public void setMarginLeft(float m) {
		if(paragraphproperties == null) return;
		paragraphproperties.setAttribute("fo:margin-left", m + "cm");
	}
	
	public void setMarginRight(float m) {
		if(paragraphproperties == null) return;
		paragraphproperties.setAttribute("fo:margin-right", m + "cm");
	}
	
	/**
	 * Font setters act only on paragraph styles, the only type with text properties; 12 becomes
	 * "12pt".
	 */
	public void setFontSize(int n) {
		if(textproperties == null) return;
		textproperties.setAttribute("fo:font-size", n + "pt");
	}
	
	/**
	 * Expects hex digits without '#', which is prepended: "ff0000" becomes "#ff0000".
	 */
	public void setColor(String c) {
		if(textproperties == null) return;
		textproperties.setAttribute("fo:color", "#" + c);
	}
        
	/**
	 * Writes to each node that exists: text properties for paragraph styles, and the table,
	 * column, row or cell properties for table types, where it replaces a cell's initial
	 * transparent background. Frame styles are left untouched.
	 */
	public void setBackgroundColor(String c) {
            if( textproperties != null ) {
		textproperties.setAttribute("fo:background-color", "#" + c);
            }
            if( tableproperties != null ) {
		tableproperties.setAttribute("fo:background-color", "#" + c);
            }
	}
	
	/**
	 * Padding in centimetres goes to paragraph properties only; a cell's 0cm padding on its cell
	 * properties stays as it is.
	 */
	public void setPadding(float f) {
		if(paragraphproperties == null) return;
		paragraphproperties.setAttribute("fo:padding", f + "cm");
	}
	
	/**
	 * Only paragraph and cell styles are affected, through their paragraph properties; a width of
	 * 0 writes "0.0cm".
	 */
	public void setBorder(float f) {
		if(paragraphproperties == null) return;
		// a negative width removes the border
		if(f < 0) {
			paragraphproperties.setAttribute("fo:border", "none");
		} else {
			paragraphproperties.setAttribute("fo:border", f + "cm");
		}
	}
	
	/**
	 * Takes a percentage: 120 becomes "120%".
	 */
	public void setLineHeight(int p) {
		if(paragraphproperties == null) return;
		paragraphproperties.setAttribute("fo:line-height", p + "%");
	}
	
	/**
	 * The string is written unchanged as the style:shadow value.
	 */
	public void setShadow(String p) {
		if(paragraphproperties == null) return;
		paragraphproperties.setAttribute("style:shadow", p);
	}
        
        /**
         * false writes "normal" rather than removing the attribute; the same holds for
         * setFontStyle.
         */
        public void setFontWeight(boolean bold) {
                if( textproperties == null ) return;
                textproperties.setAttribute("fo:font-weight", bold ? "bold" : "normal");
        }
        
        public void setFontStyle(boolean italic) {
                if( textproperties == null ) return;
                textproperties.setAttribute("fo:font-style", italic ? "italic" : "normal");
        }
        
        /**
         * Only table and column styles get a width, under different attribute names; row and cell
         * styles pass the null check but match no case and write nothing.
         */
        public void setWidth(float width) {
            if( tableproperties == null ) return;
            switch(styletype) {
                case(TABLESTYLE):
                        tableproperties.setAttribute("style:width", width+"cm");
                        break;
                case(TABLECOLUMNSTYLE):
                        tableproperties.setAttribute("style:column-width", width+"cm");
                        break;
            }
        }
        
	/**
	 * Writes table:align into whichever table properties node exists; codes other than the three
	 * ALIGN values are ignored.
	 */
	public void setHorizontalAlign(int align) {
                if( tableproperties == null ) return;
                switch(align) {
                    case(ALIGNCENTER):
                        tableproperties.setAttribute("table:align", "center");
                        break;
                    case(ALIGNLEFT):
                        tableproperties.setAttribute("table:align", "left");
                        break;
                    case(ALIGNRIGHT):
                        tableproperties.setAttribute("table:align", "right");
                        break;
                }
	}
	
	/**
	 * ALIGNCENTER maps to middle, ALIGNLEFT to top and ALIGNRIGHT to bottom; any other code leaves
	 * the attribute alone, so a cell keeps its initial middle.
	 */
	public void setVerticalAlign(int align) {
                if( tableproperties == null ) return;
		switch(align) {
                    case(ALIGNCENTER):
                        tableproperties.setAttribute("style:vertical-align", "middle");
                        break;
                    case(ALIGNLEFT):
                        tableproperties.setAttribute("style:vertical-align", "top");
                        break;
                    case(ALIGNRIGHT):
                        tableproperties.setAttribute("style:vertical-align", "bottom");
                        break;
                }
	}
	
	/**
	 * Left and right are written as "start" and "end", which follow the writing direction; unknown
	 * codes write nothing.
	 */
	public void setTextAlign(int align) {
            if( paragraphproperties == null ) return;
		switch(align) {
                    case(TEXTALIGNLEFT):
                        paragraphproperties.setAttribute("fo:text-align", "start");
                        break;
                    case(TEXTALIGNCENTER):
                        paragraphproperties.setAttribute("fo:text-align", "center");
                        break;
                    case(TEXTALIGNRIGHT):
                        paragraphproperties.setAttribute("fo:text-align", "end");
                        break;
                    // Full justify also stretches the last line and single words; soft justify
                    // keeps the last line at start and does not stretch single words.
                    case(TEXTALIGNJUSTIFY):
                        paragraphproperties.setAttribute("fo:text-align", "justify");
                        paragraphproperties.setAttribute("fo:text-align-last", "justify");
                        paragraphproperties.setAttribute("style:justify-single-word", "true");
                        break;
                    case(TEXTALIGNSOFTJUSTIFY):
                        paragraphproperties.setAttribute("fo:text-align", "justify");
                        paragraphproperties.setAttribute("fo:text-align-last", "start");
                        paragraphproperties.setAttribute("style:justify-single-word", "false");
                        break;
                }
	}
}
