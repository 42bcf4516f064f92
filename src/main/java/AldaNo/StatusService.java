/*
 * Answers each call with one DataItem whose "status" field holds the context's status as text,
 * passed to the context's callback; the input is unused.
 */
package AldaNo;

/**
 * The "_status" item: gives the context's status code.
 */
public class StatusService extends Service
{
	public static final String ITEM_NAME = "_status";

	public StatusService(RequestContext ctx)
	{
		super(ITEM_NAME);
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		DataItem rec = new DataItem();
		RequestUtil.writeValue(rec, "status", String.valueOf(ctx.status));
		ctx.invokeCallback(rec);
	}
}
