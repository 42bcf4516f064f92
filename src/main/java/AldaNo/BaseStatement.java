/*
 * Implements the JDBC plain, prepared and callable statement in one class; the kind fixed at
 * construction decides whether SQL comes from each call or from the held SQL. Setters store '?'
 * values in a 1-based list, and each execute goes through run, which closes the previous result
 * set and passes the SQL and a fresh array of the values to the connection. The returned result
 * set becomes the current result, and a null one means an update count of 0. Batches store SQL
 * strings or value arrays and replay them through run. Out values are read lazily from the current
 * result set's first row, which stays cached until that result changes.
 */
package AldaNo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.*;
import java.sql.Date;
import java.util.*;

/**
 * The statement base, serving plain, prepared and callable statements alike. A prepared statement
 * holds its SQL and binds the '?' values as values (never as SQL text); the connection runs them
 * ({@link BaseConnection#execute}). Stream values (InputStream, Reader, and an OutputStream given through
 * setObject) are kept as the objects, since procedures read and write them. A callable
 * statement's out values are read from the first row of its result set, by column index or name.
 */
public class BaseStatement implements ResultSetOwner, CallableStatement {

    /** The kinds of statement: prepared (holds SQL), plain, callable (holds SQL). */
    public static final int PREPARED = 1, STATEMENT = 2, CALLABLE = 3;

    /**
     * Every run goes through this connection, which is also told when the statement opens and
     * closes.
     */
    protected final BaseConnection conn;
    /**
     * Fixed for the statement's life; plain() and held() check it to pick the SQL source.
     */
    private final int kind;
    private final String sql;
    /**
     * The constructor always stores type and concurrency as forward-only and read-only, whatever
     * was requested; holdability is kept as given.
     */
    private final int type, concurrency, holdability;
    /**
     * Slot i-1 holds the value of '?' number i; set pads with nulls, so unset gaps below the
     * highest index stay null.
     */
    private final ArrayList<Object> params = new ArrayList<Object>();
    /**
     * Holds String commands for a STATEMENT and Object[] value arrays otherwise; executeBatch
     * casts each entry by kind, so the two never mix in one statement.
     */
    private final List<Object> batch = new ArrayList<Object>();
    /**
     * Keys are Integer indexes or lower-cased names, so one map serves both registerOutParameter
     * forms; values are java.sql.Types codes used only by getObject.
     */
    private final Map<Object, Integer> outTypes = new HashMap<Object, Integer>();
    /**
     * The current result set, or null; outRow is the same object once out() has positioned it on a
     * row.
     */
    private ResultSet result;
    private BaseResultSet outRow;
    /**
     * An updateCount of -1 means there is no count (a result set is current, or results are
     * exhausted); 0 follows a run that gave no result set. The setters reject negative values for
     * the limits.
     */
    private int updateCount = -1, maxRows, fetchSize, queryTimeout, maxFieldSize, fetchDirection = ResultSet.FETCH_FORWARD;
    /**
     * Being volatile, a close in one thread is seen by isClosed in another.
     */
    private volatile boolean closed;
    /**
     * closingOwn is true only while closeResult closes the result itself; resultSetClosed checks
     * it so that closeOnCompletion does not close the statement at that point.
     */
    private boolean poolable, closeOnCompletion, closingOwn, escapeProcessing = true;
    private String cursorName;
    private SQLWarning warnings;

