package AldaNo;

/**
 * The script tags other than select, case, default and print: rsb:script (runs its body, only
 * for its method when it names one), rsb:info (data read by describe), rsb:set, rsb:call,
 * rsb:push, rsb:break and rsb:exit.
 */
class CoreTag implements ScriptOperation
{
	private static final String TAGS = ",script,info,set,call,push,break,exit,";

	private final ScriptElement element;

	private final String kind;

	private TemplateExpression value;

	CoreTag(ScriptElement element) throws ScriptException
	{
		this.element = element;
		this.kind = element.localName();
		if (kind.equals("set"))
		{
			if (element.getAttribute("attr") == null)
				throw new ScriptException(element.getName(), "The attr attribute is required.", element);
			String v = element.getAttribute("value");
			value = new TemplateExpression(v == null ? element.content.trim() : v, element, false);
		}
		else if (kind.equals("call") && element.getAttribute("op") == null)
			throw new ScriptException(element.getName(), "The op attribute is required.", element);
	}

	static boolean isCoreTag(String localName)
	{
		return TAGS.indexOf("," + localName + ",") >= 0;
	}

	boolean isInfo()
	{
		return kind.equals("info");
	}

	public void execute(final RequestContext ctx) throws ConnectorException
	{
		ctx.setLocation(element.location);
		ctx.notifyBefore(this);
		try
		{
			if (kind.equals("script"))
			{
				// A method-specific body runs only for the request's method (GET, GETDELETED, ...).
				String method = element.getAttribute("method");
				if (method == null || method.equalsIgnoreCase(RequestUtil.getMethod(ctx)))
					element.runChildren(ctx);
			}
			else if (kind.equals("set"))
			{
				String attr = element.getAttribute("attr");
				int dot = attr.indexOf('.');
				DataItem target = dot < 0 ? ctx.getDefaultItem() : item(ctx, attr.substring(0, dot));
				RequestUtil.writeValue(target, dot < 0 ? attr : attr.substring(dot + 1), value.evaluate(ctx));
			}
			else if (kind.equals("call"))
				call(ctx);
			else if (kind.equals("push"))
			{
				String op = element.getAttribute("op");
				String name = element.getAttribute("item");
				if (op != null)
				{
					String in = element.getAttribute("input");
					RequestUtil.runOperation(ctx, op, in == null ? ctx.getDefaultItem() : item(ctx, in));
				}
				else
					ctx.invokeCallback(name == null ? ctx.currentOutput() : item(ctx, name));
			}
			else if (kind.equals("break"))
				throw new BreakException(element);
			else if (kind.equals("exit"))
				throw new ExitException(element);
		}
		catch (ConnectorException ex)
		{
			ctx.notifyError(this, ex);
			throw ex;
		}
		finally
		{
			ctx.notifyAfter(this);
		}
	}

	/**
	 * Runs the operation; for each record it gives, the body runs with the record as the current
	 * output (and as the item named by out), under the callback that was current before the call.
	 */
	private void call(final RequestContext ctx) throws ConnectorException
	{
		String in = element.getAttribute("in");
		final String out = element.getAttribute("out");
		DataItem input = in == null ? ctx.getDefaultItem() : item(ctx, in);
		RequestHandler body = new RequestHandler()
		{
			public void handle(RequestContext c, DataItem record) throws ConnectorException
			{
				if (out != null)
					ctx.getItems().put(out, record);
				ctx.popCallback();
				ctx.pushOutput(record);
				try
				{
					element.runChildren(ctx);
				}
				finally
				{
					ctx.popOutput();
					ctx.pushCallback(this);
				}
			}
		};
		ctx.pushCallback(body);
		try
		{
			RequestUtil.runOperation(ctx, element.getAttribute("op"), input);
		}
		finally
		{
			ctx.popCallback();
		}
	}

	private DataItem item(RequestContext ctx, String name) throws ConnectorException
	{
		DataItem item = RequestUtil.resolveItem(ctx, name);
		if (item == null)
			throw new ScriptException(element.getName(), "There is no item named " + name + ".", element);
		return item;
	}
}
