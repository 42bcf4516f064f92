/*
 * Builds an item holding the engine configuration's properties, leaving out any whose lowercased
 * key contains password, secret or token or ends with key; execute hands that same item to the
 * context's callback as its record.
 */
package AldaNo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The "_settings" item: the connection properties, without secrets.
 */
public class SettingsService extends Service
{
	public SettingsService(RequestContext ctx)
	{
		super("_settings");
		Hashtable props = ctx.getEngineConfig().getProperties();
		for (Enumeration e = props.keys(); e.hasMoreElements();)
		{
			String key = e.nextElement().toString();
			String k = key.toLowerCase();
			if (!k.contains("password") && !k.contains("secret") && !k.contains("token") && !k.endsWith("key"))
				RequestUtil.writeValue(this, key, String.valueOf(props.get(key)));
		}
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		ctx.invokeCallback(this);
	}
}
