package AldaNo;

/**
 * The renderer of a context: loads a script's text from the data source, parses it once and
 * keeps the parsed script in the shared cache by its resolved path.
 */
public class TransformEngine implements Renderer
{
	private final DataSource dataSource;

	private final ResourceCache cache;

	public TransformEngine(DataSource dataSource, ResourceCache cache)
	{
		this.dataSource = dataSource;
		this.cache = cache;
	}

	public Executable load(String basePath, String path) throws ConnectorException
	{
		String full = basePath == null || new java.io.File(path).isAbsolute() ? path : basePath + "/" + path;
		String key = "script:" + full.toUpperCase();
		ScriptTable script = cache == null ? null : (ScriptTable) cache.get(key);
		if (script == null)
		{
			String text = dataSource.getText(full);
			if (text == null)
				throw new ConnectorException("500", "The script " + path + " was not found.");
			script = full.toLowerCase().endsWith(".rsb") ? new ScriptProcedure(full, text) : new ScriptTable(full, text);
			if (cache != null)
				cache.put(key, script);
		}
		return script;
	}
}
