package AldaNo;

/**
 * The runtime of one script tag, built from its element when the script is parsed.
 */
public interface ScriptOperation extends ProcessEvent
{
	void execute(RequestContext context) throws ConnectorException;
}
