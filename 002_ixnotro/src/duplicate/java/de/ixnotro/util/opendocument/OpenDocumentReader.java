package de.ixnotro.util.opendocument;

import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * this class is able to parse a Document saved as an OpenDocument and to create an XMLNode tree on it
 * for manipulation
 */
public class OpenDocumentReader {

    protected XMLNode globalstyle = null;
    /** the root node representing the content.xml of the document
     */
    protected XMLNode content = null;
    protected XMLNode manifest = null;
    protected XMLNode styles = null;
    protected XMLNode meta = null;
    
    protected int documenttype = OpenDocument.TEXT;
    
    
    /**
     * Only the manifest and content.xml are parsed; globalstyle, styles and meta stay null. Any
     * error is printed, and the fields read so far are kept.
     */
    public OpenDocumentReader(String file){
	try(ZipFile zip = new ZipFile(file)){
	    Enumeration<? extends ZipEntry> en = zip.entries();
	    while(en.hasMoreElements()){
		ZipEntry ze = en.nextElement();
		String name = ze.getName();
		// Entry names are matched case-insensitively.
		if(name.equalsIgnoreCase("META-INF/manifest.xml")){
		    SimpleXML sx = new SimpleXML();
		    manifest = sx.parse(zip.getInputStream(ze));
		    Enumeration<? extends XMLNode> entries = manifest.children();
		    while(entries.hasMoreElements()){
			XMLNode nn = entries.nextElement();
			// The last file-entry with a recognised media type decides the type. Without one, the
			// type stays TEXT.
			if(nn.getTag().equalsIgnoreCase("manifest:file-entry")){
			    if(nn.hasAttribute("manifest:media-type")){
				String att = nn.getAttribute("manifest:media-type");
				if(att.equalsIgnoreCase("application/vnd.oasis.opendocument.text")){
				    documenttype = OpenDocument.TEXT;
				}else if(att.equalsIgnoreCase("application/vnd.oasis.opendocument.spreadsheet")){
				    documenttype = OpenDocument.SPREADSHEET;
				}
			    }				
			}
		    }
		}else if(name.equalsIgnoreCase("content.xml")){
		    SimpleXML sx = new SimpleXML();
		    content = sx.parse(zip.getInputStream(ze));
		    System.out.println(content);
		}
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
    }


    /** gets the content node
     * @return the content node
     */
    public XMLNode getContent(){
	return content;
    }
}
