package AldaNo;

/** An operand: a column, a literal, a parameter or a subquery. */
public abstract class ExpressionNode extends QueryNode {

	/** True when the value is computed from other expressions rather than read or given. */
	public boolean isComputed() {
		return getChildren() != null;
	}

	/** The value of a literal or bound parameter; null for a column. */
	public Object getValue() {
		return null;
	}
}
