package AldaNo;

/**
 * A column in a query, `name` or `qualifier.name`. The table is the FROM entry the qualifier
 * (alias or name) names; an unqualified column of a join is bound to a table without a name
 * until the caller resolves it with {@link #setTable}.
 */
public class ColumnNode extends ExpressionNode implements ColumnReference {
	private final String qualifier;
	private final String name;
	private TableRef table;

	public ColumnNode(String qualifier, String name, TableRef table) {
		this.qualifier = qualifier;
		this.name = name;
		this.table = table;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getName() {
		return name;
	}

	public TableRef getTable() {
		return table;
	}

	public void setTable(TableRef table) {
		this.table = table;
	}

	/** True when both name the same column of the same table (by alias or table name). */
	public boolean sameAs(ColumnNode other) {
		return other != null && NameUtil.sameName(name, other.name) && table != null && other.table != null
				&& NameUtil.sameName(table.getName(), other.table.getName());
	}
}
