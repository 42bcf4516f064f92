package AldaNo;

/**
 * A task run against Vault. configure builds the task's properties from the connection and the
 * context's inputs; a query task (VaultConnector) then runs the operation it registered for the
 * context's operation type, and a procedure task overrides execute and starts with
 * initialize(context), which logs in and leaves baseurl and sessionid in its settings.
 */
public abstract class BaseTask implements Task {

    protected VaultExecutor executor;
    protected QueryBase service;
    protected ApiRequestHandler request;
    /** The connection properties and the inputs, by lower-case name; the same record as settings. */
    protected VaultObjectRecord properties;
    protected VaultObjectRecord settings;
    /** The connection: its properties, its session cache (_sessionid) and its permission checks. */
    protected ConnectionProperties connection;
    protected ConnectionProperties sessionCache;
    protected ConnectionProperties permissions;
    protected String vaultUrl;
    protected ServerContext context;

    /** Creates what the task needs before it is configured. */
    public void initialize() throws ConnectorException {
    }

    /** Prepares a procedure task: logs in on the context and takes over the logged-in settings. */
    public void initialize(ServerContext context) throws ConnectorException {
        BaseTask login = this instanceof VaultConnector ? this : new VaultConnector();
        login.initialize();
        login.configure(context);
        if (login != this) {
            initialize();
            adopt(login);
        }
    }

    private void adopt(BaseTask other) {
        context = other.context;
        properties = settings = other.properties;
        connection = sessionCache = permissions = other.connection;
        vaultUrl = other.vaultUrl;
        if (executor != null)
            executor.setContext(context);
    }

    public boolean isReadOperation(OperationType operationType) {
        return operationType == OperationType.SELECT;
    }

    /**
     * Builds the properties: every connection property but the session entries, the OAuth access
     * token and client id as token and client_id when AuthScheme is AzureADOpenID, then the inputs.
     */
    public void configure(ServerContext context) throws ConnectorException {
        this.context = context;
        connection = sessionCache = permissions = context.getConnection();
        properties = new VaultObjectRecord();
        for (String name : connection.getNames("*"))
            if (!name.startsWith("_"))
                properties.setValues(name, connection.getValues(name, false));
        String url = TextUtil.defaultIfEmpty(properties.get("url"), "");
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        properties.set("url", url);
        if (TextUtil.equalsIgnoreCase(properties.get("authscheme"), "AzureADOpenID")) {
            properties.set("token", properties.get("oauthaccesstoken"));
            properties.set("client_id", properties.get("oauthclientid"));
        }
        DataItem input = context.getInput();
        for (String name : input.getNames("*"))
            properties.setValues(name, input.getValues(name, false));
        settings = properties;
        vaultUrl = url;
        if (executor != null)
            executor.setContext(context);
        // Steps and metadata lookups on this context reuse these (logged-in) settings.
        context.setObject("settings", properties);
    }

    /** Registers the operations the task runs for each kind of query. */
    protected void registerTypes() {
    }

    /** Runs the operation registered for the context's operation type; its rows go to the context. */
    public void execute(ServerContext context) throws ConnectorException {
        initialize();
        configure(context);
        registerTypes();
        OperationType type = context.getOperationType();
        if (!isReadOperation(type) || request == null)
            throw new ConnectorException("500", getName() + " cannot run a " + type + " operation.");
        QueryOperation op = request.createOperation(type == OperationType.GETDELETED ? QueryOperation.Kind.GETDELETED
                : QueryOperation.Kind.SELECT);
        op.run(this, context);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    /** Tasks write rows, not a raw body. */
    public String getContentType() {
        return null;
    }

    public QueryBase getService() {
        return service;
    }

    /** A value of the task's properties (after configure: including baseurl and sessionid). */
    public String getProperty(String name) {
        return properties == null ? null : properties.get(name);
    }
}
