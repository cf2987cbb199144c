/*
 * Stores a table of string cells for named variables in two files from the JNLP file handler. The
 * def file holds a header (project name, two offsets, a free-byte count), a dictionary of variable
 * names, and then one row per record: a flag word followed by one int per variable. An int cell
 * above zero holds a small integer shifted by ZERO_SHIFT; any other cell holds the negated offset
 * of a writeUTF string in the data file. Every read and write turns a row and column into a byte
 * position from datadictionaryoffset and rowSize(), so both must match the file's current layout.
 */
package de.ixnotro.data.datamodel;

import de.ixnotro.QtafiClient;
import de.ixnotro.util.jnlp.JNLPFileHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.jnlp.JNLPRandomAccessFile;

public class JNLPDataModel implements CachedDataModel {
	/**
	 * Integer cells store value + 10, so that any value from -9 up lands above zero and cannot be
	 * mistaken for a string offset, which is zero or negative.
	 */
	public final static int ZERO_SHIFT = 10;
	/**
	 * Once unused bytes reach this share of the data file's length, updateEmptyBytes runs
	 * compress() instead of only saving the count.
	 */
	private static final double COMPRESS_QUOTE = 0.5;
	private final String TABLENAME;
	private String projectname;
	private int rowcount = -1;
	/**
	 * -1 means no dictionary has been read or written yet; addVariable and clearData test for that
	 * state.
	 */
	private int variabledictionaryoffset = -1;
	private int datadictionaryoffset = -1;
	/**
	 * Bytes in the data file that no cell points to any more; it is kept in memory and saved as
	 * the third header int.
	 */
	private int emptyBytes = 0;
	private JNLPFileHandler filehandler = new JNLPFileHandler(
			QtafiClient.host + "/");
	private Vector<String> variables;
	private JNLPRandomAccessFile datafile, deffile;
	/**
	 * While non-null, get returns "__blocked", getFlag returns 0, and set, flag and unflag do
	 * nothing.
	 */
	private Object blockedby = null;

	@Override
	public void blockedBy(Object b) {
		blockedby = b;
	}

	public JNLPDataModel() throws IOException {
		this("DEFAULT");
	}

	public JNLPDataModel(String table) throws IOException {
		this(table, "unknown");
	}

	public JNLPDataModel(String table, String name) throws IOException {
		TABLENAME = table;
		datafile = filehandler.getFile(TABLENAME + "data");
		deffile = filehandler.getFile(TABLENAME + "def");

		variables = new Vector<String>();

		// empty ?
		if (deffile.length() < 2) {
			// A def file under 2 bytes cannot hold even the name's UTF length prefix, so it counts
			// as a new table with no variables and no rows.
			projectname = name;
			rowcount = 0;
			return;
		}

		// The header is read in the order the writers produce it: name, variable dictionary
		// offset, data dictionary offset, free-byte count.
		projectname = deffile.readUTF();
		variabledictionaryoffset = deffile.readInt();
		datadictionaryoffset = deffile.readInt();
		emptyBytes = deffile.readInt();

		// variable dictionary
		System.out.println("Name: " + projectname);
		System.out.println("Variables Dictionary  Offset: "
				+ variabledictionaryoffset);
		System.out.println("Case Dictionary Offset: " + datadictionaryoffset);
		int varsdict = variabledictionaryoffset;
		// Each dictionary entry is an int ordinal plus a UTF name, so the position moves on by 4 +
		// 2 + the name's bytes until it reaches the data dictionary. The row count below then
		// follows from the remaining bytes: with 3 variables a row is 4 ints (16 bytes), so 48
		// bytes mean 3 rows.
		while (varsdict < datadictionaryoffset) {
			// skip ordinal
			deffile.readInt();
			String varname = deffile.readUTF();
			variables.add(varname);
			// next entry
			varsdict += 2 + 4 + varname.getBytes("UTF-8").length;
		}

		// rows
		rowcount = (int) (((deffile.length() - datadictionaryoffset)
				/ rowSize() / 4));
	}

