/*
 * Tallies survey rows from a DataHolder into distribution objects, with one family of methods per
 * codebook element kind (CV, MD, OR, ME, TE, TL) and simple mean, median, maximum and minimum
 * helpers. Each counting method walks rows 0 to getRowCount()-1, decides whether the row is a
 * valid case, and then increments keyed cells. Reserved keys such as "__colsum", "__rowsum" and
 * "__count" hold margins next to the real answer values. In the break item overloads, the row's
 * value of the break item's first variable becomes the last key. The IntegerDistribution or
 * DoubleDistribution is passed in and filled in place, so repeated calls on the same object add to
 * the earlier counts, and most of these methods return the number of rows they treated as cases.
 */
package de.ixnotro.statistic;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** Helper class for statistics generation. */
public class StatisticTools {

	/** Counts the values of one variable.
	 * @param d data
	 * @param variable variable to get distribution of
	 * @return distribution of the variable's values
	 */
	public static StatisticDistribution univariateDistribution(DataHolder d, String variable) {
		// Every row's value, missing ones included, becomes a key whose count rises by one, and no
		// margin keys are written; for example, values a, a, b give a=2 and b=1.
		StatisticDistributionImpl ss = new StatisticDistributionImpl();
		for (int i = 0; i < d.getRowCount(); i++) {
			String val = d.getValue(variable, i);
			ss.increment(val);
		}
		return ss;
	}
	/**
	 * Missing values are still counted under their own key, but "__colsum" counts only non-missing
	 * ones, and every row counts as a case; for example, values 1, 1 and a missing value give
	 * "1"=2, the missing key 1, "__colsum"=2 and 3 cases.
	 */
	public static int univariateDistribution(DataHolder data, String variable, IntegerDistribution ss) {
		int casecounter = 0;
		for (int i = 0; i < data.getRowCount(); i++) {
			String val = data.getValue(variable, i);
			ss.increment(val);
			if (!Data.isMissing(val)) ss.increment("__colsum");
			casecounter++;
		}
		ss.setCases(casecounter);
		return casecounter;
	}
	/**
	 * Each row adds one to the pair (val1, val2), whether or not either value is missing.
	 * (val1,"__colsum") counts the rows whose val1 is not missing, and ("__colsum",val2) counts
	 * the rows whose val2 is not missing. Both margins are written independently of the other
	 * variable, and setCases receives the full row count.
	 */
	public static int bivariateDistribution(DataHolder data, String variable1, String variable2, IntegerDistribution ss) {
		int casecounter = 0;
		for (int i = 0; i < data.getRowCount(); i++) {
			String val1 = data.getValue(variable1, i);
			String val2 = data.getValue(variable2, i);
			ss.increment(val1,val2);
			if (!Data.isMissing(val1)) ss.increment(val1,"__colsum");
			if (!Data.isMissing(val2)) ss.increment("__colsum",val2);
			casecounter++;
		}
		ss.setCases(casecounter);
		return casecounter;
	}
	
	/**
	 * This is a plain cross table with no margin keys and no case count, unlike the overload that
	 * takes an IntegerDistribution.
	 */
	public static StatisticDistribution bivariateDistribution(DataHolder d, String variable1, String variable2) {
		StatisticDistributionImpl ss = new StatisticDistributionImpl();
		for (int i = 0; i < d.getRowCount(); i++) {
			String val1 = d.getValue(variable1, i);
			String val2 = d.getValue(variable2, i);
			ss.increment(val1,val2);
		}
		return ss;
	}

	/**
	 * A row counts only if its value is neither missing in the Data sense nor one of cv's missing
	 * codes. If ss starts empty, "__colsum" ends equal to the returned count; setCases is not
	 * called here.
	 */
	public static int CV_Distribution(DataHolder data, CV cv, String cvvariable, IntegerDistribution ss) {
		int casecounter = 0;
		for (int i = 0; i < data.getRowCount(); i++) {
			String val = data.getValue(cvvariable,i);
			if (!Data.isMissing(val) && !cv.isMissing(val)) {
				casecounter++;
				ss.increment("__colsum");
				ss.increment(val);
			}
		}
		return casecounter;
	}

