/*
 * Executes one SQL statement for a connection and returns a result set. The text either goes
 * straight to SYS_DATA.RSD as VQL (pass-through), runs a NAME.rsb procedure, or is evaluated as a
 * SELECT or UNION: each FROM table is read by running its script, with the planner's share of the
 * query offered to the source and, for later tables of a join, IN lists built from the rows
 * already read. Those rows are held as arrays with one DataItem slot per table and pass in turn
 * through the join, WHERE, grouping and HAVING, ORDER BY, projection, DISTINCT and OFFSET/LIMIT.
 * The connection properties and the engine are made once by vault() and shared by every later
 * statement on this executor; engine is read only after vault() has run.
 */
package AldaNo;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Runs the SQL of one connection: each table through its script, with what Vault takes pushed into
 * the request and the rest (the other conditions, joins, GROUP BY, HAVING, the aggregates,
 * DISTINCT, ORDER BY, LIMIT/OFFSET, the select list, UNION, subqueries) applied here to the rows;
 * EXEC runs a procedure script, whose outputs are one row.
 */
public class SqlExecutor {

    /**
     * The JDBC connection whose provider supplies the properties, the session cache and the
     * querypassthrough flag.
     */
    private final BaseConnection connection;
    /**
     * Null until vault() first runs; run, read and procedure read it only after calling vault().
     */
    private EngineConfig engine;
    private ConnectionProperties vault;

    public SqlExecutor(BaseConnection connection) {
        this.connection = connection;
    }

