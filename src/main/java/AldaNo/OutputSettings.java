package AldaNo;

/**
 * How printed text is encoded: in the output charset, or in the platform's default encoding.
 */
public final class OutputSettings
{
	public static volatile boolean useOutputCharset = true;

	public static volatile String outputCharset = "UTF-8";

	private OutputSettings()
	{
	}
}
