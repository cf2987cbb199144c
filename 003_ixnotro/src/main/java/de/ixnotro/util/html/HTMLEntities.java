package de.ixnotro.util.html;

import java.util.HashMap;

/**
 * Decodes the HTML 4 character entity references (named ones like &amp;uuml; and numeric ones
 * like &amp;#252; or &amp;#xFC;). References it does not know are left as they are.
 */
public class HTMLEntities {

	private static final HashMap<String, Integer> entities = new HashMap<String, Integer>();

	static {
		// Latin-1: the names of the code points 160 to 255, in order.
		String[] latin1 = { "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
				"uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2",
				"sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14",
				"frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring",
				"AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc",
				"Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
				"Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave",
				"aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute",
				"ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve",
				"oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc",
				"uuml", "yacute", "thorn", "yuml" };
		for (int i = 0; i < latin1.length; i++) {
			entities.put(latin1[i], 160 + i);
		}
		// Greek: 913 to 937 (930 is unassigned) and 945 to 969.
		String[] greek = { "Alpha", "Beta", "Gamma", "Delta", "Epsilon", "Zeta", "Eta", "Theta",
				"Iota", "Kappa", "Lambda", "Mu", "Nu", "Xi", "Omicron", "Pi", "Rho", null, "Sigma",
				"Tau", "Upsilon", "Phi", "Chi", "Psi", "Omega" };
		for (int i = 0; i < greek.length; i++) {
			if (greek[i] == null) continue;
			entities.put(greek[i], 913 + i);
			entities.put(greek[i].toLowerCase(), 945 + i);
		}
		entities.put("sigmaf", 962);
		Object[] other = { "quot", 34, "amp", 38, "apos", 39, "lt", 60, "gt", 62,
				"OElig", 338, "oelig", 339, "Scaron", 352, "scaron", 353, "Yuml", 376, "fnof", 402,
				"circ", 710, "tilde", 732, "thetasym", 977, "upsih", 978, "piv", 982,
				"ensp", 8194, "emsp", 8195, "thinsp", 8201, "zwnj", 8204, "zwj", 8205, "lrm", 8206,
				"rlm", 8207, "ndash", 8211, "mdash", 8212, "lsquo", 8216, "rsquo", 8217,
				"sbquo", 8218, "ldquo", 8220, "rdquo", 8221, "bdquo", 8222, "dagger", 8224,
				"Dagger", 8225, "bull", 8226, "hellip", 8230, "permil", 8240, "prime", 8242,
				"Prime", 8243, "lsaquo", 8249, "rsaquo", 8250, "oline", 8254, "frasl", 8260,
				"euro", 8364, "image", 8465, "weierp", 8472, "real", 8476, "trade", 8482,
				"alefsym", 8501, "larr", 8592, "uarr", 8593, "rarr", 8594, "darr", 8595,
				"harr", 8596, "crarr", 8629, "lArr", 8656, "uArr", 8657, "rArr", 8658, "dArr", 8659,
				"hArr", 8660, "forall", 8704, "part", 8706, "exist", 8707, "empty", 8709,
				"nabla", 8711, "isin", 8712, "notin", 8713, "ni", 8715, "prod", 8719, "sum", 8721,
				"minus", 8722, "lowast", 8727, "radic", 8730, "prop", 8733, "infin", 8734,
				"ang", 8736, "and", 8743, "or", 8744, "cap", 8745, "cup", 8746, "int", 8747,
				"there4", 8756, "sim", 8764, "cong", 8773, "asymp", 8776, "ne", 8800, "equiv", 8801,
				"le", 8804, "ge", 8805, "sub", 8834, "sup", 8835, "nsub", 8836, "sube", 8838,
				"supe", 8839, "oplus", 8853, "otimes", 8855, "perp", 8869, "sdot", 8901,
				"lceil", 8968, "rceil", 8969, "lfloor", 8970, "rfloor", 8971, "lang", 9001,
				"rang", 9002, "loz", 9674, "spades", 9824, "clubs", 9827, "hearts", 9829,
				"diams", 9830 };
		for (int i = 0; i < other.length; i += 2) {
			entities.put((String) other[i], (Integer) other[i + 1]);
		}
	}

	/**
	 * Replaces every known reference of the form &amp;name; &amp;#dec; or &amp;#xhex; by its
	 * character, in one pass: "&amp;amp;uuml;" becomes "&amp;uuml;".
	 */
	public static String unhtmlentities(String s) {
		if (s == null || s.indexOf('&') < 0) return s;
		StringBuilder out = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i + 1) : -1;
			// Names are at most 8 characters long, numbers at most 7 digits with an x.
			if (end > i + 1 && end - i <= 10) {
				int cp = codePoint(s.substring(i + 1, end));
				if (cp >= 0) {
					out.appendCodePoint(cp);
					i = end + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	/**
	 * The code point of a reference without its &amp; and ;, or -1 if it is none.
	 */
	private static int codePoint(String ref) {
		if (ref.charAt(0) != '#') {
			Integer cp = entities.get(ref);
			return cp == null ? -1 : cp.intValue();
		}
		try {
			int cp;
			if (ref.length() > 1 && (ref.charAt(1) == 'x' || ref.charAt(1) == 'X')) {
				cp = Integer.parseInt(ref.substring(2), 16);
			} else {
				cp = Integer.parseInt(ref.substring(1));
			}
			return Character.isValidCodePoint(cp) ? cp : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
