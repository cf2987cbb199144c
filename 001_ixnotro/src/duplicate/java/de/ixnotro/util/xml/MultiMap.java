/*
 * Groups values under keys: a Hashtable maps each key to a LinkedList that keeps that key's values
 * in put order. The whole-map views getAll, get(int), indexOf and elements flatten every list into
 * a new list on each call, so their positions follow the Hashtable's iteration order and not the
 * order of put calls.
 */
package de.ixnotro.util.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MultiMap<A,B>
{
	/**
	 * Hashtable rejects null keys, so each keyed method throws NullPointerException for a null
	 * key.
	 */
	private Hashtable<A,LinkedList<B>> map =new Hashtable<A,LinkedList<B>>();

	public void put(final A key, final B val)
	{
		LinkedList<B> l= map.get(key);
		if(l==null)
		{

			map.put(key, l=new LinkedList<B>());
		}
		l.addLast(val);
	}
	public List<B> get(final A key)
	{

		LinkedList<B> l= map.get(key);
		// An existing key returns its live list, so changes to it change the map; a missing key
		// gets a new list that is not stored.
		if(l!=null) return l; else return new LinkedList<B>();
	}

	public List getAll() {

		LinkedList<B> l=new LinkedList<B>();
		Iterator<LinkedList<B>> it= map.values().iterator();
		while(it.hasNext())
		{
			LinkedList<B> next= it.next();
			l.addAll(next);
		}
		return l;
	}

	public boolean hasKeys()
	{
		if(map.size()>0) return true; else return false;
	}
	public B getFirst(final A key)
	{
		if(map.containsKey(key))
		{
			LinkedList<B> l=map.get(key);
			if(l!=null && l.size() > 0)
			{
				return l.get(0);
			}

		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public B get(final int i) {

		return (B) getAll().get(i);
	}

	@SuppressWarnings("unchecked")
    public void remove(final A key) {
		map.remove(key);

	}
	/**
	 * A key that is not present is left alone.
	 */
	public void remove(final A key, final B val)
	{
		LinkedList<B> l= map.get(key);
		// Only the first equal value is removed, and an emptied list stays mapped, so hasKeys can
		// still return true.
		if(l!=null) l.remove(val);
	}

	@SuppressWarnings("unchecked")
    public void removeAll()
	{
		map.clear();
	}

	/**
	 * Tests if this map contains no mappings.
	 *
	 * @return  <tt>true</tt> if this map contains no mappings
	 */
	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	public int indexOf(final B e)
	{

		return getAll().indexOf(e);
	}

	public Enumeration elements() {

		return new Vector<Object>(getAll()).elements();
	}



	@Override
	public String toString() {

		return map.toString();
	}




}
