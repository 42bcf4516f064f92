package AldaNo;

/**
 * A script error tied to the tag and the element (file and line) where it happened.
 */
public class TagException extends ConnectorException
{
	private final String tagName;

	public TagException(String tagName, String message, ScriptElement element)
	{
		super("500", message + (element == null || element.location == null ? "" : " [" + tagName + " at "
				+ element.location + "]"));
		this.tagName = tagName;
	}

	public String getTagName()
	{
		return tagName;
	}
}
