package AldaNo;

import java.util.ArrayList;

/**
 * Reads a table's rows (and, for GETDELETED, its deleted rows) page by page through
 * PagedQueryStep. plan() offers the SQL parts of a query to VaultQuery before the run and says
 * which parts Vault takes.
 */
public class VaultSelectOperation extends QueryOperation {

    public void run(BaseTask task, ServerContext context) throws ConnectorException {
        PagedQueryStep step = new PagedQueryStep();
        step.bind(task);
        step.run(context);
    }

    /**
     * Offers a one-table query's WHERE, ORDER BY, LIMIT and OFFSET to a VaultQuery and keeps it on
     * the context for the run. pushed gets where, orderby, limit and offset ("true" when Vault
     * applies that part; only the parts the query has). LIMIT and OFFSET are offered only when
     * WHERE and ORDER BY were taken whole. The select list must name columns of this table only
     * (or be * or aggregates). Rows that are grouped or made distinct here get only WHERE offered,
     * and no MaxRows.
     */
    public static VaultQuery plan(ServerContext context, String tableName, SelectQuery query, DataItem pushed)
            throws ConnectorException {
        ObjectConfig config = RestClient.loadObjectConfig(context, tableName, true);
        for (SelectColumn c : query.getColumns())
            if (c.getExpression() instanceof ColumnNode && config.getColumn(c.getName()) == null)
                throw new ConnectorException("500", "The table " + config.getName() + " has no column " + c.getName() + ".");
        VaultQuery vq = new VaultQuery();
        vq.setConfig(config);
        boolean grouped = query.isAggregated() || query.isDistinct();
        vq.setSelectStatement(grouped ? SelectQuery.all() : query);
        boolean whole = !grouped;
        if (query.getWhere() != null) {
            boolean ok = vq.addFilter(query.getWhere(), new ArrayList<FilterEntry>(), true);
            pushed.set("where", String.valueOf(ok));
            whole &= ok;
        }
        if (!query.getOrderBy().isEmpty() && !grouped) {
            boolean ok = true;
            for (SortNode s : query.getOrderBy())
                ok &= s.getColumnName() != null && config.getColumn(s.getColumnName()) != null && vq.addSortOrder(s);
            pushed.set("orderby", String.valueOf(ok));
            whole &= ok;
        }
        boolean offsetTaken = true;
        if (query.getOffset() != null) {
            offsetTaken = whole && vq.addOffset(query.getOffsetNode());
            pushed.set("offset", String.valueOf(offsetTaken));
        }
        if (query.getLimit() != null)
            pushed.set("limit", String.valueOf(whole && offsetTaken && vq.addLimit(query.getLimitNode())));
        // MaxRows may only cut the rows Vault sends when Vault applies every condition.
        if (whole)
            vq.setMaxRows(maxRows(context));
        context.setObject("vaultquery", vq);
        return vq;
    }

    /** The MaxRows property, or 1000 (no limit of its own) when it is not above 0. */
    static int maxRows(ServerContext context) throws ConnectorException {
        int max = TextUtil.toInt(context.getConnection().get("maxrows"), -1);
        return max > 0 ? max : 1000;
    }
}
