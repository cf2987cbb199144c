package de.ixnotro.util.spss;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class implements write-access to native spss files.
 *
 * Features::
 * 1. Writes the header
 * 2. Writes variable definitions (type=2)
 * 3. Writes value labels (type=3) and their variable indexes (type=4)
 * 4. Writes the information record (type=7)
 *
 * 5. Appends row datas in various formats.
 *    * Integer values between 1 and 150 are stored as a single code byte
 *    * Other numeric values are stored as 8-byte doubles
 *    * String values are stored with 8-bytes boundaries
 *
 * --
 *
 * Limitations::
 * 1. Only three missing values per variable can be stored.
 * 2. Variable names and string values are truncated to 8 characters.
 */
public class SPSSNativeWriter implements SPSSWriter {

	public static final String NO_VALUE_LABEL = "no label";

	public static class FORMAT {
		/** Format for alphanumeric strings */
		public static int ALPHANUMERIC = 1;
		/** Numeric format */
		public static int NUMERIC = 5;
	}
	
	public static class COMPRESSCODE {
		public static int IGNORE = 0;
		/**
		 * Integers 1..150 are stored as this offset plus the value, giving codes 101..250.
		 */
		public static int INTEGER_OFFSET = 100;
		public static int END_OF_FILE = 252;
		public static int NO_COMPRESSION = 253;
		public static int BLANK = 254;
		public static int MISSING = 255;
	}
	
	
	private int cases = 0;
	
	/** This field storesthe dictionary datas*/
	private ByteArrayOutputStream dictionaryStorage = new ByteArrayOutputStream();
	private DataOutputStream dictionaryWriter;

	/** This field stores the data lines     */
	private ByteArrayOutputStream dataStorage = new ByteArrayOutputStream();
	private DataOutputStream dataWriter;
	
	/** This field stores the variablenames     */
	private Vector<String> variables=new Vector<String>();
	/** This field stores the variable types, in the same order as variables */
	private Vector<Integer> types=new Vector<Integer>();
	/**
	 * Number of codes already written in the current 8-code block; it is 0..7 between calls.
	 */
	private int dataByte = 0;
	/**
	 * Holds the 8-byte payloads of the current block's uncompressed values, in code order. They
	 * are emitted right after the block's eighth code.
	 */
	private ByteArrayOutputStream tempDataBytes = new ByteArrayOutputStream();
	private DataOutputStream tempDataBytesWriter = new DataOutputStream(tempDataBytes);
	
	
	public SPSSNativeWriter(){
		dictionaryWriter = new DataOutputStream(dictionaryStorage);
		dataWriter = new DataOutputStream (dataStorage);
	}

	/** Writes the complete file to the given path
	 */
	public void flushToFile(String file)throws Exception{
		FileOutputStream fos;
		fos = new FileOutputStream(new File(file));
		try {
			flushToStream(fos);
		} finally {
			fos.close();
		}

	}
	
	public void flushToStream(OutputStream os)throws Exception{
		DataOutputStream das = new DataOutputStream(os);
		// The order is fixed: header, dictionary records, information record, the 999 record, then
		// the case data and its tail block.
		header(das);
		dictionaryStorage.writeTo(das);
		information(das);
		initData(das);
		dataStorage.writeTo(das);
		finishData(das);
		os.flush();
		// This closes the caller's stream too, so nothing more can be written to it afterwards.
		os.close();
	}

		

	/** Writes the header to the file
	 * @throws Exception all kinds of <code>IO</code> - exceptions
	 */
	private void header(DataOutputStream os)throws Exception{
		writeByteValue('$', os);
		writeByteValue('F', os);
		writeByteValue('L', os);
		writeByteValue('2', os);
		writeByteValue('@', os);
		writeByteValue('(', os);
		writeByteValue('#', os);
		writeByteValue(')', os);
		writeByteValue(' ', os);
		writeByteValue('S', os);
		writeByteValue('P', os);
		writeByteValue('S', os);
		writeByteValue('S', os);
		writeByteValue(' ', os);
		writeByteValue('D', os);
		writeByteValue('A', os);
		writeByteValue('T', os);
		writeByteValue('A', os);
		writeByteValue(' ', os);
		writeByteValue('F', os);
		writeByteValue('I', os);
		writeByteValue('L', os);
		writeByteValue('E', os);
		writeByteValue(' ', os);

		for(int i = 0; i< 40; i++)
			writeByteValue((byte)0, os);

		IN(2, os);
		IN(1, os);
		IN(1, os);
		IN(0, os);
		// cases is only known after all appendRow calls, which is why the header is built at flush
		// time.
		IN(cases, os);
		IN(0, os);
		
		writeByteValue((byte)0, os);
		
		writeByteValue((byte)0, os);
		
		writeByteValue('Y', os);
		writeByteValue('@', os);
		
		// 81 spaces
		for(int i = 0; i<81; i++)
			writeByteValue(' ', os);
		writeByteValue((byte)0, os);

		writeByteValue((byte)0, os);

		writeByteValue((byte)0, os);


		
	}

