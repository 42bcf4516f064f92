package AldaNo;

/**
 * Told by a RequestContext around each script operation it runs.
 */
public interface EventListener
{
	void beforeEvent(RequestContext context, ProcessEvent event) throws ConnectorException;

	void afterEvent(RequestContext context, ProcessEvent event) throws ConnectorException;

	void onError(RequestContext context, ProcessEvent event, ConnectorException exception) throws ConnectorException;
}
