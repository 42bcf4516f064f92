package AldaNo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The operations the table and procedure scripts name in op="...", registered on the engine of
 * one connection.
 */
public final class VaultOperations {

    /** The Task class behind each operationName a procedure script sets, by lower-case name. */
    private static final Hashtable<String, Class> TASKS = new Hashtable<String, Class>();

    static {
        TASKS.put("createdocumentversion", CreateDocumentVersion.class);
        TASKS.put("downloaddocumentfile", DocumentFileDownloader.class);
        TASKS.put("createdocument", CreateDocument.class);
        TASKS.put("updatedocument", UpdateDocument.class);
        TASKS.put("getoauthauthorizationurl", OAuthOperation.class);
        TASKS.put("getoauthaccesstoken", OAuthOperation.class);
        TASKS.put("refreshoauthaccesstoken", OAuthOperation.class);
    }

    private static final String SYS_VIEWS = "veevavaultadoSysViews", SYS_COLUMNS = "veevavaultadoSysTableColumns",
            INDEXES = "coreListIndexes", TEST = "veevavaultadoTestConnection", CLEAR = "coreClearMetadataCache",
            LICENSE = "coreInstallLicense", EXECUTE = "veevavaultadoExecuteOperation";

    /** The product code the licence check knows this driver by. */
    private static final int PRODUCT = 14;

    private VaultOperations() {
    }

    /** An engine for a connection's properties with every operation of the scripts registered. */
    public static EngineConfig createEngine(ConnectionConfig provider) {
        EngineConfig engine = new EngineConfig(provider.getProperties());
        // Reading a table and reading its deleted rows are the same task; the script's method
        // (GET or GETDELETED) sets the operation type.
        engine.register(new TaskService("veevavaultadoSelect", VaultConnector.class));
        engine.register(new TaskService("veevavaultadoGetDeleted", VaultConnector.class));
        String[] system = { SYS_VIEWS, SYS_COLUMNS, INDEXES, TEST, CLEAR, LICENSE, EXECUTE };
        for (String name : system)
            engine.register(new SystemOperation(name));
        return engine;
    }

    /** The operations of the sys_* scripts and of the procedures, told apart by name. */
    static final class SystemOperation extends Service {

        SystemOperation(String name) {
            super(name);
        }

        public void execute(RequestContext ctx, DataItem input) throws ConnectorException {
            ServerContext sc = new ServerContext(ctx);
            if (name.equals(EXECUTE))
                executeOperation(ctx, sc, input);
            else if (name.equals(TEST))
                testConnection(ctx, sc);
            else if (name.equals(CLEAR))
                clearMetadataCache(ctx, sc, input);
            else if (name.equals(LICENSE))
                installLicense(input);
            else
                listTables(ctx, sc, input, name);
        }
    }

