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

/** creates a zipfile with the OpenDocument files described by an OpenDocument
 */
public class OpenDocumentWriter{

    private ZipOutputStream zos;
    private OpenDocument    document   = null;
    
    /** creates a writer which will write a document to the given filename
     * @param file the filename of the document to write
     * @throws FileNotFoundException
     */
    public OpenDocumentWriter(String file) throws FileNotFoundException{
	// The fixed pictures are added first, so every archive written contains them under Pictures/.
	zos = new ZipOutputStream(new FileOutputStream(file));
	zos.setMethod(ZipOutputStream.DEFLATED);

	try{
	    // A missing resource makes getResource return null. The resulting NullPointerException is
	    // not caught by the IOException handler.
	    putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/kasten4mm.png"),"kasten4mm.png");
	    putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/kasten35mm.png"),"kasten35mm.png");
	    putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me1.png"),"me1.png");
	    putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me2.png"),"me2.png");
	    putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me1_1x0,8.png"),"me1_1x0,8.png");
	    putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me2_1x1,59.png"),"me2_1x1,59.png");
	    putPicture(OpenDocumentWriter.class.getClassLoader().getResource("de/resources/me3_1x2,33.png"),"me3_1x2,33.png");

	}catch(IOException e){
	    e.printStackTrace();
	}

    }

    /**
     * sets the document to write
     * @param od the document to write
     */
    public void setDocument(OpenDocument od){
	this.document = od;
    }


    /** adds a picture from a BufferedImage to the zip archive comprising an OpenDocument object
     * @param img the BufferedImage to put in the zip file
     * @param name the name of the image in the zip file
     * @throws IOException if the picture creation fails
     */
    public void putPicture(BufferedImage img, String name) throws IOException{
	// Entry names must be unique in the archive; ZipOutputStream rejects a duplicate with a
	// ZipException.
	ZipEntry piczip = new ZipEntry("Pictures/"+name);
	zos.putNextEntry(piczip);
	ImageIO.write(img, "png", zos);
	zos.closeEntry();
    }

    /** adds a Picture File to the zip archive comprising an OpenDocument object
     * @param file a File object containing the picture
     * @param name just the pictures name
     * @throws IOException if the picture creation fails
     */
    public void putPicture(File file, String name) throws IOException{
	byte[] data = new byte[1024];
	int read = 0;
	
	ZipEntry piczip = new ZipEntry("Pictures/"+name);
	zos.putNextEntry(piczip);
	FileInputStream picis = new FileInputStream(file);
	try{
	    while((read = picis.read(data, 0, 1024 )) != -1){
		zos.write(data,0,read);
	    }
	}finally{
	    picis.close();
	}
	zos.closeEntry();
    }
    
    /** adds a Picture File to the zip archive comprising an OpenDocument object
     * @param file a File object containing the picture
     * @throws IOException if the picture creation fails
     */
    public void putPicture(File file) throws IOException{
	byte[] data = new byte[1024];
	int read = 0;
	
	ZipEntry piczip = new ZipEntry("Pictures/"+file.getName());
	zos.putNextEntry(piczip);
	FileInputStream picis = new FileInputStream(file);
	try{
	    while((read = picis.read(data, 0, 1024)) != -1){
		zos.write(data,0,read);
	    }
	}finally{
	    picis.close();
	}
	zos.closeEntry();
    }
    
    /** puts a picture lying somwhere as an URL in an OpenDocument file
     * @param url the URL to the picture
     * @param file the name of the Picture file
     * @throws IOException if the file cannot be loaded
     */
    public void putPicture(URL url, String file) throws IOException{
	byte[] data = new byte[1024];
	int read = 0;
	
	ZipEntry piczip = new ZipEntry("Pictures/"+file);
	zos.putNextEntry(piczip);
	InputStream is = url.openStream();
	try{
	    while((read = is.read(data, 0, 1024)) != -1){
		zos.write(data,0,read);
	    }
	}finally{
	    is.close();
	}
	zos.closeEntry();
    }
    

