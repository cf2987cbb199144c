/*
 * Commands reachable by name from template tags and scripts, reading and writing variables in the
 * interpreter passed to the constructor. GET and ISSET scan the namespace's variable names before
 * reading, so an undefined name yields "" or false instead of an error. GETN builds integer
 * parsing on top of GET. getChi numerically inverts chi_p by bisection, and chi_p picks one of two
 * approximations depending on df.
 */
package de.ixnotro.util;

import bsh.Interpreter;

/**
 * Utilities to use from within the openoffice texts as commands.
 * Only the public methods of this class are available in the ODPostprocessor
 *
 */
public class ODPostprocessorCommands {

    /**
     * The same interpreter the ODPostprocessor evaluates tags with, so SET here changes what later
     * tags see.
     */
    private Interpreter interpreter;

    public ODPostprocessorCommands(Interpreter i) {
        this.interpreter = i;
    }

    /**
     * Throws if s1 is null.
     */
    public boolean EQ(String s1, String s2) {
        return s1.equals(s2);
    }

    public boolean ISSET(String s) {
        if (s == null) {
            return false;
        }
        try {
            String[] vars = interpreter.getNameSpace().getVariableNames();
            for (String v : vars) {
                if (v.equals(s)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A value is read through toString; a stored "-9" reads as "", so templates treat it as
     * missing. Errors are printed and also yield "".
     */
    public String GET(String s) {
        if (s == null) {
            return "";
        }
        try {
            String[] vars = interpreter.getNameSpace().getVariableNames();
            for (String v : vars) {
                if (v.equals(s)) {
                    String n = interpreter.get(s).toString();
                    if (n.equals("-9")) {
                        return "";
                    } else {
                        return n;
                    }
                }
            }
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * The value is stored as a String, so numeric use goes through N or GETN.
     */
    public void SET(String s, String v) {
        try {
            interpreter.set(s, v);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the string to an int value
     *
     * @param s string containing an int value
     * @return the int value, 0 if the string is not a integer value
     */
    public int N(String s) {
        // isInteger filters out non-numeric text, but parseInt can still fail on values beyond int
        // range: "3000000000" returns 0. An empty string also gives 0.
        if (isInteger(s)) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Return zero if the value is not a integer
     *
     * @param s1 name of the variable
     * @return the int value of the variable
     */
    public int GETN(String s1) {
        // With N set to "3", GETN("N") is 3; unset, empty or non-integer values give 0.
        if (s1 == null) {
            return 0;
        }
        if (s1.length() == 0) {
            return 0;
        }
        if (isInteger(GET(s1).trim())) {
            if (GET(s1).equals("-9")) {
                return 0;
            }

            if(ISSET(s1)){
                return N(GET(s1).trim());
            } else{
                System.out.println("not isset");
            }
        }
        return 0;
    }

    /**
     * Same check as StringUtil.isInteger: an optional leading minus, then digits only.
     */
    public static boolean isInteger(String s) {
        boolean minus = false;
        if (s.length() < 1) return false;
        if (s.equals("-")) return false;

        String validChars = "-0123456789";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if ((c == '-')) {
                if ((minus) || (i != 0)) {
                    return false;
                } else {
                    minus = true;
                }
            }

            if (validChars.indexOf(s.charAt(i)) == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if the string is filled
     *
     * @param s1 the string
     * @return true, if this is a nonemtpy string
     */
    public boolean S(String s1) {
        if (s1 != null) {
            if (s1.length() > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Only the value "left" is tested; with it getChi searches for 1 - p, and any other value uses
     * p as given.
     */
    String chiType = "left";

    /**
     * Returns -1 when the adjusted p is not strictly between 0 and 1; for example, p = 0.95 under
     * "left" searches for 0.05.
     */
    public double getChi(double p, int df) {
        p = (chiType.equals("left") ? 1 - p : p);
        if (p <= 0 || p >= 1) {
            return -1;
        }
        double left = 0.0;
        double right = df;
        double p1 = chi_p(right, df);
        // Doubles the upper bound, starting at df, until chi_p drops to p; this relies on chi_p
        // falling as its first argument grows.
        while (p1 > p) {
            left = right;
            right *= 2.0;
            p1 = chi_p(right, df);
        }
        double tol = Math.pow(10, -5);
        // Starting at right means a bound already within tolerance is returned without bisecting.
        double middle = right;
        // Bisection stops once chi_p is within 1e-5 of p.
        while (Math.abs(p1 - p) > tol) {
            middle = (left + right) / 2.0;
            p1 = chi_p(middle, df);
            if (p1 < p) {
                right = middle;
            } else {
                left = middle;
            }
        }
        return middle;
    }

    /**
     * Uses |z|, so the result is symmetric in z; it is 1 at z = 0 and falls toward 0 as |z| grows.
     */
    private double norm_p(double z) {
        z = Math.abs(z);
        double a1 = 0.0000053830;
        double a2 = 0.0000488906;
        double a3 = 0.0000380036;
        double a4 = 0.0032776263;
        double a5 = 0.0211410061;
        double a6 = 0.049867347;
        double p = ((((((a1 * z + a2) * z + a3) * z + a4) * z + a5) * z + a6) * z + 1);
        p = Math.pow(p, -16.0);
        return p;
    }

    public double chi_p(double chi, int df) {
        double p;
        // df below 11 uses the series form, and 11 or more uses the normal approximation.
        if (df < 11) {
            p = chi_p_dflt11(chi, df);
        } else {
            p = chi_p_dfge11(chi, df);
        }
        return p;
    }

    private double chi_p_dflt11(double chi, int df) {
        double z = chi / 2.0;
        double z2 = z * z;
        double g = 1.0;
        double a = df / 2.0;
        double d = a;
        double d2 = d + 1;
        double c = 1.0;
        double d3 = d2 + 1;
        // Adds terms with a stepping up from df/2 until the newest term is below 5e-7 of the
        // running sum, then scales the sum by an exponential correction that uses fnl.
        while ((c / g) > 0.0000005) {
            a += 1.0;
            c *= z / a;
            g += c;
        }
        g *= (Math.exp(d * Math.log(z) - d3 * fnl(d3 * d3) - (d3 - 0.5) * Math.log(d3) + d3 - z)) * (d + 1);
        return 1.0 - g / Math.sqrt(2 * Math.PI);
    }

    private double chi_p_dfge11(double chi, int df) {
        double p;
        // A non-positive chi returns 1 without evaluating the approximation.
        if (chi <= 0) {
            p = 1.0;
            return p;
        }
        double d = (chi - df + 0.6666666666666666 - 0.08 / df);
        double g = gfn((df - 1) / chi);
        double z = d * Math.sqrt((1 + g) / (2.0 * chi));
        // norm_p covers one side only, so a negative z flips the result to 1 - p.
        p = norm_p(z) / 2.0;
        if (z < 0.0) {
            p = 1.0 - p;
        }
        return p;
    }

    private double fnl(double a) {
        return 1 / (12 * a) * (1 - 1 / a * (0 - 1 / a * (0 - 1 / (140 * a))));
    }

    private double gfn(double t) {

        double g = 0.0;

        // Near t = 1 the closed form divides by (1 - t)^2, which is close to zero, so within 0.1
        // of 1 a five-term series in (1 - t) is used instead.
        if (Math.abs(1 - t) <= 0.1) {

            for (int j = 1; j <= 5; j++) {
                g += 2 * Math.pow(1 - t, j) / ((j + 1) * (j + 2));
            }

            return g;

        } else {

            g = (1 - t * t + 2 * t * Math.log(t)) / ((1 - t) * (1 - t));
            return g;
        }


    }
}
