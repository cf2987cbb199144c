/*
 * Walks the header and dictionary of an SPSS system file and prints what it finds to standard
 * output, without keeping any of it. read skips the fixed header fields but keeps the compression
 * flag and case count, then loops over record types. Variable and value-label records go to
 * readRecord_TWO and readRecord_THREE, while the bodies of index, document and extension records
 * are skipped. Multi-byte numbers are read little-endian by reversing the bytes of
 * DataInputStream's big-endian reads.
 */
package de.ixnotro.util.spss;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

//
// currently assumes an uncompressed input file
//

public class SPSSNativeReader
{

  /**
   * Opened by read and closed in its finally block; the string and double helpers read from this
   * field, not from their parameter.
   */
  DataInputStream in;
  int compression = 0;
  int cases       = 0;
  /**
   * Counts loop iterations and labels the trace; read never resets it, so a second call continues
   * from the previous count.
   */
  int recordnum   = 0;

  static class Variable {
    String  name  = "";
    String  label = "";
    int     type  = 0; // or width of string if > 0
  }

  public void read (String filename) throws Exception
  {
    in = new DataInputStream( new FileInputStream(  new File(filename) ) );
    try {
    // header = $FL2
    readByte(in);readByte(in);readByte(in);readByte(in);
    // product string
    readByte(in);readByte(in);readByte(in);readByte(in);
    readByte(in);readByte(in);readByte(in);readByte(in);
    readByte(in);readByte(in);readByte(in);readByte(in);
    readByte(in);readByte(in);readByte(in);readByte(in);
    readByte(in);readByte(in);readByte(in);readByte(in);
    // Together with the twenty bytes above, this skips the 60-byte product string.
    for (int i=0;i<40;i++) readByte(in);
    // layout code
    readInt32(in);
    // nominal case size
    readInt32(in);
    // compression
    compression = readInt32(in);p("Compression "+compression);
    // weight index
    readInt32(in);
    // number of cases
    cases = readInt32(in);              p("cases "+cases);
    // bias
    readInt32(in);
    // The bias is an 8-byte double; its first half is read as an int and the other four bytes are
    // skipped.
    readByte(in);readByte(in);readByte(in);readByte(in);
    // creation date, creation time and file label
    for (int i=0;i<81;i++) readByte(in);
    // padding
    readByte(in);readByte(in);readByte(in);

    int recordType = 1;
    // The loop ends on a type of zero or less, or after 10000 records. Any other unlisted type has
    // no body read.
    while (recordType>0 && recordnum < 10000)
    {
      recordType = readInt32(in);
      switch (recordType)
      {
        case 2:  //  Variable record
                 readRecord_TWO(in);
                 break;
        case 3:  //  Value label
                 readRecord_THREE(in);
                 break;
        case 4:  //  Variable index record
                 {
                   int n = readInt32(in);
                   for (int i=0;i<n;i++) readInt32(in);
                 }
                 break;
        case 6:  //  Document record
                 {
                   int n = readInt32(in);
                   for (int i=0;i<n*80;i++) readByte(in);
                 }
                 break;
        case 7:  //  Extension record
                 {
                   readInt32(in);
                   int size = readInt32(in);
                   int count = readInt32(in);
                   // Extension records give an element size and a count, so a size of 4 and a
                   // count of 3 skip 12 bytes.
                   for (int i=0;i<size*count;i++) readByte(in);
                 }
                 break;
        default: break;
      }
      recordnum++;
    }
    } finally {
      in.close();
    }
  }

  public void readRecord_TWO (DataInputStream in) throws Exception
  {
    // A negative type marks a continuation of a long string variable, and its remaining 24 bytes
    // are skipped as three 8-byte reads.
    int type = readInt32(in);
    if (type >= 0) {

      Variable v = new Variable();
      v.type = type;

      p ("*************** Variable Record " + recordnum );
      p ("type "+v.type);
      int has_label = readInt32(in);                   // 1 if there is a variable label, 0 if not
      p ("has label "+has_label);
      int missing_values = readInt32(in);              // -3, -2, 0, 1, 2 or 3
      p ("missing_values "+missing_values);
      readInt32(in);                                        // valid print format specification
      readInt32(in);                                        // valid write format specification
      String name = readString8(in);
      p ("Name "+name);
      if (has_label == 1) {
        String label = "";
        int labellength = readInt32(in);
        p ("labellength "+labellength);
        // Labels are padded to a multiple of four, so a length of 5 reads two 4-byte chunks (8
        // bytes), and the padding stays in the string.
        for (int i=0;i<labellength;i+=4)
          label += readString4(in);
        p ("Label "+label);
      }
      // Codes -2 and -3 describe ranges, so the absolute value gives the number of 8-byte entries
      // to skip: -3 skips three.
      for (int i=0;i<Math.abs(missing_values);i++)          // 0, 1, 2, or 3 missing value definitions
        readString8(in);
    } else {
      // skip the remaining fields of the record
      readString8(in);
      readString8(in);
      readString8(in);
   }
  }

  public void readRecord_THREE (DataInputStream in) throws Exception
  {
     p ("*************** Value Record "+recordnum);
     int label_count = readInt32(in);   // number of summarized values for this record
     p ("label count "+label_count);
     for (int i=0;i<label_count;i++)
     {
       String val = "";
       val = readDouble(in) + ""; //assume number not string
       String label = "";
       // The length byte and the label together fill multiples of 8 bytes: a length of 3 uses only
       // the 7 bytes read next, while a length of 10 reads 7 plus 8, for 16 bytes in all.
       int label_length = in.read();
       p ("label_len "+label_length);
       for (int li=0;li<7;li++) label += (char)readByte(in);
       for (int li=7;li<label_length;li+=8)
         label += readString8(in);
       p (val +" = "+label);
     }
  }

  private int readByte (DataInputStream in) throws Exception
  {
     return in.read();
  }

  private int readInt32 (DataInputStream in) throws Exception
  {
    byte[] b4 = new byte[4];
    // Reverses big-endian bytes, so the file bytes 02 00 00 00 give 2; at end of stream readInt
    // throws instead of returning.
    return Integer.reverseBytes(in.readInt());
  }

  private String readString4 (DataInputStream input) throws Exception
  {
      String s = "";
      for (int i=0;i<4;i++)
      {
        int c = in.read();
        s += (char) c;
      }
      return s;
  }

  private String readString8 (DataInputStream input) throws Exception
  {
      String s = "";
      for (int i=0;i<8;i++)
      {
        int c = in.read();
        s += (char) c;
      }
      return s;
  }

  private double readDouble (DataInputStream input) throws Exception
  {
    return Double.longBitsToDouble(Long.reverseBytes(in.readLong()));
  }

  public static void p (Object o)
  {
    System.out.println(o);
  }

  /**
   * Runs read on a fixed file path and prints the header and dictionary trace.
   */
  public static void main (String args[]) throws Exception
  {
    SPSSNativeReader spss = new SPSSNativeReader();
    spss.read("C:/data/absolventenbefragung/example_survey/example_survey.sav");
  }
}
