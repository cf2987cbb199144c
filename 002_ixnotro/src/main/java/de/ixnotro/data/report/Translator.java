package de.ixnotro.data.report;

import de.ixnotro.QtafiClient;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.util.Iterator;
import java.util.List;

/**
 * Translates a simple term to an other language
 */
public class Translator {

  // The xml-node where all translations are bound store.
  private static XMLNode document = null;

  /**
   * Tries to find a custom translation for the given english term to the given language 
   */
  public static String translate(String term, String lang) {

    // return term it self when the given language is "english"
    if (lang.equals("english")) {
      // English is the source language of the terms file, so no lookup is needed.
      return term;
    }

    // first call read the data file.
    if (document == null) {
      // read "terms.xml" to an XMLNode "document"
      SimpleXML sixml = new SimpleXML();
      try {
        // Loaded only on the first non-English call and then kept in the static field for every
        // later call.
        XMLNode root = sixml.parse(Translator.class.getClassLoader().getResourceAsStream("de/ixnotro/data/report/terms.xml"));
        document = root.getFirst("translator");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // search the translations for <translator> <term english="[term]" [lang] ="..."/>
    List<XMLNode> terms = document.get("term");
    Iterator<XMLNode> it = terms.iterator();
    while (it.hasNext()) {
      XMLNode termnode = it.next();
      String englishterm = termnode.getAttribute("english");
      // The English match ignores case; the first matching term that carries the requested
      // language attribute wins.
      if (englishterm.equalsIgnoreCase(term)) {
        // if the term exists and the translation to the given language exists,
        // return this translation
        if (termnode.hasAttribute(lang)) {
          return termnode.getAttribute(lang);
        }
      }
    }

    // no translation found -> return just the same term
    return term;

  }
  
  /**
   * Tries to find a custom translation for the given english term to the language set in the global 
   * configuration
   */
  public static String translate(String term)
  {
  	// The language is read from QtafiClient.language on every call.
  	return translate(term,QtafiClient.language);
  }

}
