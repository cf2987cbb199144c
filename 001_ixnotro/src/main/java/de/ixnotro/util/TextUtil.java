package de.ixnotro.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    
    private static DecimalFormat format;

    public static String convertHTMLMarker(String s) {
        String lt = "\\x5b";
        Pattern ltPattern = Pattern.compile(lt);
        Matcher ltMatcher = ltPattern.matcher(s);
        s = ltMatcher.replaceAll("<");

        String gt = "\\x5d";
        Pattern gtPattern = Pattern.compile(gt);
        Matcher gtMatcher = gtPattern.matcher(s);
        s = gtMatcher.replaceAll(">");
        return s;
    }


    /**
     * Formats an int number with the given DecimalFormat pattern.
     *
     * @param n the number
     * @param s the pattern
     * @return the formatted number
     */
    public static String format(int n, String s) {
        format = new DecimalFormat(s);
        return format.format(n);
    }

    /**
     * Formats an int number with the pattern "###".
     *
     * @param n the number
     * @return the formatted number
     */
    public static String format(int n) {
        format = new DecimalFormat("###");
        return format.format(n);
    }

    /**
     * Formats a double number with the given DecimalFormat pattern.
     *
     * @param d the number
     * @param s the pattern
     * @return the formatted number
     */
    public static String format(double d, String s) {
        format = new DecimalFormat(s);
        return format.format(d);
    }

    /**
     * Formats a double number with at most two digits after the comma.
     *
     * @param d the number
     * @return the formatted number
     */
    public static String format(double d) {
        format = new DecimalFormat("##.##");
        return format.format(d);
    }
}
