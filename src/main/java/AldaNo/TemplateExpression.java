package AldaNo;

import java.util.Vector;

/**
 * Text with [item.attr] or [attr] references, filled from the context's items when evaluated; a
 * bare [attr] reads the default item. "\[" stands for a literal '['.
 */
public class TemplateExpression
{
	/** Literal text (String) and references (String[] {item or null, attr}) in order. */
	private final Vector parts = new Vector();

	private final boolean nullIfMissing;

	/**
	 * @param nullIfMissing
	 *            when the text is one reference and it has no value, evaluate gives null instead
	 *            of an empty string.
	 */
	public TemplateExpression(String text, ScriptElement element, boolean nullIfMissing) throws ScriptException
	{
		this.nullIfMissing = nullIfMissing;
		StringBuffer lit = new StringBuffer();
		String s = text == null ? "" : text;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == '[' || s.charAt(i + 1) == ']'))
			{
				lit.append(s.charAt(++i));
			}
			else if (c == '[')
			{
				int end = s.indexOf(']', i);
				if (end < 0)
					throw new ScriptException(element == null ? "expression" : element.getName(),
							"Unclosed '[' in \"" + s + "\".", element);
				if (lit.length() > 0)
					parts.add(lit.toString());
				lit.setLength(0);
				String ref = s.substring(i + 1, end).trim();
				int dot = ref.indexOf('.');
				parts.add(dot < 0 ? new String[] { null, ref } : new String[] { ref.substring(0, dot),
						ref.substring(dot + 1) });
				i = end;
			}
			else
				lit.append(c);
		}
		if (lit.length() > 0 || parts.isEmpty())
			parts.add(lit.toString());
	}

	public String evaluate(RequestContext context) throws ConnectorException
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
		{
			Object p = parts.elementAt(i);
			if (p instanceof String)
			{
				sb.append((String) p);
				continue;
			}
			String[] ref = (String[]) p;
			DataItem item = ref[0] == null ? context.getDefaultItem() : RequestUtil.resolveItem(context, ref[0]);
			String value = item == null ? null : RequestUtil.readValue(item, ref[1]);
			if (value == null && nullIfMissing && parts.size() == 1)
				return null;
			if (value != null)
				sb.append(value);
		}
		return sb.toString();
	}
}