    /** A statement of the given kind without SQL (kind STATEMENT: the plain statement). */
    public BaseStatement(BaseConnection conn, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Passes null SQL, so only kind STATEMENT gets past the main constructor's SQL check.
        this(conn, kind, null, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /** A prepared statement holding sql. */
    public BaseStatement(BaseConnection conn, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        this(conn, PREPARED, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * Checks run in order: the connection must be open, SQL must be present for the prepared and
     * callable kinds, then each result-set option must be a known constant. Any failure throws
     * before the statement is registered.
     */
    public BaseStatement(BaseConnection conn, int kind, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        conn.checkOpen();
        // A PREPARED or CALLABLE kind with null SQL throws here; STATEMENT accepts null.
        if (kind != STATEMENT && sql == null) throw new SQLException("A prepared statement needs its SQL.");
        // A value that is no JDBC constant throws; a known but unsupported value is downgraded
        // below with a warning instead.
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE
                && resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) throw new SQLException("Unknown result set type " + resultSetType + ".");
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY && resultSetConcurrency != ResultSet.CONCUR_UPDATABLE)
            throw new SQLException("Unknown result set concurrency " + resultSetConcurrency + ".");
        if (resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT && resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw new SQLException("Unknown result set holdability " + resultSetHoldability + ".");
        // What cannot be given is replaced, with a warning on the connection, as JDBC asks.
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY) conn.addWarning(new SQLWarning("Only forward-only result sets are supported; TYPE_FORWARD_ONLY is used."));
        // The warnings go on the connection, not on this statement's own chain, since the
        // statement is not yet built.
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) conn.addWarning(new SQLWarning("Only read-only result sets are supported; CONCUR_READ_ONLY is used."));
        this.conn = conn;
        this.kind = kind;
        this.sql = sql;
        // For example, TYPE_SCROLL_INSENSITIVE passes the check, adds a warning, and
        // getResultSetType later returns TYPE_FORWARD_ONLY.
        this.type = ResultSet.TYPE_FORWARD_ONLY;
        this.concurrency = ResultSet.CONCUR_READ_ONLY;
        this.holdability = resultSetHoldability;
        // Registration comes last, so a constructor that throws leaves nothing registered on the
        // connection.
        conn.statementOpened(this);
    }

    /** The kind: PREPARED, STATEMENT or CALLABLE. */
    public int getKind() { return kind; }
    /** The SQL a prepared or callable statement holds (null for a plain statement). */
    public String getSql() { return sql; }
    public BaseConnection getBaseConnection() { return conn; }

    /**
     * Guard called first by nearly every public method; after close they all throw.
     */
    private void open() throws SQLException { if (closed) throw new SQLException("The statement is closed."); }

    // ---- running

    /** Runs sql with values through the connection; the previous result set closes first. */
    private ResultSet run(String sql, Object[] values) throws SQLException {
        // Order matters: check open, reject null SQL, close the old result, then execute, so only
        // one result set is ever open per statement.
        open();
        if (sql == null) throw new SQLException("The SQL is null.");
        closeResult();
        // Whatever the connection returns, including null, replaces the current result.
        result = conn.execute(this, sql, values);
        // A result set gives -1 (no count); none gives 0, since the driver reports no rows
        // changed.
        updateCount = result == null ? 0 : -1;
        return result;
    }

    /**
     * Both result and outRow are cleared before the close, so resultSetClosed sees the closing set
     * is no longer current and returns early; the finally resets closingOwn even if close throws.
     */
    private void closeResult() throws SQLException {
        ResultSet r = result;
        result = null; outRow = null;
        if (r != null) {
            closingOwn = true;
            try { r.close(); } finally { closingOwn = false; }
        }
    }

    /**
     * Callback from a result set this statement owns. Any set other than the current one is
     * ignored; when the caller closes the current one and closeOnCompletion is set, the statement
     * closes too.
     */
    public void resultSetClosed(ResultSet rs) throws SQLException {
        if (rs != result) return;
        result = null;
        if (closeOnCompletion && !closingOwn) close();
    }

    /**
     * Only the String-taking execute and addBatch forms call this, so they work on a plain
     * statement alone.
     */
    private void plain() throws SQLException {
        if (kind != STATEMENT) throw new SQLException("A prepared statement runs the SQL it holds: call it without SQL.");
    }
    /**
     * The no-argument forms call this, so they work on prepared and callable statements alone, and
     * it returns the held SQL.
     */
    private String held() throws SQLException {
        if (kind == STATEMENT) throw new SQLException("No SQL is prepared: pass the SQL to the statement.");
        return sql;
    }
    /**
     * toArray builds a new array each call, so values later bound with the setters do not change a
     * batch entry already added.
     */
    private Object[] values() { return params.toArray(); }
    /**
     * executeQuery calls this, so a run that produced no result set fails here.
     */
    private static ResultSet query(ResultSet rs) throws SQLException {
        if (rs == null) throw new SQLException("The statement gave no result set.");
        return rs;
    }
    /**
     * The opposite check for executeUpdate: a result set is closed before the error is thrown, so
     * nothing stays open; otherwise the count is always 0.
     */
    private int update(ResultSet rs) throws SQLException {
        if (rs != null) {
            closeResult();
            throw new SQLException("The statement gave a result set: use executeQuery or execute (the driver runs no statements that update).");
        }
        return 0;
    }
    private static SQLFeatureNotSupportedException noKeys() { return new SQLFeatureNotSupportedException("Generated keys are not supported."); }

    /**
     * Plain forms bind no values, passing an empty array.
     */
    public boolean execute(String sql) throws SQLException { plain(); return run(sql, new Object[0]) != null; }
    public ResultSet executeQuery(String sql) throws SQLException { plain(); return query(run(sql, new Object[0])); }
    public int executeUpdate(String sql) throws SQLException { plain(); return update(run(sql, new Object[0])); }
    /**
     * The large forms widen the int result of their int counterparts.
     */
    public long executeLargeUpdate(String sql) throws SQLException { return executeUpdate(sql); }
    public boolean execute() throws SQLException { return run(held(), values()) != null; }
    public ResultSet executeQuery() throws SQLException { return query(run(held(), values())); }
    public int executeUpdate() throws SQLException { return update(run(held(), values())); }
    public long executeLargeUpdate() throws SQLException { return executeUpdate(); }
    /**
     * Only NO_GENERATED_KEYS passes through; RETURN_GENERATED_KEYS and any column list throw.
     */
    public boolean execute(String sql, int keys) throws SQLException { if (keys != NO_GENERATED_KEYS) throw noKeys(); return execute(sql); }
    public boolean execute(String sql, int[] columns) throws SQLException { throw noKeys(); }
    public boolean execute(String sql, String[] columns) throws SQLException { throw noKeys(); }
    public int executeUpdate(String sql, int keys) throws SQLException { if (keys != NO_GENERATED_KEYS) throw noKeys(); return executeUpdate(sql); }
    public int executeUpdate(String sql, int[] columns) throws SQLException { throw noKeys(); }
    public int executeUpdate(String sql, String[] columns) throws SQLException { throw noKeys(); }
    /**
     * Returns a new zero-column result set owned by this statement on each call; it does not
     * replace the current result.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        open();
        // Nothing is ever inserted with keys, so the keys are an empty result set.
        BaseResultSet keys = new BaseResultSet(this, conn);
        keys.setColumns(new String[0], new int[0]);
        return keys;
    }

    /**
     * plain() makes this throw for prepared and callable kinds.
     */
    public void addBatch(String sql) throws SQLException { open(); plain(); batch.add(sql); }
    /**
     * held() is called only for its check; the stored entry is a fresh array of the current
     * values.
     */
    public void addBatch() throws SQLException { open(); held(); batch.add(values()); }
    public void clearBatch() throws SQLException { open(); batch.clear(); }

    /**
     * Runs the batch in order. A command that gives a result set counts SUCCESS_NO_INFO (its
     * result set is closed); one that gives none counts 0.
     */
    public int[] executeBatch() throws SQLException {
        // Worked case: three commands where the second throws; i is 1 at the catch, so the
        // exception carries one count, for the first command.
        open();
        int[] counts = new int[batch.size()];
        int i = 0;
        try {
            for (; i < counts.length; i++) {
                Object b = batch.get(i);
                // Each command goes through run, so it closes the previous result and is checked
                // for an open statement like any execute.
                ResultSet rs = kind == STATEMENT ? run((String) b, new Object[0]) : run(sql, (Object[]) b);
                // A command with a result set counts SUCCESS_NO_INFO; one without counts 0.
                counts[i] = rs == null ? 0 : SUCCESS_NO_INFO;
                // Each result is closed at once, so after the batch getResultSet returns null.
                closeResult();
            }
            return counts;
        } catch (SQLException e) {
            // Keeps the failing exception's message, state and code, with the counts of the
            // commands that finished before it.
            throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), Arrays.copyOf(counts, i), e);
        } finally {
            // The batch is emptied after success and after failure alike, so a retry must add its
            // commands again.
            batch.clear();
        }
    }
    public ResultSet getResultSet() throws SQLException { open(); return result; }
    public int getUpdateCount() throws SQLException { open(); return updateCount; }
    public long getLargeUpdateCount() throws SQLException { return getUpdateCount(); }
    public boolean getMoreResults() throws SQLException { return getMoreResults(CLOSE_CURRENT_RESULT); }
    /**
     * KEEP_CURRENT_RESULT only drops the reference, leaving that result set open for the caller;
     * any other value closes it.
     */
    public boolean getMoreResults(int current) throws SQLException {
        open();
        // Every statement gives one result; after it there is nothing more.
        if (current == KEEP_CURRENT_RESULT) { result = null; outRow = null; } else closeResult();
        // A count of -1 with a false return is the JDBC signal that no results remain.
        updateCount = -1;
        return false;
    }
    /** Closes the current result set, which stops its rows coming from the engine. */
    public void cancel() throws SQLException { open(); closeResult(); }

    /**
     * A second close returns at once. The finally marks the statement closed, empties its state
     * and deregisters it even when closing the result throws.
     */
    public void close() throws SQLException {
        if (closed) return;
        try { closeResult(); } finally {
            closed = true;
            batch.clear();
            params.clear();
            conn.statementClosed(this);
        }
    }
    public boolean isClosed() { return closed; }
    public Connection getConnection() throws SQLException { open(); return conn; }

    // ---- settings

    public int getMaxRows() throws SQLException { open(); return maxRows; }
    /**
     * Zero is accepted, as the JDBC default meaning no limit.
     */
    public void setMaxRows(int max) throws SQLException { open(); if (max < 0) throw new SQLException("maxRows is negative."); maxRows = max; }
    public long getLargeMaxRows() throws SQLException { return getMaxRows(); }
    /**
     * Large values are clamped: 5000000000 becomes Integer.MAX_VALUE, while a negative long still
     * reaches setMaxRows's negative check.
     */
    public void setLargeMaxRows(long max) throws SQLException { setMaxRows((int) Math.min(max, Integer.MAX_VALUE)); }
    public int getMaxFieldSize() throws SQLException { open(); return maxFieldSize; }
    public void setMaxFieldSize(int max) throws SQLException { open(); if (max < 0) throw new SQLException("maxFieldSize is negative."); maxFieldSize = max; }
    public int getQueryTimeout() throws SQLException { open(); return queryTimeout; }
    public void setQueryTimeout(int seconds) throws SQLException { open(); if (seconds < 0) throw new SQLException("The query timeout is negative."); queryTimeout = seconds; }
    public int getFetchSize() throws SQLException { open(); return fetchSize; }
    public void setFetchSize(int rows) throws SQLException { open(); if (rows < 0) throw new SQLException("The fetch size is negative."); fetchSize = rows; }
    public int getFetchDirection() throws SQLException { open(); return fetchDirection; }
    /**
     * Only the three JDBC fetch-direction constants are accepted; anything else throws and keeps
     * the old direction.
     */
    public void setFetchDirection(int d) throws SQLException {
        open();
        if (d != ResultSet.FETCH_FORWARD && d != ResultSet.FETCH_REVERSE && d != ResultSet.FETCH_UNKNOWN) throw new SQLException("Unknown fetch direction " + d + ".");
        fetchDirection = d;
    }
    public void setEscapeProcessing(boolean enable) throws SQLException { open(); escapeProcessing = enable; }
    /** Whether JDBC escapes in the SQL are to be processed. */
    public boolean getEscapeProcessing() { return escapeProcessing; }
    /** Kept only: there are no positioned updates. */
    public void setCursorName(String name) throws SQLException { open(); cursorName = name; }
    public String getCursorName() { return cursorName; }
    /**
     * Returns the downgraded value stored by the constructor, not the one requested.
     */
    public int getResultSetType() throws SQLException { open(); return type; }
    public int getResultSetConcurrency() throws SQLException { open(); return concurrency; }
    public int getResultSetHoldability() throws SQLException { open(); return holdability; }
    public void setPoolable(boolean p) throws SQLException { open(); poolable = p; }
    public boolean isPoolable() throws SQLException { open(); return poolable; }
    /**
     * Takes effect through resultSetClosed, when the caller closes the current result set.
     */
    public void closeOnCompletion() throws SQLException { open(); closeOnCompletion = true; }
    public boolean isCloseOnCompletion() throws SQLException { open(); return closeOnCompletion; }
    /**
     * This chain holds only warnings added through addWarning; warnings from construction are on
     * the connection.
     */
    public SQLWarning getWarnings() throws SQLException { open(); return warnings; }
    /**
     * Setting it to null drops the whole chain at once.
     */
    public void clearWarnings() throws SQLException { open(); warnings = null; }
    /** Adds a warning to the chain getWarnings returns. */
    public void addWarning(SQLWarning w) { if (warnings == null) warnings = w; else warnings.setNextWarning(w); }
    /**
     * Only interfaces or classes this object already is can be unwrapped; it wraps no other
     * object.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) return iface.cast(this);
        throw new SQLException("The statement does not wrap " + iface.getName() + ".");
    }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
    /** The columns of the current result set; null before the statement has run. */
    public ResultSetMetaData getMetaData() throws SQLException { open(); return result == null ? null : result.getMetaData(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("Parameter metadata is not supported."); }

    // ---- '?' values, by index

    /** The bound values, '?' number 1 first. */
    public Object[] getParameters() { return values(); }

    /**
     * Indexes start at 1 and have no upper check. For example, set(3, v) on an empty list adds
     * three nulls, then puts v in slot 2, so '?' 1 and 2 stay null.
     */
    private void set(int i, Object v) throws SQLException {
        open();
        if (i < 1) throw new SQLException("Parameter index " + i + " is out of range: parameters count from 1.");
        while (params.size() < i) params.add(null);
        params.set(i - 1, v);
    }

    /**
     * After this, getParameters returns an empty array until values are set again.
     */
    public void clearParameters() throws SQLException { open(); params.clear(); }
    /**
     * The SQL type is ignored; a null slot is stored either way.
     */
    public void setNull(int i, int t) throws SQLException { set(i, null); }
    public void setNull(int i, int t, String typeName) throws SQLException { set(i, null); }
    public void setBoolean(int i, boolean x) throws SQLException { set(i, Boolean.valueOf(x)); }
    public void setByte(int i, byte x) throws SQLException { set(i, Byte.valueOf(x)); }
    public void setShort(int i, short x) throws SQLException { set(i, Short.valueOf(x)); }
    public void setInt(int i, int x) throws SQLException { set(i, Integer.valueOf(x)); }
    public void setLong(int i, long x) throws SQLException { set(i, Long.valueOf(x)); }
    public void setFloat(int i, float x) throws SQLException { set(i, Float.valueOf(x)); }
    public void setDouble(int i, double x) throws SQLException { set(i, Double.valueOf(x)); }
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x); }
    public void setString(int i, String x) throws SQLException { set(i, x); }
    public void setNString(int i, String x) throws SQLException { set(i, x); }
    public void setBytes(int i, byte[] x) throws SQLException { set(i, x); }
    public void setDate(int i, Date x) throws SQLException { set(i, x); }
    public void setTime(int i, Time x) throws SQLException { set(i, x); }
    public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, x); }
    public void setDate(int i, Date x, Calendar cal) throws SQLException { set(i, x); }
    public void setTime(int i, Time x, Calendar cal) throws SQLException { set(i, x); }
    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { set(i, x); }
    /**
     * A URL is bound as its string form.
     */
    public void setURL(int i, URL x) throws SQLException { set(i, x == null ? null : x.toString()); }
    public void setObject(int i, Object x) throws SQLException { set(i, x); }
    /**
     * The value goes through BaseResultSet.convert with the target type before it is stored.
     */
    public void setObject(int i, Object x, int t) throws SQLException { set(i, BaseResultSet.convert(x, t)); }
    /**
     * Scale applies only when conversion yields a BigDecimal: 2.345 with scale 2 becomes 2.35
     * under HALF_UP; any other value is stored as converted.
     */
    public void setObject(int i, Object x, int t, int scale) throws SQLException {
        Object v = BaseResultSet.convert(x, t);
        set(i, v instanceof BigDecimal ? ((BigDecimal) v).setScale(scale, RoundingMode.HALF_UP) : v);
    }
    /**
     * The length argument is ignored; the stream itself is stored and is not read here.
     */
    public void setAsciiStream(int i, InputStream x, int n) throws SQLException { set(i, x); }
    public void setAsciiStream(int i, InputStream x, long n) throws SQLException { set(i, x); }
    public void setAsciiStream(int i, InputStream x) throws SQLException { set(i, x); }
    @Deprecated
    public void setUnicodeStream(int i, InputStream x, int n) throws SQLException { set(i, x); }
    public void setBinaryStream(int i, InputStream x, int n) throws SQLException { set(i, x); }
    public void setBinaryStream(int i, InputStream x, long n) throws SQLException { set(i, x); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { set(i, x); }
    public void setCharacterStream(int i, Reader x, int n) throws SQLException { set(i, x); }
    public void setCharacterStream(int i, Reader x, long n) throws SQLException { set(i, x); }
    public void setCharacterStream(int i, Reader x) throws SQLException { set(i, x); }
    public void setNCharacterStream(int i, Reader x, long n) throws SQLException { set(i, x); }
    public void setNCharacterStream(int i, Reader x) throws SQLException { set(i, x); }
    /**
     * A Blob is bound as its binary stream, taken at bind time; Clob and NClob are likewise bound
     * as their character streams.
     */
    public void setBlob(int i, Blob x) throws SQLException { set(i, x == null ? null : x.getBinaryStream()); }
    public void setBlob(int i, InputStream x, long n) throws SQLException { set(i, x); }
    public void setBlob(int i, InputStream x) throws SQLException { set(i, x); }
    public void setClob(int i, Clob x) throws SQLException { set(i, x == null ? null : x.getCharacterStream()); }
    public void setClob(int i, Reader x, long n) throws SQLException { set(i, x); }
    public void setClob(int i, Reader x) throws SQLException { set(i, x); }
    public void setNClob(int i, NClob x) throws SQLException { set(i, x == null ? null : x.getCharacterStream()); }
    public void setNClob(int i, Reader x, long n) throws SQLException { set(i, x); }
    public void setNClob(int i, Reader x) throws SQLException { set(i, x); }
    /**
     * SQLXML is bound as its string content, read at bind time.
     */
    public void setSQLXML(int i, SQLXML x) throws SQLException { set(i, x == null ? null : x.getString()); }
    /**
     * These three types are refused outright, whatever the value.
     */
    public void setRef(int i, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("REF values are not supported."); }
    public void setArray(int i, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("ARRAY values are not supported."); }
    public void setRowId(int i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("ROWID values are not supported."); }

    // ---- out values: the procedure's one result row

    /** The result set positioned on the procedure's output row. */
    private BaseResultSet out() throws SQLException {
        // The first read after a run moves a fresh result set to its first row; if the caller
        // already moved it (getRow is not 0), that row is used as is. Later reads reuse the cached
        // row without advancing.
        open();
        if (outRow == null) {
            // A null result also fails this instanceof test, so reading before any execute throws.
            if (!(result instanceof BaseResultSet)) throw new SQLException("There is no procedure result to read: execute the call first.");
            BaseResultSet r = (BaseResultSet) result;
            // An empty result set throws here, and outRow stays null, so the next read tries
            // again.
            if (r.getRow() == 0 && !r.next()) throw new SQLException("The procedure gave no output row.");
            outRow = r;
        }
        return outRow;
    }
    /**
     * Integer keys below 1 throw; a second registration for the same key replaces the type.
     */
    private void reg(Object key, int sqlType) throws SQLException {
        open();
        if (key instanceof Integer && ((Integer) key).intValue() < 1) throw new SQLException("Parameter index " + key + " is out of range: parameters count from 1.");
        outTypes.put(key, Integer.valueOf(sqlType));
    }
    /**
     * Only getObject uses the registered type; the typed getters read the column as it stands.
     */
    private Object typedOut(Object key, Object v) throws SQLException {
        Integer t = outTypes.get(key);
        return t == null ? v : BaseResultSet.convert(v, t.intValue());
    }

    public void registerOutParameter(int i, int t) throws SQLException { reg(Integer.valueOf(i), t); }
    /**
     * Scale and type name are ignored; only the SQL type is kept.
     */
    public void registerOutParameter(int i, int t, int scale) throws SQLException { reg(Integer.valueOf(i), t); }
    public void registerOutParameter(int i, int t, String typeName) throws SQLException { reg(Integer.valueOf(i), t); }
    /**
     * Names are lower-cased so that registration and getObject(String) find the same key whatever
     * the case.
     */
    public void registerOutParameter(String n, int t) throws SQLException { reg(n.toLowerCase(), t); }
    public void registerOutParameter(String n, int t, int scale) throws SQLException { reg(n.toLowerCase(), t); }
    public void registerOutParameter(String n, int t, String typeName) throws SQLException { reg(n.toLowerCase(), t); }
    /**
     * Reports on the last value read from the out row.
     */
    public boolean wasNull() throws SQLException { return out().wasNull(); }

    /**
     * The parameter index is used directly as the column index in the output row.
     */
    public String getString(int i) throws SQLException { return out().getString(i); }
    public String getNString(int i) throws SQLException { return out().getNString(i); }
    public boolean getBoolean(int i) throws SQLException { return out().getBoolean(i); }
    public byte getByte(int i) throws SQLException { return out().getByte(i); }
    public short getShort(int i) throws SQLException { return out().getShort(i); }
    public int getInt(int i) throws SQLException { return out().getInt(i); }
    public long getLong(int i) throws SQLException { return out().getLong(i); }
    public float getFloat(int i) throws SQLException { return out().getFloat(i); }
    public double getDouble(int i) throws SQLException { return out().getDouble(i); }
    @Deprecated
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException { return out().getBigDecimal(i, scale); }
    public BigDecimal getBigDecimal(int i) throws SQLException { return out().getBigDecimal(i); }
    public byte[] getBytes(int i) throws SQLException { return out().getBytes(i); }
    public Date getDate(int i) throws SQLException { return out().getDate(i); }
    public Time getTime(int i) throws SQLException { return out().getTime(i); }
    public Timestamp getTimestamp(int i) throws SQLException { return out().getTimestamp(i); }
    public Date getDate(int i, Calendar cal) throws SQLException { return out().getDate(i, cal); }
    public Time getTime(int i, Calendar cal) throws SQLException { return out().getTime(i, cal); }
    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return out().getTimestamp(i, cal); }
    /**
     * The raw column value is converted only when a type was registered for this index.
     */
    public Object getObject(int i) throws SQLException { return typedOut(Integer.valueOf(i), out().getObject(i)); }
    /**
     * The type map is ignored; this behaves as getObject(i).
     */
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return getObject(i); }
    /**
     * The class-typed form bypasses any registered type.
     */
    public <T> T getObject(int i, Class<T> t) throws SQLException { return out().getObject(i, t); }
    public Ref getRef(int i) throws SQLException { return out().getRef(i); }
    public Blob getBlob(int i) throws SQLException { return out().getBlob(i); }
    public Clob getClob(int i) throws SQLException { return out().getClob(i); }
    public NClob getNClob(int i) throws SQLException { return out().getNClob(i); }
    public Array getArray(int i) throws SQLException { return out().getArray(i); }
    public URL getURL(int i) throws SQLException { return out().getURL(i); }
    public RowId getRowId(int i) throws SQLException { return out().getRowId(i); }
    public SQLXML getSQLXML(int i) throws SQLException { return out().getSQLXML(i); }
    public Reader getCharacterStream(int i) throws SQLException { return out().getCharacterStream(i); }
    public Reader getNCharacterStream(int i) throws SQLException { return out().getNCharacterStream(i); }

    /**
     * Name getters pass the name to the result set unchanged.
     */
    public String getString(String n) throws SQLException { return out().getString(n); }
    public String getNString(String n) throws SQLException { return out().getNString(n); }
    public boolean getBoolean(String n) throws SQLException { return out().getBoolean(n); }
    public byte getByte(String n) throws SQLException { return out().getByte(n); }
    public short getShort(String n) throws SQLException { return out().getShort(n); }
    public int getInt(String n) throws SQLException { return out().getInt(n); }
    public long getLong(String n) throws SQLException { return out().getLong(n); }
    public float getFloat(String n) throws SQLException { return out().getFloat(n); }
    public double getDouble(String n) throws SQLException { return out().getDouble(n); }
    public BigDecimal getBigDecimal(String n) throws SQLException { return out().getBigDecimal(n); }
    public byte[] getBytes(String n) throws SQLException { return out().getBytes(n); }
    public Date getDate(String n) throws SQLException { return out().getDate(n); }
    public Time getTime(String n) throws SQLException { return out().getTime(n); }
    public Timestamp getTimestamp(String n) throws SQLException { return out().getTimestamp(n); }
    public Date getDate(String n, Calendar cal) throws SQLException { return out().getDate(n, cal); }
    public Time getTime(String n, Calendar cal) throws SQLException { return out().getTime(n, cal); }
    public Timestamp getTimestamp(String n, Calendar cal) throws SQLException { return out().getTimestamp(n, cal); }
    /**
     * The name is lower-cased only for the type lookup; the column itself is found by n as given.
     */
    public Object getObject(String n) throws SQLException { return typedOut(n.toLowerCase(), out().getObject(n)); }
    public Object getObject(String n, Map<String, Class<?>> map) throws SQLException { return getObject(n); }
    public <T> T getObject(String n, Class<T> t) throws SQLException { return out().getObject(n, t); }
    public Ref getRef(String n) throws SQLException { return out().getRef(n); }
    public Blob getBlob(String n) throws SQLException { return out().getBlob(n); }
    public Clob getClob(String n) throws SQLException { return out().getClob(n); }
    public NClob getNClob(String n) throws SQLException { return out().getNClob(n); }
    public Array getArray(String n) throws SQLException { return out().getArray(n); }
    public URL getURL(String n) throws SQLException { return out().getURL(n); }
    public RowId getRowId(String n) throws SQLException { return out().getRowId(n); }
    public SQLXML getSQLXML(String n) throws SQLException { return out().getSQLXML(n); }
    public Reader getCharacterStream(String n) throws SQLException { return out().getCharacterStream(n); }
    public Reader getNCharacterStream(String n) throws SQLException { return out().getNCharacterStream(n); }

    // ---- '?' values by name: refused, values are bound by index

    private static SQLFeatureNotSupportedException named() {
        // One shared factory, so every by-name setter fails with the same message.
        return new SQLFeatureNotSupportedException("Parameters are bound by index; named parameters are not supported.");
    }
    /**
     * Every by-name setter throws; names work only for registering and reading out values.
     */
    public void setNull(String n, int t) throws SQLException { throw named(); }
    public void setNull(String n, int t, String typeName) throws SQLException { throw named(); }
    public void setBoolean(String n, boolean x) throws SQLException { throw named(); }
    public void setByte(String n, byte x) throws SQLException { throw named(); }
    public void setShort(String n, short x) throws SQLException { throw named(); }
    public void setInt(String n, int x) throws SQLException { throw named(); }
    public void setLong(String n, long x) throws SQLException { throw named(); }
    public void setFloat(String n, float x) throws SQLException { throw named(); }
    public void setDouble(String n, double x) throws SQLException { throw named(); }
    public void setBigDecimal(String n, BigDecimal x) throws SQLException { throw named(); }
    public void setString(String n, String x) throws SQLException { throw named(); }
    public void setNString(String n, String x) throws SQLException { throw named(); }
    public void setBytes(String n, byte[] x) throws SQLException { throw named(); }
    public void setDate(String n, Date x) throws SQLException { throw named(); }
    public void setTime(String n, Time x) throws SQLException { throw named(); }
    public void setTimestamp(String n, Timestamp x) throws SQLException { throw named(); }
    public void setDate(String n, Date x, Calendar cal) throws SQLException { throw named(); }
    public void setTime(String n, Time x, Calendar cal) throws SQLException { throw named(); }
    public void setTimestamp(String n, Timestamp x, Calendar cal) throws SQLException { throw named(); }
    public void setURL(String n, URL x) throws SQLException { throw named(); }
    public void setObject(String n, Object x) throws SQLException { throw named(); }
    public void setObject(String n, Object x, int t) throws SQLException { throw named(); }
    public void setObject(String n, Object x, int t, int scale) throws SQLException { throw named(); }
    public void setAsciiStream(String n, InputStream x, int l) throws SQLException { throw named(); }
    public void setAsciiStream(String n, InputStream x, long l) throws SQLException { throw named(); }
    public void setAsciiStream(String n, InputStream x) throws SQLException { throw named(); }
    public void setBinaryStream(String n, InputStream x, int l) throws SQLException { throw named(); }
    public void setBinaryStream(String n, InputStream x, long l) throws SQLException { throw named(); }
    public void setBinaryStream(String n, InputStream x) throws SQLException { throw named(); }
    public void setCharacterStream(String n, Reader x, int l) throws SQLException { throw named(); }
    public void setCharacterStream(String n, Reader x, long l) throws SQLException { throw named(); }
    public void setCharacterStream(String n, Reader x) throws SQLException { throw named(); }
    public void setNCharacterStream(String n, Reader x, long l) throws SQLException { throw named(); }
    public void setNCharacterStream(String n, Reader x) throws SQLException { throw named(); }
    public void setBlob(String n, Blob x) throws SQLException { throw named(); }
    public void setBlob(String n, InputStream x, long l) throws SQLException { throw named(); }
    public void setBlob(String n, InputStream x) throws SQLException { throw named(); }
    public void setClob(String n, Clob x) throws SQLException { throw named(); }
    public void setClob(String n, Reader x, long l) throws SQLException { throw named(); }
    public void setClob(String n, Reader x) throws SQLException { throw named(); }
    public void setNClob(String n, NClob x) throws SQLException { throw named(); }
    public void setNClob(String n, Reader x, long l) throws SQLException { throw named(); }
    public void setNClob(String n, Reader x) throws SQLException { throw named(); }
    public void setRowId(String n, RowId x) throws SQLException { throw named(); }
    /**
     * The refusal covers the XML form as well as the stream and scalar forms.
     */
    public void setSQLXML(String n, SQLXML x) throws SQLException { throw named(); }
}
