package AldaNo;

import java.util.Vector;

/**
 * Assembles a VQL query: SELECT columns FROM object [WHERE] [ORDER BY] [LIMIT] [OFFSET]. A query
 * given as text (pass-through) is used as it is.
 */
public class QueryBuilder {

    private final String text;
    private final Vector<String> columns = new Vector<String>();
    private String from;
    private String where;
    private final StringBuilder orderBy = new StringBuilder();
    private String limit;
    private String offset;

    public QueryBuilder() {
        this(null);
    }

    /** A query given as text. */
    public QueryBuilder(String text) {
        this.text = text;
    }

    /** Adds a selected field; a field already selected is not repeated. */
    public void addColumn(String column) {
        if (!TextUtil.isEmpty(column) && !columns.contains(column))
            columns.add(column);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /** The ORDER BY text so far (with its "ORDER BY " prefix once a key is added). */
    public StringBuilder getOrderBy() {
        return orderBy;
    }

    public void addOrderBy(CharSequence part) {
        orderBy.append(part);
    }

    public String build() throws ConnectorException {
        if (TextUtil.isEmpty(from))
            throw new ConnectorException("500", "The query has no object to select from.");
        StringBuilder q = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++)
            q.append(i == 0 ? "" : ", ").append(columns.get(i));
        if (columns.isEmpty())
            q.append("id");
        q.append(" FROM ").append(from);
        if (!TextUtil.isEmpty(where))
            q.append(" WHERE ").append(where);
        if (orderBy.length() > 0)
            q.append(' ').append(orderBy);
        if (!TextUtil.isEmpty(limit))
            q.append(" LIMIT ").append(limit);
        if (!TextUtil.isEmpty(offset) && TextUtil.toInt(offset, 0) > 0)
            q.append(" OFFSET ").append(offset);
        return q.toString();
    }

    /** The given text, or the built query. */
    public String toQueryString() throws ConnectorException {
        return text != null ? text : build();
    }
}
