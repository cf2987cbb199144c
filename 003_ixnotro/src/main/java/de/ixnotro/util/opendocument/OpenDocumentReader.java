/*
 * Opens an OpenDocument zip archive and parses two entries with SimpleXML: the manifest, whose
 * file-entry media types set the document type, and content.xml, which getContent returns. All
 * work happens in the constructor. Any exception, such as a missing file or malformed XML, is
 * printed, and fields not yet parsed keep their initial values.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.opendocument.style.DocumentStyle;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OpenDocumentReader {

    protected DocumentStyle globalstyle = null;
    protected XMLNode content = null;
    protected XMLNode manifest = null;
    protected XMLNode styles = null;
    protected XMLNode meta = null;

    /**
     * Defaults to text and stays so when the manifest is missing or names neither known media
     * type.
     */
    protected int documenttype = OpenDocument.TEXT;

    public OpenDocumentReader(String file) {
        try (ZipFile zip = new ZipFile(file)) {
            final Enumeration<? extends ZipEntry> en = zip.entries();
            ZipEntry ze;
            while (en.hasMoreElements()) {
                ze = en.nextElement();
                final String name = ze.getName();
                // Entry names are compared ignoring case, and entries other than these two are
                // skipped.
                if (name.equalsIgnoreCase("META-INF/manifest.xml")) {
                    SimpleXML sx = new SimpleXML();
                    manifest = sx.parse(zip.getInputStream(ze));
                    final Enumeration<? extends XMLNode> entries = manifest.children();
                    while (entries.hasMoreElements()) {
                        final XMLNode nn = entries.nextElement();
                        // Every file-entry with a known media type overwrites documenttype, so the
                        // last matching entry wins.
                        if (nn.getTag().equalsIgnoreCase("manifest:file-entry")) {
                            if (nn.hasAttribute("manifest:media-type")) {
                                String att = nn.getAttribute("manifest:media-type");
                                if (att.equalsIgnoreCase("application/vnd.oasis.opendocument.text")) {
                                    documenttype = OpenDocument.TEXT;
                                } else if (att.equalsIgnoreCase("application/vnd.oasis.opendocument.spreadsheet")) {
                                    documenttype = OpenDocument.SPREADSHEET;
                                }
                            }
                        }
                    }

                } else if (name.equalsIgnoreCase("content.xml")) {
                    SimpleXML sx = new SimpleXML();
                    content = sx.parse(zip.getInputStream(ze));
                    System.out.println(content);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the parsed content root, or null when the archive had no content.xml or reading
     * stopped before it.
     */
    public XMLNode getContent() {
        return content;
    }

}