		/** Insert variables abd it's type describing fields into the <code>DataStorage</code>
		 * IMPORTANTS:: 
		 * variable names which is longer then 8 digits will be truncated!
		 * @param varname - name of the variable, if longer then 8 digits, it will be truncated
		 * @param label - variable label
		 * @param  type - the type of the variable values    
		 * @throws Exception all kinds of <code>IO</code> - exceptions
		 */
		public void variable(String varname, String label, int type)throws Exception{
			// Record type 2: variable
			IN(2, dictionaryWriter);
			// Variable names are stored in uppercase
			varname = varname.toUpperCase();
			types.add(type);
			// variables keeps the full uppercased name, not the 8-byte stored one, so value() must
			// be called with the full name.
			variables.add(varname);			
			// Type code: 0 for numeric, string width otherwise
			if(type==FORMAT.NUMERIC)
				IN(0, dictionaryWriter);
			else
				IN(8, dictionaryWriter);
			// Flag telling whether a label follows the name.
			if(label.length()==0)
				IN(0, dictionaryWriter);
			else
				IN(1, dictionaryWriter);

			// Missing-value count; this overload never writes missing values.
			IN(0, dictionaryWriter);
			// The same four bytes are written twice, once per format slot.
			if(type==FORMAT.NUMERIC){
				writeByteValue(2, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);
			
				writeByteValue(2, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);
			}else if( type==FORMAT.ALPHANUMERIC){
				writeByteValue(0, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);
			
				writeByteValue(0, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);				
			}else{
				IN(0, dictionaryWriter);
				IN(0, dictionaryWriter);		
			}
			
			// The name is cut or padded to exactly 8 bytes, so "A1" is followed by six spaces.
			for(int i=0; i<8; i++)
				if(i<varname.length())
					writeByteValue(varname.charAt(i), dictionaryWriter);
				else
					writeByteValue(' ', dictionaryWriter);
			if(label.length()>0){
				
				IN(label.length(), dictionaryWriter);				
				for(int i=0; i<label.length(); i++)
					writeByteValue(label.charAt(i), dictionaryWriter);
				// The label text is padded to a multiple of 4 bytes: "Zweite" (6) gets 2 spaces
				// and "Label A1" (8) gets none.
				if((label.length() % 4)!=0){
					int num = 4-(label.length() % 4) ;
					for(int i=0; i<num; i++)
						writeByteValue(' ', dictionaryWriter);
				}

			}

		}
		
