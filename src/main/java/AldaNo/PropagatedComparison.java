package AldaNo;

/**
 * One term of a propagation source: a column of an earlier table whose values restrict the
 * planned column through the operator, as the comparison was written.
 */
public class PropagatedComparison {
	private final ColumnExpression expression;
	private final Operator operator;
	private final PropagationLevel level;

	public PropagatedComparison(ColumnExpression expression, Operator operator, PropagationLevel level) {
		this.expression = expression;
		this.operator = operator;
		this.level = level;
	}

	public ColumnExpression getExpression() {
		return expression;
	}

	public Operator getOperator() {
		return operator;
	}

	public PropagationLevel getLevel() {
		return level;
	}
}
