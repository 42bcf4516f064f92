package AldaNo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Idle connection objects kept for reuse, by key (e.g. the connection string): take gives one
 * back or null, give returns one after use.
 */
public class ConnectionPool
{
	private final Hashtable idle = new Hashtable();

	public synchronized Object take(String key)
	{
		Vector v = (Vector) idle.get(key);
		return v == null || v.isEmpty() ? null : v.remove(v.size() - 1);
	}

	public synchronized void give(String key, Object connection)
	{
		Vector v = (Vector) idle.get(key);
		if (v == null)
			idle.put(key, v = new Vector());
		v.add(connection);
	}

	public synchronized void clear()
	{
		idle.clear();
	}
}