    /**
     * sys_tables (a row per table), sys_tablecolumns (a row per column) and sys_indexes (a row per
     * key column); the last two for the table named by the TableName input when it is given.
     */
    static void listTables(RequestContext ctx, ServerContext sc, DataItem input, String op) throws ConnectorException {
        ConnectionProperties c = sc.getConnection();
        String only = op.equals(SYS_VIEWS) ? null : input.get("TableName");
        for (String[] t : tables(ctx, sc)) {
            if (!TextUtil.isEmpty(only) && !t[0].equalsIgnoreCase(only))
                continue;
            if (op.equals(SYS_VIEWS)) {
                VaultObjectRecord row = new VaultObjectRecord();
                row.set("Id", t[1]);
                row.set("SchemaName", c.getSchemaName());
                row.set("CatalogName", c.getCatalogName());
                row.set("TableType#", t[2]);
                row.set("TableName", t[0]);
                ctx.invokeCallback(row);
                continue;
            }
            for (ColumnInfo col : columns(ctx, sc, t)) {
                boolean key = TextUtil.toBoolean(TextUtil.coalesce(col.getAttribute("IsKey"), col.getAttribute("key")), false);
                VaultObjectRecord row = new VaultObjectRecord();
                row.set("TableName", t[0]);
                row.set("ColumnName", col.getName());
                if (op.equals(SYS_COLUMNS)) {
                    row.set("IsKey", String.valueOf(key));
                    row.set("SystemDataType", SqlTypeNames.getName(col.getDataType()));
                    // The driver writes no table rows (changes go through the procedures), so a
                    // column is read-only unless its description says otherwise.
                    row.set("IsReadOnly", String.valueOf(TextUtil.toBoolean(
                            TextUtil.coalesce(col.getAttribute("IsReadOnly"), col.getAttribute("readonly")), true)));
                    row.set("Description", TextUtil.coalesce(col.getAttribute("Description"),
                            TextUtil.coalesce(col.getAttribute("desc"), col.getAttribute("description"))));
                } else if (key) {
                    row.set("IndexName", "PK_" + t[0]);
                    row.set("CatalogName", c.getCatalogName());
                    row.set("SchemaName", c.getSchemaName());
                    row.set("IsUnique", "true");
                    row.set("IsPrimary", "true");
                    row.set("Type", SqlTypeNames.getName(col.getDataType()));
                    // Vault gives record ids in ascending order.
                    row.set("SortOrder", "A");
                } else
                    continue;
                ctx.invokeCallback(row);
            }
        }
    }

