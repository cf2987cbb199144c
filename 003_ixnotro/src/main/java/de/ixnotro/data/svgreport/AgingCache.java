/*
 * Keeps at most five objects under string keys and evicts the one that has gone longest without
 * being pushed or read. Both push and get call setAge, which adds one to the age of every entry
 * and then resets the touched entry to zero. An entry's age is therefore the number of accesses
 * since it was last used. After each insert, push calls cleanUp, which removes the entry with the
 * highest age once the map holds more than five entries.
 */
package de.ixnotro.data.svgreport;

import java.util.Hashtable;
import java.util.Iterator;

public class AgingCache
{
	class StoredObject
	{
		private Object cached;
		private int age;
	}
	
	/**
	 * Capacity limit: cleanUp runs its eviction only when the map holds more than this many
	 * entries.
	 */
	private final static int DEPTH = 5;
	
	private Hashtable<String, StoredObject> content;

	public AgingCache()
	{
		this.content = new Hashtable<String, StoredObject>();
	}
	
	public void push(String key, Object object)
	{
		StoredObject entry = new StoredObject();
		entry.age = 0;
		entry.cached = object;
		// Putting an existing key replaces its entry without growing the map, so no eviction
		// follows.
		this.content.put(key, entry);
		this.setAge(key, 0);
		this.cleanUp();
	}

	public boolean isCached(String key)
	{
		return this.content.containsKey(key);
	}
	
	/**
	 * The key must be present, so call isCached first. Otherwise setAge dereferences a null entry
	 * and throws a NullPointerException.
	 */
	public Object get(String key)
	{
		StoredObject entry = this.content.get(key);
		this.setAge(key, 0);
		return entry.cached;
	}
	
	private void incrementAge()
	{
		Iterator<StoredObject> it = this.content.values().iterator();
		while (it.hasNext())
		{
			StoredObject entry = it.next();
			entry.age++;
		}
	}
	
	private void cleanUp()
	{
		// For example, push A through F in turn: the ages become A=5 down to F=0, the size is 6,
		// and A is removed. The new entry always has age 0, so it is never the one evicted.
		if (this.content.size() > AgingCache.DEPTH)
		{ //clean up needed
			int maxage = -1;
			String maxagekey = null;
			Iterator<String> it = this.content.keySet().iterator();
			while (it.hasNext())
			{
				String key = it.next();
				StoredObject entry = this.content.get(key);
				// The strict comparison means that among equal ages, the first key in iteration
				// order is removed.
				if (entry.age > maxage)
				{
					maxage = entry.age;
					maxagekey = key;
				}
			}
			if (maxagekey != null)
			{ //found oldest!
				this.content.remove(maxagekey);
			}
		}
	}
	
	// ages all entries by one and then sets the age of the given entry
	private void setAge(String key, int age)
	{
		Iterator<StoredObject> it = this.content.values().iterator();
		while (it.hasNext())
		{
			StoredObject entry = it.next();
			entry.age++;
		}
		this.content.get(key).age = age;
	}
}
