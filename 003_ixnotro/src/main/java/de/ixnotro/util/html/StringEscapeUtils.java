package de.ixnotro.util.html;

/**
 * Decodes the escapes of XML text.
 */
public class StringEscapeUtils {

	/**
	 * Replaces the five XML entities and numeric references (&amp;#NN; and &amp;#xHH;) by their
	 * characters, e.g. "a &amp;amp; b" becomes "a &amp; b". Anything else, unknown entities
	 * included, is kept as it is. null gives null.
	 */
	public static String unescapeXml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = s.indexOf(';', i);
			if (c != '&' || end < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String entity = s.substring(i + 1, end);
			String decoded = null;
			if (entity.equals("amp")) decoded = "&";
			else if (entity.equals("lt")) decoded = "<";
			else if (entity.equals("gt")) decoded = ">";
			else if (entity.equals("quot")) decoded = "\"";
			else if (entity.equals("apos")) decoded = "'";
			else if (entity.startsWith("#")) {
				try {
					int code = entity.startsWith("#x") || entity.startsWith("#X")
							? Integer.parseInt(entity.substring(2), 16)
							: Integer.parseInt(entity.substring(1));
					decoded = new String(Character.toChars(code));
				} catch (IllegalArgumentException e) {
					// not a number: keep the text as it is
				}
			}
			if (decoded == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(decoded);
				i = end + 1;
			}
		}
		return sb.toString();
	}
}
