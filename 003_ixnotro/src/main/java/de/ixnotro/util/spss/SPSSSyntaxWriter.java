/*
 * Collects variable definitions, value labels and data rows in memory, then renders them as SPSS
 * command syntax. Callers define variables with variable(), attach labels with value(), and add
 * rows with appendRow in the same column order as the variables. They then call one of the flush
 * methods. flushToStream writes one text with the rows inlined between BEGIN DATA and END DATA.
 * flushToFile writes the syntax to the given file and the rows to a companion file named by
 * appending ".txt", which its DATA LIST command names. Neither flush clears the shared lists or
 * buffer, so flushing again repeats the earlier output plus any later rows.
 */
package de.ixnotro.util.spss;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class generates a syntax file to import variable definitions and raw
 * data into SPSS.
 * <p>It generates a syntax file which can be opened in SPSS and a data file
 * which will be linked in the file.
 */

public class SPSSSyntaxWriter implements SPSSWriter {

    /**
     * Integer codes for column formats, which getTypeAsString turns into SPSS format text; the
     * numbers are only keys, not widths, so A10 is code 10 while F10_2 is code 3.
     */
    public static class FORMAT {
        /**
         * A format F1.0.
         */
        public static final int F1_0 = 1;

        /**
         * A format F2.0.
         */
        public static final int F2_0 = 2;

        /**
         * A format F10.2.
         */
        public static final int F10_2 = 3;

        /**
         * A string format of 10 characters.
         */
        public static final int A10 = 10;

        /**
         * A string format of 50 characters
         */
        public static final int A50 = 11;

        /**
         * A string format of 250 characters
         */
        public static final int A250 = 12;

        /**
         * A string format of 1000 characters
         */
        public static final int A1000 = 13;
    }

    /**
     * Variables in definition order; this order fixes the DATA LIST column order, so values passed
     * to appendRow must follow it.
     */
    private Vector<VariableDefinition> variables = new Vector<VariableDefinition>();

    /**
     * Value label sets, one entry per target variable, emitted in the order they were added.
     */
    private Vector<ValueDefinition> values = new Vector<ValueDefinition>();

    /**
     * Rows accumulated by appendRow, one line each, copied unchanged into the output by both flush
     * methods.
     */
    private StringBuffer databuffer = new StringBuffer();

    private int line = 0;

    /**
     * A missing value of null means no MISSING VALUE entry is written for this variable.
     */
    class VariableDefinition {
        public String name;

        public String label;

        public int type;

        public String[] missing;

        public VariableDefinition(String n, String l, int t, String[] mis) {
            name = n;
            label = l;
            type = t;
            missing = mis;
        }

        public String getTypeAsString() {
            switch (type) {
            case FORMAT.F1_0:
                return "F1.0";
            case FORMAT.F2_0:
                return "F2.0";
            case FORMAT.F10_2:
                return "F10.2";
            case FORMAT.A10:
                return "A10";
            case FORMAT.A50:
                return "A50";
            case FORMAT.A250:
                return "A250";
            case FORMAT.A1000:
                return "A1000";
            }
            // Any code not defined in FORMAT falls back to A10, e.g. type 4 or 0 yields "A10".
            return "A10";
        }
    }

    class ValueDefinition {
        public String forVariable;

        public String[] values;

        public String[] labels;

        public ValueDefinition(String[] val, String[] lab, String forvar) {
            values = val;
            labels = lab;
            forVariable = forvar;
        }
    }

    public void variable(String varname, String label, int type)
            throws Exception {
        // A name over 8 characters only raises a modal warning dialog that blocks until dismissed;
        // the variable is still registered.
        if (varname.length() > 8)
            JOptionPane
                    .showMessageDialog(
                            null,
                            new StringBuilder("Variable name ")
                                    .append(varname).append(
                                            " contains more then 8 characters")
                                    .toString(), "Variable Export Warning",
                            JOptionPane.WARNING_MESSAGE);
        variables.add(new VariableDefinition(varname, label, type, null));
    }

    public void variable(String varname, String label, int type, String[] mis)
            throws Exception {
        if (varname.length() > 8)
            JOptionPane
                    .showMessageDialog(
                            null,
                            new StringBuilder("Variable name ")
                                    .append(varname).append(
                                            " contains more then 8 characters")
                                    .toString(), "Variable Export Warning",
                            JOptionPane.WARNING_MESSAGE);
        // For A10 and A50 the missing values are discarded and stored as null, so they never
        // appear under MISSING VALUE; A250 and A1000 keep them at this point.
        if (type == FORMAT.A10 || type == FORMAT.A50)
            variables.add(new VariableDefinition(varname, label, type, null));
        else
            variables.add(new VariableDefinition(varname, label, type, mis));
    }

    public void value(String[] val, String[] label, String forvariable)
            throws Exception {
        values.add(new ValueDefinition(val, label, forvariable));
    }

