package AldaNo;

/**
 * ScriptAttribute under the name the select tags use.
 */
public class XmlAttribute extends ScriptAttribute
{
	public XmlAttribute(String name, String value)
	{
		super(name, value);
	}
}
