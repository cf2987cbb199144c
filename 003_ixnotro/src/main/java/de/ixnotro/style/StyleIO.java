/*
 * Swing StyleSheet that serves as the editor's CSS model, turning CSS text into styles and back.
 * deserialize adds rules from text, clear removes the named styles, and serialize writes each
 * named style as a rule block. read is a separate character scanner that fills its own name and
 * attribute buffers and does not touch the sheet.
 */
package de.ixnotro.style;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.text.Style;
import javax.swing.text.html.StyleSheet;

public class StyleIO extends StyleSheet {

	final public static int NAME = 1;
	final public static int BODY = 2;
	final public static int ATTRIBUTENAME = 3;
	final public static int ATTRIBUTEVALUE = 4;
	
	/**
	 * Scanner state for read; the start value 0 matches no case, so characters before the first
	 * brace are dropped.
	 */
	private int status = 0;
	/**
	 * Buffers filled by read; nothing here resets them, so they keep growing across calls.
	 */
	private String name = "";
	private String body = "";
	private String currentAttributeName = "";
	private String currentAttributeValue = "";
	
	// nehme eine mimimum CSS-Definition, um ein
	// Stylesheet zu erzeugen
	public StyleIO() {
		clear();
	}
	
	public void clear() {
		// Loads a minimal rule, then removes every style name the sheet lists.
		deserialize("body { }");
		Enumeration en = getStyleNames();
		while(en.hasMoreElements()) {
			String stylename = (String) en.nextElement();
			removeStyle(stylename);
		}
	}
	
	public void deserialize(String s) {
		try {
			// Text is parsed against a fixed base URL; errors are printed and not thrown, so
			// callers are not told of a failure.
			loadRules(new StringReader(s), new URL("http://www.stylebase.example/styles"));
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}		
	}
	
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Enumeration styles = getStyleNames();
		while(styles.hasMoreElements()) {
			String name = (String) styles.nextElement();	
			sb.append(name);
			Style style = getStyle(name);
			sb.append(" {\n");
			Enumeration attnames = style.getAttributeNames();
			while(attnames.hasMoreElements()) {
				Object attributename = attnames.nextElement();
				// Skips any attribute whose name prints as "name", so each block holds only the
				// declarations.
				if(!attributename.toString().equals("name")) {
					sb.append("\t"+attributename.toString()+": "+style.getAttribute(attributename));
					sb.append(";\n");		
				}
			}
			sb.append("}\n\n");		
		}		
		return sb.toString();
	}
	
	public void read(String s) {
		// Example: for "a{b:c}", 'a' is dropped at status 0, 'b' goes to the attribute name, 'c'
		// to the value, and the scan ends in NAME; spaces are skipped in every state.
		for(int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '{' :
					status = ATTRIBUTENAME;
					break;
				case '}' :
					status = NAME;
					break;
				case ';' :
					status = ATTRIBUTENAME;
					break;
				case ':' :
					status = ATTRIBUTEVALUE;
					break;
				case ' ':
					break;
				default:
				
					// BODY is never set.
					switch(this.status) {
						case NAME:
							name += c;
							break;
						case ATTRIBUTENAME:
							currentAttributeName += c;
							break;
						case ATTRIBUTEVALUE:
							currentAttributeValue += c;
							break;
					}
			}
		}
	}
}
