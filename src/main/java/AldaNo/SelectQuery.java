package AldaNo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT (or GETDELETED, which reads the deleted records of one table): [DISTINCT] columns,
 * FROM chain, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET. A SELECT DISTINCT has the
 * clause Distinct.
 */
public class SelectQuery extends QueryNode {
	private NodeList<SelectColumn> columns = new NodeList<SelectColumn>();
	private TableRef from;
	private Condition where;
	private final NodeList<ExpressionNode> groupBy = new NodeList<ExpressionNode>();
	private Condition having;
	private OrderByClause orderBy;
	private ExpressionNode limit;
	private ExpressionNode offset;
	private boolean getDeleted;

	/** A bare `SELECT *`: the statement of a read of every column. */
	public static SelectQuery all() {
		SelectQuery q = new SelectQuery();
		q.columns.add(new SelectAllColumn(null, null));
		return q;
	}

	public NodeList<SelectColumn> getColumns() {
		return columns;
	}

	public void setColumns(NodeList<SelectColumn> columns) {
		this.columns = columns;
	}

	/** The first table; the others hang on it through getJoin(). */
	public TableRef getFrom() {
		return from;
	}

	public void setFrom(TableRef from) {
		this.from = from;
	}

	/** The FROM tables in join order. */
	public List<TableRef> getTables() {
		List<TableRef> list = new ArrayList<TableRef>();
		for (TableRef t = from; t != null; t = t.getJoin() == null ? null : t.getJoin().getTable())
			list.add(t);
		return list;
	}

	/** The joins in order, read from the FROM chain. */
	public NodeList<Join> getJoins() {
		NodeList<Join> list = new NodeList<Join>();
		for (TableRef t = from; t != null && t.getJoin() != null; t = t.getJoin().getTable())
			list.add(t.getJoin());
		return list;
	}

	public Condition getWhere() {
		return where;
	}

	public void setWhere(Condition where) {
		this.where = where;
	}

	/** The GROUP BY items (clause GroupBy), empty when there are none. */
	public NodeList<ExpressionNode> getGroupBy() {
		return groupBy;
	}

	/** The HAVING condition (clause Having), or null. */
	public Condition getHaving() {
		return having;
	}

	public void setHaving(Condition having) {
		this.having = having;
	}

	/** True when the rows are grouped: GROUP BY, HAVING, or an aggregate selected or sorted on. */
	public boolean isAggregated() {
		for (SelectColumn c : columns)
			if (c.isAggregate())
				return true;
		return !groupBy.isEmpty() || having != null || orderBy != null && orderBy.isAggregate();
	}

	/** The ORDER BY clause, or null. */
	public OrderByClause getOrderByClause() {
		return orderBy;
	}

	public void setOrderByClause(OrderByClause orderBy) {
		this.orderBy = orderBy;
	}

	/** The ORDER BY keys, empty when there are none. */
	public OrderByList getOrderBy() {
		return orderBy != null ? orderBy.getOrderBy() : new OrderByList();
	}

	/** The LIMIT operand (a literal or parameter), or null. */
	public ExpressionNode getLimit() {
		return limit;
	}

	public void setLimit(ExpressionNode limit) {
		this.limit = limit;
	}

	public ExpressionNode getOffset() {
		return offset;
	}

	public void setOffset(ExpressionNode offset) {
		this.offset = offset;
	}

	/** The LIMIT as a number (parameters read as bound), -1 when there is none. */
	public int getLimitValue() throws ConnectorException {
		return count(limit, "LIMIT");
	}

	public int getOffsetValue() throws ConnectorException {
		return count(offset, "OFFSET");
	}

	/** VaultQuery's view of the LIMIT: a node whose value is the number as text, or null. */
	public FilterNode getLimitNode() throws ConnectorException {
		return limit == null ? null : new LiteralNode(String.valueOf(getLimitValue()));
	}

	public FilterNode getOffsetNode() throws ConnectorException {
		return offset == null ? null : new LiteralNode(String.valueOf(getOffsetValue()));
	}

	private static int count(ExpressionNode node, String clause) throws ConnectorException {
		if (node == null)
			return -1;
		Object value = node.getValue();
		try {
			int n = new BigDecimal(String.valueOf(value).trim()).intValueExact();
			if (n >= 0)
				return n;
		} catch (RuntimeException e) {
			// reported below
		}
		throw new ConnectorException("500", "The " + clause + " value must be a whole number of 0 or more: " + value);
	}

	public boolean isGetDeleted() {
		return getDeleted;
	}

	public void setGetDeleted(boolean getDeleted) {
		this.getDeleted = getDeleted;
	}

	/**
	 * The predicates for VaultQueryBuilder: the AND terms of WHERE, the AND terms of each ON
	 * condition (their getJoin() is the join), the GROUP BY items, HAVING, the aggregates selected,
	 * the query itself when it is DISTINCT, and the ORDER BY clause.
	 */
	public List<QueryNode> getPredicates() {
		List<QueryNode> list = new ArrayList<QueryNode>();
		addTerms(where, list);
		for (Join join : getJoins())
			addTerms(join.getCondition(), list);
		list.addAll(groupBy);
		if (having != null)
			list.add(having);
		for (SelectColumn c : columns)
			if (c.isAggregate())
				list.add(c);
		if (isDistinct())
			list.add(this);
		if (orderBy != null)
			list.add(orderBy);
		return list;
	}

	private static void addTerms(Condition c, List<QueryNode> list) {
		if (c instanceof BinaryCondition && ((BinaryCondition) c).getOperator() == LogicalOperator.And) {
			addTerms(((BinaryCondition) c).getLeft(), list);
			addTerms(((BinaryCondition) c).getRight(), list);
		} else if (c != null)
			list.add(c);
	}

	/** Hands every nested SELECT (derived tables, subquery operands) to the visitor. */
	public void visitSubqueries(SubqueryVisitor visitor) throws Exception {
		List<SelectQuery> found = new ArrayList<SelectQuery>();
		for (TableRef t : getTables()) {
			if (t.getSubquery() != null)
				found.add(t.getSubquery());
			if (t.getJoin() != null)
				collect(t.getJoin().getCondition(), found);
		}
		collect(where, found);
		for (SelectColumn c : columns)
			collect(c, found);
		for (SelectQuery q : found)
			visitor.visit(q, null);
	}

	private static void collect(QueryNode node, List<SelectQuery> found) {
		if (node instanceof SubqueryNode)
			found.add(((SubqueryNode) node).getQuery());
		List<QueryNode> children = node == null ? null : node.<QueryNode>getChildren();
		if (children != null)
			for (QueryNode child : children)
				collect(child, found);
	}
}
