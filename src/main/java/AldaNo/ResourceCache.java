package AldaNo;

import java.util.Hashtable;

/**
 * Parsed scripts (and other loaded resources) by key, shared by the contexts of one engine;
 * cleared when the metadata cache is cleared.
 */
public class ResourceCache
{
	private final Hashtable entries = new Hashtable();

	public Object get(String key)
	{
		return entries.get(key);
	}

	public void put(String key, Object value)
	{
		entries.put(key, value);
	}

	public void remove(String key)
	{
		entries.remove(key);
	}

	public void clear()
	{
		entries.clear();
	}
}
