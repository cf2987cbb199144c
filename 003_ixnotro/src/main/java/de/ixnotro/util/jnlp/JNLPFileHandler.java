package de.ixnotro.util.jnlp;

import de.ixnotro.QtafiClient;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.jnlp.FileContents;
import javax.jnlp.JNLPRandomAccessFile;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;

/**
 * Opens persistence service files under the client host, keeping one entry per name with the last
 * opened handle.
 */
public class JNLPFileHandler{
	private PersistenceService persitence;
	private URL baseurl;

	class JNLPFile{
		String name="";
		URL url=null;
		JNLPRandomAccessFile handler=null;
	}
	private Vector<JNLPFile> files = new Vector<JNLPFile>();

	public JNLPFileHandler(String url){
		try{
			baseurl=new URL(url);
			persitence =
				(PersistenceService)ServiceManager.lookup
				("javax.jnlp.PersistenceService");

			// Names already stored are recorded so getFile does not create them again.
			String[] names = persitence.getNames(baseurl);
			for (int i=0;i<names.length;i++){
				JNLPFile lf = new JNLPFile();
				lf.name=names[i];
				files.add(lf);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}
	public JNLPRandomAccessFile getFile(String s){
		try{
			URL url = new URL(QtafiClient.host+"/"+s);
			JNLPFile lf=get(s);

			if (lf==null){
				// Only unknown names are created, requesting a maximum of 10,000,000 bytes.
				persitence.create(url,10000000);
				lf=new JNLPFile();
				files.add(lf); // note that in this case we only store a link to the handler not a copy.
				lf.name=s;
			}
			FileContents filecontent = persitence.get(url);
			// Each call opens a new read-write handle and replaces the stored one; null is
			// returned on any failure.
			JNLPRandomAccessFile f = filecontent.getRandomAccessFile("rw");
			lf.handler=f;
			lf.url=url;
			return f;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	private boolean contains(String n){
		Iterator<JNLPFile> it = files.iterator();
		while (it.hasNext()){
			if (it.next().name.equals(n)) return true;
		}
		return false;
	}
	private JNLPFile get(String n){
		Iterator<JNLPFile> it = files.iterator();
		JNLPFile lf;
		while (it.hasNext()){
			lf = it.next();
			if (lf.name.equals(n)) return lf;
		}
		return null;
	}

	public void deleteFile(String n){
		try{
			JNLPFile lf = get(n);
			if (lf!=null){
				// Closes the last handle opened by getFile before the file is deleted. A name that was
				// only listed has no handle yet, and its url is built the same way getFile does.
				if (lf.handler!=null) lf.handler.close();
				persitence.delete(lf.url!=null ? lf.url : new URL(QtafiClient.host+"/"+n));
				files.remove(lf);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
