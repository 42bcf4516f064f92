package AldaNo;

/**
 * This interface is used for implementing a request handler.
 *
 */
interface RequestHandler {

    /**
     * Handle the data item in the given context.
     * 
     * @param context the RequestContext.
     * @param item the data item.
     */
    void handle(
        RequestContext context,
        DataItem item) throws ConnectorException;
}
