package AldaNo;

import java.util.Vector;

/**
 * A parsed table script (NAME.RSD): rsb:info describes its columns and inputs, the rest runs.
 */
public class ScriptTable implements Executable
{
	final String path;

	final XmlElement root;

	public ScriptTable(String path, String text) throws ConnectorException
	{
		this.path = path;
		this.root = ScriptElement.parse(text, path);
		if (!(root.handler instanceof CoreTag) || !root.localName().equals("script"))
			throw new ConnectorException("500", "The script " + path + " does not start with rsb:script.");
	}

	public void run(RequestContext ctx, boolean applyDefaults) throws ConnectorException
	{
		if (applyDefaults)
		{
			DataItem input = ctx.getDefaultItem();
			Vector defs = describe();
			for (int i = 1; i < defs.size(); i++)
			{
				DataItem d = (DataItem) defs.elementAt(i);
				String name = RequestUtil.readValue(d, "name");
				String def = RequestUtil.readValue(d, "default");
				if ("input".equals(d.name) && def != null && name != null && !name.equals("*")
						&& TextUtil.isEmpty(RequestUtil.readValue(input, name)))
					RequestUtil.writeValue(input, name, def);
			}
		}
		// A script with columns describes its own table: operations find it as "tablemetadata".
		TableMetadata meta = getMetadata(null);
		Object previous = meta == null ? null : ctx.getObject("tablemetadata");
		if (meta != null)
			ctx.setObject("tablemetadata", meta);
		try
		{
			root.handler.execute(ctx);
		}
		catch (ExitException ex)
		{
			// rsb:exit outside a select ends the script normally.
		}
		finally
		{
			if (meta != null)
				ctx.setObject("tablemetadata", previous);
		}
	}

	/**
	 * The table this script describes: the rsb:info attributes and a column per attr and input
	 * element (inputs marked @input),
	 * named name (null: the info title, else the file name without extension); null when the
	 * script has no columns.
	 */
	public TableMetadata getMetadata(String name)
	{
		Vector defs = describe();
		DataItem head = (DataItem) defs.elementAt(0);
		if (name == null)
			name = head.get("title") != null ? head.get("title") : path == null ? "" : new java.io.File(path)
					.getName().replaceFirst("\\.[^.]*$", "");
		TableMetadata meta = new TableMetadata(name);
		meta.copyFrom(head, true);
		for (int i = 1; i < defs.size(); i++)
		{
			DataItem def = (DataItem) defs.elementAt(i);
			// An input is a column a query may filter on, not one that "*" returns.
			if (("attr".equals(def.name) || "input".equals(def.name)) && !"*".equals(def.get("name")))
				meta.addColumn(new ColumnInfo(def));
			if ("input".equals(def.name) && !"*".equals(def.get("name")))
				meta.getColumn(def.get("name")).setAttribute("@input", "true");
		}
		return meta.hasColumns() ? meta : null;
	}

	/**
	 * The script's rsb:info: first a record (named "info") with the info element's attributes
	 * (title, description, other:endpoint, ...), then one record per attr, input and output
	 * element, named after the element and holding its attributes as written (name, xs:type,
	 * key, required, default, other:*, ...). Only the info record when there is no rsb:info.
	 */
	public Vector describe()
	{
		Vector v = new Vector();
		DataItem head = new DataItem();
		head.name = "info";
		v.add(head);
		Vector children = root.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			ScriptElement info = (ScriptElement) children.elementAt(i);
			if (!(info.handler instanceof CoreTag) || !((CoreTag) info.handler).isInfo())
				continue;
			copyAttributes(info, head);
			Vector defs = info.getChildren();
			for (int j = 0; j < defs.size(); j++)
			{
				ScriptElement d = (ScriptElement) defs.elementAt(j);
				DataItem rec = new DataItem();
				rec.name = d.getName().toLowerCase();
				copyAttributes(d, rec);
				v.add(rec);
			}
		}
		return v;
	}

	/** describe() of script text that is not stored anywhere. */
	public static Vector describe(String text) throws ConnectorException
	{
		return new ScriptTable(null, text).describe();
	}

	private static void copyAttributes(ScriptElement e, DataItem rec)
	{
		for (int i = 0; i < e.attributes.size(); i++)
		{
			ScriptAttribute a = (ScriptAttribute) e.attributes.elementAt(i);
			RequestUtil.writeValue(rec, a.getName(), a.getValue());
		}
	}
}
