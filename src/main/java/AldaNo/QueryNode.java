package AldaNo;

import java.util.List;

/**
 * A node of a query: the query itself, a condition, an expression or a sort clause. The planner
 * asks each node which clause it belongs to and whether a dialect's supported parts cover it.
 */
public abstract class QueryNode extends SqlNode {
	private ClauseType clause;

	public ClauseType getClause() {
		return clause;
	}

	public void setClause(ClauseType clause) {
		this.clause = clause;
	}

	public boolean isGroupBy() {
		return clause == ClauseType.GroupBy;
	}

	public boolean isHaving() {
		return clause == ClauseType.Having;
	}

	public boolean isOrderBy() {
		return clause == ClauseType.OrderBy;
	}

	public boolean isDistinct() {
		return clause == ClauseType.Distinct;
	}

	/** True for WHERE / ON conditions. */
	public boolean isCondition() {
		return false;
	}

	/** True for values known without reading a row (literals and bound parameters). */
	public boolean isLiteral() {
		return false;
	}

	/** True when any node below is an aggregate. */
	public boolean isAggregate() {
		List<QueryNode> children = getChildren();
		if (children != null)
			for (QueryNode child : children)
				if (child.isAggregate())
					return true;
		return false;
	}

	/**
	 * True when the dialect's parts for a clause do not name this kind of node. Parts hold node
	 * classes and operators.
	 */
	public boolean isUnsupported(List<Object> clauseParts) {
		return clauseParts == null || !clauseParts.contains(getClass());
	}

	/** The nodes directly below, or null for a leaf. */
	@SuppressWarnings("unchecked")
	public <T extends QueryNode> List<T> getChildren() {
		return (List<T>) children();
	}

	protected List<? extends QueryNode> children() {
		return null;
	}
}
