package AldaNo;

import java.util.Vector;

/**
 * One element of a parsed script: its tag name, attributes, text content and children, plus the
 * operation that runs it. The parser here is a small tag scanner rather than an XML parser,
 * because scripts use undeclared prefixes (xs:, other:) and spaces before '='.
 */
public class ScriptElement
{
	public String name;

	/** ScriptAttribute objects in document order. */
	public Vector attributes = new Vector();

	/** The element's text content, entities decoded, comments dropped. */
	public String content = "";

	/** "file:line" of the start tag, for error messages. */
	public String location;

	/** The operation that runs this element; null for data elements such as attr or input. */
	public ScriptOperation handler;

	/** The callback current when this element last ran. */
	public RequestHandler callback;

	ScriptElement parent;

	private Vector children = new Vector();

	public ScriptElement(String name, String location)
	{
		this.name = name;
		this.location = location;
	}

	public String getName()
	{
		return name;
	}

	public Vector getChildren()
	{
		return children;
	}

	public void removeChild(ScriptElement child)
	{
		children.remove(child);
	}

	/** The value of the named attribute (any case), or null. */
	public String getAttribute(String attrName)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			ScriptAttribute a = (ScriptAttribute) attributes.elementAt(i);
			if (a.getName().equalsIgnoreCase(attrName))
				return a.getValue();
		}
		return null;
	}

	/** The tag name without its prefix, lower case: "rsb:push" gives "push". */
	public String localName()
	{
		return name.substring(name.indexOf(':') + 1).toLowerCase();
	}

	/** Runs the children that have an operation, in order. */
	public void runChildren(RequestContext ctx) throws ConnectorException
	{
		// A copy, so an operation that changes the children does not upset the loop.
		Vector list = new Vector(children);
		for (int i = 0; i < list.size(); i++)
		{
			ScriptElement child = (ScriptElement) list.elementAt(i);
			if (child.handler != null)
			{
				child.callback = ctx.currentCallback();
				child.handler.execute(ctx);
			}
		}
	}

	/**
	 * Parses script text into its root element and builds the operation of every element.
	 * 
	 * @param path
	 *            names the script in locations; may be null.
	 */
	public static XmlElement parse(String text, String path) throws ConnectorException
	{
		if (text == null)
			throw new ConnectorException("500", "The script " + path + " has no text.");
		XmlElement root = null;
		ScriptElement current = null;
		int line = 1;
		int i = 0, n = text.length();
		while (i < n)
		{
			char c = text.charAt(i);
			if (c != '<')
			{
				int end = text.indexOf('<', i);
				if (end < 0)
					end = n;
				String chunk = text.substring(i, end);
				line += count(chunk, '\n');
				if (current != null)
					current.content += decode(chunk);
				i = end;
				continue;
			}
			String where = (path == null ? "script" : path) + ":" + line;
			if (text.startsWith("<!--", i) || text.startsWith("<?", i) || text.startsWith("<!", i)
					&& !text.startsWith("<![CDATA[", i))
			{
				String close = text.startsWith("<!--", i) ? "-->" : text.startsWith("<?", i) ? "?>" : ">";
				int end = text.indexOf(close, i);
				if (end < 0)
					throw new ConnectorException("500", "Unclosed markup at " + where + ".");
				line += count(text.substring(i, end), '\n');
				i = end + close.length();
				continue;
			}
			if (text.startsWith("<![CDATA[", i))
			{
				int end = text.indexOf("]]>", i);
				if (end < 0)
					throw new ConnectorException("500", "Unclosed CDATA at " + where + ".");
				String chunk = text.substring(i + 9, end);
				line += count(chunk, '\n');
				if (current != null)
					current.content += chunk;
				i = end + 3;
				continue;
			}
			// A start or end tag: scan to the '>' that is outside quotes.
			int j = i + 1;
			char quote = 0;
			while (j < n && (quote != 0 || text.charAt(j) != '>'))
			{
				char d = text.charAt(j);
				if (quote == 0 && (d == '"' || d == '\''))
					quote = d;
				else if (d == quote)
					quote = 0;
				j++;
			}
			if (j >= n)
				throw new ConnectorException("500", "Unclosed tag at " + where + ".");
			String tag = text.substring(i + 1, j);
			line += count(tag, '\n');
			i = j + 1;
			if (tag.startsWith("/"))
			{
				String endName = tag.substring(1).trim();
				if (current == null || !current.name.equals(endName))
					throw new ConnectorException("500", "Unexpected end tag </" + endName + "> at " + where + ".");
				current = current.parent;
				continue;
			}
			boolean empty = tag.endsWith("/");
			if (empty)
				tag = tag.substring(0, tag.length() - 1);
			XmlElement e = parseTag(tag, where);
			if (current == null)
			{
				if (root != null)
					throw new ConnectorException("500", "More than one root element at " + where + ".");
				root = e;
			}
			else
			{
				e.parent = current;
				current.children.add(e);
			}
			if (!empty)
				current = e;
		}
		if (root == null || current != null)
			throw new ConnectorException("500", "The script " + path + " is incomplete.");
		buildHandlers(root);
		return root;
	}

	private static XmlElement parseTag(String tag, String where) throws ConnectorException
	{
		int k = 0, n = tag.length();
		while (k < n && !Character.isWhitespace(tag.charAt(k)))
			k++;
		XmlElement e = new XmlElement(tag.substring(0, k), where);
		while (true)
		{
			while (k < n && Character.isWhitespace(tag.charAt(k)))
				k++;
			if (k >= n)
				break;
			int eq = tag.indexOf('=', k);
			if (eq < 0)
				throw new ConnectorException("500", "Attribute without value in <" + e.name + "> at " + where + ".");
			String attName = tag.substring(k, eq).trim();
			k = eq + 1;
			while (k < n && Character.isWhitespace(tag.charAt(k)))
				k++;
			char q = k < n ? tag.charAt(k) : 0;
			int end = (q == '"' || q == '\'') ? tag.indexOf(q, k + 1) : -1;
			if (end < 0)
				throw new ConnectorException("500", "Unquoted value of " + attName + " at " + where + ".");
			e.attributes.add(new XmlAttribute(attName, decode(tag.substring(k + 1, end))));
			k = end + 1;
		}
		return e;
	}

	/** Builds each operation before its children's, then hands each child to a container parent. */
	private static void buildHandlers(ScriptElement e) throws ConnectorException
	{
		e.handler = TagAliases.create(e);
		Vector list = new Vector(e.children);
		for (int i = 0; i < list.size(); i++)
		{
			ScriptElement child = (ScriptElement) list.elementAt(i);
			buildHandlers(child);
			if (e.handler instanceof TagContainer)
				((TagContainer) e.handler).registerChild((XmlElement) child);
		}
	}

	private static int count(String s, char c)
	{
		int k = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				k++;
		return k;
	}

	/** Decodes the five XML entities and numeric character references. */
	static String decode(String s)
	{
		if (s.indexOf('&') < 0)
			return s;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0)
			{
				sb.append(c);
				continue;
			}
			String ent = s.substring(i + 1, semi);
			String rep = ent.equals("lt") ? "<" : ent.equals("gt") ? ">" : ent.equals("amp") ? "&"
					: ent.equals("quot") ? "\"" : ent.equals("apos") ? "'" : null;
			if (rep == null && ent.startsWith("#"))
			{
				try
				{
					rep = String.valueOf((char) (ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16)
							: Integer.parseInt(ent.substring(1))));
				}
				catch (NumberFormatException ex)
				{
					rep = null;
				}
			}
			if (rep == null)
				sb.append(c);
			else
			{
				sb.append(rep);
				i = semi;
			}
		}
		return sb.toString();
	}
}
