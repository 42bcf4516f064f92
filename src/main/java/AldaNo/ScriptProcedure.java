package AldaNo;

/**
 * A parsed procedure script (NAME.RSB): its rsb:info lists inputs and outputs instead of
 * columns; each record it pushes is a row of the procedure's result.
 */
public class ScriptProcedure extends ScriptTable
{
	public ScriptProcedure(String path, String text) throws ConnectorException
	{
		super(path, text);
	}
}
