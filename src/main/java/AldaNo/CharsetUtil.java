package AldaNo;

import java.nio.charset.Charset;

/**
 * Encodes printed text.
 */
public final class CharsetUtil
{
	private CharsetUtil()
	{
	}

	/** In OutputSettings.outputCharset. */
	public static byte[] toOutputBytes(String s)
	{
		return TextUtil.getBytes(s, OutputSettings.outputCharset);
	}

	/** In the platform's default encoding. */
	public static byte[] toBytes(String s)
	{
		return s.getBytes(Charset.defaultCharset());
	}
}
