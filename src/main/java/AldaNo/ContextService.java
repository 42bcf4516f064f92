/*
 * Serves the "_context" item: the mode is recorded once, at construction, and each execute hands
 * the callback one new record holding that mode with the script name, method and location.
 */
package AldaNo;

/**
 * The "_context" item: the context's mode, first script, method and current location.
 */
public class ContextService extends Service
{
	public ContextService(RequestContext ctx)
	{
		super("_context");
		RequestUtil.writeValue(this, "mode", ctx.isMode(RequestContext.BACKEND_MODE) ? "backend" : "frontend");
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		DataItem rec = new DataItem();
		RequestUtil.writeValue(rec, "mode", RequestUtil.readValue(this, "mode"));
		// A null script name or location is written as empty text.
		RequestUtil.writeValue(rec, "scriptname", ctx.options.scriptName == null ? "" : ctx.options.scriptName);
		RequestUtil.writeValue(rec, "method", RequestUtil.getMethod(ctx));
		RequestUtil.writeValue(rec, "location", ctx.getLocation() == null ? "" : ctx.getLocation());
		ctx.invokeCallback(rec);
	}
}
