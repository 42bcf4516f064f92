/*
 * Holds the state of one request while scripts, tasks and queries run in it. This state is a table
 * of named DataItems and services, stacks for the current input, output, meta, callback and script
 * path, upper-cased global objects and the render options. The constructor seeds every stack and
 * registers the built-in items, so the bottom entries exist before any run. runTask, runScript and
 * runQuery push their items for the length of the call and pop them in finally, so nested runs get
 * the outer items back afterwards. newContext and forkContext build child contexts that carry over
 * the globals and the listener. applyFormatDirectives turns @-prefixed input names into settings
 * on options.
 */
package AldaNo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class RequestContext
{
	private EngineConfig engineConfig = null;

	private Stack inputStack;

	private Stack outputStack;

	private Stack metaStack;

	private Stack callbackStack;

	/**
	 * Holds both DataItems and built-in service objects; items made through createItem are keyed
	 * by their normalized path.
	 */
	Hashtable items;

	Hashtable attributes = new Hashtable();

	boolean inFlag = false;

	int status = 0;

	ResourceCache resourceCache;

	ScriptResolver scriptResolver;

	EventListener listener = null;

	boolean closed = false;

	public OutputStream stdOut = null;

	public Formatter formatter = null;

	/**
	 * The bottom entry is null. The constructor may push a default or mapped root path, and
	 * runScript resolves relative script paths against the top entry.
	 */
	Stack pathStack;

	OutputStream outputStream = null;

	String prefix = "";

	public RenderOptions options = new RenderOptions();

	/**
	 * Becomes <br/> when the context is built outside backend mode while an HTTP context is
	 * present.
	 */
	String newline = "\n";

	ConnectionPool connectionPool = null;

	Hashtable scriptCache = new Hashtable();

	public static final int FRONTEND_MODE = 7;
	public static final int BACKEND_MODE = 8;

	/**
	 * Keys are upper-cased by setObject and getObject, so object names are matched without regard
	 * to case.
	 */
	private Hashtable globals = new Hashtable();

	/**
	 * Keyed by RequestUtil.toKey of the service name. forkContext always gives this same table to
	 * the child, and newContext does so outside backend mode, so registrations made there are seen
	 * by both contexts.
	 */
	Hashtable services = new Hashtable();

	private ResourceLoader resourceLoader = null;

	private int mode = BACKEND_MODE;

	public void register(Service service)
	{
		// A service whose key is already present replaces the earlier one.
		services.put(RequestUtil.toKey(service.name), service);
	}

	public void unregister(Service service)
	{
		if (services.get(RequestUtil.toKey(service.name)) != null)
			services.remove(RequestUtil.toKey(service.name));
	}

	public boolean isMode(int md)
	{
		return mode == md;
	}

	/**
	 * err becomes the stream returned by getOutputStream and getErrorStream, while stdOut is kept
	 * separately in the public field.
	 */
	public RequestContext(EngineConfig engineConfig, RequestHandler callback, OutputStream stdOut, OutputStream err,
			ResourceLoader resourceLoader, int mode)
	{
		this.engineConfig = engineConfig;
		this.resourceLoader = resourceLoader;
		this.mode = mode;

		formatter = engineConfig.getFormatter();
		resourceCache = engineConfig.getResourceCache();
		connectionPool = engineConfig.getConnectionPool();

		scriptResolver = new ScriptResolver();
		setOutputStream(err);

		this.stdOut = stdOut;

		items = new Hashtable();

		inputStack = new java.util.Stack();
		outputStack = new java.util.Stack();
		metaStack = new java.util.Stack();
		callbackStack = new java.util.Stack();
		pathStack = new java.util.Stack();
		// The null entry keeps peek working for runScript before any path is pushed.
		pathStack.push(null);

		DataItem input = ensureItem("_input");
		getItems().put("_input", input);
		DataItem meta = ensureItem("_meta");
		DataItem output = ensureItem("_output");
		// _output reads through to _input as its source.
		output.setSource(input);
		getItems().put("_output", output);

		// The _output item sits at the bottom of both the input and output stacks; _input itself
		// is never pushed.
		pushInput(output);
		pushOutput(output);
		pushMeta(meta);
		// The bottom callback is the root one, used by invokeRoot and replaced by setRootCallback.
		callbackStack.push(callback);

		getItems().put("_", new RootService(this));

		if (this.isMode(BACKEND_MODE))
		{

		}
		else
		{
			HttpContext httpCtx = HttpContextProvider.current();
			if (httpCtx == null)
			{
				// No HTTP context is available, so scripts resolve against the engine's default
				// path.
				pathStack.push(engineConfig.getDefaultPath());
			}
			else
			{
				// change newline for non-backend mode
				newline = "<br/>";

				getItems().put("_httpheaders", httpCtx.createObject("_httpheaders", this));
				getItems().put("_request", httpCtx.createObject("_request", this));
				getItems().put("_response", httpCtx.createObject("_response", this));
				getItems().put("_cookies", httpCtx.createObject("_cookies", this));
				if (httpCtx.getSession() != null)
					getItems().put("_session", httpCtx.createObject("_session", this));

				// With an HTTP context, the root is the mapped application path "~".
				pathStack.push(httpCtx.mapPath("~"));
			}
		}

		getItems().put(StatusService.ITEM_NAME, new StatusService(this));

		getItems().put("_about", new AboutService(this));

		getItems().put("_context", new ContextService(this));

		getItems().put(ReferenceService.ITEM_NAME, new ReferenceService(this));

		getItems().put("_rsb", new RsbService(this));

		// The _settings item exists only in frontend mode, unlike the service items registered
		// above it.
		if (isMode(FRONTEND_MODE))
		{
			getItems().put("_settings", new SettingsService(this));
		}

		// This must run after resourceCache and resourceLoader are set, because the renderer's
		// data source is built from them.
		initEngine();

	}

	private void initEngine()
	{
		DataSource dataSource = new DataSource(this.resourceCache, this.resourceLoader);

		options.renderer = new TransformEngine(dataSource, resourceCache);
	}

	public void runTask(Task task, DataItem input, RequestHandler callback, DataItem output, DataItem meta)
			throws ConnectorException
	{
		runWith(new TaskExecutable(task), input, callback, output, meta, RequestUtil.getTaskName(task));
	}

	public void runScript(String path, DataItem input, RequestHandler callback, DataItem output, DataItem meta)
			throws ConnectorException
	{
		// A relative path is resolved against the current top of pathStack.
		runWith(RequestUtil.loadScript(this, (String) pathStack.peek(), path), input, callback, output, meta, path);
	}

	/**
	 * Each non-null argument is pushed before the run and popped in finally, even if the run
	 * throws. A null argument leaves the current item of that stack in place for the run.
	 */
	private void runWith(Executable executable, DataItem input, RequestHandler callback, DataItem output, DataItem meta,
			String path) throws ConnectorException
	{
		try
		{
			if (input != null)
				pushInput(input);
			if (meta != null)
				pushMeta(meta);
			if (output != null)
				pushOutput(output);
			if (callback != null)
				pushCallback(callback);

			// Only the first run sets scriptName, so nested runs keep the outermost path.
			if (options.scriptName == null)
				options.scriptName = path;

			executable.run(this, true);

		}
		finally
		{
			if (input != null)
				popInput();
			if (meta != null)
				popMeta();
			if (output != null)
				popOutput();
			if (callback != null)
				popCallback();
		}

	}

	/**
	 * Index 0 of the query results is a header record, and the records from index 1 on are
	 * returned. For example, with 3 results, output receives a copy of results[0] and the vector
	 * holds results[1] and results[2]. With 1 or no result, the vector is empty and output is
	 * untouched.
	 */
	public Vector runQuery(Query query, DataItem input, DataItem meta, DataItem output) throws ConnectorException
	{
		Vector records = new Vector();

		query.kind = Query.DEFAULT_KIND;

		try
		{
			if (input != null)
			{
				query.hasInput = true;
				pushInput(input);
			}
			else
				query.hasInput = false;

			if (meta == null)
				query.execute(this);
			else
			{
				query.executeWithMeta(this, meta);
			}

			Vector results = query.getResults();

			if (results != null && results.size() > 1)
			{
				// The header is copied into output only for a query run without meta.
				if (meta == null && output != null)
					output.copyFrom((DataItem) results.get(0), true);

				for (int i = 1; i < results.size(); i++)
				{
					records.add(results.elementAt(i));
				}

			}

		}
		finally
		{
			if (input != null)
				popInput();
		}

		return records;
	}

	/**
	 * A byte array is wrapped, a stream is returned as is, and any other non-null value is turned
	 * into bytes from its toString. The method returns null when there is no loader or the loader
	 * returns null.
	 */
	public InputStream getFileStream(String fileLocation) throws ConnectorException
	{
		if (resourceLoader != null)
		{
			Object value = resourceLoader.load(fileLocation);
			if (value instanceof byte[])
			{
				return new ByteArrayInputStream((byte[]) value);
			}
			else if (value instanceof InputStream)
				return (InputStream) value;
			else if (value != null)
			{
				// convert from string to stream
				return new ByteArrayInputStream(TextUtil.toBytes(value.toString()));
			}
		}

		return null;
	}

	/**
	 * Works like getFileStream but returns text; a returned stream is read to the end before
	 * conversion.
	 */
	public String getFileText(String fileLocation) throws ConnectorException
	{
		String text = null;
		if (resourceLoader != null)
		{
			Object value = resourceLoader.load(fileLocation);

			if (value instanceof byte[])
			{
				text = TextUtil.toText((byte[]) value);
			}
			else if (value instanceof InputStream)
			{
				text = TextUtil.toText(TextUtil.readAll((InputStream) value));
			}
			else if (value != null)
			{
				text = value.toString();
			}
		}

		return text;
	}

	/**
	 * Returns the item specified by path, creating it if it does not exist.<br>
	 * 
	 * @param path
	 *            Path to the item.
	 * @return The item specified by the path.
	 */
	public DataItem createItem(String path) throws ConnectorException
	{
		// Normalization may throw, and the path it produces is both the key and the item's name.
		path = RequestUtil.normalizePath(path);

		DataItem item = (DataItem) getItems().get(path);

		if (item == null)
		{
			// Names beginning with '_' are refused only when they would be created, and only
			// unless RenderOptions flag 0 is set; an existing reserved item is still returned.
			if (!RenderOptions.hasFlag(0) && path.charAt(0) == '_')
				throw new ConnectorException("rsb:create_item",
						"Item names starting with the character '_' are reserved for internal items."
								+ "Such items cannot be created.  Item name \"" + path + "\".");

			item = new DataItem();

			getItems().put(path, item);
			item.name = path;
		}

		return item;
	}

	/**
	 * Uses the name as given, with no normalization and no '_' check, which is how the constructor
	 * makes the reserved items.
	 */
	public DataItem ensureItem(String name)
	{
		DataItem item = (DataItem) getItems().get(name);

		if (item == null)
		{
			item = new DataItem();
			getItems().put(name, item);
			item.name = name;
		}

		return item;
	}

	/**
	 * Returns the DataItem object of a specified path.
	 * <p>
	 * If the item does not exist or the path is invalid, this method returns <em>null</em>
	 * </p>
	 * 
	 * @param path
	 *            Path to the item.
	 * @return The item specified by the path or <em>null</em>.
	 */
	public DataItem findItem(String path)
	{
		DataItem item = null;

		try
		{
			path = RequestUtil.normalizePath(path);
			item = (DataItem) getItems().get(path);
		}
		catch (ConnectorException exception)
		{
			// A path that fails normalization is reported as not found rather than thrown.
			item = null;
		}

		return item;
	}

	public DataItem getItem(String path)
	{
		return findItem(path);
	}

	/**
	 * Returns the DataItem object stored under the given key.
	 * 
	 * @param key
	 *            Key in the hash of items.
	 * @return The item specified by the name.
	 */
	public DataItem peekItem(String key)
	{
		// The key is used exactly as given, unlike findItem, which normalizes the path first.
		return (DataItem) getItems().get(key);
	}

	/**
	 * Creates a new DataItem object.
	 * 
	 * @return DataItem object.
	 */
	public DataItem newItem()
	{
		return new DataItem();
	} // newItem

	public Renderer getRenderer()
	{
		return options.renderer;
	}

	public void notifyBefore(ProcessEvent event) throws ConnectorException
	{
		if (listener != null)
			listener.beforeEvent(this, event);
	}

	public void notifyAfter(ProcessEvent event) throws ConnectorException
	{
		if (listener != null)
			listener.afterEvent(this, event);
	}

	public void notifyError(ProcessEvent event, ConnectorException exception) throws ConnectorException
	{
		if (listener != null)
			listener.onError(this, event, exception);
	}

	public DataItem getFirstItem()
	{
		// This is the bottom of the meta stack: the constructor's _meta, or the parent's meta in a
		// forked context.
		return ((DataItem) metaStack.elementAt(0));
	}

	public Hashtable getItems()
	{
		return items;
	}

	public ScriptFunction resolveFunction(String filePath) throws ConnectorException
	{
		return scriptResolver.loadFunction(filePath, this);
	}

	public ScriptTable resolveTable(String filePath) throws ConnectorException
	{
		return scriptResolver.loadTable(filePath, this);
	}

	public Task resolveTask(String filePath) throws ConnectorException
	{
		return scriptResolver.loadTask(filePath, this);
	}

	public ResourceRef resolveResource(String filePath) throws ConnectorException
	{
		return scriptResolver.loadResource(filePath, this);
	}

	public ScriptProcedure resolveProcedure(String filePath) throws ConnectorException
	{
		return scriptResolver.loadProcedure(filePath, this);
	}

	/**
	 * Calls a static method found by the resolver with the string parameters as arguments. If its
	 * first parameter type is ServerContext, an InvokeContext for this context is inserted first
	 * and the strings shift by one. For example, (ServerContext, String, String) with ["a","b"] is
	 * called as (ctx, "a", "b").
	 */
	public Object invokeFunction(String className, String method, String[] params) throws ConnectorException
	{
		Object result = null;

		try
		{
			Method m = scriptResolver.findMethod(className, method, params, this);

			Class types[] = m.getParameterTypes();
			Object args[] = new Object[types.length];

			int k = 0;

			if (types.length >= 1 && types[0].equals(ServerContext.class))
			{
				// inject the server context
				args[0] = new InvokeContext(this);

				k = 1;

			}

			System.arraycopy(params, 0, args, k, params.length);

			result = m.invoke(null, args);

		}
		catch (Exception error)
		{
			// Every failure, including a reflective one, is rethrown as rsb:invoke_function. Its
			// message includes the formatted cause when there is one, such as the exception the
			// invoked method threw.
			String msg = "Execute '" + className + "." + method + "' function failed: " + ExceptionFormatter.format(error);

			if (error.getCause() != null)
				msg += " " + ExceptionFormatter.format(error.getCause());

			throw new ConnectorException("rsb:invoke_function", msg);
		}

		return result;
	}

	/**
	 * Builds a fresh context with its own items and stacks, using the same engine config, loader
	 * and mode. The globals are copied entry by entry into a new table, but the values are the
	 * same objects. The listener is shared.
	 */
	public RequestContext newContext(RequestHandler callback, OutputStream stdOut, OutputStream err, DataItem meta)
			throws ConnectorException
	{
		if (callback == null)
			throw new ConnectorException("newCleanContext", "Callback can't be null.");

		RequestContext ctx = new RequestContext(engineConfig, callback, stdOut, err, this.resourceLoader, this.mode);

		if (meta != null)
		{
			// The given meta is copied into the child's own _meta, so later changes stay separate
			// from the caller's item.
			ctx.currentMeta().copyFrom(meta, true);
		}

		if (!this.isMode(RequestContext.BACKEND_MODE))
		{
			ctx.services = services;
		}

		for (Enumeration e = globals.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			ctx.globals.put(key, globals.get(key));
		}

		ctx.listener = this.listener;

		return ctx;

	}

	/**
	 * Unlike newContext, the child works on the parent's current meta item itself, so meta values
	 * written by either context are seen by the other. Services are shared in every mode.
	 */
	public RequestContext forkContext(RequestHandler callback, OutputStream stdOut, OutputStream err)
			throws ConnectorException
	{
		if (callback == null)
			throw new ConnectorException("newCleanContext", "Callback can't be null.");

		RequestContext ctx = new RequestContext(engineConfig, callback, stdOut, err, this.resourceLoader, this.mode);

		DataItem currentMeta = this.currentMeta();

		ctx.items.put("_meta", currentMeta);
		// This removes the _meta pushed by the child's constructor, so the parent's item becomes
		// the only entry on the child's meta stack.
		ctx.popMeta();
		ctx.pushMeta(currentMeta);

		ctx.services = services;

		for (Enumeration e = globals.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			ctx.globals.put(key, globals.get(key));
		}

		ctx.listener = this.listener;

		return ctx;

	}

	/**
	 * peek throws EmptyStackException when the stack is empty, whereas the pop methods below
	 * return null.
	 */
	public RequestHandler currentCallback()
	{
		return (RequestHandler) callbackStack.peek();
	}

	public DataItem currentInput()
	{
		return (DataItem) inputStack.peek();
	}

	public DataItem currentMeta()
	{
		return (DataItem) metaStack.peek();
	}

	public DataItem currentOutput()
	{
		return (DataItem) outputStack.peek();
	}

	/**
	 * An empty stack yields null here instead of an exception.
	 */
	public RequestHandler popCallback()
	{
		RequestHandler callback = null;

		try
		{
			callback = (RequestHandler) callbackStack.pop();
		}
		catch (EmptyStackException exception)
		{
		}

		return (callback);
	}

	public DataItem popInput()
	{
		DataItem item = null;

		try
		{
			item = (DataItem) inputStack.pop();
		}
		catch (EmptyStackException exception)
		{
		}

		return (item);
	}

	public DataItem popMeta()
	{
		DataItem item = null;

		try
		{
			item = (DataItem) metaStack.pop();
		}
		catch (EmptyStackException exception)
		{
		}

		return (item);
	}

	public DataItem popOutput()
	{
		DataItem item = null;

		try
		{
			item = (DataItem) outputStack.pop();
		}
		catch (EmptyStackException exception)
		{
		}

		return (item);
	}

	public void applyFormatDirectives()
	{
		int i;
		String s;

		DataItem input = ensureItem("_input");
		DataItem meta = currentMeta();

		boolean format = false;

		Vector v = input.getNames("*");
		String val;
		for (i = 0; i < v.size(); i++)
		{

			s = (String) v.elementAt(i);
			Vector vals = input.getValues(s, true);

			val = (String) vals.elementAt(0);
			if (s.startsWith("@"))
			{
				if (s.equals("@format"))
				{
					format = true;
					s = "@" + val;
				}

				if (s.equals("@html"))
				{
					options.format = "html";
				}
				else if (s.equals("@html-x"))
				{
					options.format = "html";
					RequestUtil.applyOptions("ex_non_rss", options);
				}
				else if (s.equals("@info"))
				{
					options.view = "info";
				}
				else if (s.equals("@info-j"))
				{
					options.format = "info-j";
					options.view = "info";
				}
				else if (s.equals("@x-http-method"))
				{
					// The HTTP method is overridden only when it is unset, POST or GET. For
					// example, meta "post" with @x-http-method=PUT becomes "put", but meta
					// "delete" is left alone.
					String httpMethod = meta.getValue("data:httpmethod", false);

					if (httpMethod == null || httpMethod.equalsIgnoreCase("post")
							|| httpMethod.equalsIgnoreCase("get"))
						// only if the metadata http method is not set or is POST or GET.
						meta.setValue("data:httpmethod", val.toLowerCase());

				}

				else if (s.equals("@odata"))
				{
					options.format = "odata";
				}
				else if (s.equals("@odataj"))
				{
					options.format = "odata_json";
				}
				else if (s.equals("@infoxml"))
				{
					options.format = "infoxml";
					options.view = "info";
				}
				else if (s.equals("@json"))
				{
					options.format = "json";
				}
				else if (s.equals("@json-x"))
				{
					options.format = "json";
					RequestUtil.applyOptions("ex_non_rss", options);
				}
				else if (s.equals("@jsonp") || s.equals("@callback"))
				{
					options.format = "jsonp";

					// The callback name comes from the directive value, then the input's callback,
					// then its jsonp, and falls back to jsonpResponse.
					if (RequestUtil.isEmpty(val))
					{
						Vector jc = input.getValues("callback", true);

						if (jc != null)
							val = (String) jc.elementAt(0);

					}

					if (RequestUtil.isEmpty(val))
					{
						Vector jc = input.getValues("jsonp", true);

						if (jc != null)
							val = (String) jc.elementAt(0);

					}

					if (RequestUtil.isEmpty(val))
						val = "jsonpResponse";

					options.jsonpCallback = val;
				}
				else if (s.equals("@rss"))
				{
					options.format = "rss";
				}
				else if (s.equals("@csv"))
				{
					options.format = "csv";
				}
				else if (s.equals("@console"))
				{
					options.format = "console";
				}
				else if (s.equals("@csv-x"))
				{
					options.format = "csv";
					RequestUtil.applyOptions("ex_non_rss", options);
				}
				else if (s.equals("@tsv"))
				{
					options.format = "tsv";
				}
				else if (s.equals("@tsv-x"))
				{
					options.format = "tsv";
					RequestUtil.applyOptions("ex_non_rss", options);
				}
				else if (s.equals("@ctable"))
				{
					options.ctable = true;
				}
				else if (s.equals("@infocon"))
				{
					options.view = "info";
					options.format = "infocon";
				}
				else if (s.equals("@igoogle"))
				{
					if (val.equals("info"))
					{
						options.view = "info";
						options.format = "googlegadgetinfo";
					}
					else
						options.googleGadget = true;
				}
				else if (s.equals("@xls"))
				{
					options.format = "iqy";
					options.view = "info";
				}
				else if (s.equals("@xls-x"))
				{
					options.format = "iqy";
					options.view = "info";
					RequestUtil.applyOptions("ex_non_rss", options);
				}
				else if (s.equals("@atom"))
				{
					options.format = "atom";
				}
				else if (s.equals("@csize"))
				{
					options.csize = val;
				}
				else if (s.equals("@soap"))
				{
					options.format = "soap";
				}
				else if (s.equals("@fmtoptions"))
				{
					RequestUtil.applyOptions(val, options);
				}
				else if (s.equals("@wsdl"))
				{
					options.view = "info";
					options.format = "wsdl";
				}
				else if (s.startsWith("@odata"))
				{
					options.format = "odata";
				}
				else if (s.startsWith("@dsdefault"))
				{
					options.format = "dsdefault";
				}

				else if (s.equals("@phone"))
				{
					options.format = "phone";
				}
				else if (s.equals("@phoneinfo"))
				{
					options.format = "phoneinfo";
					options.view = "info";
				}

				else if (s.equals("@" + FormatConstants.OPTION_DIRECTIVE))
				{
					options.optionValue = val;
				}
				else if (format == true)
				{
					options.format = val;
				}
				else if (s.startsWith("@ns:"))
				{
					NamespaceParser parser = new NamespaceParser();

					// "@ns:a" with value urn:x is parsed as "xmlns:a=urn:x", and the parsed pair
					// is added to the input.
					parser.parse("xml" + s.substring(1) + "=" + val);

					if (parser.name != null)
					{
						input.addValue(parser.name, parser.value);
					}
				}
				else if (s.startsWith("@xmlns:"))
				{
					NamespaceParser parser = new NamespaceParser();

					parser.parse(s.substring(1) + "=" + val);

					if (parser.name != null)
					{
						input.addValue(parser.name, parser.value);
					}
				}
				else
				{
					// Delete the format directives from the data item.
					input.setValues(s, null);
				}
			} // if @
		} // for
	}

	public void pushCallback(RequestHandler callbackHandler)
	{
		callbackStack.push(callbackHandler);
	}

	public void pushInput(DataItem input)
	{
		inputStack.push(input);
	}

	public void invokeCallback(DataItem data) throws ConnectorException
	{
		// Goes to the innermost callback; invokeRoot below always goes to the bottom one.
		currentCallback().handle(this, data);
	}

	public void invokeRoot(DataItem data) throws ConnectorException
	{
		((RequestHandler) callbackStack.elementAt(0)).handle(this, data);
	}

	public void pushMeta(DataItem meta)
	{
		metaStack.push(meta);
	}

	public void pushOutput(DataItem output)
	{
		outputStack.push(output);
	}

	public void setRootCallback(RequestHandler callbackHandler)
	{
		callbackStack.setElementAt(callbackHandler, 0);
	}

	public void setStatus(int code)
	{
		status = code;
	}

	public void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public OutputStream getErrorStream()
	{
		// Errors go to the same stream as output: the err stream given to the constructor unless
		// setOutputStream replaced it.
		return getOutputStream();
	}

	/**
	 * Returns the first of base1, base2, ... that is not an item key. For example, with "x1" taken
	 * it returns "x2". Null or empty base becomes "_default".
	 */
	public String uniqueName(String base)
	{
		if (base == null || base.equals(""))
			base = "_default";

		synchronized (this)
		{
			int i = 1;
			// The post-increment leaves i one past the last name checked. With x1 taken, the loop
			// checks x1 (i becomes 2), then x2 (i becomes 3, not found), and returns x2.
			while (peekItem((base + i++)) != null)
				;
			return (base + (i - 1));
		}
	}

	public RenderOptions getOptions()
	{
		return this.options;
	}

	public void clearItem(String name)
	{
		try
		{
			String path = RequestUtil.normalizePath(name);

			// Reserved '_' items are silently kept, and a path that fails normalization is
			// ignored.
			if (path.charAt(0) == '_')
			{
				// Do not allow special items to be cleared.
				return;
			}

			DataItem item = (DataItem) getItems().get(path);

			if (item != null)
			{
				getItems().remove(path);

				// The removed item's name is blanked, so it no longer carries the path it was
				// stored under.
				item.name = "";
			}
		}
		catch (ConnectorException exception)
		{
		}

	}

	/**
	 * Returns a new instance on every call for the four known names and null for any other name.
	 * The http.service class is loaded by reflection, and any failure to do so becomes a
	 * RuntimeException.
	 */
	public Object createService(String name)
	{
		if (name == null)
			return null;

		if (name.equals("file.service"))
			return new FileService(this);
		else if (name.equals("language.service"))
			return new LanguageService(this);
		else if (name.equals("http.service"))
		{
			try
			{
				return Class.forName("rssbus.HttpService").newInstance();
			}
			catch (Exception ex)
			{
				throw new java.lang.RuntimeException("The http.service service is unavailable.");
			}
		}
		else if (name.equals("log.service"))
			return new LogService(this);

		return null;
	}

	/**
	 * The returned names are the upper-cased keys, not the spelling passed to setObject.
	 */
	public Vector listObjectNames()
	{
		Vector v = new Vector();

		for (Enumeration e = globals.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			v.add(key);
		}

		return v;
	}

	public Object getObject(String objName) throws ConnectorException
	{
		Object result = null;

		if (objName != null)
		{
			String key = objName.toUpperCase();

			if (globals.containsKey(key))
			{
				result = globals.get(key);
			}
		}

		return result;

	}

	public void setObject(String objName, Object obj) throws ConnectorException
	{
		if (objName != null)
		{
			String key = objName.toUpperCase();

			// A null object removes any entry under the name instead of storing null.
			if (obj != null)
			{
				globals.put(key, obj);
			}
			else
			{
				if (globals.containsKey(key))
					globals.remove(key);
			}
		}
		else
		{
			throw new ConnectorException("rsb:setObject", "The 'objName' can not be null.");
		}
	}

	private String location = null;

	/** Where the script is running ("file:line"), for messages and listeners. */
	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getLocation()
	{
		return location;
	}

	/** The item a script's unqualified attribute names read and write: the script's input. */
	public DataItem getDefaultItem()
	{
		return RequestUtil.input(this);
	}

	public boolean hasFlag(int flag)
	{
		// RenderOptions.hasFlag is static, so the result does not depend on this context's
		// options.
		return RenderOptions.hasFlag(flag);
	}

	public EngineConfig getEngineConfig()
	{
		return engineConfig;
	}

	/** Where this context finds scripts (the Location folder, then the catalog); may be null. */
	public ResourceLoader getResourceLoader()
	{
		return resourceLoader;
	}

	/** The operation registered under name: in this context first, then in the engine. */
	public Service findService(String name)
	{
		Service s = (Service) services.get(RequestUtil.toKey(name));
		return s != null ? s : engineConfig.getService(name);
	}

	/** A script's rsb:info as records; see ScriptTable.describe. */
	public static Vector describe(String scriptText) throws ConnectorException
	{
		return ScriptTable.describe(scriptText);
	}
}
