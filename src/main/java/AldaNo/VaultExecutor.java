package AldaNo;

/**
 * Runs requests for a step or crawler and builds its output rows: while a response record is
 * handled, current() is the row made from it, and emitRow() sends that row to the context.
 */
public class VaultExecutor {

    private ServerContext context;
    private VaultObjectRecord current;

    public VaultExecutor() {
    }

    public VaultExecutor(ServerContext context) {
        this.context = context;
    }

    public void setContext(ServerContext context) {
        this.context = context;
    }

    /** Sends the request settings describe; handler gets each record of the response. */
    public void execute(ApiRequestHandler request, DataItem settings, final RequestHandler handler) throws ConnectorException {
        if (context == null)
            throw new ConnectorException("500", "The executor has no context to run in.");
        request.execute(context, settings, new RequestHandler() {
            public void handle(RequestContext rc, DataItem item) throws ConnectorException {
                current = (VaultObjectRecord) DataItem.snapshot(item, false);
                try {
                    handler.handle(rc, item);
                } finally {
                    current = null;
                }
            }
        });
    }

    /** The output row of the record being handled; null between records. */
    public VaultObjectRecord current() {
        return current;
    }

    /** Sends a copy of the current row to the context. */
    public void emitRow() throws ConnectorException {
        if (current == null)
            throw new ConnectorException("500", "No row is being built.");
        context.emit(DataItem.snapshot(current, false));
    }
}
