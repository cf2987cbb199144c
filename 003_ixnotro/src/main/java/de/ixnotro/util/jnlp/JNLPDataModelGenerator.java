/*
 * Builds a table from scratch in one forward pass over two persistence files, in the layout
 * JNLPDataModel reads. The constructor writes the definition header (project name, dictionary
 * offset, case offset, empty-byte count) and the variable dictionary. Each addRow then appends one
 * int reference per cell to the definition file and the cell's text to the data file. Call finish
 * once at the end to trim and close both files.
 */
package de.ixnotro.util.jnlp;

import de.ixnotro.data.generic.DataModelGenerator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.jnlp.JNLPRandomAccessFile;

public class JNLPDataModelGenerator implements DataModelGenerator{
	private final String TABLENAME;// tablename
	private String projectname;
	private int rowcount=-1;
	private int variabledictionaryoffset=-1;
	private int casedictionaryoffset=-1;
	private JNLPFileHandler filehandler= new JNLPFileHandler("http://localhost/");
	private Vector<String> variables;

	private JNLPRandomAccessFile datafile;
	private JNLPRandomAccessFile deffile;

	public JNLPDataModelGenerator(String table,String project,Vector<String> vars){
		TABLENAME=table;
		projectname=project;
		variables=vars;
		try{
			datafile=filehandler.getFile(TABLENAME+"data");
			deffile=filehandler.getFile(TABLENAME+"def");
			deffile.writeUTF(projectname);

			// The header size, e.g. project "ab": 2+2+4+4+4 = 16, which is where the dictionary
			// starts.
			variabledictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
			4	+ // integer for variabldict offset
			4 + //integer for case offset
			4; // enpty byte info length;

			deffile.writeInt(variabledictionaryoffset);

			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			DataOutputStream dos= new DataOutputStream(baos);

			for (int i=0;i<variables.size();i++){
				dos.writeInt(i);
				dos.writeUTF(variables.get(i));
			}
			// Cell references follow the dictionary, e.g. one variable "x" adds 4+2+1 = 7 bytes,
			// so 23.
			casedictionaryoffset=2+(projectname.getBytes("UTF-8").length)+ //first 2 bytes for stringlength + real length
			4	+ // integer for variabldict offset
			4 + //integer for case offset
			4+ // empty byte info length;
			baos.size(); // new dictionary length

			deffile.writeInt(casedictionaryoffset);
			// Nothing has been overwritten yet, so the empty-byte count is zero.
			deffile.writeInt(0);
			deffile.write(baos.toByteArray());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void addRow(Vector<String> r){
		if (r.size()!=variables.size())throw new IllegalArgumentException("invalid data count");
		try{
			Iterator<String> i= r.iterator();
			while(i.hasNext()){
				String si =i.next();
				if (JNLPDataModel.isStoredAsInteger(si)){
					// "5" is stored as 15; "-10" gives 0, which would clash with data offset 0, so
					// it is kept as a string.
					int v = Integer.parseInt(si)+JNLPDataModel.ZERO_SHIFT;
					if (v>0){
						deffile.writeInt(v);
						continue;
					}
				}
				// Only appends happen here, so the pointer is the end of the data file.
				long point = datafile.getFilePointer();
			if (point>Integer.MAX_VALUE){
				System.out.println("Overflow");
			}
				deffile.writeInt(((int)point)*-1); // parse point
				datafile.writeUTF(si);
			}
			rowcount++;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public void finish(){
		try{

			// Cuts off any longer content the files held before.
			datafile.setLength(datafile.getFilePointer());
			deffile.setLength(deffile.getFilePointer());
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				datafile.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				deffile.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
