/*
 * Two conditions joined by And or Or, exposed as a query tree node whose children are the pair,
 * and negated by De Morgan's law into a new node.
 */
package AldaNo;

import java.util.Arrays;
import java.util.List;

/** `left AND right` or `left OR right`; also VaultQuery's LogicalNode. */
public class BinaryCondition extends Condition implements LogicalNode {
	private final Condition left;
	private final LogicalOperator operator;
	private final Condition right;

	public BinaryCondition(Condition left, LogicalOperator operator, Condition right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Condition getLeft() {
		return left;
	}

	public Condition getRight() {
		return right;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	/**
	 * Left comes before right, so a walk over the children keeps the written order.
	 */
	protected List<? extends QueryNode> children() {
		return Arrays.asList(left, right);
	}

	/**
	 * NOT(a AND b) becomes (NOT a) OR (NOT b); any operator other than And becomes And.
	 */
	public Condition negate() {
		return new BinaryCondition(left.negate(), operator == LogicalOperator.And ? LogicalOperator.Or
				: LogicalOperator.And, right.negate());
	}
}
