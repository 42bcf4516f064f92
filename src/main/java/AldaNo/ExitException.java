package AldaNo;

/**
 * Thrown by rsb:exit to leave the enclosing select.
 */
public class ExitException extends ConnectorException
{
	public ExitException(ScriptElement element)
	{
		super("500", "rsb:exit outside a select at " + element.location + ".");
	}
}
