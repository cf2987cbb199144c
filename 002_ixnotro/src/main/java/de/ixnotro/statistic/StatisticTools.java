package de.ixnotro.statistic;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.StringUtil;
import de.ixnotro.util.xml.XMLNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/*
 * There are two versions of most functions. One returns an int (the case count) and fills a distribution
 * with whatever it needs. The other one dumps its output into a GenericResult.
 *
 * The GenericResult functions use the outputs of the first type. So please implement that to stay consistent.
 */


/**
 * Some functions to calculate distributions, means and so on with CVs as either columns, rows or both.
 * 
 * TODO: Handle flags
 * TODO: Missing Values are excluded (but still counted)
 * 
 */
public class StatisticTools {



    /**
     * Sets only the subject and the question; no body or footer is written.
     */
    public static void HL_Distribution(DataHolder data, HL hl, GenericResult res){
        //TODO Descriptive statistic
        res.setSubject(hl.getSubject());
        res.setQuestion(hl.getNumber(), hl.getText());
    }


    /**
     * Creates a distribution with the values of the given variable for each not skipped case in the given DataHolder.
     * Increments "__colsum" once for each not-missing value and each value itself.
     * 
     * @param data
     * @param variable
     * @return the distribution, with the number of counted cases set
     */
    public static IntegerDistribution univariateDistribution(DataHolder data, String variable){
        // casecounter counts missing values too, while "__colsum" counts only not-missing ones.
        // Example: 5 cases with 1 missing value give cases 5 and "__colsum" 4.
        int casecounter = 0;
        IntegerDistribution ss = new IntegerDistribution();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String val = data.getValue(variable, i);
            // Missing values get their own key as well.
            ss.increment(val);
            if(!Data.isMissing(val)){
                ss.increment("__colsum");
            }
            casecounter++;
        }
        ss.setCases(casecounter);
        return ss;
    }


    /**
     * Fills the provided distribution with the values from the given variable for each case in the given DataHolder.
     * Ignores skipped fields, increments the whole column once for each not-missing value, increments a sum-value for all
     * values together and for each value too.
     * 
     * Keys are: "__colsum" plus all values from the variable.
     * 
     * @param data
     * @param variable
     * @param ss
     * @return the number of cases counted for this variable
     */
    public static int univariateDistribution(DataHolder data, String variable, IntegerDistribution ss){
        // Same counting as the method above, but into the caller's distribution, which may already
        // hold counts from earlier calls.
        int casecounter = 0;
        for (int i=0; i<data.getRowCount(); i++){
            // The value is read before the skip check but is used only for rows that are not
            // skipped.
            String val = data.getValue(variable, i);
            if(!data.skip(i, 0)){
                casecounter++;
                ss.increment(val);
                if(!Data.isMissing(val)){
                    ss.increment("__colsum");
                }
            }
        }
        ss.setCases(casecounter);
        return casecounter;
    }

    /**
     * This function aggregates the joint distribution of variable1 and variable2.
     * Skipped cases are ignored. Row sums are stored under (value1, "__colsum"), column sums under ("__colsum", value2),
     * both only for not-missing values.
     * 
     * @param data
     * @param variable1 variable for the rows
     * @param variable2 variable for the columns
     * @param ss distribution to fill
     * @return the number of counted cases
     */
    public static int bivariateDistribution(DataHolder data, String variable1, String variable2, IntegerDistribution ss){
        int casecounter = 0;
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            // A cell is counted even when one or both values are missing. Only the row and column
            // sums leave missing values out, so the cells can add up to more than any sum.
            String val1 = data.getValue(variable1, i);
            String val2 = data.getValue(variable2, i);
            ss.increment(val1, val2); //also used for the "global sum"
            if(!Data.isMissing(val1)){ //increment rowsums
                ss.increment(val1, "__colsum");
            }
            if(!Data.isMissing(val2)){ //increment colsums
                ss.increment("__colsum", val2);
            }
            casecounter++;
        }
        ss.setCases(casecounter);
        return casecounter;
    }

    /**
     * Creates the joint distribution of variable1 and variable2 for all not skipped cases.
     * 
     * @param data
     * @param variable1 variable for the rows
     * @param variable2 variable for the columns
     * @return the distribution
     */
    public static StatisticDistribution bivariateDistribution(DataHolder data, String variable1, String variable2){
        // This variant keeps only the cells, with no sums and no case count.
        StatisticDistributionImpl ss = new StatisticDistributionImpl();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String val1 = data.getValue(variable1, i);
            String val2 = data.getValue(variable2, i);
            ss.increment(val1, val2);
        }
        return ss;
    }

    /**
     * Calculates the distribution of the CV into the given distribution and returns how many cases counted.
     * @param data
     * @param cv
     * @param cvvariable usually cv.getVariables().getFirst().getName(), but prevents problems with variableparts which are not existing, or parts of counts which should be taken from another variable
     * @param ss
     * @param flags
     * @return
     */
    public static int CV_Distribution(DataHolder data, CV cv, String cvvariable, IntegerDistribution ss, int ...flags){
        int casecounter = 0;
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String val = data.getValue(cvvariable, i);
            // Only values that the CV does not treat as missing are counted, so casecounter and
            // "__colsum" stay equal.
            if (!cv.isMissing(val)) {
                casecounter++;
                ss.increment("__colsum");
                ss.increment(val);
            }
        }
        return casecounter;
    }
    
    /**
     * Generates result for a given code-variable
     * @param data
     * @param cv
     * @param cvvariable
     * @param res
     * @param flags
     */
    public static void CV_Distribution(DataHolder data, CV cv, String cvvariable, GenericResult res, int ...flags){
        IntegerDistribution dist = new IntegerDistribution();
        int cases = CV_Distribution(data,cv,cvvariable,dist,flags);
        res.setCases(cases);
        for (int i=0; i<cv.getValueCount(); i++){
            Value value = cv.getValue(i);
            // Values that the CV marks as missing get no row.
            if(!value.isMissing()){
                XMLNode row = new XMLNode("row");
                row.setAttribute("label", StringUtil.removeBBCode(value.getLabel()));
                // Each row is the share of counted cases. Example: 10 of 40 cases give 0.25.
                double v = dist.get(value.getValue());
                // A negative read is treated as absent and shown as 0.
                if(v<0){ v=0; } //TODO Cleaner error handling
                XMLNode c = new XMLNode("col");
                if(cases>0){
                    res.minmax(v/cases);
                    c.setAttribute("value", Double.toString(v/cases));
                }else{
                    c.setAttribute("value", Double.toString(0));
                }
                row.append(c);
                res.body.append(row);
            }
        }
        XMLNode total = new XMLNode("row");
        total.setAttribute("label", "Total");
        total.setAttribute("type", "total");
        XMLNode c = new XMLNode("col");
        // Total is written as a fixed 1 rather than summed from the rows.
        c.setAttribute("value","1");
        total.append(c);
        res.footer.append(total);
        XMLNode count = new XMLNode("row");
        count.setAttribute("label", "Count");
        count.setAttribute("type", "count");
        XMLNode c1 = new XMLNode("col");
        if(cases>0){
            c1.setAttribute("value", Integer.toString(cases));
        }else{
            c1.setAttribute("value", Integer.toString(0));
        }
        count.append(c1);
        res.footer.append(count);
        res.setSubject(StringUtil.removeBBCode(cv.getSubject()));
        res.setQuestion(cv.getNumber(), StringUtil.removeBBCode(cv.getText()));
    }

    /**
     * Calculates the distribution of the CV under breakitem.
     * Missing values are ignored.
     * 
     * @param data
     * @param cv CV for the rows.
     * @param cvvariable variable to get the row values from.
     * @param ss distribution to fill.
     * @param breakitem CV you can break by, probably sex.
     * @param flags array of int (flags).
     * @return the number of counted cases
     */
    public static int CV_Distribution(DataHolder data, CV cv, String cvvariable, IntegerDistribution ss, CV breakitem, int ...flags){
        // idea to make this more extensible and sane:
        // - there could be a more abstract function:
        // Input: DataHolder, CV, Variable (to get the values from), a function object for filtering (return true if case should considered, false if not)
        // Output: The StatisticDistribution of the function. ? Perhaps more that one.
        // The CV-functions may depend on this,
        // all that for simpler extensibility?
        // and perhaps for rows and colums together?
        int casecounter = 0;
        // Only the first variable of the breakitem is read for the break value.
        String breakvar = breakitem.getVariables().getFirst().getName();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String v1 = data.getValue(cvvariable, i);
            // A value missing in the dataset or in the CV drops the case entirely, from cases and
            // from all sums.
            if(Data.isMissing(v1)) { continue; }  //Missing in the dataset
            if(cv.isMissing(v1)) { continue; }    //Missing in the CV
            casecounter++;
            String v2 = data.getValue(breakvar, i); 
           // The break value is not filtered. Cases with a missing break value count in cases and
           // in the Total column but in no shown column.
           ss.increment("__colsum", v2);
           ss.increment(v1,v2); 
           ss.increment(v1, "__rowsum");
        }
        return casecounter;
    }

    //TODO replace printf. This needs a function which iterates through the distribution and spits out a pivot table of wanted confifgurationd
    public static void CV_Distribution(DataHolder data, CV cv, String cvvariable, GenericResult res, CV breakitem, int ...flags){
        // idea to make this more extensible and sane:
        // - there could be a more abstract function:
        // Input: DataHolder, CV, Variable (to get the values from), a function object for filtering (return true if case should considered, false if not)
        // Output: The StatisticDistribution of the function. ? Perhaps more that one.
        // The CV-functions may depend on this,
        // all that for simpler extensibility?
        // and perhaps for rows and colums together? 
        IntegerDistribution dist = new IntegerDistribution();
        int cases = CV_Distribution(data,cv,cvvariable,dist,breakitem,flags);
        res.setCases(cases);
        res.setSubject(cv.getSubject());
        res.setQuestion(cv.getNumber(), cv.getText());
        int colcounter = 1;
        XMLNode headerrow = new XMLNode("row");
        for(int headi=0; headi<breakitem.getValueCount(); headi++){
            Value breakvalue = breakitem.getValue(headi);
            // Missing break values are skipped in the header, the body and both footer rows alike,
            // so every row has the same columns in the same order.
            if(breakvalue.isMissing()){ continue; }  //not here?
            XMLNode c = new XMLNode("col");
            c.setAttribute("label", StringUtil.removeBBCode(breakvalue.getLabel()));
            c.setAttribute("value", breakvalue.getValue());
            headerrow.append(c);
            colcounter++;
        }
        XMLNode c = new XMLNode("col");
        c.setAttribute("label",  "Total");
        headerrow.append(c);
        colcounter++;
        res.header.append(headerrow);
        for (int i=0; i<cv.getValueCount(); i++){
            Value value = cv.getValue(i);
            if(!value.isMissing()){
                XMLNode row = new XMLNode("row");
                row.setAttribute("label", StringUtil.removeBBCode(value.getLabel()));
                for(int ii=0; ii<breakitem.getValueCount(); ii++){
                    Value breakvalue = breakitem.getValue(ii);
                    if(breakvalue.isMissing()){ continue; }  //not here?
                    double brval = dist.get(value.getValue(), breakvalue.getValue());
                    if(brval<0){ brval=0; } //Should not happen, but still. TODO: Cleaner error handling
                    // Shares are column percentages: the cell divided by the cases in that break
                    // column. Example: 5 of 20 cases in a column give 0.25.
                    double colsum = dist.get("__colsum", breakvalue.getValue());
                    XMLNode c1 = new XMLNode("col");
                    if(colsum>0){
                        res.minmax(brval/colsum);
                        c1.setAttribute("value",Double.toString(brval/colsum));
                    }else{
                        c1.setAttribute("value", Double.toString(0));
                    }
                    row.append(c1);
               }
                double rowval = dist.get(value.getValue(), "__rowsum");
                if(rowval<0){ rowval=0; } //Should not happen, but still. TODO: Cleaner error handling
                XMLNode c1 = new XMLNode("col");
                if(cases>0){
                    // The Total column divides by all counted cases, including those whose break
                    // value has no shown column.
                    res.minmax(rowval/cases);
                    c1.setAttribute("value",Double.toString(rowval/cases));
                }else{
                    c1.setAttribute("value", Double.toString(0));
                }
                row.append(c1);
                res.body.append(row);
            }
        }
        XMLNode total = new XMLNode("row");
        total.setAttribute("label", "Total");
        total.setAttribute("type", "total");
        for(int ii=0; ii<breakitem.getValueCount(); ii++){
            Value breakvalue = breakitem.getValue(ii);
            if(breakvalue.isMissing()){ continue; }  //not here?
            double colsum = dist.get("__colsum", breakvalue.getValue());
            XMLNode c1 = new XMLNode("col");
            // A column without cases shows "-" as its Total instead of 1.
            if(colsum>0){
                c1.setAttribute("value","1");
            }else{
                c1.setAttribute("value", "-");
            }
            total.append(c1);
       }
        XMLNode c1 = new XMLNode("col");
        c1.setAttribute("value","1");
        total.append(c1);
        res.footer.append(total);
        XMLNode count = new XMLNode("row");
        count.setAttribute("label", "Count");
        count.setAttribute("type", "count");
        for(int ii=0; ii<breakitem.getValueCount(); ii++){
            Value breakvalue = breakitem.getValue(ii);
            if(breakvalue.isMissing()){ continue; }  //not here?
            int colsum = dist.get("__colsum", breakvalue.getValue());
            XMLNode c2 = new XMLNode("col");
            if(colsum>0){
                c2.setAttribute("value", Integer.toString(colsum));
            }else{
                c2.setAttribute("value", Integer.toString(0));
            }
            count.append(c2);
        }
        XMLNode c2 = new XMLNode("col");
        if(cases>0){
            c2.setAttribute("value", Integer.toString(cases));
        }else{
            c2.setAttribute("value", Integer.toString(0));
        }
        count.append(c2);
        res.footer.append(count);
    }

    /**
     * Calculates the distribution of all variables in the MD and returns the number of valid cases.
     * A case is just counted, if it has at least one checkbox in one of those variables.
     * @param data
     * @param md MD containing the variables to count
     * @param ss distribution with the first (name) key the variablename and no second key.
     * @param flags
     * @return
     */
    //TODO Missing values for MD?
    public static int MD_Distribution(DataHolder data, MD md, IntegerDistribution ss, int ...flags){
        int casecounter = 0;
        boolean validcase = false;
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            // Only cases with at least one box set to "1" count. A case with no box ticked drops
            // out of cases and out of every share.
            validcase = false; //not valid until proven otherwise
            for(int vari=0; vari<md.getVariableCount(); vari++){
                String variable = md.getVariable(vari).getName();
                String val = data.getValue(variable, i);
                if(val.equals("1")){
                    validcase = true;
                    break;
                }
            }
            if(validcase){
                casecounter++;
                // "__count" ends equal to the returned case count.
                ss.increment("__count");
                for(int vari=0; vari<md.getVariableCount(); vari++){
                    String variable = md.getVariable(vari).getName();
                    String v1 = data.getValue(variable, i);
                    if(v1.equals("1")){
                        ss.increment(variable);
                        // "__colsum" counts ticked boxes, not cases, so it can exceed the case
                        // count. Example: 10 cases with 25 checks give a Total of 2.5.
                        ss.increment("__colsum");
                   }
                }
            }
        }
        return casecounter;
    }

    /**
     * Writes the share of cases that ticked each variable, then a footer with checks per case and
     * the case count.
     */
    public static void MD_Distribution(DataHolder data, MD md, GenericResult res, int ...flags){
        IntegerDistribution dist = new IntegerDistribution();
        int cases = MD_Distribution(data,md,dist);
        res.setCases(cases);
        for(int i =0; i<md.getVariableCount(); i++){
            Variable variable = md.getVariable(i);
            String variablename = variable.getName();
            double v = dist.get(variablename);
            if(v<0){ v=0; } //TODO Cleaner error handling
            // Without cases no body rows are written, but the footer still is.
            if(cases>0){
                res.setBody(StringUtil.removeBBCode(variable.getLabel()), v/cases);
            }
        }
        double v = dist.get("__colsum");
        if(v<0){ v=0; } //TODO Cleaner error handling
        // Total is ticked boxes per case, so it is above 1 whenever cases tick several boxes.
        res.setFoot("Total", GenericResult.TYPE_TOTAL, cases>0 ? v/cases : 0);
        res.setFoot("Count", GenericResult.TYPE_COUNT, cases);
        res.setSubject(StringUtil.removeBBCode(md.getSubject()));
        res.setQuestion(md.getNumber(), StringUtil.removeBBCode(md.getText()));
    }

    /**
     * Puts the distribution of a mutliple dichotomy variable under a break item into the given distribution.
     * <br>
     * Adds an "__rowsum" to the distribution for each of the variables, and a "__colsum" for each value of the breakitem.
     * 
     * @param data
     * @param md
     * @param ss
     * @param breakitem
     * @param flags
     * @return the valid case count
     */
    public static int MD_Distribution(DataHolder data, MD md, IntegerDistribution ss, CV breakitem, int ...flags){
        boolean validcase = false;
        int casecounter = 0;
        String breakvar = breakitem.getVariables().getFirst().getName();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            //Is that case valid?
            validcase = false; //not valid until proven otherwise
            for(int vari=0; vari<md.getVariableCount(); vari++){
                String variable = md.getVariable(vari).getName();
                String val = data.getValue(variable, i);
                if(val.equals("1")){
                    validcase = true;
                    break;
                }
            }
            if(validcase){
                casecounter++;
                String v2 = data.getValue(breakvar, i);                
                // Each valid case counts once in its break column. The checks below count once per
                // ticked variable.
                ss.increment("__colsum", v2);
               for(int vari=0; vari<md.getVariableCount(); vari++){
                    String variable = md.getVariable(vari).getName();
                    String v1 = data.getValue(variable, i);
                    if(v1.equals("1")){
                        // The break value is not checked for missing. "__colsum" and the cells can
                        // therefore hold keys of break values that the output never shows.
                        ss.increment(variable, v2); //also used for the "global sum"
                        ss.increment(variable, "__rowsum");
                    }
                }
            }
       }
        return casecounter;
    }

    //TODO Missing values for mutliples and for the breakvar!
    public static void MD_Distribution(DataHolder data, MD md, GenericResult res, CV breakitem, int ...flags){
        IntegerDistribution dist = new IntegerDistribution();
        int cases = MD_Distribution(data,md,dist,breakitem,flags);
        res.setCases(cases);
        res.setSubject(StringUtil.removeBBCode(md.getSubject()));
        res.setQuestion(md.getNumber(), StringUtil.removeBBCode(md.getText()));
        XMLNode headerrow = new XMLNode("row");
        for(int headi=0; headi<breakitem.getValueCount(); headi++){
            Value breakvalue = breakitem.getValue(headi);
            if(breakvalue.isMissing()){ continue; }  //not here?
            XMLNode c = new XMLNode("col");
            c.setAttribute("label", StringUtil.removeBBCode(breakvalue.getLabel()));
            c.setAttribute("value", breakvalue.getValue());
            headerrow.append(c);
        }
        XMLNode c = new XMLNode("col");
        c.setAttribute("label",  "Total");
        headerrow.append(c);
        res.header.append(headerrow);
        // There is one slot per breakitem value, indexed like breakitem.getValue, plus a last slot
        // for the Total column. Slots of missing break values are never added to and stay 0.
        int [] sums = new int[breakitem.getValueCount()+1];
        for(int o=0; o<sums.length; o++){ sums[o] = 0; }
        int col = 0;
        for(int vari =0; vari<md.getVariableCount(); vari++){
            Variable variable = md.getVariable(vari);
            String variablename = variable.getName();
            XMLNode row = new XMLNode("row");
            row.setAttribute("label", StringUtil.removeBBCode(variable.getLabel()));
            for(col=0; col<breakitem.getValueCount(); col++){
                Value breakvalue = breakitem.getValue(col);
                if(breakvalue.isMissing()){ continue; }  //not here?
                double brval = dist.get(variablename, breakvalue.getValue());
                if(brval<0){ brval=0; } //Should not happen, but still. TODO: Cleaner error handling
                double colsum = dist.get("__colsum", breakvalue.getValue());
                // sums is an int array, so the compound assignment narrows brval back to an int.
                // brval only ever holds a count here.
                sums[col] += brval;
                XMLNode c1 = new XMLNode("col");
                if(colsum>0){
                    res.minmax(brval/colsum);
                    c1.setAttribute("value",Double.toString(brval/colsum));
                }else{
                    c1.setAttribute("value", Double.toString(0));
                }
                row.append(c1);
           }
            double rowsum = dist.get(variablename, "__rowsum");
            if(rowsum<0){ rowsum=0; } //Should not happen, but still. TODO: Cleaner error handling
            // After the inner loop col equals breakitem.getValueCount(), so the row sum lands in
            // the extra last slot of sums, the one that holds the Total column.
            sums[col] += rowsum;
            XMLNode c1 = new XMLNode("col");
            if(cases>0){
                c1.setAttribute("value",Double.toString(rowsum/cases));
            }else{
                c1.setAttribute("value", Double.toString(0));
            }
            row.append(c1);
            res.body.append(row);
        }
        XMLNode total = new XMLNode("row");
        total.setAttribute("label", "Total");
        total.setAttribute("type", "total");
        for(col=0; col<breakitem.getValueCount(); col++){
            Value breakvalue = breakitem.getValue(col);
            if(breakvalue.isMissing()){ continue; }  //not here?
            double colsum = dist.get("__colsum", breakvalue.getValue());
            XMLNode c1 = new XMLNode("col");
            if(colsum>0){
                // colsum is a double, so this divides in floating point. Cases can tick several
                // boxes, so a column total can exceed 1: 30 checks among 20 cases in a column give
                // 1.5.
                c1.setAttribute("value",Double.toString(sums[col]/colsum));
            }else{
                c1.setAttribute("value", Double.toString(0));
            }
            total.append(c1);
       }
        XMLNode c1 = new XMLNode("col");
        // After the footer loop col again equals breakitem.getValueCount(), so this reads the
        // Total slot. The cast keeps the division from truncating: row sums of 30 over 20 cases
        // give 1.5, not 1.
        c1.setAttribute("value", Double.toString(cases>0 ? ((double)sums[col])/cases : 0));
        total.append(c1);
        res.footer.append(total);
        XMLNode count = new XMLNode("row");
        count.setAttribute("label", "Count");
        count.setAttribute("type", "count");
        for(int ii=0; ii<breakitem.getValueCount(); ii++){
            Value breakvalue = breakitem.getValue(ii);
            if(breakvalue.isMissing()){ continue; }  //not here?
            int colssum = dist.get("__colsum", breakvalue.getValue());
            XMLNode c2 = new XMLNode("col");
            if(colssum>0){
                c2.setAttribute("value", Integer.toString(colssum));
            }else{
                c2.setAttribute("value", Integer.toString(0));
            }
            count.append(c2);
        }
        XMLNode c2 = new XMLNode("col");
        if(cases>0){
            c2.setAttribute("value", Integer.toString(cases));
        }else{
            c2.setAttribute("value", Integer.toString(0));
        }
        count.append(c2);
        res.footer.append(count);
    }

    /**
     * Calculates the likert mean of all variables in the OR in a given distribution.
     * A case is valid if at least one of the variables has a value that is not missing in the OR.
     * <br>
     * Stores for each variable <i>varname</i> the following values:
     * <ul>
     * <li><i>varname</i>; sum</li>          <li>sum of all values (used for mean)</li>
     * <li><i>varname</i>; 12</li>           <li>1 and 2</li>
     * <li><i>varname</i>; 3</li>            <li>3</li>
     * <li><i>varname</i>; 45</li>           <li>4 and 5</li>
     * <li><i>varname</i>; count</li>        <li>count</li>
     * <li><i>value</i>; <i>varname</i>; dist</li> <li>count per value</li></ul>
     * 
     * @param data
     * @param or
     * @param ss
     * @param flags
     * @return the valid case count
     */
    public static int OR_Mean_Distribution(DataHolder data, OR or, IntegerDistribution ss, int ...flags){
        boolean validcase = false;
        int casecounter = 0;
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            //Is that case valid?
            validcase = false; //not valid until proven otherwise
            for(int vari=0; vari<or.getVariableCount(); vari++){
                String variable = or.getVariable(vari).getName();
                String val = data.getValue(variable, i);
                // Validity here uses only or.isMissing. A case whose values are all missing by the
                // OR is not counted at all.
                if(!or.isMissing(val)){
                    validcase = true;
                    break;
                }
            }
            if(validcase)
            {
                casecounter++;
                for(int vari=0; vari<or.getVariableCount(); vari++)
                {
                    String variable = or.getVariable(vari).getName();
                    String v1 = data.getValue(variable, i);
                    if(!Data.isMissing(v1) && !or.isMissing(v1))
                    {
                        // An undeclared value only raises a warning and is still counted below.
                        if(!or.hasValue(v1))
                        {
                            ss.setWarning("Value "+v1+" is not declared!");
                            System.out.println("Value "+v1+" is not declared!");
                        }
                        if(StringUtil.isInteger(v1))
                        {
                            int v1i = Integer.parseInt(v1);
                            ss.increment(variable, "count");
                            ss.increment(v1, variable, "dist");
                            ss.add(v1i, variable, "sum");
                            // Integers outside 1 to 5 enter "sum" and "count" but none of the
                            // three buckets, so value12, value3 and value45 can add up to less
                            // than 1.
                            if(v1i ==1 || v1i ==2)
                            {
                                ss.increment(variable, "12");
                            }
                            else
                            {
                                if(v1i==3)
                                {
                                    ss.increment(variable, "3");
                                }
                                else if(v1i==4 || v1i==5)
                                {
                                    ss.increment(variable, "45");
                                }
                            }
                        } else {
                            System.out.println("OR parseerror: variable="+variable+", value="+v1);
                            ss.increment(variable, "count");
                            ss.increment(v1, variable, "dist");
                            // A non-integer value still raises "count" and its "dist" entry but
                            // adds 0 to "sum", so it stays in the mean's divisor. Example: answers
                            // 2, 4 and one non-integer give a sum of 6, a count of 3 and a mean of
                            // 2.0.
                            ss.add(0, variable, "sum");
                            if(v1.equals("1") || v1.equals("2"))
                            {
                                ss.increment(variable, "12");
                            }
                            else
                            {
                                if(v1.equals("3"))
                                {
                                    ss.increment(variable, "3");
                                }
                                else if(v1.equals("4") || v1.equals("5"))
                                {
                                    ss.increment(variable, "45");
                                }
                            }
                        }
                    }
                }
            }
        }
        return casecounter;
    }

    /**
     * Calculates the likert percentage of all variables in the OR in a given distribution.
     * <br>
     * Stores for each variable <i>varname</i> the following values:
     * <ul>
     * <li><i>varname</i>; count</li>        <li>count </li>
     * <li><i>varname</i>; 1and2</li>        <li> 1 and 2 counted</li></ul>
     * 
     * @param data
     * @param or
     * @param ss
     * @param flags
     * @return the valid case count
     */
    public static int OR_Percent_Distribution(DataHolder data, OR or, IntegerDistribution ss, int ...flags)
    {
        boolean validcase = false;
        int casecounter = 0;
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            //Is that case valid?
            validcase = false; //not valid until proven otherwise
            for(int vari=0; vari<or.getVariableCount(); vari++){
                String variable = or.getVariable(vari).getName();
                String val = data.getValue(variable, i);
                // A case is valid only if some value is missing neither in the dataset nor in the
                // OR.
                if(!Data.isMissing(val) && !or.isMissing(val)){
                    validcase = true;
                    break;
                }
            }
            if(validcase)
            {
                casecounter++;
                for(int vari=0; vari<or.getVariableCount(); vari++)
                {
                    String variable = or.getVariable(vari).getName();
                    String v1 = data.getValue(variable, i);
                    // The declared-value check runs before the missing check, so missing codes
                    // that the OR does not declare also raise the warning.
                    if(!or.hasValue(v1))
                    {
                        ss.setWarning("Value "+v1+" is not declared!");
                        System.out.println("Value "+v1+" is not declared!");
                    }
                    if(!Data.isMissing(v1) && !or.isMissing(v1))
                    {
                        // Integer.parseInt throws NumberFormatException for any value that passes
                        // both missing checks but is not an integer, and that ends the whole
                        // count.
                        int v1i = Integer.parseInt(v1);
                        ss.increment(variable, "count");
                        if(v1i==1 || v1i==2){ ss.increment(variable, "1and2"); }

                    }
                }
            }
        }
        return casecounter;
    }

    /**
     * Generates the result for an OR: per variable the likert mean and the shares of the values 1 and 2, 3 and 4 and 5,
     * followed by a count row.
     * 
     * @param data
     * @param or
     * @param res
     * @param flags
     */
    public static void OR_Distribution(DataHolder data, OR or, GenericResult res, int ...flags){
        IntegerDistribution dist = new IntegerDistribution();
        int cases = OR_Mean_Distribution(data,or,dist);
        res.setCases(cases);
        for(int i=0; i<or.getValueCount(); i++)
        {
            Value val = or.getValue(i);
            if(!val.isMissing())
            {
                // The result range is taken from the declared, non-missing OR values, not from the
                // data. Double.parseDouble throws if a declared value is not numeric.
                res.minmax(Double.parseDouble(val.getValue()));
            }
        }
        for (int i=0; i<or.getVariableCount(); i++){
            Variable variable = or.getVariable(i);
            XMLNode row = new XMLNode("row");
            row.setAttribute("label", StringUtil.removeBBCode(variable.getLabel()));
            String variablename = variable.getName();
            double sum = dist.get(variablename, "sum");
            double v12 = dist.get(variablename, "12");
            double v3 = dist.get(variablename, "3");
            double v45 = dist.get(variablename, "45");
            if(sum<0){ sum=0; } //TODO Cleaner error handling
            int count = dist.get(variablename, "count");
            XMLNode c = new XMLNode("col");
            if(count>0)
            {
                // Example: the values 1, 3 and 5 give a sum of 9 and a count of 3, a mean of 3.0,
                // and shares of 0.33 each for value12, value3 and value45.
                c.setAttribute("mean", Double.toString(sum / count));
                c.setAttribute("value12",Double.toString(v12/count));
                c.setAttribute("value3",Double.toString(v3/count));
                c.setAttribute("value45",Double.toString(v45/count));
            }else{
                c.setAttribute("mean", Double.toString(0));
                c.setAttribute("value12",Double.toString(0));
                c.setAttribute("value3",Double.toString(0));
                c.setAttribute("value45",Double.toString(0));
            }
            row.append(c);
            res.body.append(row);
        }
        XMLNode count = new XMLNode("row");
        count.setAttribute("label", "Count");
        count.setAttribute("type", "count");
        XMLNode c = new XMLNode("col");
        if(cases>0)
        {
            c.setAttribute("value", Integer.toString(cases));
        }else{
            c.setAttribute("value", Integer.toString(0));
        }
        count.append(c);
        res.footer.append(count);
        res.setSubject(StringUtil.removeBBCode(or.getSubject()));
        res.setQuestion(or.getNumber(), StringUtil.removeBBCode(or.getText()));
    }

    
    /**
     * Calculates the likert mean of all variables in the OR under a breakitem in a given distribution.
     * A case is valid if at least one of the variables has a not missing value.
     * <br>
     * Stores the following values, <i>v</i> being the value of the breakitem:
     * <li>"__colsum";<i>v</i>;<b>"count"</b>
     * <br>The valid case count per breakitem value
     * <li><i>varname</i>;<i>v</i>;<b>"count"</b>
     * <br>The number of not missing values per variable and column
     * <li><i>varname</i>;<i>v</i>;<b>"sum"</b>
     * <br>The sum of all values per variable and column
     * <li><i>varname</i>;<i>v</i>;<b>"12"</b>
     * <br>The number of values 1 and 2 per variable and column
     * <li><i>varname</i>;<i>v</i>;<b>"3"</b>
     * <br>The number of values 3 per variable and column
     * <li><i>varname</i>;<i>v</i>;<b>"45"</b>
     * <br>The number of values 4 and 5 per variable and column
     * <li><i>varname</i>;<b>"__rowsum"</b>;<b>"count"</b>, <b>"sum"</b>, <b>"12"</b>, <b>"3"</b>, <b>"45"</b>
     * <br>The same values per variable over all columns
     * 
     * @param data
     * @param or
     * @param ss
     * @param breakitem
     * @param flags
     * @return the valid case count
     */
    public static int OR_Mean_Distribution(DataHolder data, OR or, IntegerDistribution ss, CV breakitem, int ...flags){
        boolean validcase = false;
        int casecounter = 0;
        String breakvar = breakitem.getVariables().getFirst().getName();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            //Is that case valid?
            validcase = false; //not valid until proven otherwise
            for(int vari=0; vari<or.getVariableCount(); vari++){
                String variable = or.getVariable(vari).getName();
                String val = data.getValue(variable, i);
                // Validity uses only Data.isMissing. A case whose answers are all missing by the
                // OR still counts in cases and in "__colsum" but adds no value counts.
                if(!Data.isMissing(val)){
                    validcase = true;
                    break;
                }
            }
            if(validcase){
                casecounter++;
                String v2 = data.getValue(breakvar, i);                
                // Each valid case counts once in its break column, however many variables it
                // answered. The per-variable "count" below counts answers instead.
                ss.increment("__colsum", v2, "count"); //also used for the "global sum"
                for(int vari=0; vari<or.getVariableCount(); vari++){
                    String variable = or.getVariable(vari).getName();
                    String v1 = data.getValue(variable, i);
                    // The declared check runs before the missing check, so missing codes that the
                    // OR does not declare warn here too.
                    if(!or.hasValue(v1)){ ss.setWarning("Value "+v1+" is not declared!"); System.out.println("Value "+v1+" is not declared!"); }
                    if(!Data.isMissing(v1) && !or.isMissing(v1) && StringUtil.isInteger(v1)){
                            // Only integer values that pass both missing checks are counted.
                            int v1i = Integer.parseInt(v1);
                            ss.increment(variable, v2, "count");
                            ss.add(v1i, variable, v2, "sum");
                        
                                ss.increment(variable, "__rowsum", "count");
                                ss.add(v1i, variable, "__rowsum", "sum");
                                if(v1i ==1 || v1i ==2)
                                {
                                    ss.increment(variable, v2, "12");
                                    ss.increment(variable, "__rowsum", "12");
                                }
                                else
                                {
                                    if(v1i==3)
                                    {
                                        ss.increment(variable, v2, "3");
                                        ss.increment(variable, "__rowsum", "3");
                                    }
                                    else if(v1i==4 || v1i==5)
                                    {
                                        ss.increment(variable, v2, "45");
                                        ss.increment(variable, "__rowsum", "45");
                                    }
                                }
                        
                    }
                }
            }
        }
        return casecounter;
    }

    /**
     * Calculates the likert percentage of all variables in the OR under a breakitem in a
     * given distribution. A case is valid if at least one of the variables has a not missing value.
     * <br>
     * Stores the following values, <i>v</i> being the value of the breakitem:
     * <li>"__colsum";<i>v</i>;<b>"count"</b>
     * <br>The valid case count per breakitem value
     * <li><i>varname</i>;<i>v</i>;<b>"count"</b>
     * <br>The number of not missing values per variable and column
     * <li><i>varname</i>;<i>v</i>;<b>"1and2"</b>
     * <br>The number of not missing values 1 and 2 per variable and column
     * <li><i>varname</i>;<b>"__rowsum"</b>;<b>"count"</b>
     * <br>The count of all not missing values per variable
     * <li><i>varname</i>;<b>"__rowsum"</b>;<b>"1and2"</b>
     * <br>The number of not missing values 1 and 2 per variable
     * 
     * @param data
     * @param or
     * @param ss
     * @param breakitem
     * @return the valid case count
     */
    public static int OR_Percent_Distribution(DataHolder data, OR or, IntegerDistribution ss, CV breakitem)
    {
        boolean validcase = false;
        int casecounter = 0;
        String breakvar = breakitem.getVariables().getFirst().getName();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            //Is that case valid?
            validcase = false; //not valid until proven otherwise
            for(int vari=0; vari<or.getVariableCount(); vari++){
                String variable = or.getVariable(vari).getName();
                String val = data.getValue(variable, i);
                // Validity uses only Data.isMissing, so "__colsum" can count cases that add no
                // "count" or "1and2" for any variable.
                if(!Data.isMissing(val)){
                    validcase = true;
                    break;
                }
            }
            if(validcase){
                casecounter++;
                String v2 = data.getValue(breakvar, i);
                ss.increment("__colsum", v2, "count"); //also used for the "global sum"
                for(int vari=0; vari<or.getVariableCount(); vari++){
                    String variable = or.getVariable(vari).getName();
                    String v1 = data.getValue(variable, i);
                    if(!Data.isMissing(v1) && !or.isMissing(v1) && StringUtil.isInteger(v1)){
                        int v1i = Integer.parseInt(v1);
                        ss.increment(variable, v2, "count");
                        ss.increment(variable, "__rowsum", "count");
                        if(v1i==1 || v1i==2){
                            ss.increment(variable, v2, "1and2");
                            ss.increment(variable, "__rowsum", "1and2");
                        }
                    }
                }
            }
        }
        return casecounter;
    }

    /**
     * Generates the result for an OR under a breakitem: per variable and breakitem value the likert mean and the shares
     * of the values 1 and 2, 3 and 4 and 5, a total column per variable and a count row per breakitem value.
     * 
     * @param data
     * @param or
     * @param res
     * @param breakitem
     * @param flags
     */
    public static void OR_Distribution(DataHolder data, OR or, GenericResult res, CV breakitem, int ...flags){
        IntegerDistribution dist = new IntegerDistribution();
        int cases = OR_Mean_Distribution(data,or,dist,breakitem,flags);
        res.setCases(cases);
        res.setSubject(or.getSubject());
        res.setQuestion(or.getNumber(), or.getText());
        for(int i=0; i<or.getValueCount(); i++){
            Value val = or.getValue(i);
            if(!val.isMissing()){
                // Same range rule as the plain OR result: declared non-missing values only, and
                // each must parse as a number.
                res.minmax(Double.parseDouble(val.getValue()));
            }
        }
        XMLNode headerrow = new XMLNode("row");
        for(int headi=0; headi<breakitem.getValueCount(); headi++){
            Value breakvalue = breakitem.getValue(headi);
            if(breakvalue.isMissing()){ continue; }  //not here?
            XMLNode c = new XMLNode("col");
            c.setAttribute("label", StringUtil.removeBBCode(breakvalue.getLabel()));
            c.setAttribute("value", breakvalue.getValue());
            headerrow.append(c);
        }
        XMLNode c = new XMLNode("col");
        c.setAttribute("label",  "Total");
        headerrow.append(c);
        res.header.append(headerrow);
        for (int vari=0; vari<or.getVariableCount(); vari++){
            Variable variable = or.getVariable(vari);
            XMLNode row = new XMLNode("row");
            row.setAttribute("label", StringUtil.removeBBCode(variable.getLabel()));
            String variablename = variable.getName();
            for(int ii=0; ii<breakitem.getValueCount(); ii++){
                Value breakvalue = breakitem.getValue(ii);
                if(breakvalue.isMissing()){ continue; }  //not here?
                double sum = dist.get(variablename, breakvalue.getValue(),"sum");
                // Mean and shares divide by the answers to this variable in this column, not by
                // the column's case count.
                double count = dist.get(variablename, breakvalue.getValue(), "count");
                double v12 = dist.get(variablename, breakvalue.getValue(), "12");
                double v45 = dist.get(variablename, breakvalue.getValue(), "45");
                double v3 = dist.get(variablename, breakvalue.getValue(), "3");
                XMLNode c1 = new XMLNode("col");
                if(count>0){
                    c1.setAttribute("mean", Double.toString(sum/count));
                    c1.setAttribute("value12",Double.toString(v12/count));
                    c1.setAttribute("value3",Double.toString(v3/count));
                    c1.setAttribute("value45",Double.toString(v45/count));
                }else{
                    c1.setAttribute("mean", Double.toString(0));
                    c1.setAttribute("value12",Double.toString(0));
                    c1.setAttribute("value3",Double.toString(0));
                    c1.setAttribute("value45",Double.toString(0));
                }
                row.append(c1);
            }
            double sum = dist.get(variablename, "__rowsum","sum");
            double count = dist.get(variablename, "__rowsum", "count");
            double v12 = dist.get(variablename, "__rowsum", "12");
            double v45 = dist.get(variablename, "__rowsum", "45");
            double v3 = dist.get(variablename, "__rowsum", "3");
            XMLNode c1 = new XMLNode("col");
            if(count>0)
            {
                c1.setAttribute("mean", Double.toString(sum / count));
                c1.setAttribute("value12",Double.toString(v12/count));
                c1.setAttribute("value3",Double.toString(v3/count));
                c1.setAttribute("value45",Double.toString(v45/count));
            }else{
                c1.setAttribute("mean", Double.toString(0));
                c1.setAttribute("value12",Double.toString(0));
                c1.setAttribute("value3",Double.toString(0));
                c1.setAttribute("value45",Double.toString(0));
            }
            row.append(c1);
            res.body.append(row);
        }
        XMLNode count = new XMLNode("row");
        count.setAttribute("label", "Count");
        count.setAttribute("type", "count");
        for(int ii=0; ii<breakitem.getValueCount(); ii++){
            Value breakvalue = breakitem.getValue(ii);
            if(breakvalue.isMissing()){ continue; }  //not here?
            // The case count per column comes from "__colsum". It can exceed the answer counts
            // used for the means above.
            int colsum = dist.get("__colsum", breakvalue.getValue(),"count");
            XMLNode c1 = new XMLNode("col");
            if(colsum>0){
                c1.setAttribute("value", Integer.toString(colsum));
            }else{
                c1.setAttribute("value", Integer.toString(0));
            }
            count.append(c1);
        }
        XMLNode c1 = new XMLNode("col");
        if(cases>0)
        {
            c1.setAttribute("value", Integer.toString(cases));
        }else{
            c1.setAttribute("value", Integer.toString(0));
        }
        count.append(c1);
        res.footer.append(count);
    }

    //TODO Clean/Refactor
    //TODO check doubles and x also x.000 with missings

    /**
     * Collects min, max, count and sum of the not missing numeric values of the given variable.
     * 
     * @param data
     * @param me
     * @param mevariable
     * @param ss
     * @return the number of counted cases
     */
    public static int ME_Distribution(DataHolder data, ME me, String mevariable, DoubleDistribution ss){
        double tmax, tmin;
        tmax=0;
        tmin=0;
        int casecounter = 0;
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String val = data.getValue(mevariable, i);
            if(!Data.isMissing(val)){
                if(Data.isFloat(val)){
                    // casecounter ends equal to "count", which is the divisor for a mean of "sum".
                    casecounter++;
                    double vv = Data.parseFloat(val);
                    // Before the first counted value the bounds are seeded, so that the first
                    // value becomes both minimum and maximum.
                    tmin = ss.get("min");
                    if(ss.get("count")<=0){
                        ss.set(Double.MAX_VALUE, "min");
                        tmin = Double.MAX_VALUE;
                    }
                    tmax = ss.get("max");
                    if(ss.get("count")<=0){
                        ss.set(-Double.MAX_VALUE, "max");
                        tmax = -Double.MAX_VALUE;
                    }
                    if(vv<tmin){
                        ss.set(vv, "min");
                    }
                    if(vv>tmax){
                        ss.set(vv, "max");
                    }
                    ss.increment("count"); //also used for the "global sum"
                    ss.add(vv, "sum");
                }
            }
        }
        return casecounter;
    }
        
    public static void ME_Distribution(DataHolder data, ME me, GenericResult res){
    }

    /**
     * Collects min, max, count and sum of the not missing numeric values of the given variable per breakitem value
     * and over all of them under "__rowsum".
     * 
     * @param data
     * @param me
     * @param mevariable Variable to get the result from.
     * @param ss
     * @param breakitem
     * @return the number of counted cases
     */
    public static int ME_Distribution(DataHolder data, ME me, String mevariable, DoubleDistribution ss, CV breakitem){
        double tmax, tmin;
        tmax=0;
        tmin=0;
        int casecounter = 0;
        String breakvar = breakitem.getVariables().getFirst().getName();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String val = data.getValue(mevariable, i);
            if(!Data.isMissing(val)){
                if(Data.isFloat(val)){
                    casecounter++;
                    String v2 = data.getValue(breakvar, i);
                    double vv = Data.parseFloat(val);
                    // Bounds are kept per break value. They are seeded before the first value of
                    // that break value, so that the first value replaces them.
                    tmin = ss.get(v2, "min");
                    if(ss.get(v2, "count")<=0){
                        ss.set(Double.MAX_VALUE, v2, "min");
                        tmin = Double.MAX_VALUE;
                    }
                    tmax = ss.get(v2, "max");
                    if(ss.get(v2, "count")<=0){
                        ss.set(-Double.MAX_VALUE, v2, "max");
                        tmax = -Double.MAX_VALUE;
                    }
                    if(vv<tmin){
                        ss.set(vv, v2, "min");
                    }
                    if(vv>tmax){
                        ss.set(vv, v2, "max");
                    }
                    // tmin and tmax still hold the bounds of this break value. They must be read
                    // again before being compared against the overall bounds under "__rowsum".
                    tmin = ss.get("__rowsum", "min");
                    if(ss.get("__rowsum", "count")<=0){
                        ss.set(Double.MAX_VALUE, "__rowsum", "min");
                        tmin = Double.MAX_VALUE;
                    }
                    tmax = ss.get("__rowsum", "max");
                    if(ss.get("__rowsum", "count")<=0){
                        ss.set(-Double.MAX_VALUE, "__rowsum", "max");
                        tmax = -Double.MAX_VALUE;
                    }
                    if(vv<tmin){
                        ss.set(vv, "__rowsum", "min");
                    }
                    if(vv>tmax){
                        ss.set(vv, "__rowsum", "max");
                    }
                    ss.increment(v2, "count"); //also used for the "global sum"
                    ss.add(vv, v2, "sum");
                    // The "__rowsum" pair collects the same count and sum over all break values
                    // together.
                    ss.increment("__rowsum", "count");
                    ss.add(vv, "__rowsum", "sum");
                }
            }
        }
        return casecounter;
    }
        
    public static void ME_Distribution(DataHolder data, ME me, GenericResult res, CV breakitem){
    }

    
    ////////

    /* TODO: Extend for multiples, others by converting OR, ME, TE, TL into CV  */ 

    
    //////// 
    

    public static double median(double[] m) {
        // Returns -9.0 for an empty array. The caller's array is sorted in place. Example: length
        // 4 gives middle 2 and the mean of m[1] and m[2]; length 5 gives m[2].
        if (m.length == 0) { return -9.0; }
        Arrays.sort(m);
        int middle = m.length/2;
        if (m.length%2 == 1) { return m[middle]; }
        return (m[middle-1] + m[middle]) / 2.0;
    }


    /**
     * Same rules for a list, which is sorted in place. Returns -9.0 when it is empty.
     */
    public static double median(List<Double> m) {
        if (m.size() == 0) { return -9.0; }
        Collections.sort(m);
        int middle = m.size()/2;
        if (m.size()%2 == 1) { return m.get(middle); }
        return (m.get(middle-1) + m.get(middle)) / 2.0;
    }


    //TODO: Rewrite this using the distribution function and then create the output from those
    public static int TE_Distribution(DataHolder data, TE te, String tevariable, IntegerDistribution ss){
        // Counts each distinct text answer once per case and returns the number of counted cases.
        int casecounter = 0;
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String v1 = data.getValue(tevariable, i);
            if(Data.isMissing(v1)) { continue; }
            // An answer equal to te.getPrefilled() counts as not given.
            if(v1.equals(te.getPrefilled())){ continue; }
            casecounter++;
            ss.increment(v1);
        }
        return casecounter;
    }


    /**
     * 
     * @param data
     * @param te
     * @param tevariable variable to get the result from
     * @param ss
     * @param breakitem
     * @return the number of counted cases
     */
    public static int TE_Distribution(DataHolder data, TE te, String tevariable, IntegerDistribution ss, CV breakitem){
        int casecounter = 0;
        String breakvar = breakitem.getVariables().getFirst().getName();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String v2 = data.getValue(breakvar, i);
            String v1 = data.getValue(tevariable, i);
            if(Data.isMissing(v1)) { continue; }
            if(v1.equals(te.getPrefilled())){ continue; }
            casecounter++;
            // Each case counts once in its break column and once under "__rowsum" of its answer.
            ss.increment("__colsum", v2); //also used for the "global sum"
            ss.increment(v1,v2); 
            ss.increment(v1, "__rowsum");
        }
        return casecounter;
    }

        

    /**
     * 
     * @param data
     * @param te
     * @param res
     */
    public static void TE_Distribution(DataHolder data, TE te, GenericResult res){
        //TODO: Implement en entry function which calls a function to get the maxlength to implement a histogram/factor analysis, produces multiple results.
    }

     

    /**
     * 
     * @param data
     * @param te
     * @param res
     * @param breakitem
     */
    public static void TE_Distribution(DataHolder data, TE te, GenericResult res, CV breakitem){
    }

    /**
     * Counts each text answer per break value and under "__rowsum", and returns the number of
     * counted cases.
     */
    public static int TL_Distribution(DataHolder data, TL tl, String tlvariable, IntegerDistribution ss, CV breakitem){
        boolean validcase = false;
        int casecounter = 0;
        String breakvar = breakitem.getVariables().getFirst().getName();
        for (int i=0; i<data.getRowCount(); i++){
            if(data.skip(i, 0)){
                continue;
            }
            String val = data.getValue(tlvariable, i);
            if(Data.isMissing(val)){ continue; }
            // Values of zero or one character are not counted.
            if(val.length()<=1 ){ continue; }
            casecounter++;
            String v2 = data.getValue(breakvar, i);
            ss.increment(val,v2);
            ss.increment(val, "__rowsum");
        }
        return casecounter;
    }


    /**
     * 
     * @param data
     * @param tl
     * @param res
     */
    public static void TL_Distribution(DataHolder data, TL tl, GenericResult res){
        //TODO: Implement en entry function which calls a function to get the maxlength to implement a histogram
    }

    /**
     * 
     * @param data
     * @param tl
     * @param res
     * @param breakitem
     */
    public static void TL_Distribution(DataHolder data, TL tl, GenericResult res, CV breakitem){
    }
    
    

    /**
     * Holds the outcome of mean, median, maximum and minimum. valid is false when some non-missing
     * value was not an integer.
     */
    public static class Result{
        public boolean valid;
        public double result;
        public int count;
    }


    /**
     * Sums the not-missing integer values of variable and divides by their number.
     */
    public static Result mean(DataHolder d, String variable){
        double sum=0;
        int count=0;
        boolean flagvalid = true;
        for (int i=0; i<d.getRowCount(); i++){
            if(d.skip(i,0)){
                continue;
            }
            String val = d.getValue(variable, i);
            if(!Data.isMissing(val)){
                // Only values that Data.isInteger accepts are used. Any other non-missing value
                // clears valid but is otherwise ignored.
                if(Data.isInteger(val)){
                    count++;
                    sum += Double.parseDouble(val);
                } else {
                    flagvalid = false;
                    //TODO: Framework for handling those errors
                }
            }
        }
        Result mr = new Result();
        mr.count = count;
        mr.result = count>0 ? sum/count : 0;
        mr.valid = flagvalid;
        return mr;
    }


    /**
     * Median of the not-missing integer values of unskipped cases.
     */
    public static Result median(DataHolder d, String variable){
        int count=0;
        Vector<Double> vs = new Vector<Double>();
        boolean flagvalid = true;
        for (int i=0; i<d.getRowCount(); i++){
            if(d.skip(i,0)){
                continue;
            }
            String val = d.getValue(variable, i);
            if(!Data.isMissing(val)){
                if(Data.isInteger(val)){
                    count++;
                    vs.add(Double.parseDouble(val));
                } else {
                    flagvalid = false;
                    //TODO: Framework for handling those errors
                }
            }
        }
        Result mr = new Result();
        mr.count = count;
        // With no usable values the median is -9.0 and count is 0.
        mr.result = median(vs);
        mr.valid = flagvalid;
        return mr;
    }


    public static Result maximum(DataHolder d, String variable){
        // Starts at the lowest finite double so that any value replaces it. With no usable values
        // the result stays there and count is 0.
        double max = -Double.MAX_VALUE;
        int count = 0;
        boolean flagvalid = true;
        for (int i=0; i<d.getRowCount(); i++){
            if(d.skip(i,0)){
                continue;
            }
            String val = d.getValue(variable, i);
            if(!Data.isMissing(val)){
                if(Data.isInteger(val)){
                    count++;
                    double v = Double.parseDouble(val);
                    if(v>max){ max = v; }
                } else {
                    flagvalid = false;
                    //TODO: Framework for handling those errors
                }
            }
        }
        Result mr = new Result();
        mr.count = count;
        mr.result = max;
        mr.valid = flagvalid;
        return mr;
    }


    public static Result minimum(DataHolder d, String variable){
        // Starts at the highest finite double so that any value replaces it. With no usable values
        // the result stays there and count is 0.
        double min = Double.MAX_VALUE;
        int count=0;
        boolean flagvalid = true;
        for (int i=0; i<d.getRowCount(); i++){
            if(d.skip(i,0)){
                continue;
            }
            String val = d.getValue(variable, i);
            if(!Data.isMissing(val)){
                if(Data.isInteger(val)){
                    count++;
                    double v = Double.parseDouble(val);
                    if(v<min){ min = v; }
                } else {
                    flagvalid = false;
                    //TODO: Framework for handling those errors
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
     * Writes one line "(first,second):value" per key pair. Only two-level keys are read.
     */
    public static String debugString(StatisticDistribution sd){
        StringBuffer s = new StringBuffer();
        Iterator<String> it1 = sd.getKeys().iterator();
        while(it1.hasNext()){
            String j = it1.next();
            Iterator<String> it2 = sd.getKeys(j).iterator();
            while(it2.hasNext()){
                String k = it2.next();
                int v = sd.get(j,k);
                s.append("("+j+","+k+"):"+v+"\n");
            }
        }
        return s.toString();
    }

}
