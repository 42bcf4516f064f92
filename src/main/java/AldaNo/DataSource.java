package AldaNo;

/**
 * The source of script text for a context: the loader, with parsed scripts kept in the cache.
 */
public class DataSource
{
	final ResourceCache cache;

	final ResourceLoader loader;

	public DataSource(ResourceCache cache, ResourceLoader loader)
	{
		this.cache = cache;
		this.loader = loader;
	}

	/** The text of the script at path, or null when the loader has none. */
	public String getText(String path) throws ConnectorException
	{
		Object v = loader == null ? null : loader.load(path);
		if (v instanceof byte[])
			return TextUtil.toText((byte[]) v);
		return v == null ? null : v.toString();
	}

	/**
	 * The description of a scripted table (name given with or without ".rsd"): the rsb:info
	 * attributes and a column per attr element; null when there is no such script or it has no
	 * columns.
	 */
	public TableMetadata getMetadata(String table) throws ConnectorException
	{
		String path = table.toLowerCase().endsWith(".rsd") ? table : table + ".rsd";
		if (getText(path) == null)
			return null;
		return ((ScriptTable) new TransformEngine(this, cache).load(null, path)).getMetadata(path.substring(0, path.length() - 4));
	}

	/** Reads a table's rows with the conditions taken as request parameters. */
	public QueryExecutor createExecutor(ServerContext context, TableMetadata table,
			java.util.Hashtable<String, FilterEntry> parameters, ResultFormatter formatter)
	{
		return new QueryExecutor(context, table, parameters, formatter);
	}
}
