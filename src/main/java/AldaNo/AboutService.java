package AldaNo;

/**
 * The "_about" item: the engine's version and the Java runtime it runs on.
 */
public class AboutService extends Service
{
	public AboutService(RequestContext ctx)
	{
		super("_about");
		Package p = AboutService.class.getPackage();
		String version = p == null ? null : p.getImplementationVersion();
		RequestUtil.writeValue(this, "version", version == null ? "" : version);
		RequestUtil.writeValue(this, "java.version", System.getProperty("java.version"));
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		ctx.invokeCallback(this);
	}
}
