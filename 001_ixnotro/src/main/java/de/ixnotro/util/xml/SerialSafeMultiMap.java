/*
 * Keeps XMLNode children in one LinkedList in put order, with no per-key buckets. Keyed lookups
 * scan the whole list and compare the key with each node's getTag(). get(int), indexOf and getAll
 * therefore see nodes exactly in put order.
 */
package de.ixnotro.util.xml;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SerialSafeMultiMap
{

	private LinkedList<XMLNode> list=new LinkedList<XMLNode>();

	public void put(final String key, final XMLNode val)
	{
		// The key is ignored, so lookups later match only the node's own tag; a node put under a
		// different key is not found by that key.
		list.addLast(val);

	}
	public List<XMLNode> get(final String key)
	{
		final LinkedList<XMLNode> ll= new LinkedList<XMLNode>();
		final Iterator<XMLNode> listit=list.iterator();
		while(listit.hasNext())
		{
			final XMLNode o= listit.next();
			if(o.getTag().equals(key)) ll.add(o);

		}

		return ll;
	}

	public List<XMLNode> getAll() {

		// Returns the internal list itself, so a caller's changes to it alter this map.
		return list;
	}

	public boolean hasKeys()
	{
		if(list.size()>0) return true; else return false;
	}
	public XMLNode getFirst(final String key)
	{
		final Iterator<XMLNode> listit=list.iterator();
		while(listit.hasNext())
		{
			final XMLNode b= listit.next();
			if(b.getTag().equals(key)) return b;

		}
		return null;
	}

	public XMLNode get(final int i) {

		return list.get(i);
	}


	@SuppressWarnings("unchecked")
    public void remove(final String key) {

		// Matches are collected first and removed in a second pass, because removing through the
		// list while iterating over it would throw ConcurrentModificationException.
		Vector<XMLNode> toremove=new Vector<XMLNode>();
		final Iterator<XMLNode> listit=list.iterator();
		while(listit.hasNext())
		{
			final XMLNode b= listit.next();
			if(b.getTag().equals(key)) toremove.add(b);

		}
		final Iterator<XMLNode> vecit=toremove.iterator();
		while(vecit.hasNext())list.remove(vecit.next());


		toremove.clear();
		toremove=null;
	}

	public void remove(final XMLNode x) {
		list.remove(x);
	}

	@SuppressWarnings("unchecked")
    public void removeAll()
	{
		list.clear();
	}

	/**
	 * Tests if this map contains no mappings.
	 *
	 * @return  <tt>true</tt> if this map contains no mappings
	 */
	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	public int indexOf(final XMLNode e)
	{
		return list.indexOf(e);
	}

	public Enumeration<XMLNode> elements() {

		// Copies the list into a Vector, so later changes to the list do not affect the
		// enumeration.
		return new Vector<XMLNode>(list).elements();
	}



	@Override
	public String toString() {

		return list.toString();
	}


}