    /** puts a arbitrary given file to the opendocument zip file
     * @param file a File object containing the file to add 
     * @param name the entry name in the zip file
     * @throws IOException if the file cannot be loaded and added
     */
    public void putFile(File file, String name) throws IOException{
	byte[] data = new byte[1024];
	int read = 0;
	
	// The name is used as given, without the Pictures/ prefix.
	ZipEntry piczip = new ZipEntry(name);
	zos.putNextEntry(piczip);
	FileInputStream picis = new FileInputStream(file);
	try{
	    while((read = picis.read(data, 0, 1024 )) != -1){
		zos.write(data,0,read);
	    }
	}finally{
	    picis.close();
	}
	zos.closeEntry();
    }
    
    /** constructs the meta.xml document
     * @return the basic version of the meta information
     */
    private XMLNode createMeta(){
	XMLNode meta = new XMLNode("office:document-meta");
	meta.setAttribute("xmlns:office", "urn:oasis:names:tc:opendocument:xmlns:office:1.0");
	meta.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
	meta.setAttribute("xmlns:meta", "urn:oasis:names:tc:opendocument:xmlns:meta:1.0");
	meta.setAttribute("office:version", "1.0");
	XMLNode ometa = new XMLNode("office:meta");
	XMLNode generator = new XMLNode("meta:generator","de.ixnotro.opendocument.OpenDocumentWriter");
	ometa.append(generator);
	meta.append(ometa);
	
	return meta;
    }

    /** writes the document and closes the zip file
     * @throws IOException if the writing fails
     */
    public void write()throws IOException{
	write(true);
    }

    /** writes the document
     * @param close, if true, the zip file is closed, othwise the zip file is left open for attaching more files
     * @throws IOException if the writing fails
     */
    public void write(boolean close)throws IOException{
	// Entries are written in this order: manifest, content.xml, meta.xml, styles.xml.
	int pos= 0;
	
	// Without a document, this fails before any entry is written.
	if (document == null){
	    throw new IllegalArgumentException("no content");
	}
	
	XMLNode manifest = document.createManifest();
	ZipEntry manizip = new ZipEntry("META-INF/manifest.xml");
	zos.putNextEntry(manizip);
	StringBuffer sb = new StringBuffer();
	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	manifest.serialize(sb);
	byte[] bytes = sb.toString().getBytes("UTF-8");
	zos.write(bytes, 0, bytes.length);
	zos.closeEntry();
	
	ZipEntry zipcontent = new ZipEntry("content.xml");
	zos.putNextEntry(zipcontent);
	sb = new StringBuffer();
	document.getDocumentContent(sb);
	// Content is written in 255-character slices. For length 600 that is 0–255, 255–510 and then
	// the remainder 510–600. Below 255 characters only the remainder write runs.
	for(pos = 0; pos < sb.length()-255; pos+= 255){
	    int end = pos+255;
	    if(Character.isHighSurrogate(sb.charAt(end-1))){
		end--;
	    }
	    bytes = sb.substring(pos, end).toString().getBytes("UTF-8");
	    zos.write(bytes, 0, bytes.length);
	    pos = end-255;
	}
	if(pos < sb.length()){
	    bytes = sb.substring(pos, sb.length()).toString().getBytes("UTF-8");
	    zos.write(bytes, 0, bytes.length);
	}
	zos.closeEntry();
	
	
	XMLNode meta = createMeta();
	ZipEntry zipmeta = new ZipEntry("meta.xml");
	zos.putNextEntry(zipmeta);
	sb = new StringBuffer();
	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	meta.serialize(sb);
	bytes = sb.toString().getBytes("UTF-8");
	zos.write(bytes, 0, bytes.length);
	zos.closeEntry();
	
	
	ZipEntry zipstyles = new ZipEntry("styles.xml");
	zos.putNextEntry(zipstyles);
	sb = new StringBuffer();
	document.getDocumentStyle(sb);
	bytes = sb.toString().getBytes("UTF-8");
	zos.write(bytes, 0, bytes.length);
	zos.closeEntry();
	// With false, the stream stays open, so putFile or putPicture can still add entries.
	if(close)
	    zos.close();
    }
    
    }
