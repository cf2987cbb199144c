package de.ixnotro.data.odreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.List;

public class Translator {
	private static XMLNode document = null;
	
	/**
	 * Translate a english word into a translation
	 * @param term Term to be translated
	 * @param lang Language to be translate to
	 * @return Translation or original term if there is no one
	 */
	public static String translate(String term,String lang) {
		// English terms are the source, so no lookup is needed.
		if (lang.equals("english")) {
			return term;
		}
		// terms.xml is loaded only on the first non-English call and then kept in the static
		// field.
		if (document == null) {
			SimpleXML sixml = new SimpleXML();

			try {
				XMLNode root = sixml.parse(Translator.class.getClassLoader().getResourceAsStream("de/ixnotro/data/odreport/terms.xml"));
				document = root.getFirst("translator");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		List<XMLNode> terms = document.get("term");
		Iterator<XMLNode> it = terms.iterator();
		while (it.hasNext()) {
			XMLNode termnode = it.next();
			String englishterm = termnode.getAttribute("english");
			// Matching ignores case. The first term with a translation for lang wins; if none has
			// one, the term is returned unchanged.
			if (englishterm.equalsIgnoreCase(term)) {
				if (termnode.hasAttribute(lang)) {
					return termnode.getAttribute(lang);
				}
			}
		}
		return term;
	}
	
	/** Translate a term using the project language
	 * 
	 * @param term Term to translate
	 * @return Translation or original term if there is no one
	 */
	public static String translate(String term) {
		// The target language is QtafiClient.language.
		return translate(term,QtafiClient.language);
	}
}