    /** Parses the SQL, binds the ? values and runs it; a result set, never null. */
    public ResultSet execute(BaseStatement statement, String sql, Object[] parameters) throws SQLException {
        // Every ConnectorException raised below, from parsing to reading rows, leaves as an
        // SQLException that carries it as its cause.
        try {
            // Pass-through text is VQL (e.g. \' in strings), which the SQL parser need not take;
            // procedures (EXEC or the call escape) are not.
            if (TextUtil.toBoolean(connection.getProvider().get("querypassthrough"), false)
                    && !sql.trim().toUpperCase().startsWith("EXEC") && !sql.trim().startsWith("{")) {
                return passthrough(statement, vql(sql, parameters));
            }
            SqlNode node = SqlParser.parse(sql);
            // Binding comes before the ExecStatement check, so the ? values are set on procedures
            // as well as on queries.
            node.bind(parameters);
            if (node instanceof ExecStatement) {
                return procedure(statement, (ExecStatement) node);
            }
            try {
                List<Exception> errors = new ArrayList<Exception>();
                // The parsed tree is visited by a ConstraintSplitter before it runs; any exception
                // it throws becomes a ConnectorException with code 500 and its message.
                new ConstraintSplitter(null, errors).visit(node, new VisitContext());
            } catch (Exception e) {
                throw new ConnectorException("500", e.getMessage(), e);
            }
            Result result = query(node);
            BaseResultSet rs = new BaseResultSet(statement, connection);
            // The labels and types lists are parallel, so the i-th label gets the i-th SQL type.
            rs.setColumns(result.labels.toArray(new String[result.labels.size()]), toArray(result.types));
            rs.setRows(result.rows);
            return rs;
        } catch (ConnectorException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /** The engine's view of this connection, kept in the provider's session cache. */
    private synchronized ConnectionProperties vault() {
        // The first call creates both the ConnectionProperties and the engine; the method is
        // synchronized, so statements run from several threads share one pair.
        if (vault == null) {
            vault = ConnectionProperties.create(connection.getProvider().getProperties(), connection.getProvider().session());
            engine = VaultOperations.createEngine(connection.getProvider());
        }
        return vault;
    }

    /**
     * Runs a script with the given inputs and returns the rows it pushes; planned (null for a
     * procedure or pass-through) holds the table's planned query and description.
     */
    private Vector<DataItem> run(String script, DataItem input, ServerContext planned) throws ConnectorException {
        ConnectionProperties connection = vault();
        final Vector<DataItem> rows = new Vector<DataItem>();
        RequestHandler collect = new RequestHandler() {
            public void handle(RequestContext ctx, DataItem row) {
                // Each pushed row is stored as DataItem.snapshot(row, false), not as the pushed
                // item itself.
                rows.add(DataItem.snapshot(row, false));
            }
        };
        // The script's text output goes to a ByteArrayOutputStream that is never read; only the
        // rows pushed to the callback are returned.
        RequestContext rc = new RequestContext(engine, collect, null, new ByteArrayOutputStream(),
                new ResourceLoader(engine.getDefaultPath()), RequestContext.BACKEND_MODE);
        // Scripts find the connection under CONNECTION, the name ServerContext.getConnection looks
        // up.
        rc.setObject("CONNECTION", connection);
        if (planned == null) {
            // A procedure's inputs may be streams, which only the script's own call carries.
            rc.runScript(script, input, null, null, null);
            return rows;
        }
        // Only these two objects of the planning context reach the script's RequestContext; read
        // sets tablemetadata when the table declares metadata.
        for (String name : new String[] { "vaultquery", "tablemetadata" }) {
            if (planned.getObject(name) != null) {
                rc.setObject(name, planned.getObject(name));
            }
        }
        // A GETDELETED read is marked on the request's meta as data:httpmethod GETDELETED.
        if (planned.getOperationType() == OperationType.GETDELETED) {
            rc.currentMeta().set("data:httpmethod", "GETDELETED");
        }
        // A table's rows come through the iterator, which runs the script on a worker thread.
        QueuedResultIterator iterator = QueuedResultIterator.create(new HttpContext(rc), script, new RowResultSet(input),
                null, null, false);
        // hasMore(-1) is called until it reports no more rows; each row is taken from the
        // iterator's current RowResultSet.
        while (iterator.hasMore(-1)) {
            rows.add(((RowResultSet) iterator.getResultSet()).getRow());
        }
        return rows;
    }

    /** The columns of a table, in order, and its rows. */
    private static final class Table {
        /**
         * The table as the query names it; tableOf matches qualifiers against both its getName()
         * and its table name.
         */
        TableRef ref;
        /**
         * Column definitions; tableOf and columnOf resolve column names through it.
         */
        ObjectConfig config;
        /**
         * One DataItem per row, with values keyed by lowercased column name.
         */
        List<DataItem> rows;
        /**
         * Flags the planner writes when Vault applies a clause itself; select and read treat
         * "true" under where, orderby or offset as already done.
         */
        DataItem pushed = new DataItem();
    }

    /** A query's result: the column labels, their SQL types and the rows. */
    private static final class Result {
        /**
         * Labels and types stay the same length, and each row array has one value per label.
         */
        final List<String> labels = new ArrayList<String>();
        final List<Integer> types = new ArrayList<Integer>();
        /**
         * Not final: distinct and the OFFSET/LIMIT cut replace it with a new list.
         */
        List<Object[]> rows = new ArrayList<Object[]>();
    }

    /**
     * What a condition, a sort key or a select item reads: one row, or for a grouped query the
     * rows of one group (columns read its first row).
     */
    private static final class Scope {
        /**
         * One slot per table in FROM order, the same index as tables; a slot is null on a LEFT
         * join's unmatched side, and every slot of an empty group is null.
         */
        final DataItem[] row;
        final List<Table> tables;
        /**
         * Null for a row scope, in which any aggregate is an error.
         */
        final List<DataItem[]> group;

        Scope(DataItem[] row, List<Table> tables, List<DataItem[]> group) {
            this.row = row;
            this.tables = tables;
            this.group = group;
        }

        Object value(ExpressionNode node) throws ConnectorException {
            if (!(node instanceof AggregateNode)) {
                // For a grouped scope a non-aggregate operand reads row, which is the group's
                // first row.
                return SqlExecutor.value(node, row, tables);
            }
            // WHERE and ON conditions are matched on row scopes, so an aggregate inside them ends
            // here.
            if (group == null) {
                throw new ConnectorException("500", "An aggregate can only be selected, sorted on or used in HAVING: " + node + ".");
            }
            AggregateNode a = (AggregateNode) node;
            List<Object> values = new ArrayList<Object>();
            for (DataItem[] r : group) {
                // COUNT(*) has no argument, so each row contributes "*" and is counted. Null
                // values and values with empty text are dropped before aggregate() sees them: a
                // group with "5", "" and null gives COUNT(col) = 1.
                Object v = a.getArgument() == null ? "*" : SqlExecutor.value(a.getArgument(), r, tables);
                if (v != null && !text(v).isEmpty()) {
                    values.add(v);
                }
            }
            return aggregate(a.getFunction(), values);
        }
    }

    /** Runs a SELECT, or the SELECTs of a UNION (duplicate rows removed unless UNION ALL). */
    private Result query(SqlNode node) throws ConnectorException {
        // Each side of a UNION may itself be a SetQuery, so nested unions run recursively, left
        // side first.
        if (node instanceof SelectQuery) {
            return select((SelectQuery) node);
        }
        SetQuery set = (SetQuery) node;
        Result left = query(set.getLeft());
        Result right = query(set.getRight());
        // Only the column counts are checked; the result keeps the left side's labels and types.
        if (left.labels.size() != right.labels.size()) {
            throw new ConnectorException("500", "The SELECTs of a UNION must select as many columns each: "
                    + left.labels.size() + " and " + right.labels.size() + ".");
        }
        left.rows.addAll(right.rows);
        if (!set.isAll()) {
            left.rows = distinct(left.rows);
        }
        return left;
    }

    private static List<Object[]> distinct(List<Object[]> rows) {
        // Rows are keyed by the text of each value, with null kept apart from the text "null", and
        // the LinkedHashMap keeps the first of each set of equal rows in its original order. E.g.
        // (1, a), (1, a), (2, null) give two rows; BigDecimal 1.0 and 1 differ as text and both
        // stay.
        Map<List<String>, Object[]> kept = new LinkedHashMap<List<String>, Object[]>();
        for (Object[] row : rows) {
            List<String> key = new ArrayList<String>();
            for (Object v : row) {
                key.add(v == null ? null : text(v));
            }
            if (!kept.containsKey(key)) {
                kept.put(key, row);
            }
        }
        return new ArrayList<Object[]>(kept.values());
    }

    /** Runs each IN (SELECT ...) below the node and puts the values of its one column in its place. */
    private void subqueries(QueryNode node) throws ConnectorException {
        // The list returned by getValueNodes is cleared and refilled with one literal per non-null
        // value of the subquery's column, so later steps see a plain IN list; an empty result
        // leaves no values, and IN then matches nothing.
        if (node instanceof Comparison && ((Comparison) node).getValueNode() instanceof SubqueryNode) {
            List<ExpressionNode> values = ((Comparison) node).getValueNodes();
            SubqueryNode subquery = (SubqueryNode) values.get(0);
            Result result = query(subquery.getQuery());
            if (result.labels.size() != 1) {
                throw new ConnectorException("500", "The subquery of IN must select one column, not "
                        + result.labels.size() + ": " + subquery + ".");
            }
            values.clear();
            for (Object[] row : result.rows) {
                if (row[0] != null) {
                    values.add(new LiteralNode(text(row[0])));
                }
            }
        } else if (node != null && node.getChildren() != null) {
            for (QueryNode child : node.<QueryNode>getChildren()) {
                subqueries(child);
            }
        }
    }

    private Result select(SelectQuery query) throws ConnectorException {
        // Subqueries run first so the WHERE and ON conditions hold literal IN lists before they
        // are planned, pushed or matched.
        subqueries(query.getWhere());
        for (Join join : query.getJoins()) {
            subqueries(join.getCondition());
        }
        List<TableRef> refs = query.getTables();
        List<Table> tables = new ArrayList<Table>();
        // With one table the whole query is offered to its source and the pushed flags can skip
        // steps below; with several, each table gets a part and every step runs here.
        boolean single = refs.size() == 1;
        VaultQueryBuilder planner = null;
        if (!single) {
            try {
                // The planner sees all predicates and tables under the VAULT dialect; part() asks
                // it which earlier table's values can narrow each later table.
                planner = new VaultQueryBuilder(-1, -1, new SchemaSource(SqlDialect.VAULT, new VisitContext()));
                planner.prepare(query.getPredicates(), refs, PlanMode.All);
            } catch (Exception e) {
                throw new ConnectorException("500", e.getMessage(), e);
            }
        }
        // Rows as one DataItem per table (null for the missing side of a left join).
        List<DataItem[]> rows = new ArrayList<DataItem[]>();
        for (int t = 0; t < refs.size(); t++) {
            // A null part means the table can match no row; read then returns its columns with no
            // rows.
            SelectQuery part = single ? query : part(query, t, planner, rows, tables);
            Table table = read(refs.get(t), query, part);
            tables.add(table);
            if (t == 0) {
                for (DataItem r : table.rows) {
                    rows.add(new DataItem[] { r });
                }
            } else {
                // Join t−1 is the one that attaches table t, since getJoins lists the joins in
                // FROM order starting at the first table.
                rows = join(rows, tables, t, query.getJoins().get(t - 1));
            }
        }
        Table first = tables.get(0);
        // WHERE is skipped here only when a single table's source applied it; with several tables
        // it is always applied to the joined rows, even for terms already sent to a source.
        boolean filter = query.getWhere() != null && !(single && "true".equals(first.pushed.get("where")));
        List<Scope> scopes = new ArrayList<Scope>();
        for (DataItem[] row : rows) {
            Scope scope = new Scope(row, tables, null);
            if (!filter || matches(query.getWhere(), scope)) {
                scopes.add(scope);
            }
        }
        if (query.isAggregated()) {
            // Grouping replaces the row scopes with one scope per kept group, which sorting and
            // projection then see.
            scopes = group(query, tables, scopes);
        }
        if (!query.getOrderBy().isEmpty() && !(single && "true".equals(first.pushed.get("orderby")))) {
            sort(scopes, query);
        }
        // DISTINCT runs on the projected values, so rows that differ only in unselected columns
        // collapse.
        Result result = project(query, tables, scopes);
        if (query.isDistinct()) {
            result.rows = distinct(result.rows);
        }
        // getOffsetValue returns −1 when there is no OFFSET, hence the max with 0; a pushed offset
        // was applied by the source, so no rows are skipped here.
        int offset = single && "true".equals(first.pushed.get("offset")) ? 0 : Math.max(0, query.getOffsetValue());
        int limit = query.getLimitValue();
        // With 10 rows, OFFSET 3 and LIMIT 5, end = min(10, 8) = 8 and rows 3 to 7 remain; with
        // OFFSET 12, end = 10 and the start is clamped to 10, giving none. The copy keeps the
        // result from holding a subList view.
        int end = limit < 0 ? result.rows.size() : Math.min(result.rows.size(), offset + limit);
        result.rows = new ArrayList<Object[]>(result.rows.subList(Math.min(offset, end), end));
        return result;
    }

    /**
     * The groups of rows with equal GROUP BY values (all rows are one group when there is no GROUP
     * BY), those that HAVING keeps. Each selected column must be grouped or aggregated.
     */
    private static List<Scope> group(SelectQuery query, List<Table> tables, List<Scope> rows) throws ConnectorException {
        for (SelectColumn c : query.getColumns()) {
            // Every non-aggregate item must be a bare column listed in GROUP BY; without GROUP BY
            // any non-aggregate item fails.
            if (!c.isAggregate() && !grouped(c.getExpression(), query, tables)) {
                throw new ConnectorException("500", "The column " + c + " is neither grouped nor aggregated.");
            }
        }
        Map<List<String>, List<DataItem[]>> groups = new LinkedHashMap<List<String>, List<DataItem[]>>();
        // Without GROUP BY one empty-key group is added before any row, so an aggregate over no
        // rows still gives one row, e.g. COUNT(*) of an empty table gives 0.
        if (query.getGroupBy().isEmpty()) {
            groups.put(new ArrayList<String>(), new ArrayList<DataItem[]>());
        }
        for (Scope row : rows) {
            List<String> key = new ArrayList<String>();
            for (ExpressionNode e : query.getGroupBy()) {
                Object v = row.value(e);
                // Keys use the text of each value with null kept apart, and groups stay in the
                // order their first row appeared.
                key.add(v == null ? null : text(v));
            }
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<DataItem[]>());
            }
            groups.get(key).add(row.row);
        }
        List<Scope> kept = new ArrayList<Scope>();
        for (List<DataItem[]> g : groups.values()) {
            // Only the pre-added group can be empty; its scope reads an array of null slots, so
            // selected columns read null.
            Scope scope = new Scope(g.isEmpty() ? new DataItem[tables.size()] : g.get(0), tables, g);
            // HAVING is matched on the group scope, so its aggregates are computed over that
            // group's rows.
            if (query.getHaving() == null || matches(query.getHaving(), scope)) {
                kept.add(scope);
            }
        }
        return kept;
    }

