/*
 * OpenDocument text document taking XMLNode pieces as output, which also embeds PNG images and
 * exposes its report data.
 */
package de.ixnotro.data.report;

import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.xml.XMLNode;

import java.io.File;

public abstract class ODAppendable extends TextDocument implements Appendable<XMLNode> {

  public abstract void putImage(File png);

  public abstract DataHolder getData();

 
  
  
}
