package de.ixnotro.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HTTPClassLoader extends ClassLoader {

	private String uri;
	private URL classurl;

	public HTTPClassLoader(URL url) {
		super();
		classurl = url;
	}

	@Override
	protected Class findClass(String name) throws ClassNotFoundException {
		byte[] bytes = null;

		try {
			bytes = requestBytes(name);
			Class c = defineClass(name, bytes, 0, bytes.length);
			if(c == null) throw new ClassNotFoundException(name);
			return c;
		}
		catch(IOException ioe) {
			throw new ClassNotFoundException(name);
		}
	}


	private byte[] requestBytes(String name) throws IOException {

		InputStream in = classurl.openStream();
		byte[] bytes = new byte[in.available()];
		in.read(bytes);

		return bytes;
	}
}
