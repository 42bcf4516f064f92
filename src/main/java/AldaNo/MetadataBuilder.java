package AldaNo;

/**
 * Describes the columns of one table from a metadata request. initialize sets the request (url,
 * method, repeatElement) from the table's description; each record of the answer reaches
 * processColumn, which fills output and commits it as one column row.
 */
public abstract class MetadataBuilder implements RequestHandler {

    protected ConnectionProperties connection;
    /** The logged-in settings (connection properties, baseurl, sessionid). */
    protected VaultObjectRecord properties;
    /** The column row being built; holds tablename (and the connection object) when initialize runs. */
    protected VaultObjectRecord output;
    protected ApiRequestHandler request;
    protected String tableName;
    protected String url;
    protected String method = "get";
    protected String repeatElement;

    public abstract void initialize() throws ConnectorException;

    public abstract void processColumn(VaultObjectRecord field) throws ConnectorException;

    public void handle(RequestContext context, DataItem item) throws ConnectorException {
        processColumn((VaultObjectRecord) item);
    }

    /** Describes table; each column row goes to sink. */
    public void run(ServerContext context, VaultObjectRecord settings, String table, RequestHandler sink) throws ConnectorException {
        connection = context.getConnection();
        properties = settings;
        request = new VaultQueryRequest();
        output = new VaultObjectRecord();
        output.set("tablename", table);
        output.setObject("connection", connection);
        output.setCommitHandler(sink);
        initialize();
        VaultObjectRecord rq = (VaultObjectRecord) DataItem.snapshot(settings, false);
        rq.set("url", url);
        rq.set("requesttype", method);
        rq.set("postdata", null);
        rq.set("repeatelementxpath", repeatElement);
        new VaultExecutor(context).execute(request, rq, this);
    }
}
