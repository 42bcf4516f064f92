package AldaNo;

/**
 * A script called as a function: parsed afresh on each resolve, not taken from the cache, so a
 * function file that changes is seen at once.
 */
public class ScriptFunction extends ScriptTable
{
	public ScriptFunction(String path, String text) throws ConnectorException
	{
		super(path, text);
	}
}