    public void value(double[] val, String[] label, String forvariable)
            throws Exception {
        // The int cast truncates each double toward zero, e.g. 2.7 becomes "2" and -1.5 becomes
        // "-1", so fractional codes collapse onto integers.
        String[] vals = new String[val.length];
        for (int i = 0; i < val.length; i++)
            vals[i] = Integer.toString((int) val[i]);
        values.add(new ValueDefinition(vals, label, forvariable));
    }

    public void value(String[] val, String[] label, String[] forvariables)
            throws Exception {
        // Adds a separate ValueDefinition per variable, all sharing the same val and label arrays.
        for (int i = 0; i < forvariables.length; i++)
            value(val, label, forvariables[i]);
    }

    public void value(double[] val, String[] label, String[] forvariables)
            throws Exception {
        for (int i = 0; i < forvariables.length; i++)
            value(val, label, forvariables[i]);
    }

    /**
     * Appends the elements separated by between, with none after the last; an empty vector appends
     * nothing.
     */
    private static void join(StringBuffer bb, Vector<String> v, String between) {
        int size = v.size();
        for (int i = 0; i < size; i++) {
            bb.append(v.get(i));
            if (i < size - 1)
                bb.append(between);
        }
    }

    public void flushToStream(OutputStream os) throws Exception {
        StringBuffer buf = new StringBuffer();
        buf
                .append("* SPSS Syntax File generated by de.ixnotro.util.spss.SPSSSyntaxWriter.\n");
        buf.append("* Variables.\n");
        // Variable specs are separated by ",\n" with none after the last, and the period then
        // closes the command.
        buf.append("DATA LIST FREE /");
        for (int i = 0; i < variables.size(); i++) {
            VariableDefinition vd = variables.get(i);
            buf.append(new StringBuilder(String.valueOf(vd.name)).append(
                    " (").append(vd.getTypeAsString()).append(")").toString());
            if (i < variables.size() - 1)
                buf.append(",\n");
        }
        buf.append(".\n");
        buf.append("\n");
        buf.append("* Variable Labels.\n");
        buf.append("VAR LABEL ");
        for (int i = 0; i < variables.size(); i++) {
            VariableDefinition vd = variables.get(i);
            String label = vd.label;
            // A blank or whitespace-only label falls back to the variable name; a null label
            // throws NullPointerException here.
            if (label.trim().length() == 0)
                label = vd.name;
            // Embedded double quotes are doubled so they stay inside the quoted label, e.g. say
            // "hi" becomes say ""hi"".
            label = label.replace("\"", "\"\"");
            // The first entry has no leading slash; each later entry starts with "/" to separate
            // it.
            if (i == 0)
                buf.append(new StringBuilder(String.valueOf(vd.name)).append(
                        " \"").append(label.trim()).append("\"\n").toString());
            else
                buf.append(new StringBuilder("/").append(vd.name).append(" \"")
                        .append(label.trim()).append("\"\n").toString());
        }
        buf.append(".\n");
        buf.append("\n");

        // Running width of the current value-label line; it is reset only when a break is
        // inserted, not when a new variable starts.
        int valuelabellen = 0;
        buf.append("* Value Labels.\n");
        buf.append("VALUE LABEL ");
        for (int i = 0; i < values.size(); i++) {
            ValueDefinition vd = values.get(i);
            buf.append(new StringBuilder(" /").append(vd.forVariable)
                    .toString());
            // Labels are indexed by the same position as values, so the labels array must be at
            // least as long as the values array.
            for (int v = 0; v < vd.values.length; v++) {
                String lab = vd.labels[v];
                // A null label skips that value, so no entry is emitted for it.
                if (lab != null) {
                    // Labels over 50 characters keep the first 50 and gain "...", so a
                    // 60-character label becomes 53 characters.
                    if (lab.length() > 50)
                        lab = new StringBuilder(String.valueOf(lab.substring(0,
                                50))).append("...").toString();
                    String s = new StringBuilder(" ").append(vd.values[v])
                            .append(" \"").append(lab.replace("\"", "\"\"")).append("\"").toString();
                    // Starts a new line before an entry that would push the running width past 50:
                    // at width 45, an 8-character entry such as ` 1 "Yes"` breaks the line and the
                    // count restarts at 8.
                    if ((valuelabellen + s.length()) > 50) {
                        buf.append("\n");
                        valuelabellen = 0;
                    }
                    buf.append(s);
                    valuelabellen += s.length();
                }
            }
            buf.append("\n");
        }
        buf.append(".\n");
        buf.append("\n");
        buf.append("* Missing value.\n");
        buf.append("MISSING VALUE ");
        // Controls the " / " separator; variables without missing values add no entry and do not
        // affect it.
        boolean firstmissing = true;
        for (int i = 0; i < variables.size(); i++) {
            VariableDefinition vd = variables.get(i);
            if (vd.missing != null) {
                if (!firstmissing)
                    buf.append(" / ");
                firstmissing = false;
                buf.append(vd.name);
                buf.append(" (");
                for (int missi = 0; missi < vd.missing.length; missi++) {
                    buf.append(vd.missing[missi]);
                    if (missi < vd.missing.length - 1)
                        buf.append(",");
                }
                buf.append(")");
            }
            // A newline follows the entries at indices 0, 5, 10 and so on, checked for every
            // variable whether or not it had missing values.
            if ((i % 5) == 0)
                buf.append("\n");
        }
        buf.append(".\n");
        buf.append("\n");
        buf.append("BEGIN DATA.\n");
        buf.append(databuffer);
        buf.append("\n");
        buf.append("END DATA.\n");
        // getBytes uses the platform default charset, so the bytes written for non-ASCII labels
        // depend on the running JVM.
        os.write(buf.toString().getBytes());
    }

