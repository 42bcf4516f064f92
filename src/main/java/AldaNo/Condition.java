package AldaNo;

/** A WHERE or ON condition: a comparison, or AND / OR of conditions. */
public abstract class Condition extends JoinClause implements FilterNode {

	public boolean isCondition() {
		return true;
	}

	public ExpressionNode getValueNode() {
		return null;
	}

	/** The condition that holds exactly when this one does not (NOT pushed down, De Morgan). */
	public abstract Condition negate();
}
