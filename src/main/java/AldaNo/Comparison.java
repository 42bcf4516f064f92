package AldaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * One comparison `left op values`: `a = b`, `a LIKE b`, `a IN (x, y)`, `a IS NULL`. NOT is kept
 * in the operator (NOT_LIKE, NOT_IN, ...). The parser makes {@link ComparisonCondition}s; this
 * class is the planner's view and VaultQuery's ComparisonNode.
 */
public abstract class Comparison extends Condition implements ComparisonNode {
	private final ExpressionNode left;
	private final OperatorType operator;
	private final List<ExpressionNode> values;
	private Comparison source;

	protected Comparison(ExpressionNode left, OperatorType operator, List<ExpressionNode> values) {
		this.left = left;
		this.operator = operator;
		this.values = values != null ? values : new ArrayList<ExpressionNode>();
		this.source = this;
	}

	public ExpressionNode getLeft() {
		return left;
	}

	public OperatorType getOperator() {
		return operator;
	}

	public OperatorType getOperatorType() {
		return operator;
	}

	public List<ExpressionNode> getValueNodes() {
		return values;
	}

	public ExpressionNode getValueNode() {
		return values.isEmpty() ? null : values.get(0);
	}

	public ColumnNode getColumn() {
		return left instanceof ColumnNode ? (ColumnNode) left : null;
	}

	public String getColumnName() {
		return left instanceof ColumnNode ? ((ColumnNode) left).getName() : null;
	}

	public FilterNode getSourceNode() {
		return source;
	}

	/** The operands, left first. */
	@SuppressWarnings("unchecked")
	public List<ExpressionNode> getChildren() {
		List<ExpressionNode> all = new ArrayList<ExpressionNode>();
		all.add(left);
		all.addAll(values);
		return all;
	}

	/** True for the operators that state what a value is not (!=, NOT LIKE, NOT IN, IS NOT NULL). */
	public boolean isNegated() {
		return operator.isNegative();
	}

	/** True when the comparison is false for a NULL operand, so it can only hold on matched rows. */
	public boolean isStrict() {
		return operator != Operator.IS_NULL && operator != Operator.IS_NOT_NULL && !isNegated();
	}

	/** A dialect takes a comparison when it lists its operator (operands are checked apart). */
	public boolean isUnsupported(List<Object> clauseParts) {
		return clauseParts == null || !clauseParts.contains(operator);
	}

	public Condition negate() {
		return copy(left, operator.negate(), values);
	}

	/** A copy with other operands, keeping the source node, the join and the clause. */
	public Comparison copy(ExpressionNode newLeft, OperatorType newOperator, List<ExpressionNode> newValues) {
		Comparison c = new ComparisonCondition(newLeft, newOperator, newValues);
		c.source = source;
		c.setJoin(getJoin());
		c.setClause(getClause());
		return c;
	}

	/** True when every operand is a literal or a column of the table. */
	public boolean coversOnly(TableRef table) {
		for (ExpressionNode e : getChildren()) {
			if (e instanceof ColumnNode) {
				if (!NameUtil.sameName(((ColumnNode) e).getTable().getName(), table.getName()))
					return false;
			} else if (!e.isLiteral())
				return false;
		}
		return true;
	}

	/** True for `c op c` on one column, as a join's own equality reads once moved onto one table. */
	private boolean isSelfComparison() {
		for (ExpressionNode v : values)
			if (v instanceof ColumnNode && getColumn() != null && getColumn().sameAs((ColumnNode) v))
				return true;
		return false;
	}

	/**
	 * What of this comparison can be pushed to one table's query.
	 *
	 * @param isConditionPart true when the dialect takes it and it reads only that table
	 * @param replacements    equal columns of the table for columns of other tables, or null
	 * @return the conditions, or null when the comparison reads nothing of the table
	 */
	public ConditionSet toConditions(SqlDialect dialect, boolean isConditionPart, TableRef table,
			ColumnReplacements replacements, SubqueryList subqueries, SchemaSource schema) {
		if (isConditionPart)
			return new ConditionSet(this, true, false);
		boolean own = false;
		boolean foreign = false;
		boolean replaced = true;
		for (ExpressionNode e : getChildren()) {
			if (!(e instanceof ColumnNode))
				continue;
			if (NameUtil.sameName(((ColumnNode) e).getTable().getName(), table.getName()))
				own = true;
			else {
				foreign = true;
				if (replacements == null || !replacements.containsKey(e))
					replaced = false;
			}
		}
		List<Object> parts = dialect.getSupportedParts(ClauseType.Where);
		if (foreign && replaced) {
			// Join equalities let the other table's columns be read as this table's.
			Comparison moved = (Comparison) QueryRewriter.rewrite(this, null, new ColumnRenamer(replacements));
			if (moved.coversOnly(table) && !moved.isUnsupported(parts) && !moved.isSelfComparison())
				return new ConditionSet(moved, true, false);
		}
		if (!own)
			return null;
		if (foreign)
			return new ConditionSet(this, dialect.supportsJoins() && !isUnsupported(parts), true);
		return new ConditionSet(this, false, false);
	}
}