		/** Inserts information about variables, missings and labels into <code>DataStorage</code>
		 * IMPORTANT!!!
		 * Only three missing values can be stored in the <code>DataStorage</code>
		 * because of the limited SPSS-Native Fileformat.
		 *
		 * variable names which is longer then 8 digits will be truncated!
		 * @param varname - the name of the variable
		 * @param label - label for this variable, if empty the field is dropped
		 * @param type - type of the variable values
		 * @param missing - String array of missing values    
		 * @throws Exception all kinds of <code>IO</code> - exceptions
		 * @throws SPSSWriterException - if more the three missings are specified
		 */
		public void variable(String varname, String label, int type, String[] missing)throws Exception{
			// Record type 2: variable
			IN(2, dictionaryWriter);
			// Variable names are stored in uppercase
			varname = varname.toUpperCase();
			types.add(type);
			variables.add(varname);
			
			// Type code: 0 for numeric, string width otherwise
			if(type==FORMAT.NUMERIC)
				IN(0, dictionaryWriter);
			else
				IN(8, dictionaryWriter);
				
			if(label.length()==0)
				IN(0, dictionaryWriter);
			else
				IN(1, dictionaryWriter);

			// Write number of missings
			if( missing.length>3)
				throw new SPSSWriterException("Only three missings alowed");
			IN(missing.length, dictionaryWriter);
			
			if(type==FORMAT.NUMERIC){
				writeByteValue(2, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);
			
				writeByteValue(2, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);
			}else if( type==FORMAT.ALPHANUMERIC){
				writeByteValue(0, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);
			
				writeByteValue(0, dictionaryWriter);
				writeByteValue(8, dictionaryWriter);
				writeByteValue(type, dictionaryWriter);
				writeByteValue(0, dictionaryWriter);				
			}else{
				IN(0, dictionaryWriter);
				IN(0, dictionaryWriter);		
			}

			for(int i=0; i<8; i++)
				if(i<varname.length())
					writeByteValue(varname.charAt(i), dictionaryWriter);
				else
					writeByteValue(' ', dictionaryWriter);

			if(label.length()>0){
				
				IN(label.length(), dictionaryWriter);				
				for(int i=0; i<label.length(); i++)
					writeByteValue(label.charAt(i), dictionaryWriter);
				if((label.length() % 4)!=0){
					int num = 4-(label.length() % 4) ;
					for(int i=0; i<num; i++)
						writeByteValue(' ', dictionaryWriter);
				}

			}

			if( type == FORMAT.NUMERIC){
				// Numeric missing values must parse as doubles, or Double.parseDouble throws
				// NumberFormatException. String missing values are cut or padded to 8 bytes.
				for(int i=0; i<missing.length; i++)
					OBS(Double.parseDouble(missing[i]), dictionaryWriter);
			}else{
				for(int i =0; i<missing.length; i++)
					OBS(missing[i], dictionaryWriter);
			}
				
		}
		
		/** Inserts value labels
		 * @param values a <code>String[]<\code>
		 * @param labels a <code>String[]<\code>
		 * @param forVariable <code>String<\code>
		 */
		public void value(String[] values, String[] labels,  String forVariable)throws Exception {
			value(values, labels); 
			forVariable = forVariable.toUpperCase();
			// The lookup uses the uppercased name, so the variable must be defined before its
			// labels.
			int in = variables.indexOf(forVariable);
			if(in < 0)
				throw new SPSSWriterException("Variable "+forVariable+" is not defined!");
			// The index record is 1-based. A list position works as a slot number because every
			// variable written here has width 0 or 8, so it takes one 8-byte slot.
			index(in+1);
		}
		
		/** Inserts value labels for more then one variable
		 * @param values a <code>String[]<\code>
		 * @param labels a <code>String[]<\code>
		 * @param forVariable <code>String[]<\code>
		 */
		public void value(String[] values, String[] labels, String[] forVariable)throws Exception {
			value(values, labels);						
			
			int[] ind = new int[forVariable.length];			
			for(int i=0; i<forVariable.length; i++){
				// This uppercases the caller's array in place.
				forVariable[i] = forVariable[i].toUpperCase();
				int in = variables.indexOf(forVariable[i]);
				if(in < 0)
					throw new SPSSWriterException("Variable "+forVariable[i]+" is not defined!");				
				ind[i] = in+1;
			}
			
			index(ind);							
		}
		
		
		/** Inserts value labels
		 * @param values a <code>String[]<\code>
		 * @param labels a <code>String[]<\code>
		 */
		private void value(String[] values, String[] labels)throws Exception{
			if(values.length>0){
				// The type 3 record must be followed directly by its type 4 index record; the
				// public overloads write both.
				IN(3, dictionaryWriter);
				IN(values.length, dictionaryWriter);
				
				for(int i=0; i<values.length; i++){
					// writeLabelName			
					OBS(values[i], dictionaryWriter);
					// writeLabelValues
					String label = NO_VALUE_LABEL;
					// Values without a matching label get "no label", and extra labels are
					// ignored.
					if(i<labels.length)
						label = labels[i];
					int len = label.length();
					// Labels over 60 characters are cut to 55 plus "...", giving 58. The dialog is
					// modal, so this needs a display and blocks until it is dismissed.
					if(len>60){
						JOptionPane.showMessageDialog(null, "Label "+label+" will be truncated ", "Warning", JOptionPane.WARNING_MESSAGE);				
						label = label.substring(0,55)+"...";
						len = label.length();
					}
						writeByteValue(len, dictionaryWriter);
						for(int ci=0; ci<len; ci++)
							writeByteValue(label.charAt(ci), dictionaryWriter);
					// The length byte plus the text is padded to a multiple of 8: "Label eins"
					// takes 1+10 = 11 bytes, so 5 spaces follow.
					if(((len+1) % 8)!=0) {
						int num = 8-((len+1) % 8);
						for(int s=0; s<num; s++)
							writeByteValue(' ', dictionaryWriter);
					}
				}
			}			
		}
		
		
		/** Stoes value labels
		 * @param values a <code>double[]<\code>
		 * @param labels a <code>String[]<\code>
		 * @param forVariable a <code>String<\code>
		 */
		public void value(double[] values, String[] labels, String forVariable) throws Exception {
			value(values, labels);
			forVariable = forVariable.toUpperCase();
			int in = variables.indexOf(forVariable);
			if(in < 0)
				throw new SPSSWriterException("Variable "+forVariable+" is not defined!");			
			index(in+1);															
		}
		
