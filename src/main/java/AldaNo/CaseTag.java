package AldaNo;

/**
 * A case of a select: its body runs when the selected value equals its value attribute.
 */
public class CaseTag implements Tag
{
	private final XmlElement element;

	private final Expression value;

	public CaseTag(XmlElement element) throws ScriptException
	{
		this.element = element;
		String v = element.getAttribute("value");
		if (v == null)
			throw new ScriptException(element.getName(), "The value attribute is required.", element);
		value = new Expression(v, element);
	}

	public boolean matches(String selection, RequestContext ctx) throws ConnectorException
	{
		return selection.equals(value.evaluate(ctx));
	}

	public void execute(RequestContext ctx) throws ConnectorException
	{
		ctx.setLocation(element.location);
		element.runChildren(ctx);
	}
}
