package AldaNo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "_rsb" item: lists the operations a script can call here, one record (name) each.
 */
public class RsbService extends Service
{
	public RsbService(RequestContext ctx)
	{
		super("_rsb");
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		Vector names = ctx.getEngineConfig().getServiceNames();
		for (Enumeration e = ctx.services.elements(); e.hasMoreElements();)
			names.add(((Service) e.nextElement()).name);
		for (int i = 0; i < names.size(); i++)
		{
			DataItem rec = new DataItem();
			RequestUtil.writeValue(rec, "name", (String) names.elementAt(i));
			ctx.invokeCallback(rec);
		}
	}
}
