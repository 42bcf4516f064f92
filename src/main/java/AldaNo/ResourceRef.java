package AldaNo;

/**
 * A loaded resource (any text the loader finds) with the path it was loaded from.
 */
public class ResourceRef
{
	private final String path;

	private final String text;

	public ResourceRef(String path, String text)
	{
		this.path = path;
		this.text = text;
	}

	public String getPath()
	{
		return path;
	}

	public String getText()
	{
		return text;
	}
}
