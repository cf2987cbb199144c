/*
 * Static string helpers: stripping bracketed markup, converting brackets to angle brackets,
 * formatting numbers with DecimalFormat and half-up rounding, and character-scan checks for
 * integer and decimal text.
 */
package de.ixnotro.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    
    /**
     * Replaced on every format call, so it only ever holds the most recently used pattern.
     */
    private static DecimalFormat format;

    public static String removeBBCode(String s) {
        if (s == null) {
            return "";
        }
        // The match is non-greedy, so each [...] pair becomes one space: "Hallo[br]Welt" gives
        // "Hallo Welt".
        String news = s.replaceAll("\\[.*?\\]", " ");
        return news;
    }

    public static String convertHTMLMarker(String s) {
        // Every [ becomes < and every ] becomes >, so "[b]x[/b]" gives "<b>x</b>".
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
        format.setRoundingMode(RoundingMode.HALF_UP);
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
        format.setRoundingMode(RoundingMode.HALF_UP);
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
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 2.25 with "#.#" gives "2.3"
        // rather than "2.2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(d);
    }

    /**
     * Formats a double number with at most two digits after the comma.
     *
     * @param d the number
     * @return the formatted number
     */
    public static String format(double d) {
        // Prints at most two decimals with no trailing zeros, so 3.0 gives "3"; the decimal
        // separator follows the default locale.
        format = new DecimalFormat("##.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(d);
    }

    /**
     * Accepts an optional leading minus followed only by digits, with no range check, so
     * "99999999999" passes; a null argument throws.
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
     * Allows one leading minus, at most one dot and any number of commas, and needs at least one
     * digit: "-1.5" and "1,2,3" pass, "-." fails.
     */
    public static boolean isFloat(String s) {
        boolean minus = false;
        boolean dot = false;
        boolean digit = false;
        if (s.length() < 1) return false;
        if (s.equals(".")) return false;
        if (s.equals("-")) return false;

        String validChars = "-0123456789.,";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if ((c == '-')) {
                if ((minus) || (i != 0)) {
                    return false;
                } else {
                    minus = true;
                }
            } else if ((c == '.')) {
                if (dot) {
                    return false;
                }
                dot = true;
            }
            if (validChars.indexOf(s.charAt(i)) == -1) return false;
            if (c >= '0' && c <= '9') digit = true;
        }
        return digit;
    }

    /**
     * Same rules as isFloat but null-safe; the digit requirement is checked by the closing regex.
     */
    public static boolean isNumber(String s) {
        if (s == null) {
            return false;
        }
        boolean minus = false;
        boolean dot = false;
        if (s.length() < 1) {
            return false;
        }
        if (s.equals(".")) {
            return false;
        }
        if (s.equals("-")) {
            return false;
        }

        String validChars = "-0123456789.,";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if ((c == '-')) {
                if ((minus) || (i != 0)) {
                    return false;
                } else {
                    minus = true;
                }
            } else if ((c == '.')) {
                if (dot) {
                    return false;
                }
                dot = true;
            }
            if (validChars.indexOf(s.charAt(i)) == -1) {
                return false;
            }
        }
        return s.matches(".*[0-9].*");
    }

    /**
     * Test code
     */
    public static void main(String[] args) {

        // Prints "1", since "###" has no fraction digits.
        System.out.println(StringUtil.format(1.4, "###"));
        System.out.println(StringUtil.removeBBCode("Hallo"+"[br]"+"Welt"));

    }
}
