/*
 * Turns a string into MIME Base64 text of a ZIP archive whose single entry holds the string's
 * bytes, and back again. zipString writes the entry and encodes the archive. unzipString decodes
 * the text, reads only the first entry to its end and rebuilds the string. Both sides use the
 * platform default charset, so a round trip keeps the text only when both run with the same
 * charset.
 */
package de.ixnotro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import java.util.Base64;

/** 
 * Zipt und unzippt Strings 
 */
public class Zipper {
   
   /**
    * The MIME encoder breaks output into CRLF-separated lines of at most 76 characters, and the
    * MIME decoder skips those line breaks.
    */
   private static Base64.Decoder dec = Base64.getMimeDecoder();
   private static Base64.Encoder enc = Base64.getMimeEncoder();
   
   public static String unzipString(String ss) throws IOException {
      byte[] bb = dec.decode(ss);
      ZipInputStream zipin = new ZipInputStream(new ByteArrayInputStream(bb));
      // Positions the stream at the first entry; later entries are never read.
      zipin.getNextEntry();
      
      byte[] buffer = new byte[512];
      int len;
      // collect all bytes first so multi-byte characters are not split at buffer boundaries
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // read returns -1 at the end of the entry, which ends the loop.
      while ((len = zipin.read(buffer)) > 0) {
         out.write(buffer, 0, len);
      }
      zipin.close();
      return new String(out.toByteArray());
   }
   
   public static String zipString(String unzipped) throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ZipOutputStream zipout = new ZipOutputStream(bos);
      
      ZipEntry ze = new ZipEntry("XXX");
      zipout.putNextEntry(ze);
      // Uses the platform default charset, the same one unzipString decodes with.
      byte[] bytes = unzipped.getBytes();      
      zipout.write(bytes,0,bytes.length);
      zipout.closeEntry();
      // Closing writes the archive's central directory, so bos holds a complete archive only after
      // this call.
      zipout.close();
      
      return enc.encodeToString(bos.toByteArray());
   }
   
   /**
    * Zips and unzips a short and a longer string of repeated f characters; the results are not
    * printed.
    */
   public static void main(String[] args) throws IOException {
      String string = "ffffffffffffffffffff";
      String string2 = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"; 
      
      String s = zipString(string);
      String s2 = zipString(string2);

      unzipString(s);

      unzipString(s2);
      
   }
   
}
