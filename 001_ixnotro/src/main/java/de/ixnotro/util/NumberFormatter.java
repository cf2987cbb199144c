package de.ixnotro.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumberFormatter {

	private static DecimalFormat form = new DecimalFormat("###.###");
	private static DecimalFormat format = new DecimalFormat("###.#");
	private static DecimalFormatSymbols symbols;

	static {
		symbols = new DecimalFormatSymbols();
		form.setGroupingUsed(false);
	}

	public static void setDecimalSeparator(char c) {
		symbols.setDecimalSeparator(c);
	}
	
	public static String format(String f, double v) {
		form = new DecimalFormat(f,symbols);
		return format(f, form.format(v));
	}	

	public static String format(String f, char decimal_separator, double v) {
		DecimalFormatSymbols sym = new DecimalFormatSymbols();
		sym.setDecimalSeparator(decimal_separator);
		form = new DecimalFormat(f,sym);
		return format(f, form.format(v));
	}	

	public static String format(String f, int v) {
		form = new DecimalFormat(f,symbols);
		return format(f, form.format(v));
	}	

	/**
	 * Right-aligns the number in a field as wide as the format pattern.
	 */
	private static String format(String format, String number) {
		int len = number.length();
		String emptyStr = "";
		for(int i = 0; i < format.length(); i++) {
			emptyStr += " ";
		}
		return (emptyStr+number).substring(Math.min(len, format.length()));
	}

	public static String format(String f, float v) {
		form = new DecimalFormat(f,symbols);
		return format(f, form.format(v));
	}	

	public static String format(String f, long v) {
		form = new DecimalFormat(f,symbols);
		return format(f, form.format(v));
	}
	
	public static String format(double d) {
		return format.format(d);
	}

	public static String format(float d) {
		return format.format(d);
	}

	public static String format(int d) {
		return format.format(d);
	}

	public static String format(long d) {
		return format.format(d);
	}
	
	public void setFormat(String f) {
		format = new DecimalFormat(f, symbols);
	}
	
}
