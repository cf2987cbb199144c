/*
 * Renders a heading form item as a level-1 OpenDocument heading made of its number and text;
 * between() and behind() add nothing.
 */
package de.ixnotro.data.odimagereport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.xml.XMLNode;

/** Formatter, welcher eine Heading in Openoffice.org darstellt.
*/
public class HLFormatter implements Formatter<XMLNode>
{
 public void before(FormItem formitem, Appendable<XMLNode> appendable, FormatterAttributes att)
 {
  // Fails with ClassCastException unless the appendable is an ODAppendable.
  ODAppendable document = (ODAppendable)appendable;
  
  // Defines no styles, so the heading uses the document's own heading format.
  generateStyles(document);
  // Example: number "3" and text "Health" yield the heading "3 Health".
  Heading heading = new Heading(1, new StringBuilder().append(formitem.getNumber()).append(" ").append(formitem.getText()).toString());
  document.append(heading);
 }
 public void between(FormItem f, int num, Appendable<XMLNode> appendable)
 {}
 public void behind(FormItem f, Appendable<XMLNode> appendable)
 {}
 
 private void generateStyles(TextDocument doc)
 {
 }
}
