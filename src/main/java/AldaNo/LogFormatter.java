package AldaNo;

import java.text.MessageFormat;

/**
 * Fills a {0}-style log pattern; quotes in the pattern stay literal.
 */
public final class LogFormatter
{
	private LogFormatter()
	{
	}

	public static String format(String pattern, Object[] args)
	{
		return MessageFormat.format(pattern.replace("'", "''"), args);
	}
}
