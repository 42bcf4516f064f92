package AldaNo;

/**
 * A parsed script or a task, run in a context on its current input, output and callback.
 */
public interface Executable
{
	/**
	 * @param applyDefaults
	 *            fill inputs the caller left empty from the script's declared defaults.
	 */
	void run(RequestContext ctx, boolean applyDefaults) throws ConnectorException;
}
