package AldaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entry points and helpers of the engine: connection strings, the login, the tables of a
 * connection and their columns, and the building of request URLs.
 */
public final class RestClient {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

    private RestClient() {
    }

    /**
     * Reads a connection string "Name=Value;Name2=Value2". A value may be quoted with " or ' (a
     * doubled quote inside stands for one) to hold ';'. Names and unquoted values are trimmed.
     */
    public static Hashtable<String, String> parse(String text) throws ConnectorException {
        Hashtable<String, String> out = new Hashtable<String, String>();
        int i = 0, n = text == null ? 0 : text.length();
        while (i < n) {
            int eq = text.indexOf('=', i), semi = text.indexOf(';', i);
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                String rest = (semi < 0 ? text.substring(i) : text.substring(i, semi)).trim();
                if (rest.length() > 0)
                    throw new ConnectorException("500", "The connection string part '" + rest + "' has no value (Name=Value).");
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            String name = text.substring(i, eq).trim();
            int j = eq + 1;
            while (j < n && text.charAt(j) == ' ')
                j++;
            StringBuilder value = new StringBuilder();
            if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
                char q = text.charAt(j++);
                while (true) {
                    if (j >= n)
                        throw new ConnectorException("500", "The value of " + name + " has no closing quote.");
                    char c = text.charAt(j++);
                    if (c == q && j < n && text.charAt(j) == q) {
                        value.append(q);
                        j++;
                    } else if (c == q)
                        break;
                    else
                        value.append(c);
                }
                int next = text.indexOf(';', j);
                i = next < 0 ? n : next + 1;
            } else {
                int next = text.indexOf(';', j);
                value.append((next < 0 ? text.substring(j) : text.substring(j, next)).trim());
                i = next < 0 ? n : next + 1;
            }
            if (name.length() == 0)
                throw new ConnectorException("500", "The connection string has a value without a name.");
            out.put(name, value.toString());
        }
        return out;
    }

    /**
     * Logs in with a connection's properties (lower-case names: url, user, password, apiversion,
     * timeout, authscheme, oauthaccesstoken, oauthclientid, openidconnectprofileid) and returns the
     * session id. A session id already in the cache (_sessionid) is returned without a request;
     * a new one is stored there.
     */
    public static String login(Hashtable<String, ?> properties, DataItem sessionCache) throws ConnectorException {
        ServerContext context = new ServerContext(ConnectionProperties.create(properties, sessionCache), null, null);
        VaultConnector connector = new VaultConnector();
        connector.initialize();
        connector.configure(context);
        return connector.getProperty("sessionid");
    }

    /** The logged-in settings of a context: those a task left there, else a new login's. */
    static VaultObjectRecord session(ServerContext context) throws ConnectorException {
        Object s = context.getObject("settings");
        if (s instanceof VaultObjectRecord && !TextUtil.isEmpty(((VaultObjectRecord) s).get("baseurl")))
            return (VaultObjectRecord) s;
        VaultConnector connector = new VaultConnector();
        connector.initialize();
        connector.configure(context);
        return (VaultObjectRecord) context.getObject("settings");
    }

    /** The connection's tables (built-in and crawled); the crawl runs once per connection. */
    public static List<ObjectTypeDefinition> getObjectTypes(ServerContext context) throws ConnectorException {
        ConnectionProperties connection = context.getConnection();
        synchronized (connection) {
            if (connection.getObjectTypes() == null)
                connection.setObjectTypes(new VaultCrawler().crawl(context, session(context)));
            return connection.getObjectTypes();
        }
    }

    /** The description of a crawled table, for a record holding the connection object. */
    public static TableMetadata getTableMetadata(DataItem record, String tableName, boolean required) throws ConnectorException {
        Object c = record.getObject("connection");
        TableMetadata found = c instanceof ConnectionProperties ? ((ConnectionProperties) c).findType(tableName) : null;
        if (found == null && required)
            throw new ConnectorException("500", "The table " + tableName + " does not exist.");
        return found;
    }

    /**
     * The configuration of a table with its columns: the context's tablemetadata object (a
     * scripted table), else the crawled table of that name, whose columns are read on first use.
     * For GETDELETED it reads the table's deletion endpoint instead.
     */
    public static ObjectConfig loadObjectConfig(ServerContext context, String tableName, boolean required) throws ConnectorException {
        Object given = context.getObject("tablemetadata");
        ObjectConfig config = null;
        if (given instanceof TableMetadata
                && (tableName == null || TextUtil.equalsIgnoreCase(((TableMetadata) given).getName(), tableName)))
            config = ObjectConfig.of((TableMetadata) given);
        else {
            getObjectTypes(context);
            ObjectTypeDefinition type = context.getConnection().findType(tableName);
            if (type != null)
                loadColumns(context, type);
            config = type;
        }
        if (config == null) {
            if (required)
                throw new ConnectorException("500", "The table " + tableName + " does not exist.");
            return null;
        }
        if (context.getOperationType() != OperationType.GETDELETED)
            return config;
        if (TextUtil.isEmpty(config.get("other:getdeletedendpoint")))
            throw new ConnectorException("500", "The table " + config.getName() + " has no deleted records to read.");
        ObjectConfig deleted = new ObjectConfig(config.getName());
        deleted.copyFrom(config, true);
        // The deletion endpoint has no path parameters: a condition on one (the id) stays in memory.
        for (ColumnInfo c : config.getColumns()) {
            ColumnInfo column = new ColumnInfo(c.getName(), c.getDataType());
            column.getAttributes().copyFrom(c.getAttributes(), true);
            column.setAttribute("other:ispathparameter", "false");
            deleted.addColumn(column);
        }
        deleted.set("other:endpoint", config.get("other:getdeletedendpoint"));
        deleted.set("other:queryable", "false");
        deleted.set("other:repeatelement", "/json/data");
        deleted.remove("other:selectsingleendpoint");
        deleted.remove("other:repeatelementsingle");
        return deleted;
    }

    private static void loadColumns(ServerContext context, final ObjectTypeDefinition type) throws ConnectorException {
        synchronized (type) {
            if (type.hasColumns())
                return;
            final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
            new ColumnMetadataBuilder().run(context, session(context), type.getName(), new RequestHandler() {
                public void handle(RequestContext rc, DataItem row) {
                    columns.add(new ColumnInfo(row));
                }
            });
            for (ColumnInfo c : columns)
                type.addColumn(c);
        }
    }

    /** True for a pass-through query: QueryPassthrough is on and the input query holds its text. */
    public static boolean isQueryMode(ServerContext context) throws ConnectorException {
        return TextUtil.toBoolean(context.getConnection().get("querypassthrough"), false)
                && !TextUtil.isEmpty(context.getValue("query"));
    }

    /**
     * Reads a comparison `column op value(s)` of a table: the column side gets the column and its
     * Vault name (attribute internalName, else the column name), the value side the values as
     * text. False when the left side is not a column of the table or a value is not a constant.
     */
    public static boolean resolveComparison(ComparisonNode node, FieldValue name, FieldValue value, TableMetadata table,
            OperatorType operator, String internalName) {
        ColumnInfo column = node.getColumnName() == null ? null : table.getColumn(node.getColumnName());
        if (column == null || node.getValueNodes().isEmpty())
            return false;
        for (ExpressionNode e : node.getValueNodes()) {
            if (e == null || !e.isLiteral() || e.getValue() == null)
                return false;
            Object v = e.getValue();
            value.addValue(v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).toPlainString() : String.valueOf(v));
        }
        if (operator != Operator.IN && value.getValues().size() != 1)
            return false;
        name.setColumn(column);
        name.text = TextUtil.coalesce(column.getAttribute(internalName), column.getName());
        return true;
    }

    /** Fills the {name} placeholders of the first path (names ignore case); all must be filled. */
    public static String applyPathParameters(List<QueryParam> params, String[] paths) throws ConnectorException {
        String path = paths[0];
        Matcher m = PLACEHOLDER.matcher(path);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = null;
            for (QueryParam p : params)
                if (p.getName().equalsIgnoreCase(m.group(1)))
                    value = p.getValue();
            if (value == null)
                throw new ConnectorException("500", "A value for " + m.group(1) + " must be given (with =) for " + path + ".");
            m.appendReplacement(out, Matcher.quoteReplacement(TextUtil.urlEncode(value).replace("+", "%20")));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Fills the {name} placeholders of a URL template; the list is left as it is. */
    public static String expandPath(List<QueryParam> params, String template) throws ConnectorException {
        return applyPathParameters(params, new String[] { template });
    }

    /** "?a=1&b=2" of the parameters (values encoded), "" for none. */
    public static String buildQuery(List<QueryParam> params) {
        StringBuilder sb = new StringBuilder();
        for (QueryParam p : params)
            sb.append(sb.length() == 0 ? '?' : '&').append(TextUtil.urlEncode(p.getName())).append('=')
                    .append(TextUtil.urlEncode(p.getValue()));
        return sb.toString();
    }

    public static String buildQueryString(List<QueryParam> params) {
        return buildQuery(params);
    }

    /** The HTTP settings of the context's connection (timeout). */
    public static DataItem getHttpOptions(ServerContext context) throws ConnectorException {
        DataItem options = new DataItem();
        options.set("timeout", String.valueOf(context.getConnection().getTimeout()));
        return options;
    }

    /** A request with the connection's HTTP settings. */
    public static HttpRequest createRequest(ConnectionProperties connection) {
        HttpRequest r = new HttpRequest();
        r.setTimeout(connection.getTimeout());
        return r;
    }
}
