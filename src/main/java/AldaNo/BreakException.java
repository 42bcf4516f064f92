package AldaNo;

/**
 * Thrown by rsb:break to leave the enclosing case of a select.
 */
public class BreakException extends ConnectorException
{
	public BreakException(ScriptElement element)
	{
		super("500", "rsb:break outside a select at " + element.location + ".");
	}
}
