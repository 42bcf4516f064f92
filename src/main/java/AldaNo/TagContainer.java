package AldaNo;

/**
 * A tag that wants to see each child element once the child's own operation is built.
 */
public interface TagContainer
{
	void registerChild(XmlElement child);
}
