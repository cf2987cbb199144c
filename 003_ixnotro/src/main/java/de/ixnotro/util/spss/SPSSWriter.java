package de.ixnotro.util.spss;

import java.io.OutputStream;

/**
 * This interface declares the API to define variables, value labels and data
 * rows and write them out for SPSS.
 */

public interface SPSSWriter {

    /**
     * Defines a variable.
     * 
     * @param varname
     *            The short name of the variable. Must be no longer then 8 chars
     * @param label
     *            A description for the variable. Used for output
     * @param type
     *            A format definition. Use one of the statics from SPSSSyntaxWriter.FORMAT
     *            to use a correct value.
     */
    public void variable(String varname, String label, int type)
            throws Exception;

    /**
     * Defines a variable.
     * 
     * @param varname
     *            The short name of the variable. Must be no longer then 8 chars
     * @param label
     *            A description for the variable. Used for output
     * @param type
     *            A format num. Use one of the statics from SPSSSyntaxWriter.FORMAT
     *            to validate output
     * @param mis
     *            The missing values of the variable.
     */
    public void variable(String varname, String label, int type, String[] mis)
            throws Exception;

    /**
     * Translates some integer or double value to a meaningful label. 
     * 
     * @param val
     *            An array of unique assigned variable alues, e.g.: {"1","2","3"}.
     * @param label
     *            An array of labels anwering for the values. Null is possible, 
     *            means that the value does not have a valid value in the variable.
     * @param forvariable
     *            The variable on which the label should be set. Must exactly match
     *            a previouslyy defined variable.
     */
    public void value(String[] val, String[] label, String forvariable)
            throws Exception;

    /**
     * Translates some integer or double value to a meaningful label. 
     * 
     * @param val
     *            An array of unique assigned variable alues, e.g.: {"1","2","3"}.
     * @param label
     *            An array of labels anwering for the values. Null is possible, 
     *            means that the value does not have a valid value in the variable.
     * @param forvariables
     *            The variables on which the label should be set. Must exactly match
     *            a previouslyy defined variable. The labels set are the same (and 
     *            thus nonunique) for all given variables.
     */
    public void value(String[] val, String[] label, String[] forvariables)
            throws Exception;

    /**
     * Translates some integer or double value to a meaningful label. 
     * 
     * @param val
     *            An array of unique assigned variable alues, e.g.: {1,2,3}.
     * @param label
     *            An array of labels anwering for the values. Null is possible, 
     *            means that the value does not have a valid value in the variable.
     * @param forvariable
     *            The variable on which the label should be set. Must exactly match
     *            a previouslyy defined variable.
     */
    public void value(double[] val, String[] label, String forvariable)
            throws Exception;

    /**
     * Translates some integer or double value to a meaningful label. 
     * 
     * @param val
     *            An array of unique assigned variable alues, e.g.: {1,2,3}.
     * @param label
     *            An array of labels anwering for the values. Null is possible, 
     *            means that the value does not have a valid value in the variable.
     * @param forvariables
     *            The variables on which the label should be set. Must exactly match
     *            a previouslyy defined variable. The labels set are the same (and 
     *            thus nonunique) for all given variables.
     */
    public void value(double[] val, String[] label, String[] forvariables)
            throws Exception;

    /**
     * Add a row to the dataset. The objects must exactly be as many as there
     * are variables definded now.
     * 
     * @param v
     *            An object array as long as variables were defined, matching
     *            the defined variables sequentially.
     */
    public void appendRow(Object[] v) throws Exception;

    /**
     * Flush the SPSS File.
     */
    public void flushToStream(OutputStream os) throws Exception;

}
