package AldaNo;

/**
 * Names of format directives.
 */
public final class FormatConstants
{
	/** "@option=value" hands a free option value to the renderer. */
	public static final String OPTION_DIRECTIVE = "option";

	private FormatConstants()
	{
	}
}