		/** Stoes value labels for more than one variable
		 * @param values a <code>double[]<\code>
		 * @param labels a <code>String[]<\code>
		 * @param forVariable a <code>String[]<\code>
		 */
		public void value(double[] values, String[] labels, String[] forVariable)throws Exception {
			value(values, labels);
			
			int[] ind = new int[forVariable.length];			
			for(int i=0; i<forVariable.length; i++){
				forVariable[i] = forVariable[i].toUpperCase();				
				int in = variables.indexOf(forVariable[i]);
				if(in < 0)
					throw new SPSSWriterException("Variable "+forVariable[i]+" is not defined!");				
				ind[i] = in+1;
			}			
			index(ind);			
		}
		
		/** Inserts value labels in <code>DataStorage</code>
		 * @param values - array of values
		 * @param labels - array of labels for the values
		 */
		private void value(double[] values, String[] labels) throws Exception {
			if(values.length>0){
				IN(3, dictionaryWriter);
				IN(values.length, dictionaryWriter);
				
				for(int i=0; i<values.length; i++){
					// writeLabelName			
					OBS(values[i], dictionaryWriter);
					// writeLabelValues
					String label = NO_VALUE_LABEL;
					if(i<labels.length)
						label = labels[i];
					int len = label.length();
					if(len>60){
						JOptionPane.showMessageDialog(null, "Label "+label+" will be truncated ", "Warning", JOptionPane.WARNING_MESSAGE);				
						label = label.substring(0,55)+"...";
						len = label.length();
					}
						writeByteValue(len, dictionaryWriter);
						for(int ci= 0; ci<len; ci++)
							writeByteValue(label.charAt(ci), dictionaryWriter);
					if(((len+1) % 8)!=0) {
						int num = 8-((len+1) % 8);
						for(int s=0; s<num; s++)
							writeByteValue(' ', dictionaryWriter);
					}
				}
			}			
		}

		/** Write index
		 * @param index - index for a variable
		 */
		private void index(int index)throws Exception {
			IN(4, dictionaryWriter);
			IN(1, dictionaryWriter);			
			IN(index, dictionaryWriter);			
		}

		/** Write indecies
		 * @param indexes - int array of indices for variables
		 */
		private void index(int[] indexes)throws Exception {
			IN(4, dictionaryWriter);
			IN(indexes.length, dictionaryWriter);			
			for(int i=0; i<indexes.length; i++)
				IN(indexes[i], dictionaryWriter);			
		}
		
		/** Inserts information record
		 * 
		 */
		private void information(DataOutputStream os)throws Exception{
			IN(7, os);
			IN(3, os);
			IN(4, os);
			IN(8, os);
			IN(11, os);
			IN(1, os);
			IN(0, os);
			IN(0, os);
			IN(1, os);
			IN(1, os);
			IN(2, os);
			IN(2, os);
			IN(7, os);
			IN(4, os);
			IN(8, os);

			IN(3, os);
			// These 24 bytes are emitted verbatim in file order, so they must not go through IN or
			// OBS, which reverse the byte order.
			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(255, os);

			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(239, os);
			writeByteValue(255, os);

			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(255, os);

			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(239, os);
			writeByteValue(127, os);

			writeByteValue(254, os);
			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(255, os);

			writeByteValue(255, os);
			writeByteValue(255, os);
			writeByteValue(239, os);
			writeByteValue(255, os);
		}


