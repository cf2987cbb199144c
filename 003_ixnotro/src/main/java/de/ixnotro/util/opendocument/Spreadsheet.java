/*
 * Models an OpenDocument spreadsheet on the inherited style and content nodes. The content root
 * holds office:body, which holds office:spreadsheet, and appendTable adds tables there.
 * createManifest lists the entries that OpenDocumentWriter.write puts in the archive: the
 * spreadsheet media type for the root, and text/xml for content, meta and styles.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.opendocument.element.Table;
import de.ixnotro.util.xml.XMLNode;

/**
 * An opendocument format spreadsheet
 */

public class Spreadsheet extends OpenDocument {

    /**
     * Kept so appendTable reaches the spreadsheet node without searching the tree again.
     */
    private XMLNode body;
    private XMLNode spreadsheet;

    /**
     * construct a spreadsheet document
     */
    public Spreadsheet() {
        body = new XMLNode("office:body");
        content.append(body);
        spreadsheet = new XMLNode("office:spreadsheet");
        body.append(spreadsheet);
    }

    /**
     * Wrap the body and spreadsheet nodes of an existing content node
     * @param contentnode content node
     */
    public Spreadsheet(final XMLNode contentnode) {
        // contentnode must hold office:body with office:spreadsheet inside it. The wrapped nodes
        // then belong to contentnode's tree, while getDocumentContent still serializes the
        // separate inherited content root.
        body = contentnode.getFirst("office:body");
        spreadsheet = body.getFirst("office:spreadsheet");
    }

    /**
     * append a table
     * @param t the table
     */
    public void appendTable(Table t) {
        // Tables follow one another in the spreadsheet in the order they are appended.
        spreadsheet.append(t);
    }

    /**
     * create Manifest node
     * @return manifest
     */
    @Override
    public XMLNode createManifest() {
        XMLNode manifest = new XMLNode("manifest:manifest");
        manifest.setAttribute("xmlns:manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");

        // The root entry carries the media type that OpenDocumentReader checks to recognise a
        // spreadsheet.
        XMLNode typeentry = new XMLNode("manifest:file-entry");
        typeentry.setAttribute("manifest:media-type", "application/vnd.oasis.opendocument.spreadsheet");
        typeentry.setAttribute("manifest:full-path", "/");
        manifest.append(typeentry);

        XMLNode contentfe = new XMLNode("manifest:file-entry");
        contentfe.setAttribute("manifest:media-type", "text/xml");
        contentfe.setAttribute("manifest:full-path", "content.xml");
        manifest.append(contentfe);

        XMLNode metafe = new XMLNode("manifest:file-entry");
        metafe.setAttribute("manifest:media-type", "text/xml");
        metafe.setAttribute("manifest:full-path", "meta.xml");
        manifest.append(metafe);

        XMLNode stylesfe = new XMLNode("manifest:file-entry");
        stylesfe.setAttribute("manifest:media-type", "text/xml");
        stylesfe.setAttribute("manifest:full-path", "styles.xml");
        manifest.append(stylesfe);

        return manifest;
    }

}