    /** True when the expression is a column the query groups by. */
    private static boolean grouped(ExpressionNode e, SelectQuery query, List<Table> tables) throws ConnectorException {
        for (ExpressionNode g : query.getGroupBy()) {
            // Columns match when they resolve to the same table index and the same ColumnInfo
            // object, so a qualified and an unqualified reference to one column count as the same;
            // any other expression is never grouped.
            if (e instanceof ColumnNode && g instanceof ColumnNode && tableOf((ColumnNode) g, tables) == tableOf((ColumnNode) e, tables)
                    && columnOf((ColumnNode) g, tables) == columnOf((ColumnNode) e, tables)) {
                return true;
            }
        }
        return false;
    }

    /** COUNT, SUM, AVG, MIN or MAX of the non-null values; null when there is none (COUNT: 0). */
    private static Object aggregate(String function, List<Object> values) throws ConnectorException {
        if (function.equals("COUNT")) {
            // The values already lack nulls and empty text, so COUNT counts only present values.
            return Long.valueOf(values.size());
        }
        if (values.isEmpty()) {
            return null;
        }
        // best starts as the first value, and comparing it with itself changes nothing; MIN keeps
        // a smaller value, every other function a bigger one, and only MIN and MAX return it.
        Object best = values.get(0);
        BigDecimal sum = BigDecimal.ZERO;
        for (Object v : values) {
            int r = compare(v, best);
            if (function.equals("MIN") ? r < 0 : r > 0) {
                best = v;
            }
            if (function.equals("SUM") || function.equals("AVG")) {
                // SUM and AVG fail on the first value that does not parse as a number.
                BigDecimal n = number(v);
                if (n == null) {
                    throw new ConnectorException("500", function + " takes numbers only, not '" + v + "'.");
                }
                sum = sum.add(n);
            }
        }
        // MIN and MAX return the original value, not a number; AVG divides with DECIMAL64
        // precision, so 2, 3 and 4 give SUM 9 and AVG 3, while 1, 1 and 2 give AVG
        // 1.333333333333333.
        return function.equals("SUM") ? sum
                : function.equals("AVG") ? sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64) : best;
    }

    /**
     * What of a join reaches one table's source: the WHERE terms on it alone (for the first table
     * and inner-joined ones), and the join values of the tables read before it (value
     * propagation: column IN (values)). Null when the table's rows cannot match anything.
     */
    private SelectQuery part(SelectQuery query, int t, VaultQueryBuilder planner, List<DataItem[]> rows, List<Table> tables)
            throws ConnectorException {
        TableRef ref = query.getTables().get(t);
        // Each part starts as SELECT * over a new TableRef that holds only the table name.
        SelectQuery part = SelectQuery.all();
        part.setFrom(new TableRef(ref.getTableName()));
        if (query.isAggregated() || query.isDistinct()) {
            // Rows grouped or made distinct later are read whole, not cut to MaxRows; one table's
            // rows are distinct already.
            part.setClause(ClauseType.Distinct);
        }
        Condition where = null;
        // A LEFT join's table gets no WHERE or ON terms, so its rows are read whole; select still
        // applies WHERE after the join.
        if (t == 0 || query.getJoins().get(t - 1).getType() == JoinType.INNER) {
            // An inner join's ON terms filter like WHERE terms do.
            List<Condition> all = terms(query.getWhere(), new ArrayList<Condition>());
            // For a later table its join's ON terms are appended to the same list as the WHERE
            // terms, and only comparisons reading that table alone are ANDed into its part.
            for (Condition term : t == 0 ? all : terms(query.getJoins().get(t - 1).getCondition(), all)) {
                if (term instanceof Comparison && covers((Comparison) term, ref)) {
                    where = where == null ? term : new BinaryCondition(where, LogicalOperator.And, term);
                }
            }
        }
        PropagationPlan plan;
        try {
            // The first table is read without a plan; later tables ask the planner for a plan on
            // their reference, and only value propagation or above is used.
            plan = t == 0 ? null : planner.getPlan(ref, 0, PlanMode.All);
        } catch (Exception e) {
            throw new ConnectorException("500", e.getMessage(), e);
        }
        // Values of each source column are read from the rows joined so far and kept once each by
        // text, e.g. 7, 7 and 9 give IN (7, 9).
        if (plan != null && plan.getLevel().compareTo(PropagationLevel.ValuePropagation) >= 0) {
            List<ExpressionNode> values = new ArrayList<ExpressionNode>();
            List<String> seen = new ArrayList<String>();
            for (PropagationSource source : plan.getSources()) {
                for (PropagatedComparison from : source.getComparisons()) {
                    for (DataItem[] row : rows) {
                        Object v = value(from.getExpression().getColumn(), row, tables);
                        if (v != null && !seen.contains(v.toString())) {
                            seen.add(v.toString());
                            values.add(new LiteralNode(v.toString()));
                        }
                    }
                }
            }
            // No values means no earlier row can pair with this table, so null is returned and
            // nothing is read.
            if (values.isEmpty()) {
                return null;
            }
            // The IN is written on the plan's column, tied to the part's own FROM reference, and
            // ANDed with any terms gathered above.
            Condition in = new ComparisonCondition(new ColumnNode(null, plan.getColumn().getColumn().getName(), part.getFrom()), Operator.IN, values);
            where = where == null ? in : new BinaryCondition(where, LogicalOperator.And, in);
        }
        part.setWhere(where);
        return part;
    }

    /**
     * Only AND nodes are split; OR and parenthesized conditions stay whole terms. Terms are
     * appended to out, which is also returned.
     */
    private static List<Condition> terms(Condition c, List<Condition> out) {
        if (c instanceof BinaryCondition && ((BinaryCondition) c).getOperator() == LogicalOperator.And) {
            terms(((BinaryCondition) c).getLeft(), out);
            terms(((BinaryCondition) c).getRight(), out);
        } else if (c != null) {
            out.add(c);
        }
        return out;
    }

    /** True when the comparison reads this table alone (a column not tied to a table is not). */
    private static boolean covers(Comparison c, TableRef ref) {
        for (ExpressionNode e : c.getChildren()) {
            // An unqualified column would go to whichever table has it first, so any such column
            // keeps the term out of every part.
            if (e instanceof ColumnNode && (((ColumnNode) e).getTable() == null || ((ColumnNode) e).getTable().getName() == null)) {
                return false;
            }
        }
        return c.coversOnly(ref);
    }

    /**
     * Reads one table: part holds what is offered to Vault (the whole query when it is alone);
     * a null part reads no rows.
     */
    private Table read(TableRef ref, SelectQuery query, SelectQuery part) throws ConnectorException {
        // Identity tells the single-table case apart: select passes the query itself only when it
        // has one table.
        boolean single = part == query;
        Table table = new Table();
        table.ref = ref;
        if (ref.getSubquery() != null) {
            // A subquery in FROM: the columns and rows of its result, as text.
            Result result = query(ref.getSubquery());
            table.config = new ObjectConfig(ref.getName());
            table.rows = new ArrayList<DataItem>();
            for (int i = 0; i < result.labels.size(); i++) {
                table.config.addColumn(new ColumnInfo(result.labels.get(i), result.types.get(i)));
            }
            for (Object[] values : part == null ? new ArrayList<Object[]>() : result.rows) {
                DataItem item = new DataItem();
                for (int i = 0; i < values.length; i++) {
                    item.set(result.labels.get(i).toLowerCase(), values[i] == null ? null : text(values[i]));
                }
                table.rows.add(item);
            }
            return table;
        }
        String name = ref.getTableName();
        DataItem input = new DataItem();
        // The planning context has no sink; it carries the operation type and the objects run
        // copies into the script's RequestContext.
        ServerContext planning = new ServerContext(vault(), input, null);
        if (query.isGetDeleted()) {
            planning.setOperationType(OperationType.GETDELETED);
        }
        String script = name + ".rsd";
        DataSource scripts = new DataSource(engine.getResourceCache(), new ResourceLoader(engine.getDefaultPath()));
        // Three paths: declared metadata reads through NAME.rsd after planning; a script without
        // metadata runs at once; no script at all reads through SYS_DATA.RSD with the table name
        // as input.
        TableMetadata scripted = scripts.getMetadata(name);
        if (scripted != null) {
            planning.setObject("tablemetadata", scripted);
        } else if (scripts.getText(script) != null) {
            // A script that declares no columns (sys_connect): its rows' values are the columns.
            table.rows = run(script, input, planning);
            table.config = new ObjectConfig(name);
            // All such columns are VARCHAR, named as the first row names them; no rows means no
            // columns.
            for (String column : table.rows.isEmpty() ? new Vector<String>() : table.rows.get(0).getNames("*")) {
                table.config.addColumn(new ColumnInfo(column, Types.VARCHAR));
            }
            return table;
        } else {
            input.set("table", name);
            script = "SYS_DATA.RSD";
        }
        // Equalities on the table's columns are its script's inputs too (e.g. sys_tablecolumns).
        inputs(part == null ? null : part.getWhere(), input);
        table.config = RestClient.loadObjectConfig(planning, name, true);
        // A null part returns the columns with no rows, and no script runs.
        if (part == null) {
            table.rows = new ArrayList<DataItem>();
            return table;
        }
        // Planning runs for SYS_DATA reads and for declared tables whose other:endpoint is set; it
        // records in table.pushed what Vault takes.
        if (scripted == null || !TextUtil.isEmpty(scripted.get("other:endpoint"))) {
            VaultQuery vq = VaultSelectOperation.plan(planning, name, part, table.pushed);
            // With one table and every WHERE and ORDER BY applied by Vault, the planned column
            // list is kept.
            if (!single || part.getWhere() != null && !"true".equals(table.pushed.get("where"))
                    || !part.getOrderBy().isEmpty() && !"true".equals(table.pushed.get("orderby"))) {
                // The columns the conditions and the sort read here must come too.
                vq.setSelectStatement(SelectQuery.all());
            }
        }
        // run gets the planning context, so the rows come through the iterator along with its
        // vaultquery and tablemetadata.
        table.rows = run(script, input, planning);
        if (query.isGetDeleted()) {
            // Conditions on a deleted record read the columns Vault reports of it.
            table.config = new ObjectConfig(name);
            for (ColumnInfo c : columns(table, true)) {
                table.config.addColumn(c);
            }
        }
        return table;
    }

    private static void inputs(Condition where, DataItem input) {
        // E.g. a = 'x' AND b > 3 sets only input a to x; terms under OR or parentheses are not
        // read, and a later equality on the same column overwrites an earlier one.
        if (where instanceof BinaryCondition && ((BinaryCondition) where).getOperator() == LogicalOperator.And) {
            inputs(((BinaryCondition) where).getLeft(), input);
            inputs(((BinaryCondition) where).getRight(), input);
        } else if (where instanceof Comparison && ((Comparison) where).getOperatorType() == Operator.EQUAL
                && ((Comparison) where).getValueNode() != null && ((Comparison) where).getValueNode().getValue() != null) {
            input.set(((Comparison) where).getColumnName(), text(((Comparison) where).getValueNode().getValue()));
        }
    }

    private List<DataItem[]> join(List<DataItem[]> left, List<Table> tables, int t, Join join) throws ConnectorException {
        // A nested loop: each left row is paired with each row of table t, and the pair is kept
        // when the ON condition matches on it; without a condition every pair is kept.
        List<DataItem[]> out = new ArrayList<DataItem[]>();
        for (DataItem[] l : left) {
            boolean found = false;
            for (DataItem r : tables.get(t).rows) {
                // A new array is made per pair, its first t slots copied from the left row, so the
                // left list's arrays are never changed.
                DataItem[] row = new DataItem[t + 1];
                System.arraycopy(l, 0, row, 0, t);
                row[t] = r;
                if (join.getCondition() == null || matches(join.getCondition(), new Scope(row, tables, null))) {
                    out.add(row);
                    found = true;
                }
            }
            // For a LEFT join a left row with no match is kept once, with slot t left null.
            if (!found && join.getType() == JoinType.LEFT) {
                DataItem[] row = new DataItem[t + 1];
                System.arraycopy(l, 0, row, 0, t);
                out.add(row);
            }
        }
        return out;
    }

    /** The table a column belongs to: by its qualifier, else the first table that has it. */
    private static int tableOf(ColumnNode column, List<Table> tables) throws ConnectorException {
        // A qualifier matches getName() or the table name, ignoring case; an unqualified name goes
        // to the first table in FROM order whose config has it, so a name found in two tables
        // reads the first.
        for (int i = 0; i < tables.size(); i++) {
            TableRef ref = tables.get(i).ref;
            if (column.getQualifier() != null ? TextUtil.equalsIgnoreCase(column.getQualifier(), ref.getName())
                    || TextUtil.equalsIgnoreCase(column.getQualifier(), ref.getTableName())
                    : tables.get(i).config.getColumn(column.getName()) != null) {
                return i;
            }
        }
        throw new ConnectorException("500", "Unknown column: " + (column.getQualifier() == null ? "" : column.getQualifier() + ".") + column.getName() + ".");
    }

    private static ColumnInfo columnOf(ColumnNode column, List<Table> tables) throws ConnectorException {
        ColumnInfo info = tables.get(tableOf(column, tables)).config.getColumn(column.getName());
        // A qualified column missing from its table's config fails here.
        if (info == null) {
            throw new ConnectorException("500", "Unknown column: " + column.getName() + ".");
        }
        return info;
    }

    /** The value of an operand on a row: a column's text, or a literal's or parameter's value. */
    private static Object value(ExpressionNode node, DataItem[] row, List<Table> tables) throws ConnectorException {
        if (node instanceof ColumnNode) {
            // A null slot, from a LEFT join or an empty group, gives null; otherwise the item is
            // read by the config's column name, lowercased.
            DataItem item = row[tableOf((ColumnNode) node, tables)];
            return item == null ? null : item.get(columnOf((ColumnNode) node, tables).getName().toLowerCase());
        }
        // Literals and parameters give their own value; a null node gives null.
        return node == null ? null : node.getValue();
    }

    private static boolean matches(Condition c, Scope row) throws ConnectorException {
        if (c instanceof ParenCondition) {
            return matches(((ParenCondition) c).getCondition(), row);
        }
        if (c instanceof BinaryCondition) {
            BinaryCondition b = (BinaryCondition) c;
            boolean left = matches(b.getLeft(), row);
            // AND and OR short-circuit, so the right side is not evaluated when the left decides.
            return b.getOperator() == LogicalOperator.Or ? left || matches(b.getRight(), row)
                    : left && matches(b.getRight(), row);
        }
        // Any other condition is taken to be a Comparison.
        Comparison cmp = (Comparison) c;
        OperatorType op = cmp.getOperatorType();
        Object left = row.value(cmp.getLeft());
        if (op == Operator.IS_NULL || op == Operator.IS_NOT_NULL) {
            // Empty text counts as null, so IS NULL matches both a missing value and "".
            return (left == null || left.toString().isEmpty()) == (op == Operator.IS_NULL);
        }
        // A null left operand fails every other operator, NOT_EQUAL and NOT_IN included.
        if (left == null) {
            return false;
        }
        if (op == Operator.IN || op == Operator.NOT_IN) {
            // IN is true when any listed value compares equal; an empty list makes IN false and
            // NOT IN true.
            boolean in = false;
            for (ExpressionNode v : cmp.getValueNodes()) {
                in |= compare(left, row.value(v)) == 0;
            }
            return in == (op == Operator.IN);
        }
        Object right = row.value(cmp.getValueNode());
        if (right == null) {
            return false;
        }
        if (op == Operator.LIKE || op == Operator.NOT_LIKE) {
            return like(left.toString(), right.toString()) == (op == Operator.LIKE);
        }
        // Any operator not matched above is taken as >=.
        int r = compare(left, right);
        if (op == Operator.EQUAL) {
            return r == 0;
        } else if (op == Operator.NOT_EQUAL) {
            return r != 0;
        } else if (op == Operator.SMALLER) {
            return r < 0;
        } else if (op == Operator.SMALLER_EQUAL) {
            return r <= 0;
        } else if (op == Operator.BIGGER) {
            return r > 0;
        }
        return r >= 0;
    }

    /** Compares as numbers when both sides are numbers, else as text (ignoring case, as Vault does). */
    private static int compare(Object a, Object b) {
        // "10" and "9" compare as numbers, 10 above 9; "10" and "abc" compare as text; "A" and "a"
        // are equal.
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return text(a).compareToIgnoreCase(text(b));
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        try {
            // Only numbers and strings are parsed, after trimming; other types, and strings such
            // as "" or "abc", give null and compare as text.
            return o instanceof Number || o instanceof String ? new BigDecimal(o.toString().trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(Object o) {
        // toPlainString keeps BigDecimal text free of exponents, e.g. 1E+3 becomes 1000; null
        // becomes the text "null".
        return o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : String.valueOf(o);
    }

    /** SQL LIKE: % any run, _ one character, ignoring case. */
    private static boolean like(String value, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            // Every other character is quoted, so regex metacharacters in the pattern match only
            // themselves: "a.%" matches "a.bc" but not "axbc".
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        // matches() requires the whole value to fit; DOTALL lets % and _ match line breaks.
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    private static void sort(List<Scope> rows, final SelectQuery query) throws ConnectorException {
        // Comparator.compare cannot throw a checked exception, so a failure is stored and compare
        // returns 0; it is rethrown once sorting ends.
        final ConnectorException[] failure = new ConnectorException[1];
        Collections.sort(rows, new Comparator<Scope>() {
            public int compare(Scope a, Scope b) {
                try {
                    for (SortNode s : query.getOrderBy()) {
                        ExpressionNode key = sortKey(s.getExpression(), query);
                        Object x = a.value(key);
                        Object y = b.value(key);
                        // Nulls sort before values ascending and after them descending, since the
                        // whole result is negated for DESC.
                        int r = x == null ? (y == null ? 0 : -1) : y == null ? 1 : SqlExecutor.compare(x, y);
                        if (r != 0) {
                            return s.getDirection() == SortDirection.Desc ? -r : r;
                        }
                    }
                } catch (ConnectorException e) {
                    failure[0] = e;
                }
                // Rows equal on every key give 0, and Collections.sort is stable, so they keep
                // their earlier order.
                return 0;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** A sort key that names the alias of a select item stands for that item. */
    private static ExpressionNode sortKey(ExpressionNode key, SelectQuery query) {
        // Only an unqualified name is matched against aliases, and an alias wins over a table
        // column of the same name; e.g. ORDER BY n with COUNT(*) AS n sorts by the count.
        if (key instanceof ColumnNode && ((ColumnNode) key).getQualifier() == null) {
            for (SelectColumn c : query.getColumns()) {
                if (c.getAlias() != null && NameUtil.sameName(c.getAlias(), ((ColumnNode) key).getName())) {
                    return c.getExpression();
                }
            }
        }
        return key;
    }

    /**
     * The columns of a table; for GETDELETED those Vault reports of a deleted record: its id and
     * its Vault fields (names with an underscore, e.g. date_deleted), as the first row has them.
     */
    private static List<ColumnInfo> columns(Table table, boolean deleted) {
        if (!deleted) {
            List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
            for (ColumnInfo c : table.config.getColumns()) {
                // Columns flagged @input are left out of the result.
                if (!TextUtil.toBoolean(c.getAttribute("@input"), false)) {
                    columns.add(c);
                }
            }
            return columns;
        }
        List<ColumnInfo> reported = new ArrayList<ColumnInfo>();
        // With no rows the reported columns are taken to be id and date_deleted.
        Vector<String> names = table.rows.isEmpty() ? new Vector<String>(java.util.Arrays.asList("id", "date_deleted"))
                : table.rows.get(0).getNames("*");
        for (String name : names) {
            // A name is kept when it is id or has an underscore after its first character; date_
            // names are TIMESTAMP and the rest VARCHAR, so _x is dropped and date_deleted is a
            // TIMESTAMP.
            if (name.equals("id") || name.indexOf('_') > 0) {
                reported.add(new ColumnInfo(name, name.startsWith("date_") ? Types.TIMESTAMP : Types.VARCHAR));
            }
        }
        return reported;
    }

    /** The select list's columns and their values on each row (or group). */
    private static Result project(SelectQuery query, List<Table> tables, List<Scope> rows) throws ConnectorException {
        Result result = new Result();
        List<ExpressionNode> items = new ArrayList<ExpressionNode>(); // null for a column of a *
        // For a column of a * the source holds the table index and the key its lowercased name;
        // other items have −1 and null.
        List<Integer> sources = new ArrayList<Integer>();
        List<String> keys = new ArrayList<String>();
        for (SelectColumn c : query.getColumns()) {
            for (int t = 0; t < tables.size(); t++) {
                // A bare * expands every table in FROM order; t.* expands only the tables whose
                // getName() equals the qualifier, ignoring case.
                if (c instanceof SelectAllColumn && (((SelectAllColumn) c).getQualifier() == null
                        || TextUtil.equalsIgnoreCase(((SelectAllColumn) c).getQualifier(), tables.get(t).ref.getName()))) {
                    for (ColumnInfo info : columns(tables.get(t), query.isGetDeleted())) {
                        result.labels.add(info.getName());
                        result.types.add(info.getDataType());
                        items.add(null);
                        sources.add(t);
                        keys.add(info.getName().toLowerCase());
                    }
                }
            }
            if (!(c instanceof SelectAllColumn)) {
                ExpressionNode e = c.getExpression();
                String function = e instanceof AggregateNode ? ((AggregateNode) e).getFunction() : null;
                // MIN and MAX have their column's type; COUNT, SUM and AVG give numbers.
                ExpressionNode typed = function != null && function.matches("MIN|MAX") ? ((AggregateNode) e).getArgument() : e;
                // A non-column inside MIN or MAX passes, since function is set; it has no
                // ColumnInfo and is typed VARCHAR.
                if (!(typed instanceof ColumnNode) && function == null) {
                    throw new ConnectorException("500", "Only columns and aggregates can be selected: " + c + ".");
                }
                ColumnInfo info = typed instanceof ColumnNode ? columnOf((ColumnNode) typed, tables) : null;
                // Without an alias a column is labelled with its config name and any other item
                // with the expression's text.
                result.labels.add(c.getAlias() != null ? c.getAlias() : e instanceof ColumnNode ? info.getName() : e.toString());
                result.types.add(info != null ? info.getDataType() : "COUNT".equals(function) ? Types.BIGINT
                        : function.matches("SUM|AVG") ? Types.DECIMAL : Types.VARCHAR);
                items.add(e);
                sources.add(-1);
                keys.add(null);
            }
        }
        for (Scope row : rows) {
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++) {
                // Star columns read their table's slot by key; other items go through Scope.value,
                // so aggregates are computed per group.
                DataItem item = items.get(i) == null ? row.row[sources.get(i)] : null;
                values[i] = items.get(i) != null ? row.value(items.get(i)) : item == null ? null : item.get(keys.get(i));
            }
            result.rows.add(values);
        }
        return result;
    }

    /** QueryPassthrough: the SQL goes to Vault as VQL; the first rows describe the columns. */
    private ResultSet passthrough(BaseStatement statement, String sql) throws ConnectorException, SQLException {
        DataItem input = new DataItem();
        input.set("query", sql);
        // No planning context is given, so the script is called directly.
        Vector<DataItem> rows = run("SYS_DATA.RSD", input, null);
        List<String> names = new ArrayList<String>();
        List<Integer> types = new ArrayList<Integer>();
        BaseResultSet rs = new BaseResultSet(statement, connection);
        List<DataItem> data = new ArrayList<DataItem>();
        for (DataItem row : rows) {
            // Rows flagged @isschema give the columns in the order they arrive, named by
            // ColumnName and typed from DataTypeName; every other row is data.
            if (TextUtil.toBoolean(row.get("@isschema"), false)) {
                names.add(row.get("ColumnName"));
                types.add(SqlTypeNames.getType(row.get("DataTypeName")));
            } else {
                data.add(row);
            }
        }
        return fill(rs, names, types, data);
    }

    private static int[] toArray(List<Integer> types) {
        int[] sqlTypes = new int[types.size()];
        for (int i = 0; i < sqlTypes.length; i++) {
            sqlTypes[i] = types.get(i);
        }
        return sqlTypes;
    }

    /** Fills a result set with the named values of each row (names ignore case). */
    private static BaseResultSet fill(BaseResultSet rs, List<String> names, List<Integer> types, List<DataItem> rows) throws SQLException {
        rs.setColumns(names.toArray(new String[names.size()]), toArray(types));
        for (DataItem row : rows) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(names.get(i));
            }
            rs.addRow(values);
        }
        return rs;
    }

    /** The pass-through text with each ? outside quotes written as the VQL literal of its value. */
    private static String vql(String sql, Object[] values) throws ConnectorException {
        StringBuilder out = new StringBuilder();
        // Holds the open quote character, or 0 outside quotes.
        char quote = 0;
        for (int i = 0, n = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quote == 0 && c == '?') {
                // Too few values fail with the position of the first unbound ?; values beyond the
                // last ? are ignored.
                if (values == null || n >= values.length)
                    throw new ConnectorException("500", "No value was given for parameter " + (n + 1) + ".");
                Object v = values[n++];
                // Null and booleans are written bare; numbers as plain decimals, so 1.0E10 becomes
                // 10000000000; dates are quoted through VaultConnector.formatDate, whose second
                // argument is false only for java.sql.Date; other values are quoted with backslash
                // and then ' escaped, so it's becomes 'it\'s'.
                out.append(v == null || v instanceof Boolean ? String.valueOf(v)
                        : v instanceof Number ? new BigDecimal(v.toString()).toPlainString()
                        : "'" + (v instanceof java.util.Date ? VaultConnector.formatDate(v.toString(), !(v instanceof java.sql.Date))
                        : text(v).replace("\\", "\\\\").replace("'", "\\'")) + "'");
                continue;
            }
            // Copying the backslash with the next character keeps an escaped quote from closing
            // the string.
            if (quote != 0 && c == '\\' && i + 1 < sql.length())
                out.append(c).append(sql.charAt(++i)); // an escaped character inside quotes
            else {
                // Outside quotes ' or " opens a string; inside, only the same character closes it,
                // so " within '...' is plain text.
                quote = quote == 0 && (c == '\'' || c == '"') ? c : c == quote ? 0 : quote;
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * EXEC: runs NAME.RSB with the parameters as its inputs; its outputs are one row. The values of
     * a call escape go to the inputs in the order the script declares them.
     */
    private ResultSet procedure(BaseStatement statement, ExecStatement exec) throws ConnectorException, SQLException {
        String script = exec.getProcedureName() + ".rsb";
        String text = null;
        // The script text is loaded only when positional arguments are given, to map them onto its
        // declared inputs.
        if (!exec.getArguments().isEmpty()) {
            vault();
            text = new DataSource(engine.getResourceCache(), new ResourceLoader(engine.getDefaultPath())).getText(script);
        }
        if (text != null) {
            List<String> inputs = new ArrayList<String>();
            // Declared input items named other than * are the positional targets, in declaration
            // order.
            for (Object o : RequestContext.describe(text)) {
                String name = ((DataItem) o).get("name");
                if ("input".equals(((DataItem) o).name) && name != null && !name.equals("*")) {
                    inputs.add(name);
                }
            }
            if (exec.getArguments().size() > inputs.size()) {
                throw new ConnectorException("500", "The procedure " + exec.getProcedureName() + " takes " + inputs.size()
                        + " inputs, but " + exec.getArguments().size() + " values were given.");
            }
            for (int i = 0; i < exec.getArguments().size(); i++) {
                // The i-th argument goes to the i-th declared input; with fewer arguments the
                // remaining inputs get nothing by position.
                exec.getParams().put(inputs.get(i), exec.getArguments().get(i));
            }
        }
        DataItem input = new DataItem();
        for (Map.Entry<String, Object> p : exec.getValues().entrySet()) {
            Object v = p.getValue();
            // Strings, decimals and booleans become text inputs; any other non-null value is
            // passed as an object under stream:NAME; null values are left out.
            if (v instanceof String || v instanceof BigDecimal || v instanceof Boolean) {
                input.set(p.getKey(), text(v));
            } else if (v != null) {
                input.setObject("stream:" + p.getKey(), v); // as the tasks read streams
            }
        }
        // No planning context is given, so the script runs directly.
        Vector<DataItem> rows = run(script, input, null);
        List<String> names = new ArrayList<String>();
        List<Integer> types = new ArrayList<Integer>();
        for (DataItem row : rows) {
            // The columns are the union of the rows' names in first-seen order, names starting
            // with @ excluded, all typed VARCHAR.
            for (String n : row.getNames("*")) {
                if (!names.contains(n) && !n.startsWith("@")) {
                    names.add(n);
                    types.add(Types.VARCHAR);
                }
            }
        }
        // The result set comes from newProcedureResultSet, and every row returned is added to it.
        return fill(connection.newProcedureResultSet(statement), names, types, rows);
    }
}