    public void flushToFile(File f) throws Exception {
        StringBuffer buf = new StringBuffer();
        buf
                .append("* SPSS Syntax File generated by de.ixnotro.util.spss.SPSSSyntaxWriter.\n");
        buf.append("* Variables.\n");
        // The syntax names the data file by its bare name plus ".txt", while the rows are written
        // to f's absolute path plus ".txt", i.e. beside f.
        buf.append(new StringBuilder("DATA LIST FILE=\"").append(f.getName())
                .append(".txt\" FREE /").toString());
        for (int i = 0; i < variables.size(); i++) {
            VariableDefinition vd = variables.get(i);
            buf.append(new StringBuilder(String.valueOf(vd.name)).append(
                    " (").append(vd.getTypeAsString()).append(")").toString());
            if (i < variables.size() - 1)
                buf.append(",\n");
        }
        buf.append(".\n");
        buf.append("\n");
        buf.append("* Variable Labels.\n");
        buf.append("VAR LABEL ");
        for (int i = 0; i < variables.size(); i++) {
            VariableDefinition vd = variables.get(i);
            String label = vd.label;
            if (label.trim().length() == 0)
                label = vd.name;
            label = label.replace("\"", "\"\"");
            if (i == 0)
                buf.append(new StringBuilder(String.valueOf(vd.name)).append(
                        " \"").append(label.trim()).append("\"\n").toString());
            else
                buf.append(new StringBuilder("/").append(vd.name).append(" \"")
                        .append(label.trim()).append("\"\n").toString());
        }
        buf.append(".\n");
        buf.append("\n");

        int valuelabellen = 0;
        buf.append("* Value Labels.\n");
        buf.append("VALUE LABEL ");
        for (int i = 0; i < values.size(); i++) {
            ValueDefinition vd = values.get(i);
            buf.append(new StringBuilder(" /").append(vd.forVariable)
                    .toString());
            for (int v = 0; v < vd.values.length; v++) {
                String lab = vd.labels[v];
                if (lab != null) {
                    if (lab.length() > 50)
                        lab = new StringBuilder(String.valueOf(lab.substring(0,
                                50))).append("...").toString();
                    String s = new StringBuilder(" ").append(vd.values[v])
                            .append(" \"").append(lab.replace("\"", "\"\"")).append("\"").toString();
                    if ((valuelabellen + s.length()) > 50) {
                        buf.append("\n");
                        valuelabellen = 0;
                    }
                    buf.append(s);
                    valuelabellen += s.length();
                }
            }
            buf.append("\n");
        }
        buf.append(".\n");
        buf.append("\n");
        buf.append("* Missing value.\n");
        buf.append("MISSING VALUE ");
        boolean firstmissing = true;
        for (int i = 0; i < variables.size(); i++) {
            VariableDefinition vd = variables.get(i);
            // String-format variables are skipped here, and continue also bypasses the line-break
            // check for them.
            if (vd.type == FORMAT.A10 || vd.type == FORMAT.A50
                    || vd.type == FORMAT.A250 || vd.type == FORMAT.A1000)
                continue; // string
            if (vd.missing != null) {
                if (!firstmissing)
                    buf.append(" / ");
                firstmissing = false;
                buf.append(vd.name);
                buf.append(" (");
                for (int missi = 0; missi < vd.missing.length; missi++) {
                    buf.append(vd.missing[missi]);
                    if (missi < vd.missing.length - 1)
                        buf.append(",");
                }
                buf.append(")");
            }
            if ((i % 5) == 0)
                buf.append("\n");
        }
        buf.append("\n.\n");
        buf.append("\n");
        buf.append("EXEC.\n");
        // The syntax file is written and closed before the data file is opened, so a failure on
        // the data file leaves the syntax file in place.
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(buf.toString().getBytes());
        }

        // The companion file holds only the rows, without the BEGIN DATA and END DATA markers.
        try (FileOutputStream dos = new FileOutputStream(new File(
                new StringBuilder(String.valueOf(f.getAbsolutePath())).append(
                        ".txt").toString()))) {
            dos.write(databuffer.toString().getBytes());
        }
    }

    public void appendRow(Object[] v) throws Exception {
        for (int i = 0; i < v.length; i++) {
            // Each value is trimmed and followed by one space, so every row ends with a trailing
            // space before its newline; a null element throws NullPointerException, and the count
            // is not checked against the variables.
            databuffer.append(new StringBuilder(String.valueOf(v[i].toString()
                    .trim())).append(" ").toString());
        }
        databuffer.append("\n");
    }
}