		/** Inits datarecord
		 */
		private void initData(DataOutputStream os)throws Exception {
			// Record type 999 ends the dictionary, and the case data must follow it directly.
			IN(999, os);
			IN(0, os);			
		}
		
		/** Append one line
		 * @param v an <code>Object []</code> value
		 */
		public void appendRow(Object[] v)throws Exception {
			// Counted before any value is written. The header reads cases at flush time, so every
			// row must be appended before flushing.
			cases++;
			Iterator it = variables.iterator();
			int i = 0;
			while (it.hasNext()){
				String  var = (String)it.next();
				// A variable with no entry in v, or with a null or unsupported entry, gets a BLANK
				// code (string) or MISSING code (numeric) and no payload. Entries in v
				// beyond the defined variables are ignored, like "fdf" in main.
				if((v.length-1)<i || !(v[i] instanceof String || v[i] instanceof Number)){
					writeByteValue(types.get(i).intValue()==FORMAT.NUMERIC ? COMPRESSCODE.MISSING : COMPRESSCODE.BLANK, dataWriter);
					dataByte++;
					// a full block of 8 codes is followed by its pending data
					if(dataByte == 8){
						tempDataBytes.writeTo(dataWriter);
						tempDataBytes.reset();
						dataByte = 0;
					}
				}else{
					Object o = v[i];
					if( o instanceof String)
						appendData(o.toString());
					else if (o instanceof Integer)
						appendData(((Integer)o).intValue());
					else if (o instanceof Number)
						appendData(((Number)o).doubleValue());
					
				}
				i++;
			}			
		}
		/** Append one Stringvalue to <code>DataStorage</code> 
		 * All the strings will be aligned at 8-byte boundaries
		 * @param s - string value
		 * @throws Exception 
		 */
		private void appendData(String s) throws Exception{
			// Every value takes one code in the current 8-code block, and uncompressed values also
			// queue 8 bytes in tempDataBytes. The eighth code (dataByte 7) closes the block, and
			// only then are the queued payloads copied after it.
			if(dataByte<7) {
				writeByteValue(COMPRESSCODE.NO_COMPRESSION, dataWriter);						
				OBS(s, tempDataBytesWriter);
				dataByte ++;			
			}else{					
				writeByteValue(COMPRESSCODE.NO_COMPRESSION, dataWriter);																
				OBS(s, tempDataBytesWriter);
				tempDataBytes.writeTo(dataWriter);
				tempDataBytes.reset();
				dataByte =  0;				
			}						
		}
		
		
		
		/** Append one Integervalue to <code>DataStorage</code> 
		 * 
		 * Integers between 1 and 150 will be stored as an encoded value 101 <= x <= 250
		 * 
		 * @param s - int value
		 * @throws Exception
		 */
		private void appendData(int s) throws Exception {
			
			// Values 1..150 become codes 101..250, which stay below END_OF_FILE and the other
			// reserved codes. Zero, negatives and values of 151 or more are stored as doubles.
			if(s>0 && s<151){
				// Use compression!
							
				if(dataByte<7) {
					writeByteValue(s+COMPRESSCODE.INTEGER_OFFSET, dataWriter);															
					dataByte ++;			
				}else{	
					writeByteValue(s+COMPRESSCODE.INTEGER_OFFSET, dataWriter);													
					tempDataBytes.writeTo(dataWriter);
					tempDataBytes.reset();
					dataByte =  0;				
				}				
			}else{
				if(dataByte<7) {
					writeByteValue(COMPRESSCODE.NO_COMPRESSION, dataWriter);												
																
					// s widens to double here, so the OBS(double) overload writes it as an 8-byte
					// IEEE value.
					OBS(s, tempDataBytesWriter);					
					dataByte ++;			
				}else{								
					writeByteValue(COMPRESSCODE.NO_COMPRESSION, dataWriter);												
					OBS(s, tempDataBytesWriter);					
					tempDataBytes.writeTo(dataWriter);
					tempDataBytes.reset();
					dataByte =  0;				
				}								
			}			
		}
		
