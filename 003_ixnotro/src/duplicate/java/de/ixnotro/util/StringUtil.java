/*
 * Static helpers that turn square brackets into angle brackets, format numbers with DecimalFormat
 * patterns rounding half up, and check whether a string holds only digits (or digits and dots).
 * Every format overload builds a fresh DecimalFormat and stores it in the shared static field
 * before using it, so the field holds only the formatter of the latest call.
 */
package de.ixnotro.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static DecimalFormat format;

    public StringUtil() {
    }

    public static String convertHTMLMarker(String text) {
        // [ -> <
        String lt = "\\x5b";
        Pattern ltPattern = Pattern.compile(lt);
        Matcher ltMatcher = ltPattern.matcher(text);
        text = ltMatcher.replaceAll("<");

        // ] -> >
        String gt = "\\x5d";
        Pattern gtPattern = Pattern.compile(gt);
        Matcher gtMatcher = gtPattern.matcher(text);
        text = gtMatcher.replaceAll(">");

        return text;
    }

    public static String format(int n, String pattern) {
        format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(n);
    }

    public static String format(int n) {
        // "###" has no grouping separator, so 12345 prints as "12345".
        format = new DecimalFormat("###");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(n);
    }

    public static String format(double d, String pattern) {
        format = new DecimalFormat(pattern);
        // HALF_UP rounds .5 away from zero, so format(2.5, "###") gives "3" where DecimalFormat's
        // default HALF_EVEN would give "2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(d);
    }

    public static String format(double d) {
        // "##.##" keeps at most two fraction digits and drops trailing zeros: 3.14159 becomes
        // "3.14" and 12.5 stays "12.5".
        format = new DecimalFormat("##.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(d);
    }

    /**
     * Returns true only if every character is an ASCII digit 0-9. An empty string returns true
     * because the loop never runs, and a null string throws NullPointerException at s.length().
     */
    public static boolean isInteger(String s) {
        String validChars = "0123456789";
        char c;

        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);

            if (validChars.indexOf(c) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like isInteger with '.' added to the accepted characters, so "3.5" passes while "-3.5"
     * and "1e3" fail. An empty string again returns true.
     */
    public static boolean isFloat(String s) {

        String validChars = "0123456789.";
        char c;

        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);

            if (validChars.indexOf(c) == -1) {
                return false;
            }
        }

        return true;
    }

    public static void main(String[] args) {
        // Prints "1", because 1.4 rounds half up to no fraction digits under "###".
        System.out.println(format(1.4, "###"));
    }
}
