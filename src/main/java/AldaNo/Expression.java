package AldaNo;

/**
 * A tag attribute's TemplateExpression; a lone reference without a value evaluates to null, so
 * a select on a missing value falls to its default.
 */
public class Expression extends TemplateExpression
{
	public Expression(String text, XmlElement element) throws ScriptException
	{
		super(text, element, true);
	}
}
