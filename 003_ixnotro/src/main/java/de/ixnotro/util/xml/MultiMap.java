/*
 * Groups values under keys, keeping each key's values in insertion order in a LinkedList held in a
 * Hashtable. put appends to a key's list and creates that list on first use. The read methods
 * either return one key's list or flatten all lists through getAll. The index-based methods
 * rebuild that flat list on every call, and its order across keys follows Hashtable iteration, not
 * insertion.
 */
package de.ixnotro.util.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MultiMap<A, B> {
    private Hashtable<A, LinkedList<B>> map = null;

    public MultiMap() {
        map = new Hashtable<A, LinkedList<B>>();
    }

    public void put(A key, B val) {
        LinkedList<B> l = map.get(key);
        if (l == null) {
            map.put(key, l = new LinkedList<B>());
        }
        l.addLast(val);
    }

    /**
     * Returns the stored list itself, so edits made through it change the map; an unknown key gets
     * a fresh empty list that is not stored.
     */
    @SuppressWarnings("rawtypes")
    public List get(A key) {
        LinkedList<B> l = map.get(key);
        if (l != null) {
            return l;
        }
        return new LinkedList<B>();
    }

    @SuppressWarnings("rawtypes")
    public List getAll() {
        LinkedList<B> l = new LinkedList<B>();
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            LinkedList<B> next = (LinkedList<B>) it.next();
            l.addAll(next);
        }
        return l;
    }

    public boolean hasKeys() {
        if (map.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public B getFirst(A key) {
        if (map.containsKey(key)) {
            LinkedList l = map.get(key);
            if (l != null && l.size() > 0) {
                return (B) l.get(0);
            }
        }
        return null;
    }

    public B get(int i) {
        return (B) getAll().get(i);
    }

    public void remove(A key) {
        map.remove(key);
    }

    /**
     * Removing the last value leaves an empty list under the key, so hasKeys and isEmpty still
     * count that key.
     */
    public void remove(A key, B val) {
        LinkedList<B> l = map.get(key);
        if (l != null) {
            l.remove(val);
        }
    }

    public void removeAll() {
        map.clear();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int indexOf(B e) {
        return getAll().indexOf(e);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Enumeration elements() {
        return new Vector<B>(getAll()).elements();
    }

    @Override
    public String toString() {

        return map.toString();
    }
}
