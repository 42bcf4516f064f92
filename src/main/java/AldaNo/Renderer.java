package AldaNo;

/**
 * Turns a script path into something a context can run.
 */
public interface Renderer
{
	Executable load(String basePath, String path) throws ConnectorException;
}
