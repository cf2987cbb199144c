package de.ixnotro.util;

import java.io.IOException;

public class Launcher {

	public static void launch(String command) {
		try {
			Runtime.getRuntime().exec(command);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static void launchHTTP(String url) {
		if(!url.startsWith("http"))
			url = "http://"+url;
		
		try {
			if(System.getProperty("os.arch").equals("x86")) {
				String[] runbrowser = {"cmd.exe", "/c", "start", "\"\"", "\""+url+"\""};
				Runtime.getRuntime().exec(runbrowser);
			}
			else {
				Runtime.getRuntime().exec("firefox "+url);
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
}
