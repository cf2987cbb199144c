package de.ixnotro.util;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Globals {

	private static HashMap<String,Object> register = new HashMap<String,Object>();
	private static HashMap<String,Vector<ChangeListener>> listener = new HashMap<String,Vector<ChangeListener>>();

	public static void register(String key, Object obj) {
		register.put(key, obj);
	}

	public static boolean isRegistered(String key) {
		return register.containsKey(key);
	}

	public static Object get(String key) {
		return register.get(key);
	}

	public static String getString(String key) {
		return register.get(key).toString();
	}

	public static void notifyListener(String key) {
		if (listener.containsKey(key)) {
			for (ChangeListener cl : listener.get(key)) {
				cl.stateChanged(new ChangeEvent(key));
			}
		}		
	}
	
	public static void set(String key, Object obj) {
		register.put(key, obj);
		if (listener.containsKey(key)) {
			for (ChangeListener cl : listener.get(key)) {
				cl.stateChanged(new ChangeEvent(key));
			}
		}
	}

	public static void addChangeListener(String key, ChangeListener l) {
		if (listener.containsKey(key)) {
			listener.get(key).add(l);
		}
		else {
			listener.put(key, new Vector<ChangeListener>());
			listener.get(key).add(l);
		}
	}
}
