/*
 * Holds the state of one connection, records its open statements and refuses what the engine
 * lacks. A statement reports itself through statementOpened and statementClosed, and close uses
 * that record to shut every statement still open. Most methods call checkOpen first, so a closed
 * connection throws SQLState 08003. The exceptions are isClosed, isValid, unwrap, the savepoint
 * methods and the methods that refuse a feature. Catalog, schema, read-only, holdability, type map
 * and client info are kept in fields and returned as they were set.
 */
package AldaNo;

import java.sql.*;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * The connection base: all of java.sql.Connection over one provider ({@link ConnectionConfig}).
 * The driver's connection supplies what only it can build or do: its statement class
 * ({@link #newStatement}), its procedure result set ({@link #newProcedureResultSet}), the
 * database metadata and the running of SQL ({@link #execute}). There are no transactions: every
 * statement takes effect at once, so the connection is always in auto-commit mode in effect.
 */
public abstract class BaseConnection implements Connection {

    /**
     * Set once in the constructor.
     */
    private final ConnectionConfig provider;
    private Driver driver;
    private Properties info;
    private String url;
    /**
     * Volatile, so a close on one thread is seen by checkOpen and isClosed on another thread.
     */
    private volatile boolean closed;
    /**
     * Auto-commit starts true. Its only effect here is on commit and rollback, which throw once it
     * has been set to false.
     */
    private boolean autoCommit = true, readOnly;
    private String catalog, schema;
    /**
     * The holdability that the shorter createStatement, prepareStatement and prepareCall overloads
     * pass on.
     */
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    /**
     * Head of the warning chain. addWarning links later warnings behind it with setNextWarning,
     * and clearWarnings drops the whole chain.
     */
    private SQLWarning warnings;
    /**
     * Kept apart from the caller's connect properties. getClientInfo() returns a copy of it, so
     * changing the returned Properties does not change this.
     */
    private final Properties clientInfo = new Properties();
    /**
     * getTypeMap returns this map itself, not a copy. setTypeMap(null) puts an empty map in its
     * place.
     */
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    /** The open statements, closed with the connection. */
    private final Vector<BaseStatement> statements = new Vector<BaseStatement>();

    protected BaseConnection(ConnectionConfig provider) {
        this.provider = provider;
    }

    /** The provider: the properties, the log and the engine of this connection. */
    public ConnectionConfig getProvider() { return provider; }

    /** The driver that made the connection and the caller's properties. */
    public void setDriver(Driver driver, Properties info) { this.driver = driver; this.info = info; }
    public Driver getDriver() { return driver; }
    public Properties getInfo() { return info; }
    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }

    // ---- what the driver's connection supplies

    /** A plain statement of the driver's statement class. */
    protected abstract BaseStatement newStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

    /** An empty procedure result set for stmt, to be filled with the procedure's output row. */
    public abstract BaseResultSet newProcedureResultSet(ResultSetOwner stmt) throws SQLException;

    public abstract DatabaseMetaData getMetaData() throws SQLException;

    /**
     * Runs sql for statement with the bound '?' values (parameters[0] is '?' number 1).
     *
     * @return the result set (a BaseResultSet), or null when the statement gives none
     */
    public abstract ResultSet execute(BaseStatement statement, String sql, Object[] parameters) throws SQLException;

    // ---- state

    /** Throws when the connection is closed. */
    protected void checkOpen() throws SQLException { if (closed) throw new SQLException("The connection is closed.", "08003"); }

    /**
     * The vector is synchronized, so statements on different threads can add and remove
     * themselves.
     */
    void statementOpened(BaseStatement s) { statements.add(s); }
    void statementClosed(BaseStatement s) { statements.remove(s); }

    /** Adds a warning to the chain getWarnings returns. */
    protected void addWarning(SQLWarning w) { if (warnings == null) warnings = w; else warnings.setNextWarning(w); }

    /**
     * A second call returns at once. The flag is set before the statements are closed, so
     * checkOpen already fails while they close.
     */
    public void close() throws SQLException {
        if (closed) return;
        closed = true;
        SQLException first = null;
        // The loop runs over a copy, so statements that leave the vector while closing do not
        // disturb it. A failing close does not stop the others. Only the first SQLException is
        // rethrown, and only after the vector is cleared.
        BaseStatement[] open = statements.toArray(new BaseStatement[0]);
        for (int i = 0; i < open.length; i++) {
            try { open[i].close(); } catch (SQLException e) { if (first == null) first = e; }
        }
        statements.clear();
        if (first != null) throw first;
    }

    public boolean isClosed() { return closed; }
    public boolean isValid(int timeout) throws SQLException {
        // A negative timeout is refused. Any other value gets its answer from the closed flag
        // alone, with no round trip to the engine.
        if (timeout < 0) throw new SQLException("The timeout is negative.");
        return !closed;
    }
    public SQLWarning getWarnings() throws SQLException { checkOpen(); return warnings; }
    public void clearWarnings() throws SQLException { checkOpen(); warnings = null; }

    // ---- statements

    public Statement createStatement() throws SQLException {
        // These defaults, forward-only and read-only, plus the stored holdability are also what
        // the prepareStatement and prepareCall shortcuts use.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }
    public Statement createStatement(int type, int concurrency) throws SQLException {
        return createStatement(type, concurrency, holdability);
    }
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        checkOpen();
        return newStatement(type, concurrency, holdability);
    }
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        return prepareStatement(sql, type, concurrency, holdability);
    }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
        checkOpen();
        // Unlike createStatement, this does not go through newStatement. A prepared or callable
        // statement is always a BaseStatement, marked by the PREPARED or CALLABLE kind.
        return new BaseStatement(this, BaseStatement.PREPARED, sql, type, concurrency, holdability);
    }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        // Only NO_GENERATED_KEYS is accepted. RETURN_GENERATED_KEYS, or any other value, throws
        // the generated-keys refusal.
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS) throw noKeys();
        return prepareStatement(sql);
    }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw noKeys(); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw noKeys(); }
    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }
    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
        return prepareCall(sql, type, concurrency, holdability);
    }
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException {
        checkOpen();
        return new BaseStatement(this, BaseStatement.CALLABLE, sql, type, concurrency, holdability);
    }
    /**
     * The SQL is returned unchanged, with no translation of escapes.
     */
    public String nativeSQL(String sql) throws SQLException { checkOpen(); return sql; }

    // ---- transactions: none

    public void setAutoCommit(boolean autoCommit) throws SQLException { checkOpen(); this.autoCommit = autoCommit; }
    public boolean getAutoCommit() throws SQLException { checkOpen(); return autoCommit; }
    /**
     * In auto-commit mode, commit and rollback do nothing. After setAutoCommit(false), they throw,
     * because there is nothing to commit.
     */
    public void commit() throws SQLException { checkOpen(); if (!autoCommit) throw noTransactions(); }
    public void rollback() throws SQLException { checkOpen(); if (!autoCommit) throw noTransactions(); }
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        // A level other than TRANSACTION_NONE does not throw. It adds a warning instead, and the
        // reported level stays TRANSACTION_NONE.
        if (level != TRANSACTION_NONE) addWarning(new SQLWarning("Transactions are not supported; the isolation level stays TRANSACTION_NONE."));
    }
    public int getTransactionIsolation() throws SQLException { checkOpen(); return TRANSACTION_NONE; }
    public void setHoldability(int h) throws SQLException {
        checkOpen();
        // Only the two JDBC holdability constants are accepted. Any other int throws, and the old
        // value is kept.
        if (h != ResultSet.HOLD_CURSORS_OVER_COMMIT && h != ResultSet.CLOSE_CURSORS_AT_COMMIT) throw new SQLException("Unknown holdability " + h + ".");
        holdability = h;
    }
    public int getHoldability() throws SQLException { checkOpen(); return holdability; }
    /**
     * Savepoints are refused without checking whether the connection is open.
     */
    public Savepoint setSavepoint() throws SQLException { throw noTransactions(); }
    public Savepoint setSavepoint(String name) throws SQLException { throw noTransactions(); }
    public void rollback(Savepoint savepoint) throws SQLException { throw noTransactions(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw noTransactions(); }

    // ---- settings kept

    public void setReadOnly(boolean readOnly) throws SQLException { checkOpen(); this.readOnly = readOnly; }
    public boolean isReadOnly() throws SQLException { checkOpen(); return readOnly; }
    public void setCatalog(String catalog) throws SQLException { checkOpen(); this.catalog = catalog; }
    public String getCatalog() throws SQLException { checkOpen(); return catalog; }
    public void setSchema(String schema) throws SQLException { checkOpen(); this.schema = schema; }
    public String getSchema() throws SQLException { checkOpen(); return schema; }
    public Map<String, Class<?>> getTypeMap() throws SQLException { checkOpen(); return typeMap; }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        typeMap = map == null ? new HashMap<String, Class<?>>() : map;
    }
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The setClientInfo signatures allow only SQLClientInfoException, so checkOpen cannot be
        // used here. A null value removes the name.
        if (closed) throw new SQLClientInfoException("The connection is closed.", null);
        if (value == null) clientInfo.remove(name); else clientInfo.setProperty(name, value);
    }
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        if (closed) throw new SQLClientInfoException("The connection is closed.", null);
        // Replaces every entry. A null argument leaves the client info empty.
        clientInfo.clear();
        if (properties != null) clientInfo.putAll(properties);
    }
    public String getClientInfo(String name) throws SQLException { checkOpen(); return clientInfo.getProperty(name); }
    public Properties getClientInfo() throws SQLException { checkOpen(); Properties p = new Properties(); p.putAll(clientInfo); return p; }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The connection wraps nothing else. It unwraps only to an interface or class it
        // implements itself.
        if (iface.isInstance(this)) return iface.cast(this);
        throw new SQLException("The connection does not wrap " + iface.getName() + ".");
    }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

    // ---- what the driver refuses

    private static SQLFeatureNotSupportedException noTransactions() {
        return new SQLFeatureNotSupportedException("Transactions are not supported: every statement takes effect at once.");
    }
    private static SQLFeatureNotSupportedException noKeys() {
        return new SQLFeatureNotSupportedException("Generated keys are not supported.");
    }
    /**
     * Builds the common refusal, for example "createClob is not supported by this driver.".
     */
    private static SQLFeatureNotSupportedException no(String what) {
        return new SQLFeatureNotSupportedException(what + " is not supported by this driver.");
    }
    /**
     * These refusals throw whether or not the connection is open.
     */
    public Clob createClob() throws SQLException { throw no("createClob"); }
    public Blob createBlob() throws SQLException { throw no("createBlob"); }
    public NClob createNClob() throws SQLException { throw no("createNClob"); }
    public SQLXML createSQLXML() throws SQLException { throw no("createSQLXML"); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw no("createArrayOf"); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw no("createStruct"); }
    public void abort(Executor executor) throws SQLException { throw no("abort"); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw no("setNetworkTimeout"); }
    public int getNetworkTimeout() throws SQLException { throw no("getNetworkTimeout"); }
}
