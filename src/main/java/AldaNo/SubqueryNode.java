package AldaNo;

/** A nested SELECT used as an operand. */
public class SubqueryNode extends ExpressionNode {
	private final SelectQuery query;

	public SubqueryNode(SelectQuery query) {
		this.query = query;
	}

	public SelectQuery getQuery() {
		return query;
	}
}