	@Override
	public void setVariables(String... vars) throws IOException {
		Vector<String> vv = new Vector<String>();
		for (String v : vars) {
			vv.add(v);
		}

		setVariables(vv);
	}

	@Override
	public synchronized void setVariables(Vector<String> newvars)
			throws IOException {
		// Rewrites the header and dictionary from offset 0 and then discards all rows and all
		// strings, since the old cells no longer fit the new column count.
		deffile.seek(0);
		// header - project name and offsets
		deffile.writeUTF(projectname);
		// Header size: 2-byte length prefix + name bytes + three 4-byte ints; for the name "abc"
		// that is 2 + 3 + 12 = 17.
		variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3;
		deffile.writeInt(variabledictionaryoffset);
		// variable dictionary part
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		for (int i = 0; i < newvars.size(); i++) {
			dos.writeInt(i); // write useless ordinal - not needed
			dos.writeUTF(newvars.get(i));
		}
		// The dictionary is first built in memory so that its size, and with it the data
		// dictionary offset, is known before the offset is written into the header.
		datadictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3 + baos.size();
		deffile.writeInt(datadictionaryoffset);
		// write empty bytes
		emptyBytes = 0;
		deffile.writeInt(emptyBytes);
		deffile.write(baos.toByteArray());
		// Cutting the file at the end of the dictionary drops every old row.
		deffile.setLength(deffile.getFilePointer());
		rowcount = 0;
		// just delete data file
		datafile.setLength(0);
		// The caller's vector is kept as is, so later changes to it change the model's columns.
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

	@Override
	public int indexOfVariable(String v) {
		return variables.indexOf(v);
	}

	@Override
	public void renameVariable(int var, String newname) {
		// Only the in-memory name changes; the def file gets the new name the next time the
		// dictionary is rewritten by setVariables, addVariable, removeVariable or compress.
		variables.set(var, newname);
	}

	@Override
	public Vector<String> getVariables() {
		// Returns the internal vector itself, not a copy.
		return variables;
	}

	@Override
	public boolean variableExists(String var) {
		return variables.contains(var);
	}

	public int getEmptyBytes() {
		return emptyBytes;
	}

	@Override
	public void clearData() {
		try {
			rowcount = 0;

			// Removes the rows but keeps the dictionary; the data file and the free-byte count are
			// left unchanged.
			if (datadictionaryoffset > 0)
				deffile.setLength(datadictionaryoffset);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clear() {
		try {
			rowcount = 0;
			datadictionaryoffset = -1;
			variabledictionaryoffset = -1;
			variables = new Vector<String>();
			emptyBytes = 0;
			// Emptying both files and resetting the offsets to -1 returns the model to the state
			// the constructor gives a new table.
			deffile.setLength(0);
			datafile.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void addVariable(String colname) throws IOException {

		// Adding a name that already exists does nothing.
		if (variables.contains(colname))
			return;

		// count for new data dictionary with right entries per row
		int oldvariablecount = rowSize();

		// The new layout is built in a "__"-prefixed temporary def file and then copied over the
		// real one. The old row width, flag included, is taken before the name is added.
		JNLPRandomAccessFile _deffile = filehandler
				.getFile("__" + TABLENAME + "def");
		// put variable name to raf for counting
		_deffile.seek(0);
		variables.add(colname);

		_deffile.writeUTF(projectname);
		int _variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3;
		System.out.println("variableditcionaryoffset="
				+ _variabledictionaryoffset);
		_deffile.writeInt(_variabledictionaryoffset);
		// calculate shift of data dictionary
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		DataOutputStream _dos = new DataOutputStream(_baos);
		for (int i = 0; i < variables.size(); i++) {
			_dos.writeInt(i); // write useless ordinal - not needed
			_dos.writeUTF(variables.get(i));
		}
		System.out.println("dict length=" + _baos.size());
		int _datadictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3 + _baos.size();

		System.out.println("caseditcionaryoffset=" + _datadictionaryoffset);
		_deffile.writeInt(_datadictionaryoffset);
		// write empty bytes
		_deffile.writeInt(emptyBytes);

		// write dictionary
		_deffile.write(_baos.toByteArray());

		// we dont have any data, write empties
		if (datadictionaryoffset < 0) {
			// Without an existing data dictionary each row is written fresh: flag 0 and a 1 for
			// each variable, which decodes as 1 - 10 = -9.
			for (int rows = 0; rows < rowcount; rows++) {
				_deffile.writeInt(0);
				for (short i = 0; i < variables.size(); i++) {
					_deffile.writeInt(1);
				}
			}
		}
		// copy old data
		else {

			// Each old row (flag plus old cells) is copied unchanged and gets one more int, 1,
			// meaning -9 in the new column.
			deffile.seek(datadictionaryoffset);
			for (int rows = 0; rows < rowcount; rows++) {

				byte[] b = new byte[Integer.SIZE / Byte.SIZE
						* (oldvariablecount)];
				deffile.read(b);
				_deffile.write(b);
				_deffile.writeInt(1);
			}
		}

		// The offsets are updated before the copy, so later position calculations use the new
		// layout.
		variabledictionaryoffset = _variabledictionaryoffset;
		datadictionaryoffset = _datadictionaryoffset;
		copy(_deffile, deffile);

		filehandler.deleteFile("__" + TABLENAME + "def");
	}

	private void copy(JNLPRandomAccessFile file1, JNLPRandomAccessFile file2)
			throws IOException {
		byte[] b = new byte[256];
		long len = file1.length();
		file2.setLength(len);
		file1.seek(0);
		file2.seek(0);
		// Copies 256-byte blocks while more than 256 bytes remain, then single bytes. For 600
		// bytes: blocks at 0 and 256, then 88 single bytes. file2 is first set to file1's length,
		// so no old tail is left behind.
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
	
	private void updateEmptyBytes(boolean compress) throws IOException {
		// For example, 600 free bytes in a 1000-byte data file give 0.6, which is at least 0.5, so
		// compress() runs. With an empty data file the ratio is NaN or infinite, which is never
		// below 0.5.
		double quote = ((double) emptyBytes / datafile.length());
		System.out.println("Empty bytes quote " + quote);
		if (!compress || quote < COMPRESS_QUOTE) {

			// The free-byte count is the third header int, after the name and the two offsets.
			deffile.seek(2 + projectname.getBytes("UTF-8").length
					+ Integer.SIZE / Byte.SIZE * 2);
			deffile.writeInt(emptyBytes);
		} else {
			System.out.println("Compress");
			compress();
		}
	}

	@Override
	public void removeVariable(String var) throws IOException {

		// get index
		int index = indexOfVariable(var);

		if (index < 0)
			throw new IllegalArgumentException("Invalid variable " + var);

		removeVariable(index);
	}

	@Override
	public synchronized void removeVariable(int var) throws IOException {
		// remove - just empty data

		for (int ro = 0; ro < rowcount; ro++) {
			set(ro, var, "-9", false);
		}

		// Setting every cell of the column to "-9" first turns its string cells into free bytes,
		// and the compression check then runs once. This happens while the dictionary and row
		// width still match the file.
		updateEmptyBytes(true);

		// count for new data dictionary with right entries per row
		int oldvariablecount = rowSize();

		// The column is removed from the in-memory list before the new dictionary is built from
		// it.
		JNLPRandomAccessFile _deffile = filehandler
				.getFile("__" + TABLENAME + "def");
		variables.remove(var);

		_deffile.writeUTF(projectname);
		int _variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3;
		_deffile.writeInt(_variabledictionaryoffset);
		// calculate shift of data dictionary
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		DataOutputStream _dos = new DataOutputStream(_baos);
		for (int i = 0; i < variables.size(); i++) {
			_dos.writeInt(i); // write useless ordinal - not needed
			_dos.writeUTF(variables.get(i));
		}
		int _datadictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3 + _baos.size();

		_deffile.writeInt(_datadictionaryoffset);
		// write empty bytes
		_deffile.writeInt(emptyBytes);

		// write dictionary
		_deffile.write(_baos.toByteArray());
		deffile.seek(datadictionaryoffset);
		for (int rows = 0; rows < rowcount; rows++) {
			// Per row: copy the flag and the cells before var, skip one int, then copy the rest.
			// With 3 variables (old width 4) and var = 1: copy 8 bytes, skip 4, copy 4 * (4 - 1 -
			// 2) = 4 bytes, which gives the new 3-int row.
			byte[] b1 = new byte[Integer.SIZE / Byte.SIZE * (var + 1)];
			deffile.read(b1);
			_deffile.write(b1);
			deffile.skipBytes(Integer.SIZE / Byte.SIZE);
			byte[] b2 = new byte[Integer.SIZE / Byte.SIZE
					* (oldvariablecount - 1 - (var + 1))];
			deffile.read(b2);
			_deffile.write(b2);
		}

		variabledictionaryoffset = _variabledictionaryoffset;
		datadictionaryoffset = _datadictionaryoffset;
		copy(_deffile, deffile);

		filehandler.deleteFile("__" + TABLENAME + "def");
	}

	@Override
	public void addEmptyRow() throws IOException {
		// Appends flag 0 and a 1 (meaning -9) for each variable. Nothing is written to the data
		// file.
		deffile.seek(deffile.length());
		deffile.writeInt(0);
		for (short i = 0; i < variables.size(); i++) {
			deffile.writeInt(1);
		}
		rowcount++;
	}

	@Override
	public synchronized void addRow(Vector<String> r) throws IOException {
		if (!(r.size() == variables.size()))
			throw new IllegalArgumentException("invalid data count");

		deffile.seek(deffile.length());
		datafile.seek(datafile.length());
		long point = datafile.getFilePointer();
		// Each new row starts with a flag word of 0.
		deffile.writeInt(0); // write just tag (no group)
		Iterator<String> i = r.iterator();
		while (i.hasNext()) {
			String si = i.next();
			if (isStoredAsInteger(si)) {
				int v = Integer.parseInt(si) + ZERO_SHIFT;
				// A shifted value of 0 or less would read back as a string offset, so values below
				// -9 go to the data file as strings.
				if (v > 0) {
					deffile.writeInt(v);
					continue;
				}
			}
			// The string is appended at the data file's end, and the cell gets that position
			// negated; offset 0 gives cell 0, which get also reads as a string.
			point = datafile.length();
			if (point > Integer.MAX_VALUE)
				System.out.println("Overflow");
			deffile.writeInt(((int) point) * -1);
			datafile.writeUTF(si);
		}

		rowcount++;

	}

	@Override
	public synchronized void removeRow(int row) throws IOException {
		if (row > rowcount)
			throw new IllegalArgumentException("row " + row
					+ " greater then rowcount");
		// Later rows are moved up with their flags, one cell at a time through get/set, without
		// compressing in between. Afterwards the now duplicate last row is cut off.
		for (int r = row; r < rowcount - 1; r++) {
			int flags = getFlag(r + 1);
			deffile.seek(datadictionaryoffset + r * rowSize() * (Integer.SIZE / Byte.SIZE));
			deffile.writeInt(flags);
			for (short c = 0; c < variables.size(); c++) {

				String s = get(r + 1, c);

				set(r, c, s, false);
			}
		}
		rowcount--;
		// The last row, now a copy of the one before it, is cut off by setting the length to the
		// new row count times the row width.
		deffile.setLength(datadictionaryoffset + rowSize() * rowcount * 4);

	}

	private synchronized void compress() throws IOException {
		// Rewrites both files from scratch into "__"-prefixed temporaries, so that only strings
		// some cell still points to survive, then copies them back. The free-byte count starts
		// again at 0.
		JNLPRandomAccessFile _deffile = filehandler.getFile("__" + TABLENAME + "def");
		JNLPRandomAccessFile _datafile = filehandler.getFile("__" + TABLENAME + "data");
		emptyBytes = 0;
		_deffile.writeUTF(projectname);
		// set offsets
		int _variabledictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3;
		_deffile.writeInt(_variabledictionaryoffset);
		// calculate shift of data dictionary
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		DataOutputStream _dos = new DataOutputStream(_baos);
		for (int i = 0; i < variables.size(); i++) {
			_dos.writeInt(i); // write useless ordinal - not needed
			_dos.writeUTF(variables.get(i));
		}
		int _datadictionaryoffset = 2 + projectname.getBytes("UTF-8").length
				+ Integer.SIZE / Byte.SIZE * 3 + _baos.size();

		_deffile.writeInt(_datadictionaryoffset);
		// write empty bytes
		_deffile.writeInt(emptyBytes);

		// write dictionary
		_deffile.write(_baos.toByteArray());

		// Each cell is read through get from the current files and re-encoded into the
		// temporaries, with strings written one after another from offset 0.
		for (int rows = 0; rows < rowcount; rows++) {
			_deffile.writeInt(getFlag(rows));
			for (short i = 0; i < variables.size(); i++) {
				String _sv = get(rows, i);

				// Same choice as in addRow: a string, or an integer whose shifted value is not
				// above zero, goes to the data file.
				if (!isStoredAsInteger(_sv) || (isStoredAsInteger(_sv) && (Integer.parseInt(_sv) + ZERO_SHIFT) <= 0)) {
					long _point = _datafile.getFilePointer();
					if (_point > Integer.MAX_VALUE)
						System.out.println("Overflow");
					_deffile.writeInt(((int) _point) * -1);
					_datafile.writeUTF(_sv);
				} else {
					int v = Integer.parseInt(_sv) + ZERO_SHIFT;
					_deffile.writeInt(v);
				}
			}
		}
		variabledictionaryoffset = _variabledictionaryoffset;
		datadictionaryoffset = _datadictionaryoffset;
		// The offsets are set before copying, because the dictionary size may differ from the old
		// file.
		copy(_deffile, deffile);
		copy(_datafile, datafile);
		filehandler.deleteFile("__" + TABLENAME + "def");
		filehandler.deleteFile("__" + TABLENAME + "data");
	}

	private int rowSize() {
		// One flag int plus one int per variable.
		return variables.size() + 1;
	}

	@Override
	public String get(int row, String variable) throws IOException {
		if (blockedby != null)
			return "__blocked";
		int index = variables.indexOf(variable);

		if (index < 0)
			throw new IllegalArgumentException("Invalid Variable");

		return get(row, index);
	}

	@Override
	public String get(int row, int col) throws IOException {
		if (blockedby != null)
			return "__blocked";
		if (col > variables.size())
			throw new IllegalArgumentException("col " + col
					+ " greater then variable size");
		if (row > rowcount)
			throw new IllegalArgumentException("row " + row
					+ " greater then rowcount");
		String content;
		// The + 1 skips the row's flag word. With 3 variables, row 2, col 1: (2 * 4 + 1 + 1) * 4 =
		// 40 bytes past the data dictionary.
		deffile.seek(datadictionaryoffset
				+ ((row * rowSize() + col + 1) * (Integer.SIZE / Byte.SIZE)));
		int celloffset = deffile.readInt();
		// Cells of 0 or less are negated data-file offsets; positive cells decode as cell - 10, so
		// 52 gives "42".
		if (!(celloffset > 0)) {
			datafile.seek(celloffset * -1);
			content = datafile.readUTF();
		} else {
			// shift
			content = Integer.toString(celloffset - ZERO_SHIFT);
		}
		return content;
	}

	@Override
	public void set(int row, String variable, String content)
			throws IOException {
		if (blockedby != null)
			return;

		int index = variables.indexOf(variable);

		if (index < 0)
			throw new IllegalArgumentException("Invalid Variable");

		set(row, index, content);
	}

	@Override
	public void set(int row, int col, String content) throws IOException {
		set(row, col, content, true);
	}

	public void set(int row, int col, String s, boolean compress) throws IOException {
		if (blockedby != null)
			return;
		// The UTF bytes without their 2-byte prefix, compared below against the old string's size
		// to decide whether it can be overwritten in place.
		byte[] bb = modifiedUtf(s);
		deffile.seek(datadictionaryoffset
				+ ((row * rowSize() + col + 1) * (Integer.SIZE / Byte.SIZE)));
		int celloffset = deffile.readInt();

		// The old cell is an integer and owns no data-file bytes, so replacing it frees nothing.
		if (celloffset > 0) {
			// integer cell
			if (isStoredAsInteger(s)) {
				int v = Integer.parseInt(s) + ZERO_SHIFT;
				if (v > 0) {
					deffile.seek(datadictionaryoffset
							+ ((row * rowSize() + col + 1) * (Integer.SIZE / Byte.SIZE)));
					deffile.writeInt(v);
					return;
				}
			}
			// write at back
			long point = datafile.length();
			// A string that replaces an integer is appended at the data file's end.
			if (point > Integer.MAX_VALUE)
				System.out.println("Overflow");
			
			deffile.seek(datadictionaryoffset
					+ ((row * rowSize() + col + 1) * (Integer.SIZE / Byte.SIZE)));
			deffile.writeInt(((int) point * -1));
			datafile.seek(point);
			datafile.writeUTF(s);
		} else {
			// The old string is read to learn its encoded length, which is needed to count freed
			// bytes.
			datafile.seek(celloffset * -1);
			byte[] old = modifiedUtf(datafile.readUTF());

			// string cell
			if (isStoredAsInteger(s)) {
				int v = Integer.parseInt(s) + ZERO_SHIFT;
				// The whole old entry becomes free: its bytes plus the 2-byte length prefix.
				if (v > 0) {
					deffile.seek(datadictionaryoffset
							+ ((row * rowSize() + col + 1) * (Integer.SIZE / Byte.SIZE)));
					deffile.writeInt(v);
					// one whole word is free'd
					emptyBytes += (old.length + Character.SIZE / Byte.SIZE);
					updateEmptyBytes(compress);
					return;
				}
			}

			// A string that fits overwrites the old one with its own length prefix. Only the old
			// tail is freed: replacing "hello" (5 bytes) by "hi" (2 bytes) frees 3.
			if (bb.length <= old.length) {
				// overwrite in place
				datafile.seek(celloffset * -1);
				datafile.writeUTF(s);
				// the unused tail of the old entry is free'd
				emptyBytes += (old.length - bb.length);
				updateEmptyBytes(compress);
			} else {
				// write at back
				long point = datafile.length();
				// A longer string is appended, and the whole old entry, prefix included, counts as
				// free.
				if (point > Integer.MAX_VALUE)
					System.out.println("Overflow");
				deffile.seek(datadictionaryoffset
						+ ((row * rowSize() + col + 1) * (Integer.SIZE / Byte.SIZE)));
				deffile.writeInt(((int) point * -1));
				datafile.seek(point);
				datafile.writeUTF(s);

				// one whole word is free'd
				emptyBytes += (old.length + Character.SIZE / Byte.SIZE);
				updateEmptyBytes(compress);
			}
		}
	}

	@Override
	public void flag(int row) throws IOException {
		flag(row, 0);
	}

	@Override
	public void flag(int row, int layer) throws IOException {
		if (blockedby != null)
			return;
		if (row >= getRowCount())
			throw new IllegalArgumentException("Invalid Row");
		if (layer > 31)
			throw new IllegalArgumentException("Invalid Layer");

		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
		// The flag word is the first int of the row, at the same position get would reach with col
		// = -1.
		int n = deffile.readInt();
		// flagit
		n |= (1 << layer);
		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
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
		if (row >= getRowCount())
			throw new IllegalArgumentException("Invalid Row");
		if (layer > 31)
			throw new IllegalArgumentException("Invalid Layer");

		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
		// Setting the bit and then XORing it leaves it at 0 whatever it was before.
		int n = deffile.readInt();
		// flagit
		n |= (1 << layer);
		// unflagit
		n ^= (1 << layer);
		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
		deffile.writeInt(n);
	}

	public int getFlag(int row) throws IOException {
		if (blockedby != null)
			return 0;
		if (row >= getRowCount())
			throw new IllegalArgumentException("Invalid Row");
		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
		// Returns all 32 layer bits at once; removeRow uses this to move a row's flags.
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
		if (row >= getRowCount())
			throw new IllegalArgumentException("Invalid Row");
		if (layer > 31)
			throw new IllegalArgumentException("Invalid Layer");

		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
		int n = deffile.readInt();

		// True when the bit for this layer is set.
		if ((n & (1 << layer)) != 0)
			return true;
		return false;
	}

	@Override
	public boolean skipUntil(int row, int layer) throws IOException {
		if (blockedby != null)
			return false;
		if (row >= getRowCount())
			throw new IllegalArgumentException("Invalid Row");
		if (layer > 31)
			throw new IllegalArgumentException("Invalid Layer");

		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
		int n = deffile.readInt();

		// True if any layer below the given one is set. With layer 3, flags 0b100 give true and
		// 0b1000 give false. Here m is at most 30, so 1 << m stays positive and > 0 works.
		for (int m = 0; m < layer; m++) {
			if ((n & (1 << m)) > 0)
				return true;
		}

		return false;
	}

	@Override
	public boolean skip(int row, int... layer) throws IOException {
		if (blockedby != null)
			return false;
		if (row >= getRowCount())
			throw new IllegalArgumentException("Invalid Row");

		deffile.seek(datadictionaryoffset + row * rowSize()
				* (Integer.SIZE / Byte.SIZE));
		// True if any listed layer is set; with no layers given it returns false.
		int n = deffile.readInt();

		for (int l : layer) {
			// if any matches, skip
			if ((n & (1 << l)) != 0)
				return true;
		}

		return false;
	}

	/**
	 * Characters that isInteger accepts; where '-' may appear is checked separately.
	 */
	private static String validChars = "-0123456789";

	private static boolean isStoredAsInteger(String s) {
		// The round-trip test keeps text such as "007" or "-0" as strings, so a cell reads back
		// exactly as it was written.
		return isInteger(s) && Integer.toString(Integer.parseInt(s)).equals(s);
	}

	private static byte[] modifiedUtf(String s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeUTF(s);
		// writeUTF puts a 2-byte length in front; dropping it leaves the count of bytes the text
		// takes in the data file.
		return Arrays.copyOfRange(b.toByteArray(), 2, b.size());
	}

	public static boolean isInteger(String s) {
		// A '-' must come first, must not stand alone, and may appear only once: "-1-2" splits
		// into three parts and is rejected.
		if (s.contains("-")) {
			// Only allow at first position
			if (!s.startsWith("-"))
				return false;
			if (s.length() == 1)
				return false;
			if (s.split("-", -1).length != 2) {
				return false;
			}
		}

		if (s.length() == 0)
			return false;

		// At most 9 characters, so parseInt on an accepted string cannot overflow an int.
		if (s.length() > 9)
			return false;

		for (int i = 0; i < s.length(); i++) {
			if (validChars.indexOf(s.charAt(i)) == -1) {
				return false;
			}
		}
		return true;
	}

}
