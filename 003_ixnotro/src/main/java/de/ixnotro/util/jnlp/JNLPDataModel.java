package de.ixnotro.util.jnlp;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.generic.DataModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.jnlp.JNLPRandomAccessFile;

/**
 * Table stored in two persistence files named after the table. <table>def holds a header (project
 * name as UTF, int variable dictionary offset, int case reference offset, int empty byte count),
 * then (int index, UTF name) pairs per variable, then rowcount*variablecount int references in row
 * order. <table>data holds the strings the references point to.
 */
public class JNLPDataModel
		implements DataModel{
	/**
	 * used for empty variables. 
	 * 
	 * shift the given value so that positive 
	 * values allays meens that 
	 * it is a integer value
	 * 
	 */
	public static final int ZERO_SHIFT=10;
	/**
	 * Share of the data file that may be unreferenced before a compress; for a 1000 byte data file
	 * that is 500 bytes.
	 */
	private static final double COMPRESS_QUOTE=.5;
		
	private final String TABLENAME;// tablename
	private String projectname;
	private int rowcount=-1;
	private int variabledictionaryoffset=-1;
	private int casedictionaryoffset=-1;
	/**
	 * Data file bytes no reference points to any more; persisted in the header after the two
	 * offsets.
	 */
	private int emptyBytes=0;
	private JNLPFileHandler filehandler= new JNLPFileHandler(QtafiClient.host+"/");
	private Vector<String> variables;
	private JNLPRandomAccessFile datafile;
	private JNLPRandomAccessFile deffile;
	
	public JNLPDataModel(String table) throws Exception{

		this(table,"unknown");
	}
	public JNLPDataModel(String table,String name) throws Exception{

		this.TABLENAME=table;

		datafile=filehandler.getFile(TABLENAME+"data");
		deffile=filehandler.getFile(TABLENAME+"def");

		variables= new Vector<String>();

		// Fewer than 2 bytes cannot hold even the UTF length prefix of the project name, so the
		// table is treated as new.
		if (deffile.length()<2){
			projectname=name;
			rowcount=0;

			return;
		}
		projectname=deffile.readUTF();
		variabledictionaryoffset=deffile.readInt();
		casedictionaryoffset=deffile.readInt();
		emptyBytes=deffile.readInt();
		
		System.out.println("Name: "+projectname);
		System.out.println("Variables Dictionary  Offset: "+variabledictionaryoffset);
		System.out.println("Case Dictionary Offset: "+casedictionaryoffset);
		String varname;

		// The dictionary ends where the references start, so its byte span, not a stored count,
		// bounds the loop.
		for (int i=variabledictionaryoffset;i<casedictionaryoffset;){
			deffile.readInt();
			varname=deffile.readUTF();

			variables.add(varname);
			i+=6+(varname.getBytes("UTF-8").length); // for the used int and if utf that many bytes were needed
		}
		// Each row holds one 4-byte reference per variable; a 55 byte def file with references
		// from 31 and 2 variables gives (55-31)/2/4 = 3 rows.
		rowcount=variables.size()==0?0:(int)((deffile.length()-casedictionaryoffset)/variables.size()/4);
	}
	/**
	 * rewrites the header and the variable dictionary and drops all data.
	 * @param name
	 * @param newvars
	 * @throws Exception
	 */
	public synchronized void setVariablesAndClearData(String name,Vector<String> newvars) throws Exception{

		projectname=name;
		deffile.seek(0);
		deffile.writeUTF(projectname);
		// For project "ab" the header is 2+2+4+4+4 = 16 bytes, so the dictionary starts at 16.
		variabledictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4; // enpty byte info length;
		
		deffile.writeInt(variabledictionaryoffset);
		
		ByteArrayOutputStream baos= new ByteArrayOutputStream();
		DataOutputStream dos= new DataOutputStream(baos);

		for (int i=0;i<newvars.size();i++){
			dos.writeInt(i);
			dos.writeUTF(newvars.get(i));
		}
		
		// With variables "x" and "yz" the dictionary takes (4+2+1)+(4+2+2) = 15 bytes, so
		// references start at 16+15 = 31.
		casedictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4+ // empty byte info length;
		baos.size(); // new dictionary length

		deffile.writeInt(casedictionaryoffset);

		emptyBytes=0;
		deffile.writeInt(0);
		deffile.write(baos.toByteArray());

		// Cuts off the old dictionary tail and all old references, leaving zero rows.
		deffile.setLength(deffile.getFilePointer());
		
		rowcount=0;
		datafile.setLength(0);
		// The given vector is kept, not copied, so later changes by the caller change this model.
		this.variables=newvars;
	}

	public int getCaseCount() {	
		return rowcount;
	}
	public int getVariableCount() {	
		return variables.size();
	}
	public String getVariableName(int n) {
		if (n>variables.size())throw new IllegalArgumentException("Illegal variable "+n);
		
		return variables.get(n);
	}
	public int indexOfVariable(String v){
		return variables.indexOf(v);
	}
	public void renameVariable(int index,String newname){
		// Only the in-memory list changes; the dictionary in the def file is rewritten by
		// setVariablesAndClearData, addVariable, removeVariable and compress.
		variables.set(index,newname);
	}
	public Vector<String> getVariables(){
		return variables;
	}
	public int getEmptyBytes(){
		return this.emptyBytes;
	}
	public void clearData(){
		try{
			rowcount=0;
			if (casedictionaryoffset>0)deffile.setLength(casedictionaryoffset);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	public void clear(){
		try{
			rowcount=0;
			casedictionaryoffset=-1;
			variabledictionaryoffset=-1;
			variables=new Vector<String>();
			emptyBytes=0;
			// Both files at length 0 make the constructor treat the table as new on the next load.
			deffile.setLength(0);
			datafile.setLength(0);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * The row stride grows by one int, so a complete new def file is written to a temporary file
	 * and copied over deffile. Names already present are ignored.
	 */
	public synchronized void addVariable(String colname) throws Exception{
		if (variables.contains(colname))return;
		int oldvariablecount=variables.size();

		JNLPRandomAccessFile _deffile=filehandler.getFile("__"+TABLENAME+"def");
		_deffile.seek(0);
		// Added first so the new name is part of the dictionary written below.
		variables.add(colname);
		_deffile.writeUTF(projectname);
		int	_variabledictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4; // enpty byte info length;
	
		System.out.println("variableditcionaryoffset="+_variabledictionaryoffset);
		
		_deffile.writeInt(_variabledictionaryoffset);

		ByteArrayOutputStream _baos= new ByteArrayOutputStream();
		DataOutputStream _dos= new DataOutputStream(_baos);

		for (int i=0;i<variables.size();i++){
			_dos.writeInt(i);
			_dos.writeUTF(variables.get(i));
		}
		System.out.println("dict length="+_baos.size());
		int _casedictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4+ // empty byte info length;
		_baos.size(); // new dictionary length
		
		System.out.println("caseditcionaryoffset="+_casedictionaryoffset);
		
		
		_deffile.writeInt(_casedictionaryoffset);

		_deffile.writeInt(emptyBytes);
		_deffile.write(_baos.toByteArray());

		/* copy references */
		if (casedictionaryoffset<0){ // no references until now
			for (int rows=0;rows<rowcount;rows++){
				for (short i=0;i<variables.size();i++){
					// 1 decodes to 1-ZERO_SHIFT = -9, the value used for empty cells.
					_deffile.writeInt(1); // write empty variable..
				}
			}
		}else{
			deffile.seek(casedictionaryoffset);
			for (int rows=0;rows<rowcount;rows++){
				// Each old row is oldvariablecount*4 bytes; the new column's reference follows it.
				byte[] b = new byte[oldvariablecount*4];

				deffile.read(b);
				_deffile.write(b);
				_deffile.writeInt(1); // write empty variable..
			}
		}
		
		// Offsets switch to the new layout only after all old rows were read through them.
		variabledictionaryoffset=_variabledictionaryoffset;
		casedictionaryoffset=_casedictionaryoffset;
		copy(_deffile,deffile);

		filehandler.deleteFile("__"+TABLENAME+"def");
	}
	private void copy(JNLPRandomAccessFile source,JNLPRandomAccessFile target) throws Exception{
		byte[] b = new byte[256];
		long len=source.length();
		// Setting the target length first drops any longer old content.
		target.setLength(len);
		source.seek(0);
		target.seek(0);
		// Whole 256-byte blocks while more than 256 bytes remain, then the tail byte by byte; 600
		// bytes give two blocks and 88 single bytes.
		while (source.getFilePointer()+b.length<len){
			
			source.read(b);
			target.write(b);
		}
		while (source.getFilePointer()<len){
			
			target.write(source.read());
		
		}
	}
	/**
	 * compress methode implies frequent reallocate of old references which is an expensive process.
	 * thats why in calls this methode with <code>compress=false</code> this small change
	 * avoids a compress-check with each changed data entry
	 * @throws Exception
	 */
	private void updateEmptyBytes() throws Exception{
		updateEmptyBytes(true);
	}
	/**
	 * An empty data file gives NaN, which fails the quote test and leads to compress.
	 */
	private void updateEmptyBytes(boolean compress) throws Exception{
		double quote = (double)emptyBytes/datafile.length();
		
		System.out.println("Empty bytes quote "+quote);
		
		
		if (!compress){
			// Seeks to the empty byte slot: past the project name with its 2-byte prefix and the
			// two offset ints.
			deffile.seek(2+projectname.getBytes("UTF-8").length+
					+4	//+ integer of variabledictionaryoffset
					+4);// + int of casedictionaryoffset
			deffile.writeInt(emptyBytes);
			
		}else if (quote<COMPRESS_QUOTE){
			deffile.seek(2+projectname.getBytes("UTF-8").length+
					+4	//+ integer of variabledictionaryoffset
					+4);// + int of casedictionaryoffset
			deffile.writeInt(emptyBytes);
		}else{
			System.out.println("Compress");
			compress(); //compress
		}

	}
	public synchronized void removeVariable(int index) throws Exception{

		// Blanking the column first turns its strings into empty bytes, and any compress runs
		// while the column is still in variables and matches casedictionaryoffset.
		for (int ro=0;ro<rowcount;ro++){
			set(ro,index,"-9",false);
		}
		updateEmptyBytes();
		int oldvariablecount=variables.size();

		JNLPRandomAccessFile _deffile=filehandler.getFile("__"+TABLENAME+"def");

		// Removed first so the dictionary written below lacks it.
		variables.remove(index);
		_deffile.writeUTF(projectname);
		int	_variabledictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4; // enpty byte info length;

		_deffile.writeInt(_variabledictionaryoffset);

		ByteArrayOutputStream _baos= new ByteArrayOutputStream();
		DataOutputStream _dos= new DataOutputStream(_baos);

		for (int i=0;i<variables.size();i++){
			_dos.writeInt(i);
			_dos.writeUTF(variables.get(i));
		}
		int _casedictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4+ // empty byte info length;
		_baos.size(); // new dictionary length
		_deffile.writeInt(_casedictionaryoffset);
		_deffile.writeInt(emptyBytes);
		_deffile.write(_baos.toByteArray());

		/* copy references */

			deffile.seek(casedictionaryoffset);
			for (int rows=0;rows<rowcount;rows++){
				// Per old row: refs before index, skip 4 bytes, refs after; with 5 old variables
				// and index 1 that is 4 bytes, skip 4, then 12 bytes.
				byte[] b1 = new byte[index*4];
				deffile.read(b1);
				_deffile.write(b1);
				deffile.skipBytes(4);
				byte[] b2 = new byte[(4)*(oldvariablecount-(index+1))];
				deffile.read(b2);
				_deffile.write(b2);
			}

		
		variabledictionaryoffset=_variabledictionaryoffset;
		casedictionaryoffset=_casedictionaryoffset;
		
		copy(_deffile,deffile);
		
		filehandler.deleteFile("__"+TABLENAME+"def");
	}


	public synchronized void addEmptyRow() throws Exception{
		deffile.seek(deffile.length());
		for (short i=0;i<variables.size();i++){
			deffile.writeInt(1); // write empty variable..
		}
		rowcount++;
	}


	/**
	 * Integers with a positive shifted value live in the reference; every other value is appended
	 * to the data file and referenced by its negated offset.
	 */
	public synchronized void addRow(Vector<String> r) throws Exception{
		if (r.size()!=variables.size())throw new IllegalArgumentException("invalid data count");
		deffile.seek(deffile.length());
		datafile.seek(datafile.length());
		long point=datafile.getFilePointer();
		Iterator<String> i= r.iterator();
		while(i.hasNext()){
			String si =i.next();
			if (isStoredAsInteger(si)){
				// "-9" is the smallest inline value (stored as 1); "-10" and below give 0 or less
				// and go to the data file, so a reference of 0 always means data offset 0.
				int v = Integer.parseInt(si)+JNLPDataModel.ZERO_SHIFT;
				if (v>0){
					deffile.writeInt(v);
					continue;
				}
			}
			point=datafile.length();
			if (point>Integer.MAX_VALUE){
				System.out.println("Overflow");
			}
			deffile.writeInt(((int)point)*-1); // parse point
			
			datafile.writeUTF(si);
		}
		rowcount++;
	}
	public synchronized void removeRow(int row) throws Exception{
		if (row>rowcount)throw new IllegalArgumentException("row "+row+" greater then rowcount");
		// Later rows move up one by one through get and set, then the duplicate last row is cut
		// off.
		for (int r=row;r<rowcount-1;r++){
			for(short c=0;c<variables.size();c++){
				set(r,c,get(r+1,c),false);
			}
		}
		rowcount--;
		// the case references live in the definition file
		deffile.setLength(casedictionaryoffset+(variables.size()*rowcount*4));
	}
	/**
	 * Rewrites both files so each string is stored once and emptyBytes returns to 0; values come
	 * from the old files through get() and the temporary files are copied over only at the end.
	 */
	public synchronized void compress() throws Exception{
		JNLPRandomAccessFile _deffile=filehandler.getFile("__"+TABLENAME+"def");
		JNLPRandomAccessFile _datafile=filehandler.getFile("__"+TABLENAME+"data");

		emptyBytes=0;
		_deffile.writeUTF(projectname);
		int	_variabledictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4; // enpty byte info length;

		_deffile.writeInt(_variabledictionaryoffset);

		ByteArrayOutputStream _baos= new ByteArrayOutputStream();
		DataOutputStream _dos= new DataOutputStream(_baos);

		for (int i=0;i<variables.size();i++){
			_dos.writeInt(i);
			_dos.writeUTF(variables.get(i));
		}
		int _casedictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
		4	+ // integer for variabldict offset
		4 + //integer for case offset
		4+ // empty byte info length;
		_baos.size(); // new dictionary length
		_deffile.writeInt(_casedictionaryoffset);
		_deffile.writeInt(emptyBytes);
		_deffile.write(_baos.toByteArray());

		/* write references and data */
		for (int rows=0;rows<rowcount;rows++){
			for (short i=0;i<variables.size();i++){
				String _sv=get(rows,i);
				int v;
				if (isStoredAsInteger(_sv) && (v=Integer.parseInt(_sv)+JNLPDataModel.ZERO_SHIFT)>0){
					_deffile.writeInt(v);
					continue;
				}
				// The temporary data file is only appended to, so its pointer is the next string's
				// offset.
				long _point=_datafile.getFilePointer();
				if (_point>Integer.MAX_VALUE){
					System.out.println("Overflow");
				}
				_deffile.writeInt(((int)_point)*-1); // parse point
				_datafile.writeUTF(_sv);
			}
		}

		// Assigned only after the loop because get() above reads with the old offsets.
		variabledictionaryoffset=_variabledictionaryoffset;
		casedictionaryoffset=_casedictionaryoffset;
		copy(_deffile,deffile);
		copy(_datafile,datafile);
		filehandler.deleteFile("__"+TABLENAME+"def");
		filehandler.deleteFile("__"+TABLENAME+"data");
	}
	public synchronized String get(int row, int col) throws Exception{
		if (col>variables.size())throw new IllegalArgumentException("col "+col+" greater then variable size");
		if (row>rowcount)throw new IllegalArgumentException("row "+row+" greater then rowcount");
		// With 3 variables, row 2 column 1 is at casedictionaryoffset+(2*3+1)*4 = +28.
		deffile.seek(casedictionaryoffset+(row*variables.size()+col)*4);

		int celloffset=deffile.readInt();
		String content;

		if (celloffset<=0){
			datafile.seek(celloffset*-1);
			
			content=datafile.readUTF();
		}else{
			content=Integer.toString(celloffset-JNLPDataModel.ZERO_SHIFT);
		}
		return content;
	}


	public synchronized void set(int row, int col, String s) throws Exception{
		set(row,col,s,true);
	}

	/**
	 * compress false only records the empty byte count, so loops over many cells avoid a compress
	 * check per cell.
	 */
	public synchronized void set(int row, int col, String s,boolean compress) throws Exception{

		byte[] bb = modifiedUtf(s);
		deffile.seek(casedictionaryoffset+(row*variables.size()+col)*4);
		int celloffset=deffile.readInt();
		if (celloffset>0){

			if (isStoredAsInteger(s)){
				int v = Integer.parseInt(s)+JNLPDataModel.ZERO_SHIFT;
				if (v>0){
					System.out.println("set("+row+","+col+") write int");
					deffile.seek(casedictionaryoffset+(row*variables.size()+col)*4);
					deffile.writeInt(v);
					return;
				}
			}
			long point=datafile.length();
			if (point>Integer.MAX_VALUE){
				System.out.println("Overflow");				
			}
			deffile.seek(casedictionaryoffset+(row*variables.size()+col)*4);
			deffile.writeInt(((int)point)*-1); // parse point
			System.out.println("set("+row+","+col+") write address -> append (previous int)");
			datafile.seek(point);
			datafile.writeUTF(s);
			return;
		}

		datafile.seek(celloffset*-1);
		byte[] old = modifiedUtf(datafile.readUTF());

		if (isStoredAsInteger(s)){
			int v = Integer.parseInt(s)+JNLPDataModel.ZERO_SHIFT;
			if (v>0){
				System.out.println("set("+row+","+col+") write int (previous address)");
				deffile.seek(casedictionaryoffset+(row*variables.size()+col)*4);
				deffile.writeInt(v);
				// The whole old string, including its 2-byte length prefix, is abandoned.
				emptyBytes+=old.length+2;
				updateEmptyBytes(compress);
				return;
			}
		}
		
		// A value no longer than the old one is written in place; the prefix is reused, so only
		// the byte difference becomes empty.
		if (bb.length<=old.length){
			System.out.println("set("+row+","+col+") write address -> replace");
			datafile.seek(celloffset*-1);
			datafile.writeUTF(s);
			emptyBytes+=old.length-bb.length;
		updateEmptyBytes(compress);
			return;
		}
		long point=datafile.length();
		if (point>Integer.MAX_VALUE){
			System.out.println("Overflow");
		}
		deffile.seek(casedictionaryoffset+(row*variables.size()+col)*4);
		deffile.writeInt(((int)point)*-1); // parse point
		System.out.println("set("+row+","+col+") write address -> append (previous address)");
		datafile.seek(point);
		datafile.writeUTF(s);
		emptyBytes+=old.length+2;
		updateEmptyBytes(compress);
	}

	private static String validChars="-0123456789";
	/**
	 * Only a number that reads back the same, so "007" or "-0" stays a string.
	 */
	static boolean isStoredAsInteger(String s){
		return isInteger(s) && Integer.toString(Integer.parseInt(s)).equals(s);
	}

	/**
	 * The bytes that writeUTF writes after its length, which are what the data file holds.
	 */
	private static byte[] modifiedUtf(String s) throws IOException{
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		new DataOutputStream(b).writeUTF(s);
		return Arrays.copyOfRange(b.toByteArray(),2,b.size());
	}
	/**
	 * At most 9 characters, so 999999999+ZERO_SHIFT still fits in an int.
	 */
	public static boolean isInteger(String s){
		if (s.contains("-")){
			if (!s.startsWith("-"))return false;
			if (s.length()==1)return false;
			if (s.split("-",-1).length!=2)return false;
		}
		if (s.length()==0)return false;
		if (s.length()>9)return false; // what if mor than an int...higher values not supportet yet
		for (int i=0;i<s.length();i++){
			if (validChars.indexOf(s.charAt(i))==-1)return false;
		}
		return true;
	}

}
