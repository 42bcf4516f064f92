package AldaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query against one table: the table's configuration, the selected columns, the conditions
 * taken as request parameters (filters, keyed by lower-case column name) and the path of the
 * request it ends in. Subclasses turn the SQL parts they are offered into the API's terms and say
 * which they took.
 */
public abstract class QueryBase {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

    protected Hashtable<String, FilterEntry> filters = new Hashtable<String, FilterEntry>();
    /** The table's description (columns) and its location (other:endpoint, ...); one object. */
    protected TableMetadata table;
    protected TableMetadata location;
    protected String tableName;
    protected SelectQuery selectStatement;
    /** Rows asked for when the query has no LIMIT; 1000 means no limit of its own. */
    protected int maxRows = 1000;
    protected String requestPath;

    /** Sets the table the query reads; conditions already taken are kept. */
    public void setConfig(TableMetadata config) {
        table = config;
        location = config;
        tableName = config.getName();
    }

    public TableMetadata getConfig() {
        return table;
    }

    public void setSelectStatement(SelectQuery statement) {
        selectStatement = statement;
    }

    public SelectQuery getSelectStatement() {
        return selectStatement;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public Hashtable<String, FilterEntry> getFilters() {
        return filters;
    }

    /** The path (and query string) buildEndpoint chose. */
    public String getEndpointPath() {
        return requestPath;
    }

    public abstract boolean addFilter(FilterNode filterNode, ArrayList<FilterEntry> resultList, boolean canMerge) throws ConnectorException;

    public abstract boolean addLimit(FilterNode limitNode) throws ConnectorException;

    public abstract boolean addOffset(FilterNode offsetNode) throws ConnectorException;

    public abstract boolean addSortOrder(SortNode sortNode) throws ConnectorException;

    public abstract boolean isColumnQueryable(SelectColumn column) throws ConnectorException;

    public abstract boolean addComparison(OperatorType operatorType, FieldValue name, FieldValue value, boolean reverse) throws ConnectorException;

    public abstract String buildEndpoint() throws ConnectorException;

    /**
     * Chooses among endpoint templates (the general one first): the last whose {placeholders} the
     * filters all fill (compared ignoring case when ignoreCase; only with = when equalsOnly), the
     * later ones only when allowLater. When none is filled, the first is returned, or, with
     * throwWhenMissing, an error names what it lacks.
     */
    protected String resolveEndpoint(Hashtable<String, FilterEntry> filters, String[] endpoints, boolean ignoreCase,
            boolean equalsOnly, boolean throwWhenMissing, boolean allowLater) throws ConnectorException {
        int last = allowLater ? endpoints.length - 1 : 0;
        for (int i = last; i >= 0; i--)
            if (missing(filters, endpoints[i], ignoreCase, equalsOnly) == null)
                return endpoints[i];
        String lack = missing(filters, endpoints[0], ignoreCase, equalsOnly);
        if (throwWhenMissing)
            throw new ConnectorException("500", "A value for " + lack + " must be given (with =) to query " + tableName + ".");
        return endpoints[0];
    }

    /** The first placeholder of a template no filter fills, or null when all are filled. */
    private static String missing(Hashtable<String, FilterEntry> filters, String template, boolean ignoreCase, boolean equalsOnly) {
        Matcher m = PLACEHOLDER.matcher(template);
        while (m.find()) {
            FilterEntry found = null;
            for (String key : filters.keySet())
                if (ignoreCase ? key.equalsIgnoreCase(m.group(1)) : key.equals(m.group(1)))
                    found = filters.get(key);
            if (found == null || (equalsOnly && found.getOperator() != Operator.EQUAL))
                return m.group(1);
        }
        return null;
    }
}
