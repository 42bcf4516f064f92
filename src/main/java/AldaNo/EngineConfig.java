package AldaNo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What every RequestContext of one connection shares: the connection properties, the operations
 * registered by name, the cache of parsed scripts, the connection pool and the value formatter.
 */
public class EngineConfig
{
	private final Hashtable properties;

	private final Hashtable operations = new Hashtable();

	private final Formatter formatter = new Formatter();

	private final ResourceCache resourceCache = new ResourceCache();

	private final ConnectionPool connectionPool = new ConnectionPool();

	/**
	 * @param properties
	 *            the connection properties by name (the keys lower case, as the provider keeps
	 *            them); may be null.
	 */
	public EngineConfig(Hashtable properties)
	{
		this.properties = properties == null ? new Hashtable() : properties;
	}

	/** A connection property by name, any case; null when not set. */
	public String getProperty(String name)
	{
		Object v = properties.get(name.toLowerCase());
		if (v == null)
			v = properties.get(name);
		return v == null ? null : v.toString();
	}

	public Hashtable getProperties()
	{
		return properties;
	}

	/** Registers an operation for every context of this engine, under its name (any case). */
	public void register(Service operation)
	{
		operations.put(RequestUtil.toKey(operation.name), operation);
	}

	public Service getService(String name)
	{
		return (Service) operations.get(RequestUtil.toKey(name));
	}

	public Vector getServiceNames()
	{
		Vector v = new Vector();
		for (Enumeration e = operations.elements(); e.hasMoreElements();)
			v.add(((Service) e.nextElement()).name);
		return v;
	}

	public Formatter getFormatter()
	{
		return formatter;
	}

	public ResourceCache getResourceCache()
	{
		return resourceCache;
	}

	public ConnectionPool getConnectionPool()
	{
		return connectionPool;
	}

	/** Where scripts are looked for when no other base path is known: the Location property. */
	public String getDefaultPath()
	{
		return getProperty("Location");
	}
}
