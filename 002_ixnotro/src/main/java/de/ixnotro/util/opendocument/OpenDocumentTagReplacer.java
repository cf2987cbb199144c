/*
 * Copies an OpenDocument zip entry by entry into outfile, rewriting content.xml so that each
 * {=name=} marker becomes the serialized XML of the node root.getFirst returns for name, or NA.
 * Every other entry is copied byte by byte. Any exception is printed and ends the copy.
 */
package de.ixnotro.util.opendocument;

import de.ixnotro.util.xml.XMLNode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class OpenDocumentTagReplacer {

    private static XMLNode root = null;


    public static void replaceTags(String file, String outfile, XMLNode root){
	try(ZipFile zip = new ZipFile(file);
	    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outfile))){
	    OutputStream osw = null;

	    zos.setMethod(ZipOutputStream.DEFLATED);

	    Enumeration<? extends ZipEntry> en = zip.entries();
	    while(en.hasMoreElements()){
		ZipEntry ze = en.nextElement();
		String entryname = ze.getName();
		InputStream is = zip.getInputStream(ze);
		if(entryname.equalsIgnoreCase("content.xml")){
		    zos.putNextEntry(new ZipEntry(ze.getName()));
		    osw = zos;

		    // Decoding and encoding both use UTF-8. readLine drops line
		    // ends and they are not written back, so content.xml comes out as a single line.
		    BufferedReader isr = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    String line = null;
		    StringBuffer linebuf = new StringBuffer();
		    while((line = isr.readLine()) != null){
			// only lines containing {=tag=} markers are rewritten
			String[] lines = line.split("\\{=");
			if(lines.length != 1){
			    for(String s:lines){
				// Example: the line a{=x=}b splits into a and x=}b; a is kept as is, and x=}b
				// splits into x and b, giving getTag(x) followed by b. The limit -1 keeps a
				// trailing empty part, so a marker ending the line still counts.
				String[] tagParts = s.split("=\\}", -1);
				if(tagParts.length != 1){
				    linebuf.append(getTag(tagParts[0], root));
				    for(int k = 1; k < tagParts.length; k++)
					linebuf.append(tagParts[k]);
				}else{
				    linebuf.append(tagParts[0]);
				}
			    }
			    osw.write(linebuf.toString().getBytes("UTF-8"));
			    linebuf = new StringBuffer();
			}else{
			    osw.write(line.getBytes("UTF-8"));
			}
		    }
		}else{
		    // the entry is recompressed, so the old compressed size must not be checked
		    ze.setCompressedSize(-1);
		    // The original entry is reused so its name and other header fields carry over to the
		    // copy.
		    zos.putNextEntry(ze);
		    int in = -1;
		    while((in = is.read()) != -1){
			zos.write(in);
		    }
		}
		zos.flush();
		zos.closeEntry();
	    }
	    zos.flush();
	    zos.close();
	}catch(Exception e){
	    e.printStackTrace();
	}
    }

    /**
     * Returns NA when no root is given or no node matches, so an unknown marker still leaves text
     * in place.
     */
    private static String getTag(String s, XMLNode root){
	if(root == null)
	    return "NA";
	XMLNode n = root.getFirst(s);
	if(n == null)
	    return "NA";
	StringBuffer sb = new StringBuffer();
	n.serialize(sb);
	return sb.toString();	
    }

    /**
     * Runs with a null root, so every marker in the output becomes NA.
     */
    public static void main(String[] args){
	OpenDocumentTagReplacer.replaceTags("C:/data/htdocs/qtafi/method/Methodenbericht.odt", "C:/data/htdocs/qtafi/method/Methodenbericht2.odt", null);
	System.out.println("done");
    }	
};
