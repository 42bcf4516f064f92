package AldaNo;

/**
 * TagException under the name the print tag uses; the runtime throws this one, so callers that
 * declare either name can take it.
 */
public class ScriptException extends TagException
{
	public ScriptException(String tagName, String message, ScriptElement element)
	{
		super(tagName, message, element);
	}
}
