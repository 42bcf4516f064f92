package AldaNo;

/**
 * TagAliases under the name the select tags use.
 */
public class TagNames extends TagAliases
{
	public TagNames(String... names)
	{
		super(names);
	}
}
