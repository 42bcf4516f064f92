package AldaNo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The context an operation runs in: its inputs, its outputs, the connection and where its rows
 * go. Rows go to the RequestContext's current callback when the context wraps one, else to the
 * handler given, else they are kept (getRows). Values are read from the request record of a
 * request view first, then from the inputs.
 */
public class ServerContext {

    private RequestContext requestContext;
    private ConnectionProperties connection;
    private DataItem input;
    private final VaultObjectRecord output = new VaultObjectRecord();
    private RequestHandler sink;
    private ServerContext parent;
    private DataItem record;
    private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
    private final Vector<DataItem> rows = new Vector<DataItem>();
    private OperationType operationType;
    private boolean suppressed;

    /** The context of an operation run from a script; the connection is its CONNECTION object. */
    public ServerContext(RequestContext requestContext) {
        this.requestContext = requestContext;
        this.input = requestContext.currentInput();
    }

    /** A context outside any script: rows go to sink, or are kept when sink is null. */
    public ServerContext(ConnectionProperties connection, DataItem input, RequestHandler sink) {
        this.connection = connection;
        this.input = input == null ? new DataItem() : input;
        this.sink = sink;
    }

    /** A view of a context for one request: the record's values come first. */
    public ServerContext(ServerContext parent, DataItem record) {
        this.parent = parent;
        this.record = record;
        this.input = parent.input;
    }

    public RequestContext getRequestContext() {
        return parent != null ? parent.getRequestContext() : requestContext;
    }

    public ConnectionProperties getConnection() throws ConnectorException {
        Object c = getObject("CONNECTION");
        if (!(c instanceof ConnectionProperties))
            throw new ConnectorException("500", "No connection is available to this operation.");
        return (ConnectionProperties) c;
    }

    public DataItem getInput() {
        return input;
    }

    /** A value of the request record (of a view), else of the inputs; null when neither has it. */
    public String getValue(String name) {
        if (record != null && record.get(name) != null)
            return record.get(name);
        return input.get(name);
    }

    /**
     * An object by name: set on this context, on the request record or the inputs, on the parent
     * context, or on the RequestContext (names ignore case there).
     */
    public Object getObject(String name) {
        if (name.equalsIgnoreCase("CONNECTION") && connection != null)
            return connection;
        Object o = objects.get(name.toLowerCase());
        if (o == null && record != null)
            o = record.getObject(name);
        if (o == null)
            o = input.getObject(name);
        if (o == null && parent != null)
            o = parent.getObject(name);
        if (o == null && requestContext != null) {
            try {
                o = requestContext.getObject(name);
            } catch (ConnectorException e) {
                o = null;
            }
        }
        return o;
    }

    public Object getAttribute(String name) {
        return getObject(name);
    }

    /** Keeps an object on this context only; null removes it. */
    public void setObject(String name, Object value) {
        if (value == null)
            objects.remove(name.toLowerCase());
        else
            objects.put(name.toLowerCase(), value);
    }

    /** SELECT unless set on this context or a parent. */
    public OperationType getOperationType() {
        if (operationType != null)
            return operationType;
        return parent != null ? parent.getOperationType() : OperationType.SELECT;
    }

    public void setOperationType(OperationType type) {
        operationType = type;
    }

    /** Sets an output of the row being built. */
    public void setOutput(String name, String value) {
        output.set(name, value);
    }

    /** Emits the outputs set so far as one row and starts a new one. */
    public void commit() throws ConnectorException {
        DataItem row = DataItem.snapshot(output, false);
        output.remove("*");
        emit(row);
    }

    /** Emits the outputs set so far as the final row; later automatic output is dropped. */
    public void suppressOutput() throws ConnectorException {
        if (output.size() > 0)
            commit();
        suppressed = true;
    }

    /** Emits outputs a task set but did not commit, unless output was suppressed. */
    public void finish() throws ConnectorException {
        if (!suppressed && output.size() > 0)
            commit();
    }

    /** Hands one row on: to the parent, the RequestContext's callback, the sink, or the kept rows. */
    public void emit(DataItem row) throws ConnectorException {
        if (parent != null)
            parent.emit(row);
        else if (requestContext != null)
            requestContext.invokeCallback(row);
        else if (sink != null)
            sink.handle(null, row);
        else
            rows.add(row);
    }

    /** The rows kept by a context that has nowhere else to send them. */
    public Vector<DataItem> getRows() {
        return rows;
    }

    /** Sends one request built from record and returns the records of its response. */
    public VaultObjectRecord[] execute(ApiRequestHandler request, DataItem record) throws ConnectorException {
        final Vector<VaultObjectRecord> found = new Vector<VaultObjectRecord>();
        request.execute(this, record, new RequestHandler() {
            public void handle(RequestContext context, DataItem item) {
                found.add((VaultObjectRecord) item);
            }
        });
        return found.toArray(new VaultObjectRecord[found.size()]);
    }
}
