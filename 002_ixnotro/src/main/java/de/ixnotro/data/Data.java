/*
 * Table model over the data tab's cache that keeps at most one filter per variable and marks rows
 * in the cache that a filter matches. Static helpers classify cell strings as integer, float,
 * number or missing. Each change to the filter map is followed by reflag, which clears every row's
 * mark and marks again from all current filters, so the marks always follow the whole filter set.
 */
package de.ixnotro.data;

import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.data.datamodel.DataTableModel;
import de.ixnotro.util.Globals;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Data extends DataTableModel {
	/**
	 * isMissing treats this code as missing, and parseFloat returns the same -9 for blank input.
	 */
	public static final String MISSING = "-9";
	public static final String MISSING_LABEL = "Missing";

	/**
	 * Keyed by variable name.
	 */
	private Map<String, Filter> filter = new HashMap<String, Filter>();

	public Data(){

	}

	public Data(CachedDataModel d){
		super(d);
	}

	/**
	 * A Data over the data tab's cache (registered as "datacache"); without one it has no rows.
	 */
	public static Data getInstance(){
		return new Data((CachedDataModel) Globals.get("datacache"));
	}

	public boolean hasFilter(){
		if(filter.size()>0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Accepts digits with an optional leading minus: "-12" passes, but "1-2" fails when the minus
	 * turns up at index 1.
	 */
	public static boolean isInteger(String s) {
		boolean minus = false;
		
		if(s.length()<1){
			return false;
		}
		
		if(s.equals("-")){
			return false;
		}
		
		String validChars = "-0123456789";
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c == '-'){
				if( minus || i != 0){
					return false;
				}else{
					minus = true;
				}
			}
			if (validChars.indexOf(s.charAt(i)) == -1) return false;
		}
		return true;
	}

	/**
	 * Blank or whitespace-only input gives the missing value -9. Otherwise each comma becomes a
	 * dot, so "-1,25" gives -1.25, and Double.parseDouble throws NumberFormatException on text it
	 * cannot read, such as "1,2,3" turned into "1.2.3".
	 */
	public static double parseFloat(String f) {
		if (f.trim().length() == 0) {
			return -9;
		} else {
			return Double.parseDouble(f.replaceAll(",", "."));
		}
	}

	/**
	 * At most one dot or comma and a leading minus; commas pass the character check. parseFloat turns
	 * commas into dots, so "3,5" gives 3.5.
	 */
	public static boolean isFloat(String s) {
		boolean minus = false;
		boolean dot = false;
		// Needed because the character check alone would accept "-." or ",", which contain no
		// digit; with this flag ".5" passes and "-." fails.
		boolean digit = false;
		
		if(s.length()<1){
			return false;
		}
		
		if(s.equals(".") || s.equals("-")){
			return false;
		}
		
		String validChars = "-0123456789.,";
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c == '-'){
				if( minus || i != 0){
					return false;
				}else{
					minus = true;
				}
			}else if(c=='.' || c==','){
				if(dot){
					return false;
				}else{
					dot = true;
				}
			}
			if (validChars.indexOf(s.charAt(i)) == -1) return false;
			if (c >= '0' && c <= '9') digit = true;
		}
		return digit;
	}

	/**
	 * Uses the same rules as isFloat but returns false for null instead of reading its length.
	 */
	public static boolean isNumber(String s) {
		if (s == null) return false;
		boolean minus = false;
		boolean dot = false;
		boolean digit = false;
		
		if(s.length()<1){
			return false;
		}
		
		if(s.equals(".") || s.equals("-")){
			return false;
		}
		
		String validChars = "-0123456789.,";
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c == '-'){
				if( minus || i != 0){
					return false;
				}else{
					minus = true;
				}
			}else if(c=='.' || c==','){
				if(dot){
					return false;
				}else{
					dot = true;
				}
			}
			if (validChars.indexOf(s.charAt(i)) == -1) return false;
			if (c >= '0' && c <= '9') digit = true;
		}
		return digit;
	}


	public static boolean isMissing(String val) {
		if (val.equals(MISSING))
			return true;
		else if (val.equals("."))
			return true;
		else if (val.equals(" "))
			return true;
		else if (val.equals(""))
			return true;
		else
			return false;
	}

	public boolean hasFilterForVariable(String v){
		return filter.containsKey(v);
	}

	/**
	 * Returns null when the variable has no filter.
	 */
	public Filter getFilterForVar(String v){
		if(filter.containsKey(v)){
			return filter.get(v);
		}
		return null;
	}

	public void removeFilterForVar(String v){
		if(filter.containsKey(v)){
			Filter removed = filter.remove(v);
			reflag();
		}
	}

	public void addFilter(Filter f){
		// Keyed by variable, so a second filter for the same variable replaces the first in the
		// map. The flags are set afresh from all filters, so an edited filter leaves no row of its
		// old condition flagged.
		filter.put(f.getVariable(), f);
		reflag();
	}

	public void removeFilter(Filter f){
		filter.remove(f.getVariable());
		reflag();
	}

	/**
	 * A row ends up marked if at least one filter matches it; marks use column 0 of the inherited
	 * cache.
	 */
	private void reflag(){
		unflagall();
		for(Filter f : filter.values())
			flag(f);
	}

	public void removeAllFilter(){
		filter.clear();
		// With the map empty, clearing the marks is all that reflag would do.
		unflagall();
	}

	/**
	 * Reads the filter's variable in every row; an IOException is printed and the loop goes on to
	 * the next row.
	 */
	private void flag(Filter f){
		for(int row=0; row<getRowCount(); row++){
			String v = getValue(f.getVariable(), row);
			if(f.isFiltered(v)){
				try {
					cache.flag(row, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears the mark on each row this filter matches, whether or not another filter also matches
	 * that row.
	 */
	private void unflag(Filter f){
		for(int row=0; row<getRowCount(); row++){
			String v = getValue(f.getVariable(), row);
			if(f.isFiltered(v)){
				try {
					cache.unflag(row, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void unflagall(){
		for(int row=0; row<getRowCount(); row++){
			try {
				cache.unflag(row, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
