package AldaNo;

/**
 * `[INNER|LEFT] JOIN table ON condition`, hung on the table before it: a FROM clause is a chain
 * TableRef -> Join -> TableRef -> Join ... A null condition is a cross join.
 */
public class Join extends SqlNode implements JoinInfo {
	private final JoinType type;
	private final TableRef table;
	private final Condition condition;
	private final NodeList<ColumnNode> usingColumns;
	private final String joinHints;

	public Join(JoinType type, TableRef table, Condition condition, NodeList<ColumnNode> usingColumns,
			String joinHints) {
		this.type = type;
		this.table = table;
		this.condition = condition;
		this.usingColumns = usingColumns;
		this.joinHints = joinHints;
	}

	public JoinType getType() {
		return type;
	}

	/** The joined table (which may carry the next join). */
	public TableRef getTable() {
		return table;
	}

	public Condition getCondition() {
		return condition;
	}

	/** Columns of a USING join, kept through rewrites; the parser reads ON only. */
	public NodeList<ColumnNode> getUsingColumns() {
		return usingColumns;
	}

	/** Join hints kept through rewrites; the parser reads none. */
	public String getJoinHints() {
		return joinHints;
	}
}
