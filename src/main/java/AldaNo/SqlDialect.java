package AldaNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * What a source's query language takes, for the pushdown planner. The parts of a clause are
 * the node classes and operators it accepts.
 */
public class SqlDialect {
	/**
	 * Vault's VQL: no joins; WHERE with = != < <= > >= LIKE IN on columns and values, joined by
	 * AND / OR; ORDER BY columns; LIMIT and OFFSET.
	 */
	public static final SqlDialect VAULT = new SqlDialect(SupportLevel.Partial, false, true, true, true);
	static {
		VAULT.setSupportedParts(ClauseType.Where, Arrays.<Object>asList(Operator.EQUAL, Operator.NOT_EQUAL,
				Operator.SMALLER, Operator.SMALLER_EQUAL, Operator.BIGGER, Operator.BIGGER_EQUAL, Operator.LIKE,
				Operator.IN, ColumnNode.class, LiteralNode.class, ParameterNode.class, LogicalOperator.And,
				LogicalOperator.Or));
		VAULT.setSupportedParts(ClauseType.OrderBy, Arrays.<Object>asList(OrderByClause.class, ColumnNode.class));
	}

	private final SupportLevel supportLevel;
	private final boolean joins;
	private final boolean sorting;
	private final boolean limit;
	private final boolean offset;
	private final Hashtable<ClauseType, List<Object>> parts = new Hashtable<ClauseType, List<Object>>();

	public SqlDialect(SupportLevel supportLevel, boolean joins, boolean sorting, boolean limit, boolean offset) {
		this.supportLevel = supportLevel;
		this.joins = joins;
		this.sorting = sorting;
		this.limit = limit;
		this.offset = offset;
	}

	public void setSupportedParts(ClauseType type, List<Object> list) {
		parts.put(type, list);
	}

	/** The parts of a clause the source takes; empty when it takes none of that clause. */
	public List<Object> getSupportedParts(ClauseType type) {
		List<Object> list = parts.get(type);
		return list != null ? list : new ArrayList<Object>();
	}

	public SupportLevel getSupportLevel() {
		return supportLevel;
	}

	public boolean supportsJoins() {
		return joins;
	}

	public boolean supportsSorting() {
		return sorting;
	}

	/**
	 * Whether a LIMIT can be sent. The offset does not change it: a source that cannot skip
	 * rows is sent the limit plus the offset and the rows are skipped after the fetch.
	 */
	public boolean supportsLimit(int offset) {
		return limit;
	}

	public boolean supportsOffset() {
		return offset;
	}
}
