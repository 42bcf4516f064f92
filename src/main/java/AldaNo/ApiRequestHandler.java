package AldaNo;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sends the requests of an API: each is built from a request record (url, requesttype, postdata,
 * repeatelementxpath, ...), gets its headers from setDefaultHeaders and setSessionHeader, and its
 * response is read by the handler createRequest makes. Errors go through handleError; a
 * RetryableException sends the request again. It also keeps the operations a task registers.
 */
public abstract class ApiRequestHandler {

    /** The context of the request being sent; its values are the request record's. */
    protected ServerContext context;
    /** The request being sent. */
    protected HttpRequest request;
    protected BaseTask task;

    private final Hashtable<QueryOperation.Kind, Class<?>> operations = new Hashtable<QueryOperation.Kind, Class<?>>();
    private Vector<String[]> columns = new Vector<String[]>();

    /** The task the requests are sent for. */
    public void attach(BaseTask task) {
        this.task = task;
    }

    public void register(Class<?> operationClass, QueryOperation.Kind kind) {
        operations.put(kind, operationClass);
    }

    /** A new operation of a kind; a kind with none of its own is served by the SELECT operation. */
    public QueryOperation createOperation(QueryOperation.Kind kind) throws ConnectorException {
        Class<?> c = operations.get(kind);
        if (c == null)
            c = operations.get(QueryOperation.Kind.SELECT);
        if (c == null)
            throw new ConnectorException("500", "No operation is registered for " + kind + ".");
        try {
            return (QueryOperation) c.newInstance();
        } catch (Exception e) {
            throw new ConnectorException("500", "Could not create the operation " + c.getName() + ": " + TextUtil.getMessage(e), e);
        }
    }

    /** The columns the next requests read from their responses (name and JSON path). */
    public void setColumns(Vector<String[]> columns) {
        this.columns = columns == null ? new Vector<String[]>() : columns;
    }

    /** Makes the handler that reads the response of the current request. */
    public abstract ResponseHandler createRequest() throws ConnectorException;

    /** Sets the headers every request of the API carries. */
    public void setDefaultHeaders() throws ConnectorException {
        if (request.getContentType() == null)
            request.setContentType("application/x-www-form-urlencoded");
    }

    /** Sets the session header from the record's sessionid. */
    public void setSessionHeader() throws ConnectorException {
        request.setSessionId(context.getValue("sessionid"));
    }

    /** Turns every failure into a thrown ConnectorException; subclasses decide by its code. */
    public void handleError(Exception e) throws ConnectorException {
        if (e instanceof ConnectorException)
            throw (ConnectorException) e;
        throw new ConnectorException("500", TextUtil.getMessage(e), e);
    }

    /** Sends the request a record describes; each record of the response goes to sink. */
    public void execute(ServerContext ctx, DataItem record, RequestHandler sink) throws ConnectorException {
        ServerContext view = new ServerContext(ctx, record);
        view.setObject("columns", columns);
        int timeout = TextUtil.toInt(record.get("timeout"), 60);
        for (int attempt = 1;; attempt++) {
            context = view;
            request = new HttpRequestConfig(record, timeout);
            setDefaultHeaders();
            setSessionHeader();
            // A bearer token authenticates only a request that has no session yet (the login).
            if (request.getHeader("Authorization") == null && !TextUtil.isEmpty(record.get("authentication")))
                request.addHeader("Authorization", record.get("authentication"));
            try {
                ResponseHandler handler = createRequest();
                HttpExecutor http = new HttpExecutor(request);
                http.setResponseHandler(handler);
                try {
                    http.execute();
                } catch (IOException e) {
                    throw new ConnectorException("500", "Reading the response of " + request.getUrl() + " failed: " + TextUtil.getMessage(e), e);
                } finally {
                    http.close();
                }
                handler.finish(this, sink);
                return;
            } catch (RetryableException e) {
                if (attempt > e.getRetryCount())
                    throw e;
                ThreadUtil.sleep(500L * attempt);
            }
        }
    }
}
