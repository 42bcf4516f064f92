/*
 * A read-only, forward-only JDBC result set that a caller fills. setColumns fixes the names,
 * labels and SQL types and builds a case-insensitive lookup. Rows come from a streaming RowSource
 * or from a list that addRow can grow. next() pulls rows through a one-row lookahead, stops at the
 * owning statement's maxRows, and closes the source as soon as the end is reached. Getters read
 * the stored value of the current row, turn a stream value into text or bytes once, and convert it
 * on each read through static helpers that convert also uses. Update and scrolling methods throw
 * SQLFeatureNotSupportedException.
 */
package AldaNo;

import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.*;
import java.sql.Date;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * The result set base: read-only and forward-only. The columns are set with {@link #setColumns}
 * and the rows come from a {@link RowSource} (streamed from the engine) or a list
 * ({@link #setRows(List)}, {@link #addRow}). Values are kept as the engine gives them (often
 * strings) and converted on reading according to the getter and the column's SQL type.
 */
public class BaseResultSet implements ResultSet {

    /** Rows handed one by one; next() returns null after the last row. */
    public interface RowSource {
        /**
         * Returns null once the rows are used up; peek marks the result set exhausted at the first
         * null and never calls next again.
         */
        Object[] next() throws SQLException;
        /**
         * Called at most once per result set, because closeSource guards it with the sourceClosed
         * flag.
         */
        void close();
    }

    /** A RowSource over a list, which addRow may still grow while nothing has been read past it. */
    private static class ListSource implements RowSource {
        /**
         * The very list handed to setRows, not a copy, so rows the caller or addRow adds later are
         * still served.
         */
        final List<Object[]> rows;
        /**
         * Index of the next row to hand out; close moves it to the end so next returns null from
         * then on.
         */
        int at;
        ListSource(List<Object[]> rows) { this.rows = rows; }
        /**
         * A row appended after a null return would be served by a later call, but peek stops
         * asking once it has seen null.
         */
        public Object[] next() { return at < rows.size() ? rows.get(at++) : null; }
        public void close() { at = rows.size(); }
    }

    /**
     * Null for metadata lists; when not null, it is told through resultSetClosed when this result
     * set closes.
     */
    private final ResultSetOwner stmt;
    private final BaseConnection connection;
    /**
     * Read once in the constructor, so a later change on the statement does not affect this result
     * set; 0 means no limit.
     */
    private final int maxRows;
    /**
     * The empty arrays are shared until setColumns replaces them, so the metadata reports zero
     * columns before the columns are set.
     */
    private String[] names = new String[0], labels = names, typeNames = names, tables = names;
    private int[] types = new int[0], precision = types, scale = types, nullable = types;
    /**
     * Maps a lowercased label or name to its 1-based column; findColumn reads it.
     */
    private final Map<String, Integer> index = new HashMap<String, Integer>();
    private RowSource source;
    /**
     * current is the row the getters read; pending is a row that peek has fetched but next has not
     * yet served.
     */
    private Object[] current, pending;
    /**
     * exhausted stops further source reads; afterLast is set when next runs off the end;
     * sourceClosed ensures the source closes once.
     */
    private boolean exhausted, afterLast, closed, wasNull, sourceClosed;
    /**
     * row is the 1-based position of current and drops back to 0 at the end, while served keeps
     * counting for the maxRows limit and isAfterLast; fetchSize is only stored.
     */
    private int row, served, fetchSize;
    private SQLWarning warnings;

    /**
     * @param stmt the statement that made the result set (null for metadata lists); its maxRows
     *     at this moment bounds the rows
     * @param connection the connection
     */
    public BaseResultSet(ResultSetOwner stmt, BaseConnection connection) throws SQLException {
        this.stmt = stmt;
        this.connection = connection;
        // A null statement gives 0, so metadata lists are never cut short.
        this.maxRows = stmt == null ? 0 : stmt.getMaxRows();
    }

    // ---- filling

    /** The columns by name and SQL type (java.sql.Types); labels are the names. */
    public void setColumns(String[] names, int[] sqlTypes) { setColumns(names, null, sqlTypes, null); }

    /**
     * The columns. labels and typeNames may be null (labels are then the names, type names come
     * from the SQL types); sqlTypes may be null (all VARCHAR).
     */
    public void setColumns(String[] names, String[] labels, int[] sqlTypes, String[] typeNames) {
        // names must not be null; n fixes the length of every per-column array, and sqlTypes and
        // typeNames, when given, need at least n entries.
        int n = names.length;
        // The arrays are copied, so a caller changing its own arrays afterwards does not change
        // the columns.
        this.names = names.clone();
        // With no labels, labels and names are the same array, so getColumnLabel returns the name.
        this.labels = labels == null ? this.names : labels.clone();
        this.types = new int[n];
        this.typeNames = new String[n];
        this.tables = new String[n];
        this.precision = new int[n];
        this.scale = new int[n];
        this.nullable = new int[n];
        // Cleared so that a second call replaces the lookup instead of mixing old and new columns.
        index.clear();
        for (int i = 0; i < n; i++) {
            types[i] = sqlTypes == null ? Types.VARCHAR : sqlTypes[i];
            // A missing type name is taken from the SQL type code, e.g. Types.INTEGER gives
            // "INTEGER".
            this.typeNames[i] = typeNames != null && typeNames[i] != null ? typeNames[i] : typeName(types[i]);
            tables[i] = "";
            // Nullability stays unknown until setColumnDetails gives it.
            nullable[i] = ResultSetMetaData.columnNullableUnknown;
        }
        // A label wins over a name, and the first column wins among equal labels, as JDBC says.
        for (int i = 0; i < n; i++) if (this.labels[i] != null) key(this.labels[i], i);
        // Names are registered after all labels, so a name only claims a key no label took; e.g.
        // labels {"a","b"} with names {"b","x"}: findColumn("B") gives 2 through the label and "x"
        // gives 2.
        for (int i = 0; i < n; i++) if (names[i] != null) key(names[i], i);
    }

    private void key(String name, int i) {
        // Lowercasing here and in findColumn makes the lookup case-insensitive; the first column
        // stored under a key keeps it.
        String k = name.toLowerCase();
        if (!index.containsKey(k)) index.put(k, Integer.valueOf(i + 1));
    }

    /** Details of one column (1-based) for the metadata; nullable is a ResultSetMetaData constant. */
    public void setColumnDetails(int column, String table, int precision, int scale, int nullable) {
        // column is 1-based and must lie within the columns set by setColumns; there is no check
        // here, so any other index throws ArrayIndexOutOfBoundsException.
        tables[column - 1] = table == null ? "" : table;
        this.precision[column - 1] = precision;
        this.scale[column - 1] = scale;
        this.nullable[column - 1] = nullable;
    }

    /** The rows stream from source; it is closed when the result set ends or closes. */
    public void setRows(RowSource source) { this.source = source; }

    /** The rows from a list (each an Object[] in column order). */
    public void setRows(List<Object[]> rows) { this.source = new ListSource(rows); }

    /** Appends one row to a list-filled result set. */
    public void addRow(Object[] values) throws SQLException {
        // addRow without an earlier setRows starts an empty list to grow.
        if (source == null) source = new ListSource(new ArrayList<Object[]>());
        // A streamed source cannot take appended rows.
        if (!(source instanceof ListSource)) throw new SQLException("The rows of this result set stream from the engine; no row can be added.");
        ((ListSource) source).rows.add(values);
    }

    /** The connection of this result set. */
    public BaseConnection getConnection() { return connection; }

    static String typeName(int type) {
        // JDBCType.valueOf rejects unknown type codes with IllegalArgumentException; those columns
        // are named "OTHER".
        try { return JDBCType.valueOf(type).getName(); } catch (IllegalArgumentException e) { return "OTHER"; }
    }

    // ---- cursor

    private void open() throws SQLException { if (closed) throw new SQLException("The result set is closed."); }

    /**
     * A one-row lookahead that lets isBeforeFirst and isLast see whether another row exists
     * without consuming it; with no source the result set counts as empty at once.
     */
    private Object[] peek() throws SQLException {
        if (pending == null && !exhausted) {
            pending = source == null ? null : source.next();
            if (pending == null) exhausted = true;
        }
        return pending;
    }

    /**
     * maxRows 0 means unlimited; with maxRows 2, the third next() returns false after two rows
     * have been served, without asking the source.
     */
    private boolean limitReached() { return maxRows > 0 && served >= maxRows; }

    public boolean next() throws SQLException {
        open();
        // The limit is checked before peek, so no row beyond maxRows is fetched from the source.
        Object[] r = limitReached() ? null : peek();
        // Clearing pending consumes the lookahead row, whether it becomes current or the end was
        // reached.
        pending = null;
        if (r == null) {
            // The end: release the engine's rows at once.
            current = null; afterLast = true; row = 0; exhausted = true;
            closeSource();
            return false;
        }
        // row and served rise together; only row is reset at the end.
        current = r; row++; served++;
        return true;
    }

    private void closeSource() {
        // The flag lets both the end of next() and close() call this without closing the source
        // twice.
        if (source != null && !sourceClosed) { sourceClosed = true; source.close(); }
    }

    public void close() throws SQLException {
        // A second close does nothing, so the owner is told only once.
        if (closed) return;
        closed = true; current = null; pending = null;
        closeSource();
        if (stmt != null) stmt.resultSetClosed(this);
    }

    public boolean isClosed() { return closed; }
    /**
     * Reflects the most recent getter, which sets the flag.
     */
    public boolean wasNull() throws SQLException { open(); return wasNull; }
    public int getRow() throws SQLException { open(); return current == null ? 0 : row; }
    /**
     * True only while no row has been read, the limit allows a row, and one exists; it may fetch
     * the first row into pending, and an empty result set gives false.
     */
    public boolean isBeforeFirst() throws SQLException { open(); return !afterLast && row == 0 && !limitReached() && peek() != null; }
    /**
     * served > 0 keeps this false for an empty result set, which also sets afterLast on its first
     * next().
     */
    public boolean isAfterLast() throws SQLException { open(); return afterLast && served > 0; }
    public boolean isFirst() throws SQLException { open(); return current != null && row == 1; }
    /**
     * May fetch the following row to look ahead; reaching maxRows makes the current row the last
     * even if the source has more.
     */
    public boolean isLast() throws SQLException { open(); return current != null && (limitReached() || peek() == null); }

    // ---- reading

    /** The stored value of a column of the current row. */
    private Object value(int column) throws SQLException {
        open();
        // Separate messages tell apart reading after the end from reading before the first next().
        if (current == null) throw new SQLException(afterLast ? "The result set has no more rows." : "No current row: call next() first.");
        if (column < 1 || column > names.length) throw new SQLException("Column index " + column + " is out of range 1.." + names.length + ".");
        // A row shorter than the column count reads its missing trailing columns as null.
        Object v = column <= current.length ? current[column - 1] : null;
        // A stream is read once and its content kept, so the column can be read again.
        if (v instanceof InputStream || v instanceof Reader) current[column - 1] = v = readAll(v);
        // Set for every read; the typed path and getObject may override it afterwards.
        wasNull = v == null;
        return v;
    }

    /** The value for a typed getter: a blank string counts as null. */
    private Object typed(int column) throws SQLException {
        Object v = value(column);
        // Typed getters treat a blank or all-space string as SQL NULL: "  " read by getInt gives 0
        // with wasNull true, while getString still returns "  ".
        if (v instanceof String && ((String) v).trim().length() == 0) { wasNull = true; return null; }
        return v;
    }

    /**
     * Drains a Reader into a String and an InputStream into a byte[] in 8 KB chunks until read
     * returns no more data.
     */
    private static Object readAll(Object v) throws SQLException {
        try {
            if (v instanceof Reader) {
                StringWriter w = new StringWriter();
                char[] buf = new char[8192];
                for (int n; (n = ((Reader) v).read(buf)) > 0; ) w.write(buf, 0, n);
                return w.toString();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ((InputStream) v).read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            // The IOException is kept as the cause.
            throw new SQLException("Cannot read the stream of a column: " + e.getMessage(), e);
        }
    }

    static String toStr(Object v) {
        if (v == null) return null;
        // Bytes are read as UTF-8; any other object gives its toString.
        if (v instanceof byte[]) return new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
        return v.toString();
    }

    private static SQLException cannot(Object v, String what) {
        // Every failed conversion builds its exception here, with the same message form and
        // SQLState.
        return new SQLException("Cannot read '" + v + "' as " + what + ".", "22018");
    }

    /**
     * The order of checks matters: a Double or Float passes through BigDecimal.valueOf, which uses
     * the shortest decimal text, so 0.1 gives 0.1 rather than the full binary expansion; other
     * Number kinds pass through longValue, and text is trimmed and parsed.
     */
    static BigDecimal toDecimal(Object v) throws SQLException {
        if (v instanceof BigDecimal) return (BigDecimal) v;
        if (v instanceof BigInteger) return new BigDecimal((BigInteger) v);
        if (v instanceof Double || v instanceof Float) return BigDecimal.valueOf(toDouble(v));
        if (v instanceof Number) return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        try { return new BigDecimal(toStr(v).trim()); } catch (NumberFormatException e) { throw cannot(v, "a number"); }
    }

    static double toDouble(Object v) throws SQLException {
        // Text is trimmed and parsed, e.g. " 1e3 " gives 1000.0; text that is not a number throws
        // the conversion error.
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? 1 : 0;
        try { return Double.parseDouble(toStr(v).trim()); } catch (NumberFormatException e) { throw cannot(v, "a number"); }
    }

    static long toLong(Object v) throws SQLException {
        // Integral boxes pass straight through; everything else goes through toDecimal and
        // longValue, which drops the fraction, e.g. "12.9" gives 12.
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        return toDecimal(v).longValue();
    }

    static boolean toBoolean(Object v) throws SQLException {
        if (v instanceof Boolean) return ((Boolean) v).booleanValue();
        // Any non-zero number is true, so Integer 2 is true while the text "2" is not accepted.
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        String s = toStr(v).trim();
        // Accepted words ignore case, e.g. "Y" or "yes" are true; any other text throws the
        // conversion error.
        if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("n")) return false;
        throw cannot(v, "a boolean");
    }

    /**
     * A null calendar means the JVM's default zone.
     */
    private static ZoneId zone(Calendar cal) { return cal == null ? ZoneId.systemDefault() : cal.getTimeZone().toZoneId(); }

    /**
     * A timestamp from a stored value: a date/time object, epoch milliseconds, or an ISO string
     * (2024-01-05, 10:20:30, 2024-01-05 10:20:30.5, 2024-01-05T10:20:30.000Z, ...+01:00). Text
     * without an offset is read in the calendar's time zone (the default zone when cal is null).
     */
    static Timestamp toTimestamp(Object v, Calendar cal) throws SQLException {
        // Object forms come first; a Number is taken as epoch milliseconds.
        if (v instanceof Timestamp) return (Timestamp) v;
        if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
        if (v instanceof Calendar) return new Timestamp(((Calendar) v).getTimeInMillis());
        if (v instanceof Number) return new Timestamp(((Number) v).longValue());
        // The space becomes 'T', so "2024-01-05 10:20:30" reads as an ISO date-time.
        String s = toStr(v).trim().replace(' ', 'T');
        ZoneId z = zone(cal);
        try {
            Instant at;
            int t = s.indexOf('T');
            // No 'T' and no colon means a date only, taken at the start of that day in the zone.
            if (t < 0 && s.indexOf(':') < 0) at = LocalDate.parse(s).atStartOfDay(z).toInstant();
            else if (t < 0) at = LocalTime.parse(s).atDate(LocalDate.of(1970, 1, 1)).atZone(z).toInstant();
            else {
                String time = s.substring(t);
                // Searching only the time part keeps the date's hyphens out; o is above 0 when an
                // offset sign follows the 'T'.
                int o = Math.max(time.lastIndexOf('+'), time.lastIndexOf('-'));
                if (o > 0) {
                    // Offsets written +0100 or +01 are made +01:00 for the ISO parser.
                    String off = time.substring(o);
                    // "+0100" becomes "+01:00" and "+01" becomes "+01:00"; "+01:00" is already
                    // five characters past the sign, so it is left alone.
                    if (off.length() == 5) off = off.substring(0, 3) + ":" + off.substring(3);
                    else if (off.length() == 3) off = off + ":00";
                    // t + o is where the offset starts in the whole string, so the rebuilt text
                    // keeps date and time and swaps in the normalized offset.
                    s = s.substring(0, t + o) + off;
                }
                // With an offset or a trailing Z the text fixes its own instant, e.g.
                // "2024-01-05T10:20:30.000Z"; otherwise it is local time in the zone.
                if (o > 0 || s.endsWith("Z") || s.endsWith("z")) at = OffsetDateTime.parse(s.replace('z', 'Z')).toInstant();
                else at = LocalDateTime.parse(s).atZone(z).toInstant();
            }
            return Timestamp.from(at);
        } catch (DateTimeParseException e) {
            // Every parse failure surfaces as the shared conversion error.
            throw cannot(v, "a date/time");
        }
    }

    static Date toDate(Object v, Calendar cal) throws SQLException {
        if (v instanceof Date) return (Date) v;
        ZoneId z = zone(cal);
        // Any value is first read as a timestamp, then the zone picks the calendar day, e.g.
        // "2024-01-05 22:00" gives 2024-01-05.
        LocalDate d = toTimestamp(v, cal).toInstant().atZone(z).toLocalDate();
        // The Date is midnight of that day in the same zone.
        return new Date(d.atStartOfDay(z).toInstant().toEpochMilli());
    }

    static Time toTime(Object v, Calendar cal) throws SQLException {
        if (v instanceof Time) return (Time) v;
        ZoneId z = zone(cal);
        // The clock time is taken in the zone, and the date part is dropped.
        LocalTime t = toTimestamp(v, cal).toInstant().atZone(z).toLocalTime();
        // The Time is placed on 1970-01-01 in that zone, as java.sql.Time expects.
        return new Time(t.atDate(LocalDate.of(1970, 1, 1)).atZone(z).toInstant().toEpochMilli());
    }

    static byte[] toBytes(Object v) {
        // Anything that is not bytes becomes the UTF-8 bytes of its text.
        return v instanceof byte[] ? (byte[]) v : toStr(v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * A value as the Java object JDBC maps the SQL type to (getObject, and setObject with a target
     * type). Streams are kept as they are; a blank string is null for non-text types.
     */
    public static Object convert(Object v, int sqlType) throws SQLException {
        // Null and stream values are returned unconverted.
        if (v == null || v instanceof InputStream || v instanceof Reader || v instanceof java.io.OutputStream) return v;
        switch (sqlType) {
            // The text, binary and object types are handled before the blank test, so an empty
            // string stays "" for them.
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
                return toStr(v);
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                return toBytes(v);
            case Types.OTHER: case Types.JAVA_OBJECT: case Types.NULL:
                return v;
        }
        // For every other type a blank string means null.
        if (v instanceof String && ((String) v).trim().length() == 0) return null;
        switch (sqlType) {
            case Types.BIT: case Types.BOOLEAN: return Boolean.valueOf(toBoolean(v));
            // TINYINT and SMALLINT also give Integer; the cast from long keeps only the low 32
            // bits.
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.valueOf((int) toLong(v));
            case Types.BIGINT: return Long.valueOf(toLong(v));
            case Types.REAL: return Float.valueOf((float) toDouble(v));
            case Types.FLOAT: case Types.DOUBLE: return Double.valueOf(toDouble(v));
            case Types.DECIMAL: case Types.NUMERIC: return toDecimal(v);
            case Types.DATE: return toDate(v, null);
            case Types.TIME: case Types.TIME_WITH_TIMEZONE: return toTime(v, null);
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return toTimestamp(v, null);
            // Type codes not listed keep the stored value unchanged.
            default: return v;
        }
    }

    /** The Java class getObject returns for an SQL type. */
    static String className(int sqlType) {
        // "[B" is the JVM class name of byte[].
        switch (sqlType) {
            case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "java.lang.Integer";
            case Types.BIGINT: return "java.lang.Long";
            case Types.REAL: return "java.lang.Float";
            case Types.FLOAT: case Types.DOUBLE: return "java.lang.Double";
            case Types.DECIMAL: case Types.NUMERIC: return "java.math.BigDecimal";
            case Types.DATE: return "java.sql.Date";
            case Types.TIME: case Types.TIME_WITH_TIMEZONE: return "java.sql.Time";
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "java.sql.Timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "[B";
            case Types.OTHER: case Types.JAVA_OBJECT: case Types.NULL: return "java.lang.Object";
            default: return "java.lang.String";
        }
    }

    /**
     * Uses value, not typed, so a blank string comes back as it is.
     */
    public String getString(int c) throws SQLException { return toStr(value(c)); }
    /**
     * A null or blank value gives false.
     */
    public boolean getBoolean(int c) throws SQLException { Object v = typed(c); return v != null && toBoolean(v); }
    /**
     * The narrowing casts keep the low bits: getByte on 300 gives 44.
     */
    public byte getByte(int c) throws SQLException { return (byte) getLong(c); }
    public short getShort(int c) throws SQLException { return (short) getLong(c); }
    public int getInt(int c) throws SQLException { return (int) getLong(c); }
    /**
     * A null or blank value gives 0; wasNull tells it apart from a real zero.
     */
    public long getLong(int c) throws SQLException { Object v = typed(c); return v == null ? 0 : toLong(v); }
    public float getFloat(int c) throws SQLException { return (float) getDouble(c); }
    public double getDouble(int c) throws SQLException { Object v = typed(c); return v == null ? 0 : toDouble(v); }
    public BigDecimal getBigDecimal(int c) throws SQLException { Object v = typed(c); return v == null ? null : toDecimal(v); }
    @Deprecated
    public BigDecimal getBigDecimal(int c, int s) throws SQLException { BigDecimal d = getBigDecimal(c); return d == null ? null : d.setScale(s, RoundingMode.HALF_UP); }
    /**
     * Uses value, so a blank string gives an empty array rather than null.
     */
    public byte[] getBytes(int c) throws SQLException { Object v = value(c); return v == null ? null : toBytes(v); }
    public Date getDate(int c) throws SQLException { return getDate(c, null); }
    public Time getTime(int c) throws SQLException { return getTime(c, null); }
    public Timestamp getTimestamp(int c) throws SQLException { return getTimestamp(c, null); }
    public Date getDate(int c, Calendar cal) throws SQLException { Object v = typed(c); return v == null ? null : toDate(v, cal); }
    public Time getTime(int c, Calendar cal) throws SQLException { Object v = typed(c); return v == null ? null : toTime(v, cal); }
    public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { Object v = typed(c); return v == null ? null : toTimestamp(v, cal); }
    /**
     * The ASCII stream carries the same bytes as the binary stream.
     */
    public InputStream getAsciiStream(int c) throws SQLException { return getBinaryStream(c); }
    @Deprecated
    public InputStream getUnicodeStream(int c) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream is not supported: use getCharacterStream."); }
    /**
     * Each stream reads a copy of the stored bytes, so the column can be read again.
     */
    public InputStream getBinaryStream(int c) throws SQLException { byte[] b = getBytes(c); return b == null ? null : new ByteArrayInputStream(b); }
    public Reader getCharacterStream(int c) throws SQLException { String s = getString(c); return s == null ? null : new StringReader(s); }
    public Reader getNCharacterStream(int c) throws SQLException { return getCharacterStream(c); }
    public String getNString(int c) throws SQLException { return getString(c); }
    /**
     * Converts by the column's declared type; wasNull is taken from the result because a blank
     * string becomes null for non-text types.
     */
    public Object getObject(int c) throws SQLException { Object v = value(c); Object r = convert(v, types[c - 1]); wasNull = r == null; return r; }
    /**
     * The type map is ignored.
     */
    public Object getObject(int c, Map<String, Class<?>> map) throws SQLException { return getObject(c); }
    public Blob getBlob(int c) throws SQLException { byte[] b = getBytes(c); return b == null ? null : new SerialBlob(b); }
    public Clob getClob(int c) throws SQLException { String s = getString(c); return s == null ? null : new SerialClob(s.toCharArray()); }
    public URL getURL(int c) throws SQLException {
        String s = getString(c);
        // A malformed URL becomes the shared conversion error.
        try { return s == null ? null : new URL(s); } catch (MalformedURLException e) { throw cannot(s, "a URL"); }
    }
    public Ref getRef(int c) throws SQLException { throw unsupported("REF values"); }
    public Array getArray(int c) throws SQLException { throw unsupported("ARRAY values"); }
    public RowId getRowId(int c) throws SQLException { throw unsupported("ROWID values"); }
    public NClob getNClob(int c) throws SQLException { throw unsupported("NCLOB values"); }
    public SQLXML getSQLXML(int c) throws SQLException { throw unsupported("SQLXML values"); }

    @SuppressWarnings("unchecked")
    public <T> T getObject(int c, Class<T> type) throws SQLException {
        if (type == null) throw new SQLException("The type to read column " + c + " as is null.");
        Object r;
        // Each known class delegates to its typed getter; the primitive getters give 0 or false
        // for null, and the wasNull check at the end turns that into null.
        if (type == String.class) r = getString(c);
        else if (type == Integer.class) r = Integer.valueOf(getInt(c));
        else if (type == Long.class) r = Long.valueOf(getLong(c));
        else if (type == Short.class) r = Short.valueOf(getShort(c));
        else if (type == Byte.class) r = Byte.valueOf(getByte(c));
        else if (type == Double.class) r = Double.valueOf(getDouble(c));
        else if (type == Float.class) r = Float.valueOf(getFloat(c));
        else if (type == Boolean.class) r = Boolean.valueOf(getBoolean(c));
        else if (type == BigDecimal.class) r = getBigDecimal(c);
        else if (type == Date.class) r = getDate(c);
        else if (type == Time.class) r = getTime(c);
        else if (type == Timestamp.class || type == java.util.Date.class) r = getTimestamp(c);
        else if (type == LocalDate.class) { Date d = getDate(c); r = d == null ? null : d.toLocalDate(); }
        else if (type == LocalTime.class) { Time t = getTime(c); r = t == null ? null : t.toLocalTime(); }
        else if (type == LocalDateTime.class) { Timestamp t = getTimestamp(c); r = t == null ? null : t.toLocalDateTime(); }
        else if (type == byte[].class) r = getBytes(c);
        else {
            // Any other class is served only if getObject's converted value is already an instance
            // of it; a String column asked for as UUID.class throws.
            r = getObject(c);
            if (r != null && !type.isInstance(r)) throw new SQLException("Cannot read column " + c + " as " + type.getName() + ".");
        }
        // wasNull comes from the last getter called above, e.g. getObject(c, Integer.class) on a
        // NULL column gives null, not 0.
        return wasNull ? null : (T) r;
    }

    /**
     * Each label overload resolves through findColumn, which also checks that the result set is
     * open.
     */
    public String getString(String l) throws SQLException { return getString(findColumn(l)); }
    public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
    public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
    public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
    public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
    public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
    public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
    public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
    public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
    @Deprecated
    public BigDecimal getBigDecimal(String l, int s) throws SQLException { return getBigDecimal(findColumn(l), s); }
    public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
    public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
    public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
    public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
    public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l), cal); }
    public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l), cal); }
    public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l), cal); }
    public InputStream getAsciiStream(String l) throws SQLException { return getAsciiStream(findColumn(l)); }
    @Deprecated
    public InputStream getUnicodeStream(String l) throws SQLException { return getUnicodeStream(findColumn(l)); }
    public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
    public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
    public Reader getNCharacterStream(String l) throws SQLException { return getNCharacterStream(findColumn(l)); }
    public String getNString(String l) throws SQLException { return getNString(findColumn(l)); }
    public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
    public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(l), map); }
    public <T> T getObject(String l, Class<T> type) throws SQLException { return getObject(findColumn(l), type); }
    public Blob getBlob(String l) throws SQLException { return getBlob(findColumn(l)); }
    public Clob getClob(String l) throws SQLException { return getClob(findColumn(l)); }
    public URL getURL(String l) throws SQLException { return getURL(findColumn(l)); }
    public Ref getRef(String l) throws SQLException { return getRef(findColumn(l)); }
    public Array getArray(String l) throws SQLException { return getArray(findColumn(l)); }
    public RowId getRowId(String l) throws SQLException { return getRowId(findColumn(l)); }
    public NClob getNClob(String l) throws SQLException { return getNClob(findColumn(l)); }
    public SQLXML getSQLXML(String l) throws SQLException { return getSQLXML(findColumn(l)); }

    public int findColumn(String label) throws SQLException {
        open();
        // A null label falls through to the not-found error.
        Integer i = label == null ? null : index.get(label.toLowerCase());
        if (i == null) throw new SQLException("Column '" + label + "' was not found in the result set.", "42S22");
        return i.intValue();
    }

    // ---- facts

    public ResultSetMetaData getMetaData() throws SQLException { open(); return new Meta(); }
    /**
     * Null for result sets without a statement.
     */
    public Statement getStatement() throws SQLException { open(); return stmt; }
    public int getType() throws SQLException { open(); return TYPE_FORWARD_ONLY; }
    public int getConcurrency() throws SQLException { open(); return CONCUR_READ_ONLY; }
    /**
     * Without a statement the holdability is HOLD_CURSORS_OVER_COMMIT; otherwise the statement's
     * value is reported.
     */
    public int getHoldability() throws SQLException { open(); return stmt == null ? HOLD_CURSORS_OVER_COMMIT : stmt.getResultSetHoldability(); }
    public int getFetchDirection() throws SQLException { open(); return FETCH_FORWARD; }
    /**
     * Only FETCH_FORWARD is accepted.
     */
    public void setFetchDirection(int d) throws SQLException { open(); if (d != FETCH_FORWARD) throw new SQLException("The result set is forward-only."); }
    public int getFetchSize() throws SQLException { open(); return fetchSize; }
    /**
     * The fetch size is only stored and reported by getFetchSize; nothing in this class reads it
     * otherwise.
     */
    public void setFetchSize(int rows) throws SQLException { open(); if (rows < 0) throw new SQLException("The fetch size is negative."); fetchSize = rows; }
    public SQLWarning getWarnings() throws SQLException { open(); return warnings; }
    public void clearWarnings() throws SQLException { open(); warnings = null; }
    /** Adds a warning to the chain getWarnings returns. */
    public void addWarning(SQLWarning w) { if (warnings == null) warnings = w; else warnings.setNextWarning(w); }
    public String getCursorName() throws SQLException { throw unsupported("Named cursors"); }
    /**
     * Rows never change here, so these report false.
     */
    public boolean rowUpdated() throws SQLException { open(); return false; }
    public boolean rowInserted() throws SQLException { open(); return false; }
    public boolean rowDeleted() throws SQLException { open(); return false; }
    /**
     * Unwraps only to a type this object already is.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) return iface.cast(this);
        throw new SQLException("The result set does not wrap " + iface.getName() + ".");
    }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

    /** The small metadata of the columns. */
    private class Meta implements ResultSetMetaData {
        /**
         * Validates a 1-based index and turns it into an array index; methods with fixed answers
         * still call it so that a bad index throws.
         */
        private int at(int c) throws SQLException {
            if (c < 1 || c > names.length) throw new SQLException("Column index " + c + " is out of range 1.." + names.length + ".");
            return c - 1;
        }
        /**
         * Text means the column maps to java.lang.String, which includes every type code className
         * does not list.
         */
        private boolean text(int c) throws SQLException { return "java.lang.String".equals(className(types[at(c)])); }
        public int getColumnCount() { return names.length; }
        public boolean isAutoIncrement(int c) throws SQLException { at(c); return false; }
        public boolean isCaseSensitive(int c) throws SQLException { return text(c); }
        public boolean isSearchable(int c) throws SQLException { at(c); return true; }
        public boolean isCurrency(int c) throws SQLException { at(c); return false; }
        public int isNullable(int c) throws SQLException { return nullable[at(c)]; }
        public boolean isSigned(int c) throws SQLException {
            String k = className(types[at(c)]);
            // Signedness is judged by the mapped class, so Boolean, date, text and binary columns
            // report unsigned.
            return k.endsWith("Integer") || k.endsWith("Long") || k.endsWith("Float") || k.endsWith("Double") || k.endsWith("BigDecimal");
        }
        public int getColumnDisplaySize(int c) throws SQLException {
            int p = precision[at(c)];
            // With a precision, one place is added for a sign and one for a decimal point: DECIMAL
            // with precision 10 and scale 2 gives 12.
            if (p > 0) return p + (isSigned(c) ? 1 : 0) + (scale[c - 1] > 0 ? 1 : 0);
            String k = className(types[c - 1]);
            // Without a precision, fixed widths by class apply, e.g. BIGINT gives 20, TIMESTAMP 29
            // and text 2000; "Timestamp" is tested after "Time" and does not end with it, so the
            // two never clash.
            return k.endsWith("Boolean") ? 5 : k.endsWith("Integer") ? 11 : k.endsWith("Long") ? 20 : k.endsWith("Date") ? 10
                    : k.endsWith("Time") ? 8 : k.endsWith("Timestamp") ? 29 : 2000;
        }
        public String getColumnLabel(int c) throws SQLException { return labels[at(c)]; }
        public String getColumnName(int c) throws SQLException { return names[at(c)]; }
        /**
         * Schema and catalog are not tracked and are always "".
         */
        public String getSchemaName(int c) throws SQLException { at(c); return ""; }
        public int getPrecision(int c) throws SQLException { return precision[at(c)]; }
        public int getScale(int c) throws SQLException { return scale[at(c)]; }
        public String getTableName(int c) throws SQLException { return tables[at(c)]; }
        public String getCatalogName(int c) throws SQLException { at(c); return ""; }
        public int getColumnType(int c) throws SQLException { return types[at(c)]; }
        public String getColumnTypeName(int c) throws SQLException { return typeNames[at(c)]; }
        public boolean isReadOnly(int c) throws SQLException { at(c); return true; }
        public boolean isWritable(int c) throws SQLException { at(c); return false; }
        public boolean isDefinitelyWritable(int c) throws SQLException { at(c); return false; }
        public String getColumnClassName(int c) throws SQLException { return className(types[at(c)]); }
        public <T> T unwrap(Class<T> iface) throws SQLException {
            if (iface.isInstance(this)) return iface.cast(this);
            throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
        }
        public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
    }

    // ---- what a read-only, forward-only result set refuses

    private static SQLFeatureNotSupportedException unsupported(String what) {
        // Builds the refusal used for value kinds this result set cannot give.
        return new SQLFeatureNotSupportedException(what + " are not supported by this driver.");
    }
    private static SQLFeatureNotSupportedException ro() { return new SQLFeatureNotSupportedException("The result set is read-only."); }
    private static SQLFeatureNotSupportedException fwd() { return new SQLFeatureNotSupportedException("The result set is forward-only."); }

    /**
     * Every scrolling method throws, since rows can only be read in order with next().
     */
    public void beforeFirst() throws SQLException { throw fwd(); }
    public void afterLast() throws SQLException { throw fwd(); }
    public boolean first() throws SQLException { throw fwd(); }
    public boolean last() throws SQLException { throw fwd(); }
    public boolean absolute(int r) throws SQLException { throw fwd(); }
    public boolean relative(int r) throws SQLException { throw fwd(); }
    public boolean previous() throws SQLException { throw fwd(); }
    /**
     * Every row change throws, since the result set is read-only.
     */
    public void insertRow() throws SQLException { throw ro(); }
    public void updateRow() throws SQLException { throw ro(); }
    public void deleteRow() throws SQLException { throw ro(); }
    public void refreshRow() throws SQLException { throw ro(); }
    public void cancelRowUpdates() throws SQLException { throw ro(); }
    public void moveToInsertRow() throws SQLException { throw ro(); }
    public void moveToCurrentRow() throws SQLException { throw ro(); }
    /**
     * The index forms throw without checking the index or whether the result set is closed.
     */
    public void updateNull(int c) throws SQLException { throw ro(); }
    public void updateBoolean(int c, boolean x) throws SQLException { throw ro(); }
    public void updateByte(int c, byte x) throws SQLException { throw ro(); }
    public void updateShort(int c, short x) throws SQLException { throw ro(); }
    public void updateInt(int c, int x) throws SQLException { throw ro(); }
    public void updateLong(int c, long x) throws SQLException { throw ro(); }
    public void updateFloat(int c, float x) throws SQLException { throw ro(); }
    public void updateDouble(int c, double x) throws SQLException { throw ro(); }
    public void updateBigDecimal(int c, BigDecimal x) throws SQLException { throw ro(); }
    public void updateString(int c, String x) throws SQLException { throw ro(); }
    public void updateBytes(int c, byte[] x) throws SQLException { throw ro(); }
    public void updateDate(int c, Date x) throws SQLException { throw ro(); }
    public void updateTime(int c, Time x) throws SQLException { throw ro(); }
    public void updateTimestamp(int c, Timestamp x) throws SQLException { throw ro(); }
    public void updateAsciiStream(int c, InputStream x, int n) throws SQLException { throw ro(); }
    public void updateBinaryStream(int c, InputStream x, int n) throws SQLException { throw ro(); }
    public void updateCharacterStream(int c, Reader x, int n) throws SQLException { throw ro(); }
    public void updateAsciiStream(int c, InputStream x, long n) throws SQLException { throw ro(); }
    public void updateBinaryStream(int c, InputStream x, long n) throws SQLException { throw ro(); }
    public void updateCharacterStream(int c, Reader x, long n) throws SQLException { throw ro(); }
    public void updateAsciiStream(int c, InputStream x) throws SQLException { throw ro(); }
    public void updateBinaryStream(int c, InputStream x) throws SQLException { throw ro(); }
    public void updateCharacterStream(int c, Reader x) throws SQLException { throw ro(); }
    public void updateNCharacterStream(int c, Reader x, long n) throws SQLException { throw ro(); }
    public void updateNCharacterStream(int c, Reader x) throws SQLException { throw ro(); }
    public void updateObject(int c, Object x, int s) throws SQLException { throw ro(); }
    public void updateObject(int c, Object x) throws SQLException { throw ro(); }
    public void updateRef(int c, Ref x) throws SQLException { throw ro(); }
    public void updateBlob(int c, Blob x) throws SQLException { throw ro(); }
    public void updateBlob(int c, InputStream x, long n) throws SQLException { throw ro(); }
    public void updateBlob(int c, InputStream x) throws SQLException { throw ro(); }
    public void updateClob(int c, Clob x) throws SQLException { throw ro(); }
    public void updateClob(int c, Reader x, long n) throws SQLException { throw ro(); }
    public void updateClob(int c, Reader x) throws SQLException { throw ro(); }
    public void updateNClob(int c, NClob x) throws SQLException { throw ro(); }
    public void updateNClob(int c, Reader x, long n) throws SQLException { throw ro(); }
    public void updateNClob(int c, Reader x) throws SQLException { throw ro(); }
    public void updateArray(int c, Array x) throws SQLException { throw ro(); }
    public void updateRowId(int c, RowId x) throws SQLException { throw ro(); }
    public void updateNString(int c, String x) throws SQLException { throw ro(); }
    public void updateSQLXML(int c, SQLXML x) throws SQLException { throw ro(); }
    /**
     * The label forms throw without looking up the label, so an unknown label gets the read-only
     * error too.
     */
    public void updateNull(String l) throws SQLException { throw ro(); }
    public void updateBoolean(String l, boolean x) throws SQLException { throw ro(); }
    public void updateByte(String l, byte x) throws SQLException { throw ro(); }
    public void updateShort(String l, short x) throws SQLException { throw ro(); }
    public void updateInt(String l, int x) throws SQLException { throw ro(); }
    public void updateLong(String l, long x) throws SQLException { throw ro(); }
    public void updateFloat(String l, float x) throws SQLException { throw ro(); }
    public void updateDouble(String l, double x) throws SQLException { throw ro(); }
    public void updateBigDecimal(String l, BigDecimal x) throws SQLException { throw ro(); }
    public void updateString(String l, String x) throws SQLException { throw ro(); }
    public void updateBytes(String l, byte[] x) throws SQLException { throw ro(); }
    public void updateDate(String l, Date x) throws SQLException { throw ro(); }
    public void updateTime(String l, Time x) throws SQLException { throw ro(); }
    public void updateTimestamp(String l, Timestamp x) throws SQLException { throw ro(); }
    public void updateAsciiStream(String l, InputStream x, int n) throws SQLException { throw ro(); }
    public void updateBinaryStream(String l, InputStream x, int n) throws SQLException { throw ro(); }
    public void updateCharacterStream(String l, Reader x, int n) throws SQLException { throw ro(); }
    public void updateAsciiStream(String l, InputStream x, long n) throws SQLException { throw ro(); }
    public void updateBinaryStream(String l, InputStream x, long n) throws SQLException { throw ro(); }
    public void updateCharacterStream(String l, Reader x, long n) throws SQLException { throw ro(); }
    public void updateAsciiStream(String l, InputStream x) throws SQLException { throw ro(); }
    public void updateBinaryStream(String l, InputStream x) throws SQLException { throw ro(); }
    public void updateCharacterStream(String l, Reader x) throws SQLException { throw ro(); }
    public void updateNCharacterStream(String l, Reader x, long n) throws SQLException { throw ro(); }
    public void updateNCharacterStream(String l, Reader x) throws SQLException { throw ro(); }
    public void updateObject(String l, Object x, int s) throws SQLException { throw ro(); }
    public void updateObject(String l, Object x) throws SQLException { throw ro(); }
    public void updateRef(String l, Ref x) throws SQLException { throw ro(); }
    public void updateBlob(String l, Blob x) throws SQLException { throw ro(); }
    public void updateBlob(String l, InputStream x, long n) throws SQLException { throw ro(); }
    public void updateBlob(String l, InputStream x) throws SQLException { throw ro(); }
    public void updateClob(String l, Clob x) throws SQLException { throw ro(); }
    public void updateClob(String l, Reader x, long n) throws SQLException { throw ro(); }
    public void updateClob(String l, Reader x) throws SQLException { throw ro(); }
    public void updateNClob(String l, NClob x) throws SQLException { throw ro(); }
    public void updateNClob(String l, Reader x, long n) throws SQLException { throw ro(); }
    public void updateNClob(String l, Reader x) throws SQLException { throw ro(); }
    public void updateArray(String l, Array x) throws SQLException { throw ro(); }
    public void updateRowId(String l, RowId x) throws SQLException { throw ro(); }
    public void updateNString(String l, String x) throws SQLException { throw ro(); }
    public void updateSQLXML(String l, SQLXML x) throws SQLException { throw ro(); }
}
