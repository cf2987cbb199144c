package de.ixnotro.data.odreport;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.Formatter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.opendocument.element.Heading;

/**
 * Class for OpenDocument formatting of headings
 * 
 * heading 1 format, id and question text
 */
public class HLFormatter implements Formatter {

  /** Create format elements */
  public void before(FormItem formitem, Object appendable) {
    // Only a TextDocument is required here, because no data is read and no table number is used.
    TextDocument document = (TextDocument)appendable;

    // generate styles if required
    this.generateStyles(document);
    
    // A level 1 heading is built from the id and the text.
    Heading heading = new Heading(1,formitem.getId()+" "+formitem.getText());
    document.append(heading);
  }
  
  /** close formatting */
  public void behind(FormItem f, Object appednable) {    
  }
  
  /** between formatting */
  public void between(FormItem f, int num, Object appendable) {
  }

  /** styles are not needed */
  private void generateStyles(TextDocument doc) {
  }
}
