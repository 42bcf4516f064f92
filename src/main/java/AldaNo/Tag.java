package AldaNo;

/**
 * ScriptOperation under the name the select tags use.
 */
public interface Tag extends ScriptOperation
{
}
