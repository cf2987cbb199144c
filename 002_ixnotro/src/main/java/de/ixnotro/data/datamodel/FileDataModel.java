/*
 * Stores a table of string cells on disk in two random-access files. The definition file holds a
 * header (project name, two offsets and a count of dead data bytes), a dictionary of variable
 * names and a fixed-width table of int rows; the data file holds string values. Each row is a flag
 * int, used as a 32-bit layer mask, followed by one int per variable: a positive int is an integer
 * shifted by ZERO_SHIFT, while zero or less is a negated byte offset of a string in the data file.
 * Replaced strings leave dead bytes, and once they reach half of the data file, compress()
 * rewrites both files. Adding or removing a variable, and compressing, build a temporary
 * definition file and copy it over the live one.
 */
package de.ixnotro.data.datamodel;

import de.ixnotro.util.Globals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class FileDataModel implements CachedDataModel {

	/**
	 * Added to an integer before it is stored, so stored integers are always positive and stay
	 * apart from string offsets, which are zero or negative. Values of -10 or less would give 0 or
	 * less, so they go to the data file as strings; the int 1 written for an empty cell reads back
	 * as "-9".
	 */
	public final static int ZERO_SHIFT = 10;
	/**
	 * Share of the data file's length that dead bytes may reach before updateEmptyBytes(true)
	 * calls compress().
	 */
	private final static double COMPRESS_QUOTE = 0.5;

	/**
	 * Names the cache files inside the cache directory and serves as the prefix of temporary
	 * files.
	 */
	private final String TABLENAME;

	/**
	 * Written first in the header; its UTF-8 byte count is part of every header and dictionary
	 * offset computed here.
	 */
	private String projectname = "QTAFI";
	private int rowcount = -1;
	private int variabledictionaryoffset = -1;
	/**
	 * Byte position of row 0 in the definition file; all flag and cell addressing adds to it, and
	 * it is -1 before a header exists.
	 */
	private int datadictionaryoffset = -1;

	/**
	 * Data-file bytes that no cell points to any more; kept as the header's third int.
	 */
	private int emptyBytes = 0;

	private Vector<String> variables;

	private File deffilename;
	private File datafilename;

	/**
	 * Holds strings written with writeUTF (2-byte length, then modified UTF-8), found through the
	 * negated offsets in cells.
	 */
	private RandomAccessFile datafile;
	private RandomAccessFile deffile;

	/**
	 * While non-null, the get methods return "__blocked", the set methods and flag changes do
	 * nothing, and the flag queries return 0 or false; addRow, removeRow and the structure changes
	 * ignore it.
	 */
	private Object blockedby = null;

	@Override
	public void blockedBy(Object b) {
		this.blockedby = b;
	}

	public FileDataModel() throws Exception {
		this("DEFAULT");
	}

	/**
	 * Opens or creates both files for the table, then restores the variable names, offsets and
	 * dead-byte count from an existing definition file. A definition file shorter than 2 bytes
	 * counts as new and leaves the header fields at -1.
	 */
	public FileDataModel(String table) throws IOException {
		this.TABLENAME = table;
		deffilename = createDefFile();
		deffile = new RandomAccessFile(deffilename, "rw");
		datafilename = createDataFile();
		datafile = new RandomAccessFile(datafilename, "rw");
		variables = new Vector<String>();

		if (deffile.length() < 2) {
			rowcount = 0;
			return;
		}
		projectname = deffile.readUTF();
		variabledictionaryoffset = deffile.readInt();
		datadictionaryoffset = deffile.readInt();
		emptyBytes = deffile.readInt();
		String varname;
		// Each dictionary entry is a 4-byte index plus writeUTF's 2-byte length plus the name's
		// bytes, hence the step of 6 plus the byte count.
		for (int varsdict = variabledictionaryoffset; varsdict < datadictionaryoffset; varsdict += (6 + varname.getBytes("UTF-8").length)) {
			deffile.readInt();
			varname = deffile.readUTF();
			variables.add(varname);
		}
		// Row count follows from the table size: for example, 96 table bytes with 3 variables give
		// 96 / 4 / 4 = 6 rows of 16 bytes.
		rowcount = (int) (((deffile.length() - datadictionaryoffset) / rowSize() / 4));
	}

	/**
	 * Copies both files to the paths for the current cache directory, deletes the old files and
	 * continues on the copies. Without a usable cache directory the new paths are fresh temporary
	 * files, so a move always takes place.
	 */
	public void moveCachedirectory() {
		try {
			File _deffilename = createDefFile();
			File _datafilename = createDataFile();
			// An unchanged cache directory gives the same files, which copying or deleting would
			// empty.
			if (_deffilename.equals(deffilename))
				return;
			copyFile(deffilename, _deffilename);
			copyFile(datafilename, _datafilename);
			deffilename.delete();
			deffile = new RandomAccessFile(_deffilename, "rw");
			deffilename = _deffilename;
			datafilename.delete();
			datafile = new RandomAccessFile(_datafilename, "rw");
			datafilename = _datafilename;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like moveCachedirectory, but the old files are left in place.
	 */
	public void copyCachedirectory() {
		try {
			File _deffilename = createDefFile();
			File _datafilename = createDataFile();
			if (_deffilename.equals(deffilename))
				return;
			copyFile(deffilename, _deffilename);
			copyFile(datafilename, _datafilename);
			deffile = new RandomAccessFile(_deffilename, "rw");
			deffilename = _deffilename;
			datafile = new RandomAccessFile(_datafilename, "rw");
			datafilename = _datafilename;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches to the files for the current cache directory without copying, deleting the old
	 * files and reloading the header and variable names from whatever definition file already
	 * exists there.
	 */
	public void setCachedirectory() {
		try {
			File _deffilename = createDefFile();
			File _datafilename = createDataFile();
			if (_deffilename.equals(deffilename))
				return;
			deffilename.delete();
			deffile = new RandomAccessFile(_deffilename, "rw");
			deffilename = _deffilename;
			datafilename.delete();
			datafile = new RandomAccessFile(_datafilename, "rw");
			datafilename = _datafilename;
			variables = new Vector<String>();

			if (deffile.length() < 2) {
				rowcount = 0;
				return;
			}
			projectname = deffile.readUTF();
			variabledictionaryoffset = deffile.readInt();
			datadictionaryoffset = deffile.readInt();
			emptyBytes = deffile.readInt();
			String varname;
			for (int varsdict = variabledictionaryoffset; varsdict < datadictionaryoffset; varsdict += (6 + varname.getBytes("UTF-8").length)) {
				deffile.readInt();
				varname = deffile.readUTF();
				variables.add(varname);
			}
			rowcount = (int) (((deffile.length() - datadictionaryoffset) / rowSize() / 4));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the whole file with one transferTo call from position 0, overwriting the target.
	 */
	public static void copyFile(File in, File out) throws IOException {
		FileChannel inChannel = new FileInputStream(in).getChannel();
		FileChannel outChannel = new FileOutputStream(out).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	public static void moveFile(File in, File out) throws IOException {
		FileChannel inChannel = new FileInputStream(in).getChannel();
		FileChannel outChannel = new FileOutputStream(out).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
		in.delete();
	}

	/**
	 * Uses the registered cache directory only when its path has more than one character and names
	 * an existing directory; otherwise it creates a new temporary file, whose name differs on
	 * every call.
	 */
	private File createDefFile() throws IOException {
		if (Globals.isRegistered("cachedirectory")) {
			String ca = Globals.getString("cachedirectory");
			if (ca.length() > 1) {
				File cafi = new File(ca);
				if (cafi.exists() && cafi.isDirectory()) {
					return new File(ca + "/" + TABLENAME + ".def");
				}
			}
		}
		return File.createTempFile(TABLENAME, ".def");
	}

	private File createDataFile() throws IOException {
		if (Globals.isRegistered("cachedirectory")) {
			String ca = Globals.getString("cachedirectory");
			if (ca.length() > 1) {
				File cafi = new File(ca);
				if (cafi.exists() && cafi.isDirectory()) {
					return new File(ca + "/" + TABLENAME + ".data");
				}
			}
		}
		return File.createTempFile(TABLENAME, ".data");
	}

	@Override
	public synchronized void setVariables(String... vars) throws IOException {
		Vector<String> vv = new Vector<String>();
		for (String v : vars) {
			vv.add(v);
		}
		setVariables(vv);
	}

	/**
	 * Rewrites the header and dictionary and cuts the definition file right after them, so all
	 * rows are dropped and the data file is emptied. The given vector itself becomes the model's
	 * variable list.
	 */
	@Override
	public synchronized void setVariables(Vector<String> newvars) throws IOException {
		deffile.seek(0);
		deffile.writeUTF(projectname);
		// Header size: 2 length bytes and the project name's bytes, then three 4-byte ints.
		variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length + 3 * 4;
		deffile.writeInt(variabledictionaryoffset);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		for (int i = 0; i < newvars.size(); i++) {
			dos.writeInt(i);
			dos.writeUTF(newvars.get(i));
		}
		datadictionaryoffset = (2 + projectname.getBytes("UTF-8").length + 3 * 4 + baos.size());
		deffile.writeInt(datadictionaryoffset);
		emptyBytes = 0;
		deffile.writeInt(emptyBytes);
		deffile.write(baos.toByteArray());
		deffile.setLength(deffile.getFilePointer());

		rowcount = 0;
		datafile.setLength(0);
		variables = newvars;
	}

	@Override
	public int getRowCount() {
		return rowcount;
	}

	@Override
	public int getVariableCount() {
		return variables.size();
	}

	@Override
	public String getVariableName(int n) {
		if (n > variables.size())
			throw new IllegalArgumentException("Illegal variable " + n);
		return variables.get(n);
	}

	/**
	 * Changes only the in-memory name; the file dictionary keeps the old name until setVariables,
	 * addVariable, removeVariable or compress writes the dictionary again.
	 */
	@Override
	public void renameVariable(int var, String newname) {
		variables.set(var, newname);
	}

	public void renameVariable(String var, String newvariable) {
	}

	@Override
	public int indexOfVariable(String v) {
		return variables.indexOf(v);
	}

	/**
	 * Returns the live list, so changes a caller makes to it act on the model directly.
	 */
	@Override
	public Vector<String> getVariables() {
		return variables;
	}

	@Override
	public boolean variableExists(String var) {
		return variables.contains(var);
	}

	@Override
	public void removeVariable(String var) throws IOException {
		int index = indexOfVariable(var);
		if (index < 0) {
			throw new IllegalArgumentException("Invalid variable " + var);
		}
		removeVariable(index);
	}

	@Override
	public synchronized void removeVariable(int var) throws IOException {
		// Remove all cases from that variable
		for (int ro = 0; ro < rowcount; ro++) {
			set(ro, var, "-9", false);
		}
		// The cells were set with compress off so that each freed string only adds to emptyBytes;
		// this single call then stores the count or compacts once.
		updateEmptyBytes(true);
		// Row width before the variable is removed, needed to read the old table.
		int oldvariablecount = rowSize();
		File _deffilename = File.createTempFile("__" + TABLENAME, ".def");
		RandomAccessFile _deffile = new RandomAccessFile(_deffilename, "rw");
		variables.remove(var);
		// projectname
		_deffile.writeUTF(projectname);
		// variabledictionaryoffset
		int _variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length + 3 * 4;
		_deffile.writeInt(_variabledictionaryoffset);
		// write the variable dictionary
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		DataOutputStream _dos = new DataOutputStream(_baos);
		for (int i = 0; i < variables.size(); i++) {
			_dos.writeInt(i);
			_dos.writeUTF(variables.get(i));
		}
		int _datadictionaryoffset = 2 + projectname.getBytes("UTF-8").length + 3 * 4 + _baos.size();
		_deffile.writeInt(_datadictionaryoffset);
		_deffile.writeInt(emptyBytes);
		_deffile.write(_baos.toByteArray());
		// write the data
		deffile.seek(this.datadictionaryoffset);
		for (int rows = 0; rows < rowcount; rows++) {
			// Copies the flag and the cells before the removed one, skips one cell, then copies
			// the rest; with 3 variables (width 4) and var 1, that is 8 bytes, skip 4, then
			// 4*(3-2) = 4 bytes.
			byte[] b1 = new byte[4 * (var + 1)];
			deffile.read(b1);
			_deffile.write(b1);
			// Skip One var
			deffile.skipBytes(4);
			byte[] b2 = new byte[4 * ((oldvariablecount - 1) - (var + 1))];
			deffile.read(b2);
			_deffile.write(b2);
		}
		// Offsets are updated only after the loop, because the old table is read through
		// this.datadictionaryoffset.
		variabledictionaryoffset = _variabledictionaryoffset;
		datadictionaryoffset = _datadictionaryoffset;
		copy(_deffile, deffile);
		_deffile.close();
		_deffilename.delete();
	}

	public int getEmptyBytes() {
		return emptyBytes;
	}

	/**
	 * Drops all rows but keeps the variables; the data file and emptyBytes are left as they are.
	 */
	@Override
	public void clearData() {
		try {
			rowcount = 0;
			if (datadictionaryoffset > 0)
				deffile.setLength(datadictionaryoffset);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the model to having no variables, rows or header; both files become empty.
	 */
	@Override
	public void clear() {
		try {
			rowcount = 0;
			datadictionaryoffset = -1;
			variabledictionaryoffset = -1;
			variables = new Vector<String>();
			emptyBytes = 0;
			deffile.setLength(0);
			datafile.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes file2 an exact copy of file1, including its length. Whole 256-byte blocks are copied
	 * while more than 256 bytes remain, and the rest byte by byte; a 600-byte file goes as two
	 * blocks, then 88 single bytes.
	 */
	private synchronized void copy(RandomAccessFile file1, RandomAccessFile file2) throws IOException {
		byte[] b = new byte[256];
		long len = file1.length();
		file2.setLength(len);
		file1.seek(0);
		file2.seek(0);
		while (file1.getFilePointer() + 256 < len) {
			file1.read(b);
			file2.write(b);
		}
		while (file1.getFilePointer() < len) {
			file2.write(file1.read());
		}
	}

	private void updateEmptyBytes() throws IOException {
		updateEmptyBytes(true);
	}

	/**
	 * With compress false the count is only stored in the header. Otherwise it is stored while
	 * dead bytes are under half of the data file, else compress() rewrites everything. An empty
	 * data file makes the quotient NaN or infinite, so the comparison fails and compress() runs.
	 */
	private void updateEmptyBytes(boolean compress) throws IOException {
		double quote = (double) emptyBytes / (double) datafile.length();
		System.out.println("Empty bytes quote " + quote);
		if (!compress) {
			// Position of the third header int, after the project name and the two offsets.
			deffile.seek(2 + projectname.getBytes("UTF-8").length + 2 * 4);
			deffile.writeInt(emptyBytes);
		}
		else if (quote < COMPRESS_QUOTE) {
			deffile.seek(2 + projectname.getBytes("UTF-8").length + 2 * 4);
			deffile.writeInt(emptyBytes);
		}
		else {
			System.out.println("Compress");
			compress();
		}
	}

	/**
	 * Adds a column holding the empty value (stored int 1, read as "-9") to every row. A name that
	 * already exists is ignored.
	 */
	@Override
	public synchronized void addVariable(String colname) throws IOException {
		if (variables.contains(colname))
			return;
		// Row width before the new variable, used to copy each old row whole.
		int oldvariablecount = rowSize();
		File _deffilename = File.createTempFile("__" + TABLENAME, ".def");
		RandomAccessFile _deffile = new RandomAccessFile(_deffilename, "rw");
		// write the output
		_deffile.seek(0);
		// add the variable
		variables.add(colname);
		// projectname
		_deffile.writeUTF(projectname);
		// variabledictionaryoffset
		int _variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length + 3 * 4;
		System.out.println("variableditcionaryoffset=" + _variabledictionaryoffset);
		_deffile.writeInt(_variabledictionaryoffset);
		// write the variable dictionary
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		DataOutputStream _dos = new DataOutputStream(_baos);
		for (int i = 0; i < variables.size(); i++) {
			_dos.writeInt(i);
			_dos.writeUTF(variables.get(i));
		}
		System.out.println("dict length=" + _baos.size());
		int _datadictionaryoffset = 2 + projectname.getBytes("UTF-8").length + 3 * 4 + _baos.size();
		System.out.println("caseditcionaryoffset=" + _datadictionaryoffset);
		_deffile.writeInt(_datadictionaryoffset);
		// emptybytes
		_deffile.writeInt(emptyBytes);
		_deffile.write(_baos.toByteArray());
		// write the data
		if (this.datadictionaryoffset < 0) {
			for (int rows = 0; rows < rowcount; rows++) {
				_deffile.writeInt(0);
				for (short i = 0; i < variables.size(); i++) {
					_deffile.writeInt(1 + 0);
				}
			}
		} else {
			deffile.seek(this.datadictionaryoffset);
			for (int rows = 0; rows < rowcount; rows++) {
				byte[] b = new byte[4 * oldvariablecount];
				deffile.read(b);
				_deffile.write(b);
				_deffile.writeInt(1 + 0);
			}
		}
		variabledictionaryoffset = _variabledictionaryoffset;
		datadictionaryoffset = _datadictionaryoffset;
		copy(_deffile, deffile);
		_deffile.close();
		_deffilename.delete();
	}

	/**
	 * Appends a row with flag 0 and every cell empty (int 1, read as "-9"). It writes at the end
	 * of the definition file, so the table must be the last part of that file.
	 */
	@Override
	public void addEmptyRow() throws IOException {
		deffile.seek(deffile.length());
		deffile.writeInt(0);
		for (short i = 0; i < variables.size(); i++) {
			deffile.writeInt(1 + 0);
		}
		rowcount++;
	}

	/**
	 * Ints per row: one flag plus one per variable.
	 */
	private int rowSize() {
		return variables.size() + 1;
	}

	/**
	 * Appends a row with flag 0. Canonical integers that stay positive after the shift are stored
	 * in the row itself; any other value is appended to the data file, and the cell gets that
	 * position negated. For example, "5" is stored as 15, while "-20" and "007" become strings.
	 */
	@Override
	public synchronized void addRow(Vector<String> r) throws IOException {
		if (r.size() != variables.size())
			throw new IllegalArgumentException("invalid data count");
		// Seek an existing EOF
		deffile.seek(deffile.length());
		// Seek on an a EOF in file 2
		datafile.seek(datafile.length());
		long point = datafile.getFilePointer();
		deffile.writeInt(0);
		Iterator<String> i = r.iterator();
		while (i.hasNext()) {
			String si = i.next();
			if (isStoredAsInteger(si)) {
				int v = Integer.parseInt(si) + ZERO_SHIFT;
				if (v > 0) {
					deffile.writeInt(v);
					continue;
				}
			}
			point = datafile.length();
			if (point > Integer.MAX_VALUE) {
				System.out.println("Overflow");
			}
			// The cast binds before the negation, so the long position is cut to an int first.
			deffile.writeInt((int) point * -1);
			datafile.writeUTF(si);
		}
		rowcount++;
	}

	/**
	 * Shifts all later rows up by one, then shortens the table by one row.
	 */
	@Override
	public synchronized void removeRow(int row) throws IOException {
		if (row > rowcount) {
			throw new IllegalArgumentException("row " + row + " greater then rowcount");
		}
		// Every later row's flags and cells move up one row, the cells through set(). String cells
		// are written again as new copies, and their old copies count as empty bytes.
		for (int r = row; r < rowcount - 1; r++) {
			// move the row up
			int flags = getFlag(r + 1);
			deffile.seek(this.datadictionaryoffset + r * rowSize() * 4);
			deffile.writeInt(flags);
			for (short c = 0; c < variables.size(); c++) {
				String s = get(r + 1, c);
				set(r, c, s, false);
			}
		}
		rowcount--;
		// Cuts the definition file so it ends at the last remaining row.
		deffile.setLength(this.datadictionaryoffset + (rowSize() * rowcount * 4));
	}

	/**
	 * Builds compact copies: every row's flag and cells are read through get() and written again,
	 * with strings packed one after another from offset 0 of a new data file. Both live files are
	 * then overwritten through copy(), and the dead-byte count starts again at 0.
	 */
	private synchronized void compress() throws IOException {
		File _deffilename = File.createTempFile("__" + TABLENAME, ".def");
		File _datafilename = File.createTempFile("__" + TABLENAME, ".data");
		RandomAccessFile _deffile = new RandomAccessFile(_deffilename, "rw");
		RandomAccessFile _datafile = new RandomAccessFile(_datafilename, "rw");
		emptyBytes = 0;
		// write the output
		// projectname
		_deffile.writeUTF(projectname);
		// variabledictionaryoffset
		int _variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length + 3 * 4;
		_deffile.writeInt(_variabledictionaryoffset);
		// write the variable dictionary
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		DataOutputStream _dos = new DataOutputStream(_baos);
		for (int i = 0; i < variables.size(); i++) {
			_dos.writeInt(i);
			_dos.writeUTF(variables.get(i));
		}
		int _casedictionaryoffset = 2 + projectname.getBytes("UTF-8").length + 3 * 4 + _baos.size();
		_deffile.writeInt(_casedictionaryoffset);
		// write emptyBytes
		_deffile.writeInt(emptyBytes);
		_deffile.write(_baos.toByteArray());
		// write the data
		for (int rows = 0; rows < rowcount; rows++) {
			_deffile.writeInt(getFlag(rows));
			for (short i = 0; i < variables.size(); i++) {

				String _sv = get(rows, i);
				int v;
				if (isStoredAsInteger(_sv) && (v = Integer.parseInt(_sv) + ZERO_SHIFT) > 0) {
					_deffile.writeInt(v);
				} else {
					// The first string lands at offset 0 and is stored as cell 0, which get()
					// reads as a string because it tests for zero or less.
					long _point = _datafile.getFilePointer();
					if (_point > Integer.MAX_VALUE) {
						System.out.println("Overflow");
					}
					_deffile.writeInt((int) _point * -1);
					_datafile.writeUTF(_sv);
				}

			}
		}
		// Assigned only after the loop, since get() still addresses rows in the old layout; the
		// dictionary length can change when a variable was renamed in memory.
		this.variabledictionaryoffset = _variabledictionaryoffset;
		this.datadictionaryoffset = _casedictionaryoffset;
		copy(_deffile, deffile);
		copy(_datafile, datafile);
		_deffile.close();
		_datafile.close();
		_deffilename.delete();
		_datafilename.delete();

	}

	@Override
	public synchronized String get(int row, String variable) throws IOException {
		if (blockedby != null)
			return "__blocked";
		int index = variables.indexOf(variable);
		if (index < 0) {
			throw new IllegalArgumentException("Invalid Variable " + variable);
		}
		return get(row, index);
	}

	/**
	 * Reads one cell and decodes it: zero or less points to a string in the data file, and a
	 * positive int is shifted back. For example, a stored 16 gives "6".
	 */
	@Override
	public synchronized String get(int row, int col) throws IOException {
		if (blockedby != null)
			return "__blocked";
		if (col > variables.size()) {
			throw new IllegalArgumentException("col " + col + " greater then variable size");
		}
		if (row > rowcount) {
			throw new IllegalArgumentException("row " + row + " greater then rowcount");
		}
		// The +1 skips the row's flag int: with 3 variables (16-byte rows), row 2, column 1 is at
		// the row-0 offset plus 32 plus 8.
		deffile.seek(this.datadictionaryoffset + (row * rowSize()) * 4 + (col + 1) * 4);
		int celloffset = deffile.readInt();
		String content;
		if (celloffset <= 0) {
			datafile.seek(celloffset * -1);
			content = datafile.readUTF();
		} else {// interpret celloffset as a int
			content = Integer.toString(celloffset - ZERO_SHIFT);
		}
		return content;
	}

	/**
	 * When blocked this returns without writing and without checking the variable name.
	 */
	@Override
	public synchronized void set(int row, String variable, String content) throws IOException {
		if (blockedby != null)
			return;
		int index = variables.indexOf(variable);
		if (index < 0) {
			throw new IllegalArgumentException("Invalid Variable");
		}
		set(row, index, content);
	}

	@Override
	public synchronized void set(int row, int col, String content) throws IOException {
		set(row, col, content, true);
	}

	/**
	 * Overwrites one cell and counts any data-file bytes the change leaves unused. With compress
	 * false the count is written to the header but compaction never starts; removeRow and
	 * removeVariable use this to avoid compacting in the middle of a loop.
	 */
	public synchronized void set(int row, int col, String s, boolean compress) throws IOException {
		if (blockedby != null)
			return;
		// Same byte count that writeUTF stores after its 2-byte length, so the size comparisons
		// below match the file.
		byte[] bb = modifiedUtf(s);
		deffile.seek(this.datadictionaryoffset + ((row * rowSize()) * 4) + (col + 1) * 4);
		int celloffset = deffile.readInt();
		if (celloffset > 0) {
			// value is a 0 or a positive integer, that was the
			// case before
			// => instead of overriding the data file, we can
			// override the def file
			// if the new content as a integer

			if (isStoredAsInteger(s)) {
				int v = Integer.parseInt(s) + ZERO_SHIFT;
				if (v > 0) {
					deffile.seek(this.datadictionaryoffset + (row * rowSize()) * 4 + (col + 1) * 4);
					deffile.writeInt(v);
					return;
				}
			}
			// An integer cell frees nothing, so the string is simply appended and emptyBytes stays
			// the same.
			long point = datafile.length();
			if (point > Integer.MAX_VALUE) {
				System.out.println("Overflow");
			}
			deffile.seek(this.datadictionaryoffset + (row * rowSize()) * 4 + (col + 1) * 4);
			deffile.writeInt((int) point * -1);
			datafile.seek(point);
			datafile.writeUTF(s);
			return;
		}
		// value is allready in the data file, so the old content must be
		// evicted

		datafile.seek(celloffset * -1);

		// Re-encoding the old string gives its stored byte length without reading the length
		// prefix separately.
		byte[] old = modifiedUtf(datafile.readUTF());

		if (isStoredAsInteger(s)) {
			int v = Integer.parseInt(s) + ZERO_SHIFT;
			if (v > 0) {
				deffile.seek(this.datadictionaryoffset + (row * rowSize()) * 4 + (col + 1) * 4);
				deffile.writeInt(v);

				// The whole old string becomes dead: its bytes plus the 2-byte length prefix.
				emptyBytes += old.length + 2;
				updateEmptyBytes(compress);
				return;
			}
		}
		if (bb.length <= old.length) {
			// the replacement fits in the old case
			datafile.seek(celloffset * -1);
			datafile.writeUTF(s);

			// Only the leftover tail of the old slot is lost; replacing "Hallo" (5 bytes) with
			// "Hi" (2 bytes) adds 3.
			emptyBytes += old.length - bb.length;
			updateEmptyBytes(compress);
			return;
		}

		// the file-pointer must be changed and then the
		// replacement must be written at the end of the file

		long point = datafile.length();
		if (point > Integer.MAX_VALUE) {
			System.out.println("Overflow");
		}
		deffile.seek(this.datadictionaryoffset + (row * rowSize()) * 4 + (col + 1) * 4);
		deffile.writeInt((int) point * -1);
		datafile.seek(point);
		datafile.writeUTF(s);

		// The old string, with its prefix, is dropped entirely because the cell now points to the
		// appended copy.
		emptyBytes += old.length + 2;
		updateEmptyBytes(compress);
		return;
	}

	@Override
	public void flag(int row) throws IOException {
		flag(row, 0);
	}

	/**
	 * Sets bit layer in the row's flag int; layers range up to 31 because the flag is a 32-bit
	 * int.
	 */
	@Override
	public void flag(int row, int layer) throws IOException {
		if (blockedby != null)
			return;
		if (row >= getRowCount()) {
			throw new IllegalArgumentException("Invalid Row");
		}
		if (layer > 31) {
			throw new IllegalArgumentException("Invalid Layer");
		}
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		int n = deffile.readInt();
		n = n | (1 << layer);
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		deffile.writeInt(n);
	}

	@Override
	public void unflag(int row) throws IOException {
		unflag(row, 0);
	}

	@Override
	public void unflag(int row, int layer) throws IOException {
		if (blockedby != null)
			return;
		if (row >= getRowCount()) {
			throw new IllegalArgumentException("Invalid Row");
		}
		if (layer > 31) {
			throw new IllegalArgumentException("Invalid Layer");
		}
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		int n = deffile.readInt();
		// Setting the bit and then XOR-ing it clears it whatever its earlier state.
		n = n | (1 << layer);
		n = n ^ (1 << layer);
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		deffile.writeInt(n);
	}

	/**
	 * Returns the row's whole flag mask; removeRow and compress copy it unchanged.
	 */
	public int getFlag(int row) throws IOException {
		if (blockedby != null)
			return 0;
		if (row >= getRowCount()) {
			throw new IllegalArgumentException("Invalid Row");
		}
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		return deffile.readInt();
	}

	@Override
	public boolean isFlagged(int row) throws IOException {
		return isFlagged(row, 0);
	}

	@Override
	public boolean isFlagged(int row, int layer) throws IOException {
		if (blockedby != null)
			return false;
		if (row >= getRowCount()) {
			throw new IllegalArgumentException("Invalid Row");
		}
		if (layer > 31) {
			throw new IllegalArgumentException("Invalid Layer");
		}
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		int n = deffile.readInt();
		if ((n & (1 << layer)) != 0)
			return true;
		return false;
	}

	/**
	 * True when any layer from 0 up to layer is set; for layer 2, a mask of 0b100 gives true and
	 * 0b1000 gives false.
	 */
	@Override
	public boolean skipUntil(int row, int layer) throws IOException {
		if (blockedby != null)
			return false;
		if (row >= getRowCount()) {
			throw new IllegalArgumentException("Invalid Row");
		}
		if (layer > 31) {
			throw new IllegalArgumentException("Invalid Layer");
		}
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		int n = deffile.readInt();
		for (int m = 0; m <= layer; m++) {
			if ((n & (1 << m)) != 0)
				return true;
		}
		return false;
	}

	/**
	 * True when any of the listed layers is set in the row; an empty list gives false.
	 */
	@Override
	public boolean skip(int row, int... layer) throws IOException {
		if (blockedby != null)
			return false;
		if (row >= getRowCount()) {
			throw new IllegalArgumentException("Invalid Row");
		}
		deffile.seek(this.datadictionaryoffset + row * rowSize() * 4);
		int n = deffile.readInt();
		for (int l : layer) {
			if ((n & (1 << l)) != 0)
				return true;
		}
		return false;
	}

	/**
	 * Removes both files from disk while the open handles stay in use.
	 */
	public void deleteCache() {
		if (blockedby != null)
			return;
		deffilename.delete();
		datafilename.delete();
	}

	private static String validChars = "-0123456789";

	/**
	 * Accepts only text that reads back identically as an int, so "-0", "007" and "+5" are kept as
	 * strings and come back exactly as written.
	 */
	private static boolean isStoredAsInteger(String s) {
		return isInteger(s) && Integer.toString(Integer.parseInt(s)).equals(s);
	}

	/**
	 * Writes with writeUTF and drops the 2-byte length prefix, leaving only the encoded
	 * characters.
	 */
	private static byte[] modifiedUtf(String s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeUTF(s);
		return Arrays.copyOfRange(b.toByteArray(), 2, b.size());
	}

	/**
	 * Allows one minus sign, only at the start and not alone, and otherwise only digits; "--5" and
	 * "5-" fail.
	 */
	private static boolean isInteger(String s) {
		if (s.contains("-")) {
			if (!s.startsWith("-"))
				return false;
			if (s.length() == 1)
				return false;
			if ((s.split("-", -1)).length != 2)
				return false;

		}
		if (s.length() == 0)
			return false;
		// At most 9 characters keeps every accepted value within int range for parseInt and leaves
		// room for adding ZERO_SHIFT.
		if (s.length() > 9)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (validChars.indexOf(s.charAt(i)) == -1)
				return false;
		}
		return true;
	}

	/**
	 * Demo: prints true for the flag checks, then "-9" for the untouched empty cell and "Hallo
	 * Welt", which is stored at data offset 0.
	 */
	public static void main(String args[]) throws Exception {
		FileDataModel model = new FileDataModel();
		model.setVariables("VAR1", "VAR2", "VAR3");
		model.addEmptyRow();
		model.addEmptyRow();
		model.set(0, "VAR1", "6");
		model.set(1, "VAR1", "Hallo Welt");
		model.flag(1);
		System.out.println("flagged? " + model.isFlagged(1));
		System.out.println("skip? " + model.skip(1, 0));
		System.out.println(model.get(0, "VAR2"));
		System.out.println(model.get(1, "VAR1"));
	}

}
