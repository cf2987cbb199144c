/*
 * Writes a level-1 heading for an item, made of its number when present followed by its text; it
 * builds no table and adds no styles, and between and behind add nothing.
 */
package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;
import de.ixnotro.util.xml.XMLNode;

public class HLFormatter implements Formatter<XMLNode>
{

  public void behind(FormItem f, Appendable<XMLNode> a)
  {
    // do nothing
  }

  public void before(FormItem formitem, Appendable<XMLNode> a, FormatterAttributes attributes)
  {
    ODAppendable document = (ODAppendable) a;
    generateStyles(document);

    // Without a number the heading is just the text, with no leading space.
    String n = "";
    if (formitem.getNumber() != null)
      n = formitem.getNumber() + " ";

    Heading heading = new Heading(1, n + formitem.getText());
    document.append(heading);
  }

  public void between(FormItem f, int num, Appendable<XMLNode> a)
  {
    // do nothing
  }

  private void generateStyles(TextDocument doc)
  {
    // none
  }

}
