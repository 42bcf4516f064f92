package AldaNo;

import java.util.Enumeration;

/**
 * Reads a table page by page: run() calls init, then for each page prepare (the request),
 * writeField (each column's path), fetch (send it; each response record reaches advance), until
 * no page sets a next-page reference ("rows@next"); with external paging (isEnabled) pages are
 * read by offset instead. In query mode
 * (pass-through VQL) fetch does the paging itself.
 */
public abstract class BaseQueryStep implements RequestHandler, CursorOwner {

    protected ServerContext context;
    protected BaseTask task;
    protected ConnectionProperties connectionProperties;
    protected VaultExecutor executor;
    protected ApiRequestHandler request;
    /** The task's logged-in properties; request values (url, postdata, ...) are set here. */
    protected VaultObjectRecord settings;
    /** The pass-through query text (query mode). */
    protected QueryBuilder statement;
    /** The request being prepared: its body and its columns. */
    protected HttpRequestConfig requestSpec;
    protected String objectName;
    protected String nextPageUrl;
    protected String offset = "0";
    protected String repeatElement;
    protected String requestMethod;
    protected String requestUrl;
    /** The Vault address that next_page paths are relative to. */
    protected String urlPrefix;
    protected boolean externalPaging;
    protected CursorOwner pagingCallback = this;
    /** Records of the current page handled so far. */
    protected int rowCount;

    private VaultQuery query;
    private String pageNext;
    private String pendingOffset;

    /** Takes the task's executor, request handler, properties and connection. */
    public void bind(BaseTask task) {
        this.task = task;
        executor = task.executor;
        request = task.request;
        settings = task.properties;
        connectionProperties = task.connection;
        urlPrefix = task.vaultUrl;
    }

    /** Reads the table name (input table) and the pass-through query (input query). */
    public void init(ServerContext context) throws ConnectorException {
        this.context = context;
        objectName = context.getValue("table");
        statement = new QueryBuilder(context.getValue("query"));
        Object planned = context.getObject("vaultquery");
        if (TextUtil.isEmpty(objectName) && planned instanceof VaultQuery)
            objectName = ((VaultQuery) planned).getConfig().getName();
    }

    /**
     * The query of the run: the one plan() left on the context, else the task's own. A query
     * without a select list selects all columns, and is cut to MaxRows.
     */
    protected VaultQuery createQuery() throws ConnectorException {
        Object planned = context.getObject("vaultquery");
        query = planned instanceof VaultQuery ? (VaultQuery) planned
                : task.getService() instanceof VaultQuery ? (VaultQuery) task.getService() : new VaultQuery();
        if (query.getSelectStatement() == null) {
            query.setSelectStatement(SelectQuery.all());
            query.setMaxRows(VaultSelectOperation.maxRows(context));
        }
        return query;
    }

    public abstract void prepare() throws ConnectorException;

    public abstract void writeField(ColumnDef field) throws ConnectorException;

    public abstract boolean isEnabled() throws ConnectorException;

    public abstract void checkNextPage(VaultObjectRecord resource) throws ConnectorException;

    public abstract void advance(VaultObjectRecord record) throws ConnectorException;

    public abstract void finishPage(VaultObjectRecord resource) throws ConnectorException;

    /** Sends the prepared request; each record of the response reaches handle and advance. */
    public void fetch() throws ConnectorException {
        settings.set("url", requestUrl);
        settings.set("requesttype", requestMethod);
        settings.set("repeatelementxpath", repeatElement);
        settings.set("postdata", "post".equalsIgnoreCase(requestMethod) ? requestSpec.getBodyText() : null);
        request.setColumns(requestSpec.getColumns());
        executor.execute(request, settings, this);
    }

    /** Runs the whole read. */
    public void run(ServerContext context) throws ConnectorException {
        init(context);
        boolean queryMode = RestClient.isQueryMode(context);
        externalPaging = !queryMode && isEnabled();
        settings.remove("rows@next");
        nextPageUrl = null;
        String previous = null;
        while (true) {
            rowCount = 0;
            pageNext = null;
            pendingOffset = null;
            if (!queryMode) {
                requestSpec = new HttpRequestConfig();
                prepare();
                for (ColumnInfo c : query.getConfig().getColumns())
                    writeField(c);
            }
            int before = TextUtil.toInt(offset, 0);
            fetch();
            if (externalPaging) {
                // The next page is read by offset, whether the page gave an offset or a next_page link.
                String next = pendingOffset != null ? pendingOffset
                        : pageNext != null && pageNext.indexOf('|') > 0 ? TextUtil.split(pageNext, '|')[1] : null;
                if (next == null || TextUtil.toInt(next, 0) <= before)
                    break;
                offset = next;
                nextPageUrl = "offset|" + next;
            } else if (pageNext != null && !pageNext.equals(previous)) {
                previous = nextPageUrl = pageNext;
                settings.set("rows@next", pageNext);
            } else
                break;
        }
        settings.remove("rows@next");
    }

    /** Each response record: path-parameter values are mirrored into the row, then advance. */
    public void handle(RequestContext rc, DataItem item) throws ConnectorException {
        VaultObjectRecord row = executor.current();
        if (query != null && row != null)
            for (Enumeration<String> e = query.getFilters().keys(); e.hasMoreElements();) {
                FilterEntry f = query.getFilters().get(e.nextElement());
                if (f.getColumn() != null && TextUtil.toBoolean(f.getColumn().getAttribute("other:mirror"), false))
                    row.set(f.getColumn().getName().toLowerCase(), f.getValue());
            }
        advance((VaultObjectRecord) item);
        if (!TextUtil.isEmpty(item.get("rows@next")))
            pageNext = item.get("rows@next");
    }

    /** External paging: the next page starts at this offset. */
    public void setOffset(String offset) {
        pendingOffset = offset;
    }

    /** Turns a row into a column description of the pass-through query's describe answer. */
    protected void handleDescribeRow(VaultObjectRecord out, VaultObjectRecord schema) throws ConnectorException {
        out.remove("*");
        if (task instanceof VaultConnector)
            ((VaultConnector) task).addColumnSchema(out, schema);
        else
            throw new ConnectorException("500", "Describing a query needs a VaultConnector task.");
    }
}
