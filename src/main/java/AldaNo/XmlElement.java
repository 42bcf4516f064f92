package AldaNo;

/**
 * The element type the script parser creates; the same thing as ScriptElement under the name the
 * select tags use.
 */
public class XmlElement extends ScriptElement
{
	public XmlElement(String name, String location)
	{
		super(name, location);
	}
}
