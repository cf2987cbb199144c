/*
 * Packs an OpenDocument into a deflated zip file. The constructor opens the output and adds
 * bundled PNG resources under Pictures/, the putPicture and putFile methods add more entries, and
 * write serializes the manifest, content.xml, meta.xml and styles.xml of the document given to
 * setDocument. Calls must follow that order: setDocument and every extra entry before write, and
 * nothing after it, because write closes the stream. Each put method opens one zip entry, copies
 * its bytes and closes the entry again.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.xml.XMLNode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class OpenDocumentWriter {

    /**
     * Owned by this writer from construction until write closes it.
     */
    private ZipOutputStream zos = null;
    private OpenDocument document = null;

    /**
     * A FileNotFoundException from opening the output is passed to the caller, while an
     * IOException while copying the bundled pictures is only printed.
     */
    public OpenDocumentWriter(String file) throws FileNotFoundException {
        zos = new ZipOutputStream(new FileOutputStream(file));
        zos.setMethod(ZipOutputStream.DEFLATED);
        try {
            // Each resource is looked up through the class loader and stored under Pictures/ with
            // the name given as the second argument.
            putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/kasten4mm.png"), "kasten4mm.png");
            putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/kasten35mm.png"), "kasten35mm.png");
            putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me1.png"), "me1.png");
            putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me2.png"), "me2.png");
            putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me1_1x0,8.png"), "me1_1x0,8.png");
            putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me2_1x1,59.png"), "me2_1x1,59.png");
            putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me3_1x2,33.png"), "me3_1x2,33.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDocument(OpenDocument od) {
        document = od;
    }


    public void putPicture(BufferedImage img, String name) throws IOException {
        // This overload appends the .png suffix to name, while the other overloads use the name as
        // given.
        zos.putNextEntry(new ZipEntry("Pictures/" + name + ".png"));
        ImageIO.write(img, "png", zos);
        zos.closeEntry();
    }


    public void putPicture(File file, String name) throws IOException {
        // Copies in blocks of up to 1024 bytes, and the finally block closes the input even when
        // writing to the zip fails.
        byte[] data = new byte[1024];
        int read = 0;
        zos.putNextEntry(new ZipEntry("Pictures/" + name));
        FileInputStream picis = new FileInputStream(file);
        try {
            while ((read = picis.read(data, 0, 1024)) != -1) {
                zos.write(data, 0, read);
            }
        } finally {
            picis.close();
        }

        zos.closeEntry();
    }


    public void putPicture(File file) throws IOException {
        byte[] data = new byte[1024];
        int read = 0;
        // The entry name is the file's name without its directory, so two files with equal names
        // give a duplicate entry, which ZipOutputStream rejects with a ZipException.
        zos.putNextEntry(new ZipEntry("Pictures/" + file.getName()));
        FileInputStream picis = new FileInputStream(file);
        try {
            while ((read = picis.read(data, 0, 1024)) != -1) {
                zos.write(data, 0, read);
            }
        } finally {
            picis.close();
        }

        zos.closeEntry();
    }


    /**
     * Copies whatever the URL opens, such as the class-path resources used by the constructor, and
     * the second argument names the entry below Pictures/.
     */
    public void putPicture(URL url, String file) throws IOException {
        byte[] data = new byte[1024];
        int read = 0;
        zos.putNextEntry(new ZipEntry("Pictures/" + file));
        InputStream is = url.openStream();
        try {
            while ((read = is.read(data, 0, 1024)) != -1) {
                zos.write(data, 0, read);
            }
        } finally {
            is.close();
        }

        zos.closeEntry();
    }


    public void putFile(File file, String name) throws IOException {
        byte[] data = new byte[1024];
        int read = 0;
        // Here name is the full path inside the archive, with no Pictures/ prefix added.
        zos.putNextEntry(new ZipEntry(name));
        FileInputStream picis = new FileInputStream(file);
        try {
            while ((read = picis.read(data, 0, 1024)) != -1) {
                zos.write(data, 0, read);
            }
        } finally {
            picis.close();
        }

        zos.closeEntry();
    }


    /**
     * Builds the meta.xml root holding one meta:generator element that names this writer class.
     */
    private XMLNode createMeta() {
        XMLNode meta = new XMLNode("office:document-meta");
        meta.setAttribute("xmlns:office", "urn:oasis:names:tc:opendocument:xmlns:office:1.0");
        meta.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
        meta.setAttribute("xmlns:meta", "urn:oasis:names:tc:opendocument:xmlns:meta:1.0");
        meta.setAttribute("office:version", "1.0");

        XMLNode ometa = new XMLNode("office:meta");

        ometa.append(new XMLNode("meta:generator", "de.ixnotro.opendocument.OpenDocumentWriter"));

        meta.append(ometa);
        return meta;
    }


    public void write() throws IOException {

        // Both checks throw before any entry is opened, so nothing has been added to the archive
        // when they fail.
        if (document == null) throw new IllegalArgumentException("no content");
        if (document.getDocumentContent() == null) throw new IllegalArgumentException("no content");

        // create (write to zip file) manifest
        XMLNode manifest = document.createManifest();

        // The manifest is the first entry and is serialized into one buffer, then written as UTF-8
        // bytes in a single call.
        zos.putNextEntry(new ZipEntry("META-INF/manifest.xml"));
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        manifest.serialize(sb);
        byte[] ss = sb.toString().getBytes("UTF-8");
        zos.write(ss, 0, ss.length);

        zos.closeEntry();

        // create (write to zip file) content, in chunks of 255 characters
        zos.putNextEntry(new ZipEntry("content.xml"));
        sb = new StringBuffer();
        document.getDocumentContent(sb);
        // Writes 255-character chunks while more than 255 characters remain, then the tail.
        // Example: 600 characters give 0-255 and 255-510, then 510-600. A chunk that would end
        // inside a surrogate pair ends one character earlier.
        int start = 0;
        for (; start < sb.length() - 255; start += 255) {
            int end = start + 255;
            // Encoding a high surrogate without its low half would turn it into a replacement
            // byte, so the pair is kept for the next chunk.
            if (Character.isHighSurrogate(sb.charAt(end - 1))) end--;
            ss = sb.substring(start, end).toString().getBytes("UTF-8");
            zos.write(ss, 0, ss.length);
            // Sets start so that the loop step of 255 lands exactly on end. With a shortened chunk
            // ending at 254, start becomes -1 and then 254.
            start = end - 255;
        }

        // Writes the remainder. For content of exactly 255 characters the loop never runs, and
        // this writes all 255 at once.
        if (start < sb.length()) {
            ss = sb.substring(start, sb.length()).toString().getBytes("UTF-8");
            zos.write(ss, 0, ss.length);
        }

        zos.closeEntry();

        // create (write to zip file) meta
        XMLNode meta = createMeta();

        // meta.xml is built fresh by createMeta and does not depend on the document.
        zos.putNextEntry(new ZipEntry("meta.xml"));
        sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        meta.serialize(sb);
        ss = sb.toString().getBytes("UTF-8");
        zos.write(ss, 0, ss.length);

        zos.closeEntry();

        // create (write to zip file) styles
        zos.putNextEntry(new ZipEntry("styles.xml"));
        sb = new StringBuffer();
        // The declaration comes from getDocumentStyle, which, unlike the manifest and meta entries
        // here, adds no newline after it.
        document.getDocumentStyle(sb);
        ss = sb.toString().getBytes("UTF-8");
        zos.write(ss, 0, ss.length);

        // The close that follows ends the writer, so a later put or write call fails with an
        // IOException.
        zos.closeEntry();


        // finalize
        zos.close();
    }


}