    /**
     * The connection's tables as {name, id, TABLE or VIEW, script file or null}: the scripted views
     * (Location folder, then the catalog; not sys_*, internal or hidden ones) first, as a table name
     * is resolved, then the built-in and crawled types.
     */
    static Vector<String[]> tables(RequestContext ctx, ServerContext sc) throws ConnectorException {
        Vector<String[]> out = new Vector<String[]>();
        Hashtable<String, String> seen = new Hashtable<String, String>();
        ResourceLoader loader = ctx.getResourceLoader();
        Vector files = loader == null ? new Vector() : loader.list("*.rsd");
        // The catalog lists its scripts in no set order.
        java.util.Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < files.size(); i++) {
            String file = (String) files.elementAt(i);
            if (file.toLowerCase().startsWith("sys_"))
                continue;
            DataItem info = (DataItem) script(ctx, file).describe().elementAt(0);
            if (TextUtil.toBoolean(info.get("other:isinternal"), false) || TextUtil.toBoolean(info.get("other:ishidden"), false))
                continue;
            // A table is found by its file name; the title only gives that name its case.
            String name = file.substring(0, file.length() - 4);
            if (name.equalsIgnoreCase(info.get("title")))
                name = info.get("title");
            if (seen.put(name.toLowerCase(), file) == null)
                out.add(new String[] { name, file, "VIEW", file });
        }
        for (ObjectTypeDefinition d : RestClient.getObjectTypes(sc))
            if (seen.put(d.getName().toLowerCase(), d.getName()) == null)
                out.add(new String[] { d.getName(), TextUtil.coalesce(d.getSourceName(), d.getName()), "TABLE", null });
        return out;
    }

    /** The columns of a table of tables(): a script's attr elements, else the crawled columns. */
    static List<ColumnInfo> columns(RequestContext ctx, ServerContext sc, String[] table) throws ConnectorException {
        if (table[3] == null)
            return RestClient.loadObjectConfig(sc, table[0], true).getColumns();
        TableMetadata m = script(ctx, table[3]).getMetadata(table[0]);
        return m == null ? new Vector<ColumnInfo>() : m.getColumns();
    }

    private static ScriptTable script(RequestContext ctx, String file) throws ConnectorException {
        return (ScriptTable) RequestUtil.loadScript(ctx, null, file);
    }

    /**
     * sys_connect: logs in anew with the connection's properties (a cached session would prove
     * nothing) and keeps that session; a failed login throws with Vault's message.
     */
    static void testConnection(RequestContext ctx, ServerContext sc) throws ConnectorException {
        ConnectionProperties c = sc.getConnection();
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        for (String n : c.getNames("*"))
            if (!n.startsWith("_") && c.get(n) != null)
                props.put(n, c.get(n));
        String sessionId = RestClient.login(props, new DataItem());
        c.set("_sessionid", sessionId);
        VaultObjectRecord row = new VaultObjectRecord();
        row.set("Success", "true");
        ctx.invokeCallback(row);
    }

    /**
     * sys_clearmetadatacache: Tables and TableColumns drop the crawled tables with their columns
     * (they are crawled together), Views, Procedures and ProcedureParameters the parsed scripts (of
     * the one named by Name, when given); All (the default) drops both.
     */
    static void clearMetadataCache(RequestContext ctx, ServerContext sc, DataItem input) throws ConnectorException {
        String type = TextUtil.defaultIfEmpty(input.get("CacheType"), "All");
        String name = input.get("Name");
        boolean all = type.equalsIgnoreCase("All");
        boolean tables = all || type.equalsIgnoreCase("Tables") || type.equalsIgnoreCase("TableColumns");
        boolean scripts = all || type.equalsIgnoreCase("Views") || type.equalsIgnoreCase("Procedures")
                || type.equalsIgnoreCase("ProcedureParameters");
        if (!tables && !scripts)
            throw new ConnectorException("500", "Unknown CacheType " + type
                    + ": use All, Tables, Views, TableColumns, Procedures or ProcedureParameters.");
        if (tables)
            sc.getConnection().clearMetadata();
        ResourceCache cache = ctx.getEngineConfig().getResourceCache();
        if (scripts && TextUtil.isEmpty(name))
            cache.clear();
        else if (scripts) {
            // TransformEngine keeps a parsed script under "script:" and its upper-case path.
            cache.remove("script:" + name.toUpperCase() + ".RSD");
            cache.remove("script:" + name.toUpperCase() + ".RSB");
        }
    }

    /**
     * sys_activatelicense and sys_installtriallicense: the licence check stays in force. No key is
     * made, nothing is installed and no file is written; every request ends in a refusal.
     */
    static void installLicense(DataItem input) throws ConnectorException {
        String key = input.get("ProductKey");
        String what = TextUtil.isEmpty(key) ? "A trial licence" : "The product key";
        if (LicenseChecker.check(PRODUCT, null, key) != 0)
            throw new ConnectorException("500", what + " was refused: this driver installs no licence.");
        throw new ConnectorException("500", what + " cannot be installed: this driver writes no licence file.");
    }

    /**
     * Runs the Task that the input operationName names (set by the procedure script), after
     * checking the inputs its script marks required; the task's outputs become the row.
     */
    static void executeOperation(RequestContext ctx, ServerContext sc, DataItem input) throws ConnectorException {
        String op = input.get("operationName");
        Class task = op == null ? null : TASKS.get(op.toLowerCase());
        if (task == null)
            throw new ConnectorException("500", "Unknown procedure operation: " + op + ".");
        String text = ctx.getFileText(op + ".rsb");
        Vector defs = text == null ? new Vector() : RequestContext.describe(text);
        Object c = ctx.getObject("CONNECTION");
        for (int i = 1; i < defs.size(); i++) {
            DataItem d = (DataItem) defs.elementAt(i);
            String name = d.get("name");
            if (!"input".equals(d.name) || name == null || !TextUtil.toBoolean(d.get("required"), false))
                continue;
            // A value may come as a parameter, as a stream, or (OAuth values) as a connection property.
            if (TextUtil.isEmpty(sc.getValue(name)) && sc.getObject("stream:" + name) == null
                    && !(c instanceof ConnectionProperties && !TextUtil.isEmpty(((ConnectionProperties) c).get(name))))
                throw new ConnectorException("500", "The input " + name + " is required by " + op + ".");
        }
        new TaskService(op, task).execute(ctx, input);
    }
}