		/** Append one Doublevalue to <code>DataStorage</code> 
		 * @param s - double value
		 * @throws Exception
		 */
		private void appendData(double s) throws Exception {
		
			if(dataByte<7) {
				writeByteValue(COMPRESSCODE.NO_COMPRESSION, dataWriter);														
												
				OBS(s, tempDataBytesWriter);
				dataByte ++;			
			}else{	
				writeByteValue(COMPRESSCODE.NO_COMPRESSION, dataWriter);												
											
				OBS(s, tempDataBytesWriter);
				tempDataBytes.writeTo(dataWriter);
				tempDataBytes.reset();
				dataByte =  0;				
			}
		}					
		
		/**
		 * Completed the datefile with endcode 252 in case that a multiple of 8 is not reached. 
		 * @param os
		 * @throws Exception
		 */
		private void finishData(DataOutputStream os) throws Exception{
			
			// With dataByte at 0 no block is open, and nothing is written, not even END_OF_FILE.
			// Otherwise the block is filled up: with 3 codes open, 252 and then four 0 codes
			// follow, then the queued payloads.
			if( (dataByte > 0) && (dataByte <8)){
				int len = 8 - dataByte;
			
				
				for(int i = 0; i < len; i++){
					writeByteValue((i==0 ? COMPRESSCODE.END_OF_FILE : COMPRESSCODE.IGNORE), os);										
				}
				tempDataBytes.writeTo(os);				
				tempDataBytes.reset();
				dataByte = 0;	
			}			
		}
		
		/** Write a 32bit-Integer to outputstream in little-endian byte order
		 * @param value - a int value
		 */
		private void IN(int value, DataOutputStream os)throws Exception {
			// write the 4 bytes in reversed order
		os.writeInt(Integer.reverseBytes(value));

		}
		
		/** Write a String to outputstream as exactly 8 bytes
		 * Longer strings are truncated, shorter ones padded with spaces
		 * @param s - a String
		 */
		private void OBS(String s,  DataOutputStream os)throws Exception{
			for( int i=0; i<8; i++)
				if( i<s.length())
					os.writeByte(s.charAt(i));					
				else
					os.writeByte((byte) ' ');
		}
		
		/** Write a double to outputstream in little-endian byte order
		 * @param s - double value
		 * 
		 */
		private void OBS(double s, DataOutputStream os)throws Exception{
			// Write IEEE double
			long l = Long.reverseBytes(Double.doubleToLongBits(s));
			// Little-endian, so 1.0 is written as 00 00 00 00 00 00 F0 3F.
			os.writeLong(l);			
		}
	
		private void writeByteValue(int value, DataOutputStream os)throws Exception{
			// Only the low 8 bits are kept: 255 is written as 0xFF, and characters above 255 lose
			// their high byte. OBS(String) behaves the same way.
			os.writeByte((byte)value);
		}
		
		/** SimpleTest
		 */
		public static void main(String[] args)throws Exception {
			SPSSNativeWriter writer = new SPSSNativeWriter();
			writer.variable("A1","Label A1", FORMAT.NUMERIC,new String[]{"8","9","10"});
			writer.variable("A2", "", FORMAT.NUMERIC);
			writer.variable("D2", "Zweite", FORMAT.ALPHANUMERIC, new String[]{"xx","yyx"});
			writer.value(new double[]{1.0,2.0,3.0,4.0,5.0,6.0},new String[]{"xx","Label YY"}, new String[]{"A1","A2"});			
			writer.value(new String[]{"1","2"},new String[]{"Label eins","Label zwei"}, "D2"); 
			// These rows give the block 101,102,253 | 253,253,253,102 | 104. After 104 the
			// payloads XX, 1.2, 3.6 and Hallo follow. The third row then opens a new block with
			// 253, and finishData adds 252, six 0 codes and the payload "sd".
			writer.appendRow(new Object[]{1,2,"XX"});
			writer.appendRow(new Object[]{1.2,3.6,"Hallo","fdf"});
			writer.appendRow(new Object[]{2,4,"sd"});
			writer.flushToFile("test.sav");
		}
}
