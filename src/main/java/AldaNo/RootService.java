package AldaNo;

import java.util.Enumeration;

/**
 * The "_" item: lists the context's items, one record (name) each.
 */
public class RootService extends Service
{
	public RootService(RequestContext ctx)
	{
		super("_");
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		for (Enumeration e = ctx.getItems().keys(); e.hasMoreElements();)
		{
			DataItem rec = new DataItem();
			RequestUtil.writeValue(rec, "name", (String) e.nextElement());
			ctx.invokeCallback(rec);
		}
	}
}
