package AldaNo;

import java.util.StringTokenizer;

/**
 * Helpers of the script runtime: names, paths, items and operations.
 */
public final class RequestUtil
{
	private RequestUtil()
	{
	}

	/** The key a service or operation is registered under: its name, trimmed and lower case. */
	public static String toKey(String name)
	{
		return name == null ? "" : name.trim().toLowerCase();
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/** The name a task runs under: its own, else its class's simple name. */
	public static String getTaskName(Task task)
	{
		return task.getName() != null ? task.getName() : task.getClass().getSimpleName();
	}

	/**
	 * An item path in its stored form: trimmed, without leading or trailing '/'. Null is an
	 * error; an empty path stays empty.
	 */
	public static String normalizePath(String path) throws ConnectorException
	{
		if (path == null)
			throw new ConnectorException("500", "The item path must not be null.");
		String p = path.trim().replace('\\', '/');
		while (p.startsWith("/"))
			p = p.substring(1);
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/** Glob match, any case: '*' is any run of characters, '?' one character. */
	public static boolean matchesPattern(String name, String pattern)
	{
		if (pattern == null || pattern.equals("*"))
			return true;
		StringBuffer re = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '*')
				re.append(".*");
			else if (c == '?')
				re.append('.');
			else
				re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE)
				.matcher(name).matches();
	}

	/**
	 * Adds format options ("name" or "name=value", comma separated) to options; "ex_non_rss"
	 * asks for the extended (non-RSS) columns.
	 */
	public static void applyOptions(String text, RenderOptions options)
	{
		if (text == null)
			return;
		for (StringTokenizer st = new StringTokenizer(text, ","); st.hasMoreTokens();)
		{
			String opt = st.nextToken().trim();
			int eq = opt.indexOf('=');
			if (opt.length() > 0)
				options.formatOptions.put(toKey(eq < 0 ? opt : opt.substring(0, eq)),
						eq < 0 ? "true" : opt.substring(eq + 1).trim());
		}
	}

	/** Loads (through the context's renderer and its cache) the script at path. */
	public static Executable loadScript(RequestContext ctx, String basePath, String path) throws ConnectorException
	{
		return ((TransformEngine) ctx.getRenderer()).load(basePath, path);
	}

	/** The request's method (GET, GETDELETED, ...): the meta value data:httpmethod, else GET. */
	public static String getMethod(RequestContext ctx)
	{
		String m = ctx.currentMeta() == null ? null : readValue(ctx.currentMeta(), "data:httpmethod");
		return isEmpty(m) ? "GET" : m;
	}

	/**
	 * The item a script names: _input, _output and _meta are the current ones of the context;
	 * any other name is looked up among its items. Null when there is none.
	 */
	public static DataItem resolveItem(RequestContext ctx, String name)
	{
		String n = name.trim();
		if (n.equals("_input"))
			return input(ctx);
		if (n.equals("_output"))
			return ctx.currentOutput();
		if (n.equals("_meta"))
			return ctx.currentMeta();
		Object o = ctx.getItems().get(n);
		return o instanceof DataItem ? (DataItem) o : null;
	}

	/**
	 * The script's input: the context's current input, except that at the bottom of the stack
	 * (where "_output" stands in, reading through to "_input") it is the "_input" item itself, so
	 * what scripts set there and operations list there is one item.
	 */
	public static DataItem input(RequestContext ctx)
	{
		DataItem in = ctx.currentInput();
		return in != null && in == ctx.peekItem("_output") ? ctx.peekItem("_input") : in;
	}

	/** An attribute's value (seen through the item's source), or null when it has none. */
	public static String readValue(DataItem item, String attr)
	{
		return item.getValue(attr, true);
	}

	public static void writeValue(DataItem item, String attr, String value)
	{
		item.setValue(attr, value);
	}

	/**
	 * Runs the operation registered under name (the context's services, then the engine's) with
	 * input as the current input; its records go to the current callback. A name ending in .rsb or
	 * .rsd runs that script instead.
	 */
	public static void runOperation(RequestContext ctx, String name, DataItem input) throws ConnectorException
	{
		Service op = ctx.findService(name);
		if (op == null)
		{
			String lower = name.toLowerCase();
			if (lower.endsWith(".rsb") || lower.endsWith(".rsd"))
			{
				ctx.runScript(name, input, null, null, null);
				return;
			}
			throw new ConnectorException("500", "Unknown operation: " + name + ".");
		}
		ctx.pushInput(input);
		try
		{
			op.execute(ctx, input);
		}
		finally
		{
			ctx.popInput();
		}
	}
}
