package AldaNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Finds the text of a script by name: a file in the Location folder (the name matched in any
 * case), else the script of that name in the TableScriptCatalog.
 */
public class ResourceLoader
{
	private final String location;

	private final TableScriptCatalog catalog;

	public ResourceLoader(String location) throws ConnectorException
	{
		this(location, TableScriptCatalog.getDefault());
	}

	/**
	 * @param location
	 *            the folder of user scripts; null or empty for none.
	 * @param catalog
	 *            the built-in scripts; null for none.
	 */
	public ResourceLoader(String location, TableScriptCatalog catalog)
	{
		this.location = location;
		this.catalog = catalog;
	}

	/** The bytes of the file, or the catalog's script text; null when neither has it. */
	public Object load(String path) throws ConnectorException
	{
		File f = find(path);
		if (f != null)
		{
			try
			{
				InputStream in = new FileInputStream(f);
				try
				{
					return TextUtil.readAll(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException ex)
			{
				throw new ConnectorException("500", "Cannot read " + f + ": " + ex.getMessage(), ex);
			}
		}
		return catalog == null ? null : catalog.getScript(new File(path).getName());
	}

	/** The names (file names as found, catalog names upper case) matching a glob such as "*.rsd". */
	public Vector list(String pattern)
	{
		Vector v = new Vector();
		File[] files = TextUtil.isEmpty(location) ? null : new File(location).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isFile() && RequestUtil.matchesPattern(files[i].getName(), pattern))
				v.add(files[i].getName());
		String[] names = catalog == null ? new String[0] : catalog.listScriptNames();
		for (int i = 0; i < names.length; i++)
			if (RequestUtil.matchesPattern(names[i], pattern) && find(names[i]) == null)
				v.add(names[i]);
		return v;
	}

	private File find(String path)
	{
		File f = new File(path);
		if (f.isAbsolute())
			return f.isFile() ? f : null;
		if (TextUtil.isEmpty(location))
			return null;
		f = new File(location, path);
		if (f.isFile())
			return f;
		// Script names are matched in any case, as in the catalog.
		File dir = f.getParentFile();
		File[] files = dir == null ? null : dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isFile() && files[i].getName().equalsIgnoreCase(f.getName()))
				return files[i];
		return null;
	}
}
