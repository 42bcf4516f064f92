package AldaNo;

/**
 * The body a select runs when none of its cases matched.
 */
public class DefaultTag implements Tag
{
	private final XmlElement element;

	public DefaultTag(XmlElement element)
	{
		this.element = element;
	}

	public void execute(RequestContext ctx) throws ConnectorException
	{
		ctx.setLocation(element.location);
		element.runChildren(ctx);
	}
}
