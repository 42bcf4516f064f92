package AldaNo;

/**
 * A table of the FROM clause, `[catalog.][schema.]name [[AS] alias]`, with the join to the next
 * table. Index hints, pivots and samples are kept through rewrites; the parser reads none.
 */
public class TableRef extends SqlNode {
	private final String catalog;
	private final String schema;
	private final String alias;
	private final String tableName;
	private final Join join;
	private final SelectQuery subquery;
	private final String indexHints;
	private final String pivot;
	private final String unpivot;
	private final String sample;
	private TableRef linkedParent;

	public TableRef(String tableName) {
		this(null, null, null, tableName, null, null, null, null, null, null);
	}

	public TableRef(String catalog, String schema, String alias, String tableName, Join join,
			SelectQuery subquery, String indexHints, String pivot, String unpivot, String sample) {
		this.catalog = catalog;
		this.schema = schema;
		this.alias = alias;
		this.tableName = tableName;
		this.join = join;
		this.subquery = subquery;
		this.indexHints = indexHints;
		this.pivot = pivot;
		this.unpivot = unpivot;
		this.sample = sample;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getAlias() {
		return alias;
	}

	public String getTableName() {
		return tableName;
	}

	/** The name columns use for this table: the alias, else the table name. */
	public String getName() {
		return alias != null ? alias : tableName;
	}

	public Join getJoin() {
		return join;
	}

	public boolean isJoined() {
		return join != null;
	}

	public SelectQuery getSubquery() {
		return subquery;
	}

	public String getIndexHints() {
		return indexHints;
	}

	public String getPivot() {
		return pivot;
	}

	public String getUnpivot() {
		return unpivot;
	}

	public String getSample() {
		return sample;
	}

	/**
	 * Marks this entry as standing for the table joined to parent (parent.getJoin().getTable()),
	 * so the planner places the parent before it.
	 */
	public void setLinkedParent(TableRef parent) {
		this.linkedParent = parent;
	}

	public TableRef getLinkedParent() {
		return linkedParent;
	}

	public boolean isLinked() {
		return linkedParent != null;
	}
}
