/*
 * Manages files stored through the JNLP PersistenceService and tracks them by name in a local
 * list. The constructor looks up the service and fills the list with the names already stored
 * under the base URL. getFile creates a stored entry on first request and opens it read-write, and
 * deleteFile closes and deletes it. Entry URLs are built from the Globals host plus the name.
 * Exceptions are printed and swallowed, and getFile then returns null.
 */
package de.ixnotro.util.jnlp;

import de.ixnotro.util.Globals;

import java.net.URL;
import java.util.Vector;

import javax.jnlp.FileContents;
import javax.jnlp.JNLPRandomAccessFile;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;

public class JNLPFileHandler {
	
	/**
	 * name is always set; url and handler are filled only by getFile.
	 */
	class JNLPFile {
		String name;
		URL url;
		JNLPRandomAccessFile handler;
		JNLPFile()
		{name=""; url=null; handler=null;}
	}
	public JNLPFileHandler(String url)
	{
		try {
			baseurl = new URL(url);
			persitence = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");
			String[] nn = persitence.getNames(baseurl);
			for(int i=0;i<nn.length;i++)
			{
				JNLPFile lf = new JNLPFile();
				lf.name=nn[i];
				files.add(lf);
			}
		}
		catch(Exception ex) { ex.printStackTrace();}
	}
	
	
	public JNLPRandomAccessFile getFile(String s)
	{
		try {
		URL url = new URL(Globals.getString("host")+"/"+s);
		JNLPFile lf = get(s);
		if(lf==null) {
			// Maximum size requested when a new persisted entry is created.
			long maxsize = 30000000;
			persitence.create(url,maxsize);
			lf = new JNLPFile();
			files.add(lf);
			lf.name = s;
		}
		FileContents filecontent = persitence.get(url);
		JNLPRandomAccessFile f = filecontent.getRandomAccessFile("rw");
		
		lf.handler=f;
		lf.url = url;
		return f;
		}
		catch(Exception ex) { ex.printStackTrace(); return null;}
	}
	
	private boolean contains(String n)
	{
		for(JNLPFile lf : files)
		{
			if(lf.name.equals(n)) return true;
		}
		return false;
	}
	
	private JNLPFile get(String n)
	{
		for(JNLPFile lf : files)
		{
			if(lf.name.equals(n)) 
				return lf;
		}
		return null;
	}

	public void deleteFile(String n)
	{
		try {
		JNLPFile lf = get(n);
		if(lf!=null)
		{
			// If getFile has not set the handler and url, the url is built the same way getFile does.
			if(lf.handler!=null) lf.handler.close();
			URL url = lf.url!=null ? lf.url : new URL(Globals.getString("host")+"/"+n);
			persitence.delete(url);
			// Runs only after persitence.delete succeeds, so if the delete throws, the name stays
			// in the list.
			files.remove(lf);
		}
		}
		catch(Exception ex){ ex.printStackTrace();}
	}

	private PersistenceService persitence;
	private URL baseurl;
	private Vector<JNLPFile> files = new Vector<JNLPFile>();
}
