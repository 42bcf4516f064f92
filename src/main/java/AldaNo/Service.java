package AldaNo;

/**
 * A named operation that scripts run with rsb:call or rsb:push op="NAME". It is also an item, so a
 * script can read the attributes it describes itself with ([_about.version]).
 */
public abstract class Service extends DataItem
{
	protected Service(String name)
	{
		this.name = name;
	}

	/**
	 * Runs the operation on input (also the context's current input); each record it gives goes
	 * to ctx.invokeCallback.
	 */
	public abstract void execute(RequestContext ctx, DataItem input) throws ConnectorException;
}