	/** CV distribution per breakitem
	 * Warning: variable e.g. 'vmma' is one specific subvariable of the cv
	 */
	public static int CV_Distribution(DataHolder data, CV cv, IntegerDistribution ss, CV breakitem) {
		int casecounter = 0;
		boolean validcase = false;
		// Only the break item's first variable supplies the break key; any other variables of the
		// break item are ignored.
		String breakvar = breakitem.getVariables().getFirst().getName();
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			// A row is a case if at least one cv variable holds a value that is neither
			// Data-missing nor a cv missing code.
			for (int vari = 0; vari < cv.getVariableCount(); vari++) {
				String variable = cv.getVariable(vari).getName();
				String val = data.getValue(variable,i);
				if (!Data.isMissing(val) && !cv.isMissing(val)) {
					validcase = true;
				}
			}
			if (validcase) {
				casecounter++;
				String v2 = data.getValue(breakvar,i);
				// For a valid row, every cv variable gets (variable,"__colsum",break) incremented
				// even when its own value is missing, so each variable's column total equals the
				// valid cases for that break value. Below that, only Data.isMissing is checked, so
				// a value that cv marks as missing is still tallied under its own key and in
				// "__rowsum".
				for (int vari = 0; vari < cv.getVariableCount(); vari++) {
					String variable = cv.getVariable(vari).getName();
					ss.increment(variable,"__colsum",v2);
					String v1 = data.getValue(variable,i);
					if (!Data.isMissing(v1)) {
						ss.increment(variable,v1,v2);
						ss.increment(variable, v1, "__rowsum");
					}
				}
			}
		}
		return casecounter;
	}
	public static int CV_Distribution(DataHolder data, CV cv, String cvvariable, IntegerDistribution ss, CV breakitem) {
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		// As an example, rows (a, m), (a, f) and (b, m) give (a,m)=1, (a,f)=1, (b,m)=1,
		// ("__colsum",m)=2, ("__colsum",f)=1, (a,"__rowsum")=2, (b,"__rowsum")=1, and the method
		// returns 3.
		for (int i = 0; i < data.getRowCount(); i++) {
			String v1 = data.getValue(cvvariable,i);
			if (!Data.isMissing(v1) && !cv.isMissing(v1)) {
				casecounter++;
				String v2 = data.getValue(breakvar,i);
				ss.increment("__colsum",v2);
				ss.increment(v1,v2);		
				ss.increment(v1, "__rowsum");
			}
		}
		return casecounter;
	}
	
	public static int MD_Distribution(DataHolder data, MD md, IntegerDistribution ss){	
		int casecounter = 0;
		boolean validcase = false;
		// A row is a case only if some md variable equals exactly the string "1"; other spellings
		// such as "01" or "1.0" do not count.
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			for (int vari = 0; vari < md.getVariableCount(); vari++) {
				String variable = md.getVariable(vari).getName();
				String val = data.getValue(variable,i);
				if (val.equals("1")) {
					validcase = true;
				}
			}
			if (validcase) {
				// "__count" rises once per case, while "__colsum" rises once per ticked variable,
				// so it can exceed "__count". For example, a row with two of three variables at
				// "1" adds 1 to "__count", 2 to "__colsum", and 1 to each ticked variable.
				casecounter++;
				ss.increment("__count");
				for (int vari = 0; vari < md.getVariableCount(); vari++) {
					String variable = md.getVariable(vari).getName();
					String v1 = data.getValue(variable,i);
					if (v1.equals("1")) {
						ss.increment(variable);
						ss.increment("__colsum");
					}
				}
			}
		}
		return casecounter;
	}
	
	public static int MD_Distribution(DataHolder data, MD md, IntegerDistribution ss, CV breakitem){
		boolean validcase = false;
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			for (int vari = 0; vari < md.getVariableCount(); vari++) {
				String variable = md.getVariable(vari).getName();
				String val = data.getValue(variable,i);
				if (val.equals("1")) {
					validcase = true;
				}
			}
			if (validcase) {
				// ("__colsum",break) counts cases per break value, and (variable,break) and
				// (variable,"__rowsum") count mentions.
				casecounter++;
				String v2 = data.getValue(breakvar, i);
				ss.increment("__colsum",v2);
				for (int vari = 0; vari < md.getVariableCount(); vari++) {
					String variable = md.getVariable(vari).getName();
					String v1 = data.getValue(variable,i);
					if (v1.equals("1")) {
						ss.increment(variable,v2);
						ss.increment(variable, "__rowsum");
					}
				}		
			}
		}
		return casecounter;
	}
	
	public static int OR_Mean_Distribution(DataHolder data, OR or, IntegerDistribution ss) {
		boolean validcase = false;
		int casecounter = 0;
		// The validity test matches the CV methods. A valid row still adds nothing for any
		// variable whose value is not an integer.
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			for (int vari = 0; vari < or.getVariableCount(); vari++) {
				String variable = or.getVariable(vari).getName();
				String val = data.getValue(variable,i);
				if (!Data.isMissing(val) && !or.isMissing(val)) {
					validcase = true;
				}
			}
			if (validcase) {
				casecounter++;
				for (int vari = 0; vari < or.getVariableCount(); vari++) {
					String variable = or.getVariable(vari).getName();
					String v1 = data.getValue(variable,i);
					// Each variable accumulates "count" and "sum", so its mean is the sum divided
					// by the count. For example, answers 2, 3 and 4 give count 3 and sum 9.
					if (!Data.isMissing(v1) && !or.isMissing(v1) && Data.isInteger(v1)) {
						int v1i = Integer.parseInt(v1);
						ss.increment(variable,"count");
						ss.add(v1i,variable,"sum");
					}
				}		
			}
		}
		return casecounter;
	}

	public static int OR_Percent_Distribution(DataHolder data, OR or, IntegerDistribution ss) {
		boolean validcase = false;
		int casecounter = 0;
		// The validity test is the same as in OR_Mean_Distribution.
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			for (int vari = 0; vari < or.getVariableCount(); vari++) {
				String variable = or.getVariable(vari).getName();
				String val = data.getValue(variable, i);
				if (!Data.isMissing(val) && !or.isMissing(val)) {
					validcase = true;
				}
			}
			if (validcase) {
				casecounter++;
				for (int vari = 0; vari < or.getVariableCount(); vari++) {
					String variable = or.getVariable(vari).getName();
					String v1 = data.getValue(variable, i);
					// "count" holds all integer answers for the variable, and "1and2" holds those
					// equal to 1 or 2. For example, answers 1, 2 and 4 across three rows give
					// count 3 and "1and2" 2.
					if (!Data.isMissing(v1) && !or.isMissing(v1) && Data.isInteger(v1)) {
						int v1i = Integer.parseInt(v1);
						ss.increment(variable,"count");
						if (v1i == 1 || v1i == 2) {
							ss.increment(variable,"1and2");
						}
					}
				}
			}
		}
		return casecounter;
	}

	public static int ME_Distribution(DataHolder data, ME me, String mevariable, DoubleDistribution ss) {
		double tmin = 0, tmax = 0;
		int casecounter = 0;
		// Only values that are not missing and that Data.isFloat accepts are used. The me
		// parameter is not read, and no "__colsum" is written.
		for (int i = 0; i < data.getRowCount(); i++) {
			String val = data.getValue(mevariable,i);
			if (!Data.isMissing(val) && Data.isFloat(val)) {
				casecounter++;
				double vv = Data.parseFloat(val);
				// min/max are seeded while no value has been counted yet
				tmin = ss.get("min"); if (ss.get("count") <= 0) { ss.set(Double.MAX_VALUE,"min"); tmin = Double.MAX_VALUE; }
				tmax = ss.get("max"); if (ss.get("count") <= 0) { ss.set(-Double.MAX_VALUE,"max"); tmax = -Double.MAX_VALUE; }
				if (vv < tmin) { 
					ss.set(vv,"min"); 
				}
				if (vv > tmax) { 
					ss.set(vv,"max"); 
				}
				ss.increment("count");
				ss.add(vv,"sum");
			}
		}
		return casecounter;
	}
	
	public static int ME_Distribution(DataHolder data, ME me, String mevariable, DoubleDistribution ss, CV breakitem) {
		double tmin = 0, tmax = 0;
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		for (int i = 0; i < data.getRowCount(); i++) {
			String val = data.getValue(mevariable,i);
			if (!Data.isMissing(val) && Data.isFloat(val)) {
				casecounter++;
				// The break variable is read only for counted rows. Each break value gets its own
				// min, max, count and sum cell, while "__rowsum" gathers the same statistics over
				// all break values.
				String v2 = data.getValue(breakvar,i);
				double vv = Data.parseFloat(val);
				// min/max are seeded while no value has been counted yet
				tmin = ss.get(v2,"min"); if (ss.get(v2,"count") <= 0) { ss.set(Double.MAX_VALUE,v2,"min"); tmin = Double.MAX_VALUE; }
				tmax = ss.get(v2,"max"); if (ss.get(v2,"count") <= 0) { ss.set(-Double.MAX_VALUE,v2,"max"); tmax = -Double.MAX_VALUE; }
				if (vv < tmin) { ss.set(vv,v2,"min"); }
				if (vv > tmax) { ss.set(vv,v2,"max"); }
				// tmin and tmax are read again for the "__rowsum" cell; reusing the per-break
				// values from above would compare against the wrong cell.
				tmin = ss.get("__rowsum","min"); if (ss.get("__rowsum","count") <= 0) { ss.set(Double.MAX_VALUE,"__rowsum","min"); tmin = Double.MAX_VALUE; }
				tmax = ss.get("__rowsum","max"); if (ss.get("__rowsum","count") <= 0) { ss.set(-Double.MAX_VALUE,"__rowsum","max"); tmax = -Double.MAX_VALUE; }
				if (vv < tmin) { ss.set(vv,"__rowsum","min"); }
				if (vv > tmax) { ss.set(vv,"__rowsum","max"); }
				ss.increment(v2,"count");
				ss.add(vv,v2,"sum");
				ss.increment("__rowsum","count");
				ss.add(vv,"__rowsum","sum");
			}
		}
		return casecounter;
	}
	
	public static int ME_Distribution(DataHolder data, ME me, DoubleDistribution ss, CV breakitem) {
		boolean validcase = false;
		double tmin = 0, tmax = 0;
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		// A row is a case if any me variable holds a non-empty, non-missing value that
		// Data.isFloat accepts.
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			for (int vari = 0; vari < me.getVariableCount(); vari++) {
				String variable = me.getVariable(vari).getName();
				String val = data.getValue(variable,i);
				if (!Data.isMissing(val) && Data.isFloat(val) && val.length()>0) {
					validcase = true;
				}
			}
			if (validcase) {
				casecounter++;
				String v2 = data.getValue(breakvar,i);
				// ("__colsum",break,"count") counts cases per break value, independently of how
				// many variables in the row hold a value.
				ss.increment("__colsum",v2,"count");
				for (int vari = 0; vari < me.getVariableCount(); vari++) {
					String variable = me.getVariable(vari).getName();
					String val = data.getValue(variable,i);
					// empty values are treated as the missing code
					if (val.length()==0) val = "-9";
					// Each counted value updates two cells: (variable,break) and
					// (variable,"__rowsum"). Each cell keeps its own min, max, count and sum.
					if (!Data.isMissing(val) && Data.isFloat(val)) {
						double vv = Double.parseDouble(val);
						// min/max are seeded while the cell has no counted value, so each cell is
						// seeded on the first value it receives.
						tmin = ss.get(variable,v2,"min"); if (ss.get(variable,v2,"count") <= 0) { ss.set(Double.MAX_VALUE,variable,v2,"min"); tmin = Double.MAX_VALUE; }
						tmax = ss.get(variable,v2,"max"); if (ss.get(variable,v2,"count") <= 0) { ss.set(-Double.MAX_VALUE,variable,v2,"max"); tmax = -Double.MAX_VALUE; }
						if (vv < tmin) { ss.set(vv,variable,v2,"min"); }
						if (vv > tmax) { ss.set(vv,variable,v2,"max"); }

						tmin = ss.get(variable,"__rowsum","min"); if (ss.get(variable,"__rowsum","count") <= 0) { ss.set(Double.MAX_VALUE,variable,"__rowsum","min"); tmin = Double.MAX_VALUE; }
						tmax = ss.get(variable,"__rowsum","max"); if (ss.get(variable,"__rowsum","count") <= 0) { ss.set(-Double.MAX_VALUE,variable,"__rowsum","max"); tmax = -Double.MAX_VALUE; }
						if (vv < tmin) { ss.set(vv,variable,"__rowsum","min"); }
						if (vv > tmax) { ss.set(vv,variable,"__rowsum","max"); }

						ss.increment(variable,v2,"count");
						ss.add(vv,variable,v2,"sum");
						ss.increment(variable,"__rowsum","count");
						ss.add(vv,variable,"__rowsum","sum");
					}
				}		
			}
		}
		return casecounter;
	}
	
	public static double median(double[] m) {
		// The caller's array is sorted in place, so its order changes. An empty array returns -9.
		if (m.length==0) return -9;
		Arrays.sort(m);

		// For an odd length, the middle element is returned; for an even length, the two middle
		// elements are averaged. For example, {3,1,2} sorts to {1,2,3}, giving middle 1 and result
		// 2; {4,1,3,2} sorts to {1,2,3,4}, giving middle 2 and result (2+3)/2 = 2.5.
		int middle = m.length/2;
		if (m.length%2 == 1) {
			return m[middle];
		}
		else {
			return (m[middle-1] + m[middle]) / 2.0;
		}
	}
	public static double median(List<Double> m) {
		if (m.size()==0) return -9;
		// The list is sorted in place, so an unmodifiable list makes Collections.sort throw
		// UnsupportedOperationException. The rule for odd and even sizes matches the array
		// version.
		Collections.sort(m);

		int middle = m.size()/2;
		if (m.size()%2 == 1) {
			return m.get(middle);
		}
		else {
			return (m.get(middle-1) + m.get(middle)) / 2.0;
		}
	}
	public static int TE_Distribution(DataHolder data, TE te, String tevariable, IntegerDistribution ss) {
		int casecounter = 0;
		for (int i = 0; i < data.getRowCount(); i++) {
			String v1 = data.getValue(tevariable,i);
			// A value is skipped if it is missing or equals the TE's prefilled text exactly; every
			// other text is counted as its own key.
			if (!Data.isMissing(v1) && !v1.equals(te.getPrefilled())) {
				casecounter++;
				ss.increment(v1);
			}
		}
		return casecounter;
	}

	/**
	 * Values equal to the TE's prefilled text are not counted, as in the overload without a break
	 * item. "__colsum" counts cases per break value.
	 */
	public static int TE_Distribution(DataHolder data, TE te, String tevariable, IntegerDistribution ss, CV breakitem) {
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		for (int i = 0; i < data.getRowCount(); i++) {
			String v2 = data.getValue(breakvar,i);
			String v1 = data.getValue(tevariable,i);
			if (!Data.isMissing(v1) && !v1.equals(te.getPrefilled())) {
				casecounter++;
				// Each counted answer adds to (text,break) and (text,"__rowsum").
				ss.increment("__colsum",v2);
				ss.increment(v1,v2);		
				ss.increment(v1, "__rowsum");
			}
		}
		return casecounter;
	}
	
	public static int TE_Distribution(DataHolder data, TE te, IntegerDistribution ss, CV breakitem) {
		boolean validcase = false;
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		// Every row counts as a case with no validity test, and no "__colsum" is written. Unlike
		// the other TE overloads, this one does not exclude the prefilled text.
		for (int i = 0; i < data.getRowCount(); i++) {
			casecounter++;
			String v2 = data.getValue(breakvar,i);
			for (int vari = 0; vari < te.getVariableCount(); vari++) {
				String variable = te.getVariable(vari).getName();
				String val = data.getValue(variable,i);
				if (!Data.isMissing(val)) {
					// For each non-missing value of each TE variable, the method counts
					// (variable,value,break) and the per-value total (variable,value,"__rowsum").
					ss.increment(variable,val,v2);
					ss.increment(variable, val, "__rowsum");
				}
			}
		}
		return casecounter;
	}
	
	public static int TL_Distribution(DataHolder data, TL tl, String tlvariable, IntegerDistribution ss, CV breakitem) {
		boolean validcase = false;
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		for (int i = 0; i < data.getRowCount(); i++) {
			String val = data.getValue(tlvariable,i);
			// A value is counted only if it is not missing and is longer than one character, so
			// empty and single-character values are skipped. No "__colsum" is written.
			if (!Data.isMissing(val) && val.length()>1) {
				casecounter++;
				String v2 = data.getValue(breakvar,i);
				ss.increment(val,v2);
				ss.increment(val,"__rowsum");
			}
		}
		return casecounter;
	}
	
	public static int OR_Mean_Distribution(DataHolder data, OR or, IntegerDistribution ss, CV breakitem) {
		boolean validcase = false;
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			for (int vari = 0; vari < or.getVariableCount(); vari++) {
				String variable = or.getVariable(vari).getName();
				String val = data.getValue(variable,i);
				// Validity here checks only Data.isMissing, not or.isMissing, so a row whose only
				// answers are OR missing codes is still a case. Such a row adds to
				// ("__colsum",break,"count") but contributes no sums.
				if (!Data.isMissing(val)) {
					validcase = true;
				}
			}
			if (validcase) {
				casecounter++;
				String v2 = data.getValue(breakvar,i);
				ss.increment("__colsum",v2,"count");
				for (int vari = 0; vari < or.getVariableCount(); vari++) {
					String variable = or.getVariable(vari).getName();
					String v1 = data.getValue(variable,i);
					if (!Data.isMissing(v1) && !or.isMissing(v1) && Data.isInteger(v1)) {
						// A non-missing, non-coded value that is not an integer is not counted.
						int v1i = Integer.parseInt(v1);
						
						// The cells (variable,break) and (variable,"__rowsum") each get count and
						// sum, which gives a mean per break value and overall.
						ss.increment(variable,v2,"count");
						ss.add(v1i,variable,v2,"sum");
						ss.increment(variable,"__rowsum","count");
						ss.add(v1i,variable,"__rowsum","sum");
					}
				}
			}
		}
		return casecounter;
	}
	
	public static int OR_Percent_Distribution(DataHolder data, OR or, IntegerDistribution ss, CV breakitem) {
		boolean validcase = false;
		int casecounter = 0;
		String breakvar = breakitem.getVariables().getFirst().getName();
		for (int i = 0; i < data.getRowCount(); i++) {
			validcase = false;
			for (int vari = 0; vari < or.getVariableCount(); vari++) {
				String variable = or.getVariable(vari).getName();
				String val = data.getValue(variable, i);
				// As in the mean variant with a break item, OR missing codes still make a row a
				// case here.
				if (!Data.isMissing(val)) {
					validcase = true;
				}
			}
			if (validcase) {
				casecounter++;
				String v2 = data.getValue(breakvar, i);
				ss.increment("__colsum", v2, "count");
				for (int vari = 0; vari < or.getVariableCount(); vari++) {
					String variable = or.getVariable(vari).getName();
					String v1 = data.getValue(variable, i);
					if (!Data.isMissing(v1) && !or.isMissing(v1) && Data.isInteger(v1)) {
						int v1i = Integer.parseInt(v1);
						
						// The "count" and "1and2" cells are kept both per break value and in
						// "__rowsum", so a share per break value is "1and2" divided by "count".
						ss.increment(variable,v2,"count");
						ss.increment(variable,"__rowsum","count");
						if (v1i == 1 || v1i == 2) {
							ss.increment(variable,v2,"1and2");
							ss.increment(variable,"__rowsum","1and2");
						}
						
					}
				}
			}
		}
		return casecounter;
	}


	/**
	 * valid is false when any non-missing value failed Data.isInteger. count is the number of
	 * integer values used, and result is the computed statistic.
	 */
	public static class Result {
		public boolean valid;
		public double result;
		public int count;
	}
	
	public static Result mean(DataHolder d, String variable) {
		double sum = 0.0;
		int count = 0;
		boolean flagvalid = true;
		// Non-integer values, such as decimals, are excluded from the statistic but set valid to
		// false. For example, the values 2, 4 and "x" give count 2, result 3.0 and valid false.
		for (int i = 0; i < d.getRowCount(); i++) {
			String val = d.getValue(variable, i);
			if (!Data.isMissing(val)) {
				if (Data.isInteger(val)) {
					count++;
					sum += Double.parseDouble(val);
				}
				else {
					flagvalid = false;
				}
			}
		}
		Result mr = new Result();
		mr.count = count;
		// With no integer values count is 0 and the result is 0.
		mr.result = count>0 ? sum/(double)count : 0;
		mr.valid = flagvalid;
		return mr;
	}
	
	public static Result median(DataHolder d, String variable) {
		int count = 0;
		Vector<Double> vs = new Vector<>();
		boolean flagvalid = true;
		// The same filter as in mean applies here. The collected values go to median(List), so no
		// integer values yields -9 with count 0.
		for (int i = 0; i < d.getRowCount(); i++) {
			String val = d.getValue(variable, i);
			if (!Data.isMissing(val)) {
				if (Data.isInteger(val)) {
					count++;
					vs.add(Double.parseDouble(val));		
				}
				else {
					flagvalid = false;
				}
			}
		}
		Result mr = new Result();
		mr.count = count;
		mr.result = median(vs);
		mr.valid = flagvalid;
		return mr;
	}
	public static Result maximum(DataHolder d, String variable) {
		double max = -Double.MAX_VALUE;
		int count = 0;
		boolean flagvalid = true;
		// With no integer values, the result stays at -Double.MAX_VALUE and count stays 0; count
		// is what distinguishes this seed from a real maximum.
		for (int i = 0; i < d.getRowCount(); i++) {
			String val = d.getValue(variable, i);
			if (!Data.isMissing(val)) {
				if (Data.isInteger(val)) {
					count++;
					double v = Double.parseDouble(val);
					if (v>max) { max = v; }
				}
				else {
					flagvalid = false;
				}
			}
		}
		Result mr = new Result();
		mr.count = count;
		mr.result = max;
		mr.valid = flagvalid;
		return mr;
	}
	public static Result minimum(DataHolder d, String variable) {
		double min = Double.MAX_VALUE;
		int count = 0;
		boolean flagvalid = true;
		// With no integer values, the result stays at Double.MAX_VALUE and count stays 0,
		// mirroring maximum.
		for (int i = 0; i < d.getRowCount(); i++) {
			String val = d.getValue(variable, i);
			if (!Data.isMissing(val)) {
				if (Data.isInteger(val)) {
					count++;
					double v = Double.parseDouble(val);
					if (v<min) { min = v; }
				}
				else {
					flagvalid = false;
				}
			}
		}
		Result mr = new Result();
		mr.count = count;
		mr.result = min;
		mr.valid = flagvalid;
		return mr;
	}



	/**
	 * The method writes one line "(j,k):v" per pair of first and second keys, in the order getKeys
	 * returns them.
	 */
	public static String debugString(StatisticDistribution sd) {
		StringBuffer s = new StringBuffer();
		for (String j : sd.getKeys() ) {
			for (String k : sd.getKeys(j) ) {
				int v = sd.get(j, k);
				s.append("("+j+","+k+"):"+v+"\n");
			}
		}
		return s.toString();
	}

}
