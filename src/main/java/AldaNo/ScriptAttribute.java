package AldaNo;

/**
 * A name="value" pair of a script element, the value already entity-decoded.
 */
public class ScriptAttribute
{
	private final String name;

	private final String value;

	public ScriptAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
