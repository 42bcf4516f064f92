package AldaNo;

/**
 * The names one tag is known by ("print", "rsb:print", "api:print", ...), and the table that
 * builds the operation of each script element from its name.
 */
public class TagAliases
{
	private final String[] names;

	public TagAliases(String... names)
	{
		this.names = names;
	}

	public boolean matches(String tagName)
	{
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(tagName))
				return true;
		return false;
	}

	/** The element's tag name when it is one of these names, else a ScriptException. */
	public String resolve(ScriptElement element) throws ScriptException
	{
		if (!matches(element.getName()))
			throw new ScriptException(names[0], "Unexpected tag " + element.getName() + ".", element);
		return element.getName();
	}

	/**
	 * Builds the operation of an element: null for data elements (no rsb:/api:/arc: prefix, or the
	 * children of rsb:info), else the tag named. An unknown prefixed tag is an error.
	 */
	static ScriptOperation create(ScriptElement e) throws ConnectorException
	{
		String tag = e.getName().toLowerCase();
		boolean prefixed = tag.startsWith("rsb:") || tag.startsWith("api:") || tag.startsWith("arc:");
		if (e.parent != null && e.parent.handler instanceof CoreTag && ((CoreTag) e.parent.handler).isInfo())
			return null;
		if (SelectTag.tagNames.matches(tag))
			return new SelectTag((XmlElement) e);
		if (PrintElement.TAG_NAMES.matches(tag))
			return new PrintElement(e);
		if (!prefixed)
			return null;
		String local = e.localName();
		if (local.equals("case"))
			return new CaseTag((XmlElement) e);
		if (local.equals("default"))
			return new DefaultTag((XmlElement) e);
		if (CoreTag.isCoreTag(local))
			return new CoreTag(e);
		throw new ScriptException(e.getName(), "Unknown tag " + e.getName() + ".", e);
	}
}
