package AldaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole ORDER BY clause, one predicate for the planner. Its children are the sorted
 * expressions, so the planner can check they all belong to one table.
 */
public class OrderByClause extends QueryNode {
	private final OrderByList orderBy;

	public OrderByClause(OrderByList orderBy) {
		this.orderBy = orderBy;
		setClause(ClauseType.OrderBy);
	}

	public OrderByList getOrderBy() {
		return orderBy;
	}

	protected List<? extends QueryNode> children() {
		List<ExpressionNode> list = new ArrayList<ExpressionNode>();
		for (SortNode key : orderBy)
			list.add(key.getExpression());
		return list;
	}
}
