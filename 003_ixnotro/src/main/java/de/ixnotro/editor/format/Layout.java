/*
 * Holds, as public static mutable fields, the HTML colour strings the formatters splice into
 * attributes. The fields ending in 2 copy the first set once, at class initialisation, so
 * assigning a new value to QUESTIONCOLOR later leaves QUESTIONCOLOR2 unchanged.
 */
package de.ixnotro.editor.format;

public class Layout {
	public static String BODYBGCOLOR="#ffffff";
	
	public static String QUESTIONCOLOR="#000000";
	public static String QUESTIONBGCOLOR="#C6C9DD";
	public static String HEADCOLOR="#ffffff";
	public static String HEADBGCOLOR="#7E839A";
	public static String IDCOLOR="#ffffff";
	public static String IDBGCOLOR="#53576B";
	
	
	public static String QUESTIONCOLOR2=QUESTIONCOLOR;
	public static String QUESTIONBGCOLOR2=QUESTIONBGCOLOR;
	public static String HEADCOLOR2=HEADCOLOR;
	public static String HEADBGCOLOR2=HEADBGCOLOR;
	public static String IDCOLOR2=IDCOLOR;
	public static String IDBGCOLOR2=IDBGCOLOR;
	
	public static String HLIDBGCOLOR="#ffffff";
	public static String HLBGCOLOR="#ffffff";
	public static String HLIDCOLOR="#000000";
	public static String HLCOLOR="#000000";
}
