/*
 * Static string helpers. They remove square-bracket markup, turn square brackets into angle
 * brackets, format numbers with DecimalFormat and half-up rounding, and check whether text looks
 * like an integer or a decimal. Every format call replaces the shared static DecimalFormat with a
 * new one.
 */
package de.ixnotro.util;

public class StringUtil {


    /**
     * Rebuilt by every format call, so it only ever holds the pattern of the most recent call.
     */
    private static java.text.DecimalFormat format;

    public static String removeBBCode(String s) {


        if (s == null) return "";


        // The reluctant match replaces each [...] pair separately with a space. For example,
        // "Hallo[br]Welt" becomes "Hallo Welt".
        String news = s.replaceAll("\\[.*?\\]", " ");


        // Apostrophes are replaced by an acute accent character, not removed.
        news = news.replaceAll("'", "´");

        return news;
    }


        /**
         * The hex escapes match the square bracket characters, so "[b]" becomes "<b>".
         */
        public static String convertHTMLMarker(String s) {

            String lt = "\\x5b";
            java.util.regex.Pattern ltPattern = java.util.regex.Pattern.compile(lt);
            java.util.regex.Matcher ltMatcher = ltPattern.matcher(s);
            s = ltMatcher.replaceAll("<");

            String gt = "\\x5d";
            java.util.regex.Pattern gtPattern = java.util.regex.Pattern.compile(gt);
            java.util.regex.Matcher gtMatcher = gtPattern.matcher(s);
            s = gtMatcher.replaceAll(">");



            return s;


        }




    /**
     * HALF_UP rounds ties away from zero. For example, format(2.5, "#") gives "3", where
     * DecimalFormat's default HALF_EVEN would give "2".
     */
    public static String format(int n, String s) {
        format = new java.text.DecimalFormat(s);
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(n);
    }

    public static String format(int n) {
        format = new java.text.DecimalFormat("###");
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(n);
    }

    public static String format(double d, String s) {
        format = new java.text.DecimalFormat(s);
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(d);
    }

    public static String format(double d) {
        // At most two fraction digits, with trailing zeros dropped. For example, 1.0 gives "1" and
        // 2.125 gives "2.13"; the decimal separator follows the default locale.
        format = new java.text.DecimalFormat("##.##");
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(d);
    }

    /**
     * Accepts an optional leading minus followed only by digits. "-12" is true, while "1-2",
     * "--1", "-" and "" are false; a null argument throws on length().
     */
    public static boolean isInteger(String s) {

        boolean minus = false;

        if (s.length() < 1) {
            return false;
        } else {
            if (s.equals("-")) return false;

            String validChars = "-0123456789";


            for (int i = 0; i < s.length(); i++) {

                char c = s.charAt(i);

               if (c == '-') {
                   if (minus) return false;
                   else if(i!=0) return false;
                   else minus = true;
                }


                if (validChars.indexOf(s.charAt(i)) == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Allows one leading minus and at most one dot, while commas are accepted any number of times
     * and anywhere. The final regex requires at least one digit, so "-.5" and "1,2,3" pass while
     * "." and "-" fail.
     */
    public static boolean isFloat(String s) {
        boolean minus = false;
        boolean dot = false;

        if (s.length() < 1) {
            return false;
        } else {
            if (s.equals(".") || s.equals("-")) {
                return false;
            }

            String validChars = "-0123456789.,";

            for (int i = 0; i < s.length(); i++) {

                char c = s.charAt(i);

                if (c == '-') {
                    if (minus) return false;
                    else if (i != 0) return false;
                    else minus = true;
                } else if (c == '.') {
                    if (dot) return false;
                    else dot = true;
                }

                if (validChars.indexOf(s.charAt(i)) == -1) {
                    return false;
                }
            }
        }
        return s.matches(".*[0-9].*");
    }


    /**
     * Same checks as isFloat, except that null returns false instead of throwing.
     */
    public static boolean isNumber(String s) {

        if (s== null) return false;

        boolean minus = false;
        boolean dot = false;

        if (s.length() < 1) {
            return false;
        } else {
            if (s.equals(".") || s.equals("-")) {
                return false;
            }

            String validChars = "-0123456789.,";

            for (int i = 0; i < s.length(); i++) {

                char c = s.charAt(i);

                if (c == '-') {
                    if (minus) return false;
                    else if (i != 0) return false;
                    else minus = true;
                } else if (c == '.') {
                    if (dot) return false;
                    else dot = true;
                }

                if (validChars.indexOf(s.charAt(i)) == -1) {
                    return false;
                }
            }
        }
        return s.matches(".*[0-9].*");
    }


    /**
     * Prints format(1.4, "###") and a sample of BBCode stripping.
     */
    public static void main(String[] args) {

          System.out.println(format(1.4,"###"));
          System.out.println(removeBBCode("Hallo[br]Welt"));


    }


}
