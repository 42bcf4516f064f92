package AldaNo;

/**
 * Splits a namespace declaration "xmlns:prefix=uri" into name and value; name stays null when the
 * text is not a declaration.
 */
public class NamespaceParser
{
	public String name;

	public String value;

	public void parse(String text)
	{
		name = null;
		value = null;
		int eq = text == null ? -1 : text.indexOf('=');
		if (eq <= 0)
			return;
		String n = text.substring(0, eq).trim();
		if (!n.equals("xmlns") && !(n.startsWith("xmlns:") && n.length() > 6))
			return;
		name = n;
		value = TextUtil.trimQuotes(text.substring(eq + 1).trim(), true);
	}
}
