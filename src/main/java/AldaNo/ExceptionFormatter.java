package AldaNo;

/**
 * The text of an error for messages: its message, or its class name when it has none.
 */
public final class ExceptionFormatter
{
	private ExceptionFormatter()
	{
	}

	public static String format(Throwable error)
	{
		if (error == null)
			return "";
		String msg = error.getMessage();
		return msg == null || msg.length() == 0 ? error.getClass().getName() : msg;
	}
}
