package AldaNo;

import java.util.Vector;

/**
 * Runs an operation or a script and keeps what it gives: first a header (the output item the run
 * leaves), then a copy of each pushed record.
 */
public class Query implements RequestHandler
{
	/** The target is a registered operation when there is one by that name, else a script path. */
	public static final int DEFAULT_KIND = 0;

	public static final int SCRIPT_KIND = 1;

	public static final int OPERATION_KIND = 2;

	public int kind = DEFAULT_KIND;

	/** When false, the run gets an empty input instead of the caller's current one. */
	public boolean hasInput = true;

	private final String target;

	private Vector results;

	public Query(String target)
	{
		this.target = target;
	}

	public void execute(RequestContext ctx) throws ConnectorException
	{
		results = new Vector();
		DataItem header = new DataItem();
		DataItem input = hasInput ? ctx.getDefaultItem() : new DataItem();
		boolean op = kind == OPERATION_KIND || kind == DEFAULT_KIND && ctx.findService(target) != null;
		if (!op)
			ctx.runScript(target, input, this, header, null);
		else
		{
			ctx.pushOutput(header);
			ctx.pushCallback(this);
			try
			{
				RequestUtil.runOperation(ctx, target, input);
			}
			finally
			{
				ctx.popCallback();
				ctx.popOutput();
			}
		}
		results.add(0, header);
	}

	public void executeWithMeta(RequestContext ctx, DataItem meta) throws ConnectorException
	{
		ctx.pushMeta(meta);
		try
		{
			execute(ctx);
		}
		finally
		{
			ctx.popMeta();
		}
	}

	/** Null before the first run. */
	public Vector getResults()
	{
		return results;
	}

	public void handle(RequestContext ctx, DataItem item) throws ConnectorException
	{
		DataItem copy = new DataItem();
		copy.copyFrom(item, true);
		results.add(copy);
	}
}
