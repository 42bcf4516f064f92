package AldaNo;

import java.util.Vector;

/**
 * The "_ref" item: lists the names of the context's global objects, one record each.
 */
public class ReferenceService extends Service
{
	public static final String ITEM_NAME = "_ref";

	public ReferenceService(RequestContext ctx)
	{
		super(ITEM_NAME);
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		Vector names = ctx.listObjectNames();
		for (int i = 0; i < names.size(); i++)
		{
			DataItem rec = new DataItem();
			RequestUtil.writeValue(rec, "name", (String) names.elementAt(i));
			ctx.invokeCallback(rec);
		}
	}
}
